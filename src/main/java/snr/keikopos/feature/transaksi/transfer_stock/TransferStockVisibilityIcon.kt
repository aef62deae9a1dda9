/*
 * Draws the eye toggle for a history entry: the crossed-out eye when expanded and the open eye
 * when collapsed, at 18 dp in the theme's primary color.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Toggle icon for the expandable detail of a transfer history entry
internal class TransferStockVisibilityIcon(val isExpanded: Boolean) {
    @Composable
    operator fun invoke() {
        // The description stays "Detail" in both states, so the open or closed state is not
        // announced.
        Icon(
            imageVector = if (isExpanded) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = "Detail",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
