/*
 * Shows an 18 dp eye icon tinted with the theme's primary color, switching between two glyphs by
 * whether a detail section is expanded.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PenjualanVisibilityIcon(
    private val isExpanded: Boolean,
) {
    @Composable
    operator fun invoke() {
        // Expanded shows the crossed-out eye and collapsed shows the open eye, so the glyph always
        // reflects the opposite of the current state.
        val vector = if (isExpanded) Icons.Default.VisibilityOff else Icons.Default.Visibility
        val primary = MaterialTheme.colorScheme.primary
        Icon(
            imageVector = vector,
            contentDescription = "Detail",
            modifier = Modifier.Companion.size(18.dp),
            tint = primary,
        )
    }
}
