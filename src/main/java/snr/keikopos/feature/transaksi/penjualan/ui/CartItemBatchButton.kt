/*
 * Draws a 24 dp icon button that passes its fixed cart index to a batch handler when tapped.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CartItemBatchButton(
    private val onBatch: (Int) -> Unit,
    private val originalIndex: Int,
) {
    @Composable
    operator fun invoke() {
        // Keyed on handler and index, so changing either rebuilds the click lambda instead of
        // keeping a stale one.
        val onClick = remember(onBatch, originalIndex) { { onBatch(originalIndex) } }
        IconButton(
            onClick = onClick,
            modifier = Modifier.Companion.size(24.dp),
            content = ComposableSingletonsComponents.batchInventoryIcon,
        )
    }
}
