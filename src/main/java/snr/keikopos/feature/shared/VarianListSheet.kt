/*
 * A sheet listing the variants of one barang to pick from, with a form below it for adding a new
 * variant. Each row shows the variant's non-blank values, its barcode when present, and its stock,
 * and a click reports that variant. The form enables Tambah once the first value is filled. It
 * then passes the trimmed fields and the parsed price as `VarianBaruData` and clears itself. The
 * list itself comes only from `varianList`, so a new variant appears only when the caller supplies
 * an updated list.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale

/** A new variant typed in [VarianListSheet]: its two values (e.g. colour, size), barcode and price. */
data class VarianBaruData(val nilai1: String, val nilai2: String = "", val barcode: String = "", val harga: Double = 0.0)

/** The variants of a barang ([namaInduk]) to pick one from, and a form to add a new one. */
@Composable
fun VarianListSheet(
    show: Boolean,
    onDismiss: () -> Unit,
    varianList: List<BarangVarianEntity>,
    onVarianSelected: (BarangVarianEntity) -> Unit,
    onAddVarian: (VarianBaruData) -> Unit,
    namaInduk: String
) {
    /**
     * The form state is remembered outside the sheet's `show` flag, so typed values survive hiding
     * and reshowing for as long as this composable stays in composition.
     */
    var nilai1 by remember { mutableStateOf("") }
    var nilai2 by remember { mutableStateOf("") }
    var barcode by remember { mutableStateOf("") }
    var harga by remember { mutableStateOf("") }
    CommonResponsiveSheet(showDialog = show, onDismiss = onDismiss, widthFraction = 0.5f) {
        Text("🎨 Pilih Varian", style = MaterialTheme.typography.titleLarge)
        Text(namaInduk, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The empty message appears above a list that is then empty.
        if (varianList.isEmpty()) Text("Belum ada varian", modifier = Modifier.padding(vertical = 12.dp), color = MaterialTheme.colorScheme.outline)
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            // Rows are addressed by position, without keys.
            items(varianList.size) { i ->
                val v = varianList[i]
                Row(
                    Modifier.fillMaxWidth().clickable { onVarianSelected(v) }.padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Null or blank values are left out before joining: "Merah" and "XL" give
                    // "Merah / XL", while "Merah" and "" give "Merah".
                    Text(listOfNotNull(v.nilai1, v.nilai2).filter { it.isNotBlank() }.joinToString(" / "), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    // The barcode badge appears only for a non-blank barcode.
                    if (!v.barcode.isNullOrBlank()) BadgeBox(v.barcode, MaterialTheme.colorScheme.outline)
                    // Stock is always shown, including zero.
                    BadgeBox("Stok ${formatThousandSeparator(v.stok)}", MaterialTheme.colorScheme.tertiary)
                }
                HorizontalDivider()
            }
        }
        Text("Varian Baru", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                CommonCompactOutlinedInput(nilai1, { nilai1 = it }, label = "Nilai 1 (mis. Warna)", modifier = Modifier.weight(1f))
                CommonCompactOutlinedInput(nilai2, { nilai2 = it }, label = "Nilai 2 (mis. Ukuran)", modifier = Modifier.weight(1f))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                CommonCompactOutlinedInput(barcode, { barcode = it }, label = "Barcode", modifier = Modifier.weight(1f))
                CommonCompactOutlinedInput(harga, { harga = it }, label = "Harga", modifier = Modifier.weight(1f))
                // Tambah needs a non-blank first value; the second value, barcode and price may be
                // empty. The sheet stays open after adding.
                CommonCompactButton(
                    text = "➕ Tambah",
                    enabled = nilai1.isNotBlank(),
                    onClick = {
                        onAddVarian(VarianBaruData(nilai1.trim(), nilai2.trim(), barcode.trim(), harga.toDoubleLocale()))
                        nilai1 = ""; nilai2 = ""; barcode = ""; harga = ""
                    }
                )
            }
        }
    }
}
