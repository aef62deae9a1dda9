/*
 * Manages the physical units of one barang in a sheet. The sheet lists the stored units with their
 * total stock and soft-deletes single units. It saves a batch of imported units and adds one unit
 * typed by hand. The DAO is called directly from the composable and its click handlers. After each
 * write, a reload counter makes the effect read the unit list again. Messages go to the caller's
 * snackbar.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import java.util.UUID

/**
 * The physical units (e.g. rolls of cloth) of barang [kodeBarang]: list, add, remove. Units in
 * [importData] (from an import) are listed to be saved with "Simpan Import".
 */
@Composable
fun BarangUnitSheet(
    show: Boolean,
    onDismiss: () -> Unit,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState,
    importData: List<BarangUnitEntity>? = null
) {
    val dao = DatabaseHelper.database.barangUnitDao()
    val scope = rememberCoroutineScope()
    var reload by remember { mutableIntStateOf(0) }
    var units by remember { mutableStateOf(emptyList<BarangUnitEntity>()) }
    // Keyed on `importData`, so a new import list replaces the pending one; after "Simpan Import"
    // it is emptied until that happens.
    var pendingImport by remember(importData) { mutableStateOf(importData.orEmpty()) }
    var nama by remember { mutableStateOf("") }
    var barcode by remember { mutableStateOf("") }
    var stok by remember { mutableStateOf("") }
    // Reads the units again when the barang changes or after any write bumps `reload`.
    LaunchedEffect(kodeBarang, reload) { units = dao.selectByBarang(kodeBarang) }
    // Starts the snackbar in the sheet's scope and returns Unit, so it can stand as a plain
    // statement in the click handlers.
    val toast = { msg: String -> scope.launch { snackbarHostState.showSnackbar(msg) }; Unit }
    CommonResponsiveSheet(showDialog = show, onDismiss = onDismiss, widthFraction = 0.5f) {
        Text("🧵 Unit Barang $kodeBarang", style = MaterialTheme.typography.titleLarge)
        // Count and total are taken from the loaded list, e.g. units of 10 and 2.5 show "2 unit"
        // with a total of 12.5.
        Text("${units.size} unit, total ${formatThousandSeparator(units.sumOf { it.stok })}", style = MaterialTheme.typography.bodySmall)
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            items(units.size) { i ->
                val u = units[i]
                Row(Modifier.fillMaxWidth().padding(6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(u.nama ?: "", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    BadgeBox(u.barcode ?: "-", MaterialTheme.colorScheme.outline)
                    BadgeBox(formatThousandSeparator(u.stok), MaterialTheme.colorScheme.tertiary)
                    BadgeBox(u.status, MaterialTheme.colorScheme.secondary)
                    // Removes by writing the unit back with `isDeleted = 1`, then reloading.
                    IconButton(onClick = { dao.upsert(u.copy(isDeleted = 1)); reload++ }) { Icon(Icons.Default.Close, "Hapus unit") }
                }
                HorizontalDivider()
            }
            if (pendingImport.isNotEmpty()) item { Text("Dari import: ${pendingImport.size} unit", style = MaterialTheme.typography.labelLarge) }
            // Import rows are only listed; nothing is stored until "Simpan Import" is pressed.
            items(pendingImport.size) { i ->
                val u = pendingImport[i]
                Text("${u.nama ?: ""}  ${u.barcode ?: ""}  ${formatThousandSeparator(u.stok)}", modifier = Modifier.padding(6.dp))
            }
        }
        if (pendingImport.isNotEmpty()) CommonCompactButton("Simpan Import", {
            // Every pending unit is stored under this sheet's barang, whatever `kodeBarang` it
            // came with.
            pendingImport.forEach { dao.upsert(it.copy(kodeBarang = kodeBarang)) }
            toast("${pendingImport.size} unit disimpan"); pendingImport = emptyList(); reload++
        })
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            CommonCompactOutlinedInput(nama, { nama = it }, label = "Nama Unit", modifier = Modifier.weight(1f))
            CommonCompactOutlinedInput(barcode, { barcode = it }, label = "Barcode", modifier = Modifier.weight(1f))
            CommonCompactOutlinedInput(stok, { stok = it }, label = "Qty", modifier = Modifier.weight(0.6f))
            // The add button stays disabled until the quantity parses above zero.
            CommonCompactButton("➕", enabled = stok.toDoubleLocale() > 0, onClick = {
                if (barcode.isNotBlank() && dao.selectByBarcode(barcode.trim()) != null) toast("Barcode ${barcode.trim()} sudah dipakai")
                else {
                    // Each unit gets a random UUID id. A blank name becomes "Unit N" from the
                    // current count, so with 3 units listed it is "Unit 4"; a blank barcode is
                    // stored as null.
                    dao.upsert(BarangUnitEntity(UUID.randomUUID().toString(), kodeBarang, nama.trim().ifBlank { "Unit ${units.size + 1}" }, barcode.trim().ifBlank { null }, stok.toDoubleLocale()))
                    // The inputs are cleared only after a successful add.
                    nama = ""; barcode = ""; stok = ""; reload++
                }
            })
        }
    }
}
