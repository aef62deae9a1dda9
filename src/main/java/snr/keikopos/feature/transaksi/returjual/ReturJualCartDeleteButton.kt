/*
 * A compact, error-tinted icon button for a sales-return cart row that asks ReturJualViewModel to
 * remove the item at its index when tapped.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ReturJualCartDeleteButton(viewModel: ReturJualViewModel, index: Int) {
    // Keying remember on viewModel and index keeps one handler across recompositions yet replaces
    // it when the row's position changes, so removeFromCart receives the current index.
    IconButton(
        onClick = remember(viewModel, index) {
            { viewModel.removeFromCart(index) }
        },
        modifier = Modifier.size(24.dp)
    ) {
        // The 16dp icon sits inside the 24dp button.
        Icon(
            Icons.Default.Delete,
            contentDescription = "Delete",
            tint = MaterialTheme.colorScheme.error,
            modifier = Modifier.size(16.dp)
        )
    }
}
