/*
 * Renders one read-only supplier row of an import preview, with the code in muted outline color,
 * the name in semibold, and a status badge. It holds no state and takes no callbacks, so its
 * display changes only when a different `item` is passed in.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.theme.NeonAqua

internal class SupplierPreviewRowContent(
    private val item: SupplierPreviewItem
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .padding(10.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weighted 1 against the name's 2, so the code gets a third of the width left after
            // the unweighted badge is measured.
            Text(
                item.kode,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline
            )
            Text(
                item.nama,
                modifier = Modifier.weight(2f),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )
            // New suppliers are marked "BARU" in the fixed `NeonAqua` color instead of the theme
            // primary used by the jenis rows. Existing suppliers are marked "ADA" in secondary.
            if (item.isNew) BadgeBox(
                "BARU",
                NeonAqua,
                fontSize = 9.sp
            ) else BadgeBox(
                "ADA",
                MaterialTheme.colorScheme.secondary,
                fontSize = 9.sp
            )
        }
    }
}
