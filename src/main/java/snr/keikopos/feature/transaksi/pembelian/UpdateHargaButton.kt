/*
 * Draws a 28dp icon button whose tap passes this row's originalIndex to the caller's onUpdateHarga
 * callback, the same way the other row buttons do.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun UpdateHargaIcon(
    onUpdateHarga: (Int) -> Unit,
    originalIndex: Int,
) {
    IconButton(
        onClick = { onUpdateHarga(originalIndex) },
        modifier = Modifier.size(28.dp),
    ) {
        // The icon comes from a shared composable lambda in the PembelianModals singletons.
        `ComposableSingletons$PembelianModalsKt`.`lambda$702251384`()
    }
}
