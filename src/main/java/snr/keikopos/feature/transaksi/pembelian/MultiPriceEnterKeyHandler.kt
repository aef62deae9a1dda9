/*
 * Builds a remembered Enter-key handler for the multi-price row at position idx. Enter moves focus
 * to the next row, and on the last row it submits the main price and the whole tier list to the
 * view model. With three rows, Enter on rows 0 and 1 focuses rows 1 and 2, and Enter on row 2
 * submits. Together with the main-price handler, it walks focus from the main field through each
 * row to the save.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangMultiPriceModel

/**
 * Factory for per-tier multi-price row Enter key handler.
 */
@Composable
fun rememberMultiPriceEnterKeyHandler(
    idx: Int,
    multiFocusRequesters: List<FocusRequester>,
    viewModel: PembelianViewModel,
    multiPriceList: androidx.compose.runtime.snapshots.SnapshotStateList<BarangMultiPriceModel>,
    initialized: MutableState<Boolean>,
    mainHargaJual: MutableState<String>
): (KeyEvent) -> Boolean {
    // idx is one of the keys, so each row keeps its own handler.
    return remember(idx, multiFocusRequesters, viewModel, multiPriceList, initialized, mainHargaJual) {
        MultiPriceEnterKeyHandler(
            idx = idx,
            multiFocusRequesters = multiFocusRequesters,
            viewModel = viewModel,
            multiPriceList = multiPriceList,
            initialized = initialized,
            mainHargaJual = mainHargaJual
        )
    }
}

private class MultiPriceEnterKeyHandler(
    private val idx: Int,
    private val multiFocusRequesters: List<FocusRequester>,
    private val viewModel: PembelianViewModel,
    private val multiPriceList: androidx.compose.runtime.snapshots.SnapshotStateList<BarangMultiPriceModel>,
    private val initialized: MutableState<Boolean>,
    private val mainHargaJual: MutableState<String>
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        // Key-up and non-Enter events return false, so one press triggers only one action.
        return if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) {
            // size - 1 is the last index. For idx 2 with 3 requesters, 2 < 2 fails, so the save
            // branch runs. An empty list gives -1, so any idx submits.
            if (idx < multiFocusRequesters.size - 1) {
                multiFocusRequesters[idx + 1].requestFocus()
            } else {
                val hargaUtama = mainHargaJual.value.toDoubleLocale()
                // The list is copied with toList before it is passed on.
                viewModel.executeUpdateBarang(hargaUtama, multiPriceList.toList())
                initialized.value = false
            }
            true
        } else false
    }
}
