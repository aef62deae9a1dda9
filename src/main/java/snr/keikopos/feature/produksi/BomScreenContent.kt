package snr.keikopos.feature.produksi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BomEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.formatThousandSeparator
import java.util.UUID

private val BomIcons = `ComposableSingletons$BOMScreenKt`

/**
 * The BOM lines of product [kodeProduk]: search, add, delete, and the pick of the BOM code a plan
 * uses ([onPick] with "" for the default, which follows the SPK).
 */
@Composable
fun BomScreen(kodeProduk: String, selected: String, onPick: (String) -> Unit, onDismiss: () -> Unit) {
    val dao = DatabaseHelper.database.bomDao()
    val lines = remember { mutableStateOf(dao.selectByProduk(kodeProduk)) }
    val search = remember { mutableStateOf("") }
    val newBom = remember { mutableStateOf(selected) }
    val newBahan = remember { mutableStateOf("") }
    val newQty = remember { mutableStateOf("") }
    CommonResponsiveSheet(showDialog = true, onDismiss = onDismiss) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("BOM $kodeProduk", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            BomIcons.`lambda$-1167813977`(this)
        }
        OutlinedTextField(search.value, { search.value = it }, Modifier.fillMaxWidth(), singleLine = true,
            label = { Text("Cari bahan / kode BOM") }, leadingIcon = BomIcons.`lambda$2036193145`)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Text("Pilih BOM", fontSize = 12.sp)
            Row(Modifier.fillMaxWidth().clickable { onPick("") }.padding(8.dp)) { BomIcons.`lambda$275796969`() }
            lines.value.map { it.kodeBom }.distinct().forEach { kb ->
                Text(kb + if (kb == selected) "  ✓" else "", Modifier.fillMaxWidth().clickable { onPick(kb) }.padding(8.dp))
            }
            HorizontalDivider()
            val q = search.value.trim()
            lines.value.filter { q.isEmpty() || it.kodeBahan.contains(q, true) || it.kodeBom.contains(q, true) }.forEach { l ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${l.kodeBom}: ${l.kodeBahan} × ${formatThousandSeparator(l.qty)}", Modifier.weight(1f), fontSize = 13.sp)
                    IconButton(onClick = { dao.delete(l.id); lines.value = dao.selectByProduk(kodeProduk) }, content = BomIcons.`lambda$-143363791`)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                CommonCompactOutlinedInput(newBom.value, { newBom.value = it }, "Kode BOM", Modifier.weight(0.6f))
                CommonCompactOutlinedInput(newBahan.value, { newBahan.value = it }, "Kode Bahan", Modifier.weight(1f))
                CommonCompactOutlinedInput(newQty.value, { v -> newQty.value = v.filter { it.isDigit() || it == '.' } }, "Qty", Modifier.weight(0.4f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                CommonCompactButton("Tambah", enabled = newBom.value.isNotBlank() && newBahan.value.isNotBlank() && (newQty.value.toDoubleOrNull() ?: 0.0) > 0, onClick = {
                    dao.upsert(BomEntity(UUID.randomUUID().toString(), kodeProduk, newBom.value.trim(), newBahan.value.trim(), newQty.value.toDouble()))
                    lines.value = dao.selectByProduk(kodeProduk); newBahan.value = ""; newQty.value = ""
                })
            }
        }
        TextButton(onClick = onDismiss) { Text("Tutup") }
    }
}
