package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.ErrorSoft

// Detail content for one stock discrepancy item: parent and variant stock side by side,
// highlighted when they differ.
@Composable
private fun StockDiscrepancyDetail(item: StockVarianDiscrepancy) {
    Column {
        // Falls back to the code when there is no name.
        Text(
            text = (item.nama ?: item.kode).toString(),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = "Kode: ${item.kode}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
                Text(
                    "Stok Induk (Stock)",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = formatNumber(item.stokInduk),
                    color = if (item.stokInduk != item.stokVarian) ErrorSoft else MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            // Right-aligned so the variant figure sits at the row's far edge, opposite the parent
            // figure.
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    "Stok Varian",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = formatNumber(item.stokVarian),
                    color = if (item.stokInduk != item.stokVarian) ErrorSoft else MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        Text(
            "Pilih aksi untuk menyelaraskan stok:",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

// Keeps only digits and decimal separators of a manually entered value for the given variant.
private fun onManualValueChange(vId: String, manualValues: MutableState<Map<String, String>>, v: String) {
    // Minus signs and letters are dropped, so "-1.2a,3" becomes "1.2,3". Repeated separators are
    // kept, and input with no digits stores an empty string instead of removing the key.
    val clean = v.filter { it.isDigit() || it == '.' || it == ',' }
    // Assigning a new map, rather than changing the old one, gives the state a new value while
    // keeping other variants' entries; this variant's previous text is replaced.
    manualValues.value = manualValues.value + (vId to clean)
}
