/*
 * A compact icon button for a sales-return cart row that passes its row index to the caller's
 * onBatch callback when tapped.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ReturJualCartBatchButton(onBatch: (Int) -> Unit, index: Int) {
    // The click handler is remembered keyed on onBatch and index, so it is rebuilt only when
    // either changes and a tap reports the row's latest index.
    IconButton(
        onClick = remember(onBatch, index) {
            { onBatch(index) }
        },
        modifier = Modifier.size(24.dp)
    ) {
        Icon(
            Icons.Default.Apps,
            contentDescription = "Set Batch",
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(16.dp)
        )
    }
}
