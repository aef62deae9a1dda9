/*
 * Draws a 28dp icon button whose tap passes this row's originalIndex to the caller's onAddNew
 * callback.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun AddNewItemIcon(
    onAddNew: (Int) -> Unit,
    originalIndex: Int,
) {
    IconButton(
        onClick = { onAddNew(originalIndex) },
        modifier = Modifier.size(28.dp),
    ) {
        // The icon comes from a shared composable lambda in the PembelianModals singletons.
        `ComposableSingletons$PembelianModalsKt`.`lambda$-465474047`()
    }
}
