/*
 * Draws one row of a lazy batch list. It takes the batch at the given index and highlights the row
 * when that index equals the shared selected index. A click hands the row's index and batch, along
 * with the caller's focus requester, search text and expired flag, to BatchDialogClickAction.
 */
package snr.keikopos.feature.transaksi.batch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.db.entities.BatchStockEntity

// Row atau Item di Dalam List batch
class BatchItemContent(
    private val items: List<BatchStockEntity>,  // Data list batch
    private val selectedIndex: MutableIntState,  // Index batch yang dipilih
    private val tglExpiredFocus: FocusRequester,  // Fokus ke input tgl expired
    private val searchText: MutableState<String>,  // Input text pencarian
    private val tglExpired: MutableState<Boolean>  // State tgl expired
) {

    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {

        // The index must come from this same items list, or this lookup throws.
        val batch = items[index]
        // Reading intValue here makes the row redraw when the selection changes.
        val isSelected = index == selectedIndex.intValue  // Batch yang lagi dipilih

        // A batch with no expiry date shows "-" instead.
        val expText = batch.tglExpired ?: "-"

        // For example, when selectedIndex is 2, row 2 gets primaryContainer at 30% alpha and row 3
        // stays transparent.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(index, batch) {
                        // Rebuilt only when index or batch changes; the other states are captured
                        // once per remembered action.
                        BatchDialogClickAction(  // Aksi pilih batch
                            index = index,
                            batch = batch,
                            tglExpiredFocus = tglExpiredFocus,
                            selectedIndex = selectedIndex,
                            searchText = searchText,
                            tglExpired = tglExpired
                        )
                    }
                ),
            color = if (isSelected)
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
            else
                androidx.compose.ui.graphics.Color.Transparent  // Highlight batch aktif
        ) {
            BatchRowContent(isSelected = isSelected, batch = batch, expText = expText)
        }
    }
}
