/*
 * Shows the barang master list and the add or edit form for one barang. A search text and a reload
 * counter drive a single effect, which loads the matching rows and their stock maps. The rows are
 * drawn by the shared `CariBarangItemContent`. With `onBarangSelected` set, the list picks a
 * barang; without it, a selected row can be edited or deleted. `AddBarangModal` validates and
 * saves a `BarangModel`, then reports it back, and the list reloads. `nextKode` fills in a blank
 * kode with the first free generated number.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.shared.CariBarangItemContent
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.util.DateTimeUtils

/**
 * The master barang list: search, pick (when [onBarangSelected] is given), add, edit, delete.
 * Stock is shown per lokasi, [lokasi] last. The initial values prefill the "Barang Baru" form,
 * which opens at once with [openAddOnStart].
 */
@Composable
fun BarangScreen(
    onBack: () -> Unit,
    onBarangSelected: ((v_BarangModel) -> Unit)?,
    lokasi: String? = null,
    initialNama: String = "",
    initialHpp: Double? = null,
    initialSatuan: String? = null,
    initialKode: String? = null,
    openAddOnStart: Boolean = false
) {
    val repo = LocalRepositorySwitcher.current.barangRepository
    var query by remember { mutableStateOf("") }
    // Bumped after every save or delete to force the load effect to run again with the same query.
    var reload by remember { mutableIntStateOf(0) }
    var items by remember { mutableStateOf(emptyList<v_BarangModel>()) }
    // -1 means no row is selected; `getOrNull` below then yields null and the edit buttons hide.
    val selectedIndex = remember { mutableIntStateOf(-1) }
    val stockMap = remember { mutableStateOf(emptyMap<String, List<StockPerLokasi>>()) }
    val varianMap = remember { mutableStateOf(emptyMap<String, List<Pair<String, Double>>>()) }
    val unitMap = remember { mutableStateOf(emptyMap<String, Pair<Int, Double>>()) }
    val batchMap = remember { mutableStateOf(emptyMap<String, List<Triple<String, String?, Double>>>()) }
    val emptyPrices = remember { mutableStateOf(emptyMap<String, List<Pair<String, Double>>>()) }
    var showAdd by remember { mutableStateOf(openAddOnStart) }
    var editing by remember { mutableStateOf<BarangModel?>(null) }
    // Runs again on each change of query text or reload count. It loads the rows, then stock,
    // variant, unit and batch data for exactly those kodes, and resets the selection so an old
    // index cannot point at a different row.
    LaunchedEffect(query, reload) {
        items = repo.searchBarang(query)
        val kodes = items.map { it.kode }
        stockMap.value = repo.stockPerLokasi(kodes); varianMap.value = repo.varianStock(kodes)
        unitMap.value = repo.unitStock(kodes); batchMap.value = repo.batchStock(kodes)
        selectedIndex.intValue = -1
    }
    val rowItems = items
    val rowContent = CariBarangItemContent(
        rowItems, remember { mutableStateMapOf() }, false,
        { b -> selectedIndex.intValue = items.indexOf(b); onBarangSelected?.invoke(b) },
        selectedIndex, unitMap, varianMap, true, stockMap, lokasi ?: "", batchMap, emptyPrices
    )
    val selected = items.getOrNull(selectedIndex.intValue)
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("←") }
            Text("📦 Master Barang", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // Clearing `editing` first makes the form open in add mode even right after an edit.
            CommonCompactButton("➕ Barang Baru", { editing = null; showAdd = true })
        }
        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Cari kode / barcode / nama") })
        LazyColumn(Modifier.weight(1f, fill = false).fillMaxWidth()) {
            // Rows are keyed by kode, so the search results must not hold the same kode twice;
            // LazyColumn rejects duplicate keys.
            items(rowItems.size, key = { rowItems[it].kode }) { index -> with(rowContent) { invoke(index) } }
        }
        // Edit and delete are offered only when browsing, not when the screen is used to pick a
        // barang.
        if (selected != null && onBarangSelected == null) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Loads the full record, because the list rows are `v_BarangModel` views; a non-null
            // `editing` switches the form to edit mode.
            CommonCompactOutlinedButton("✏️ Edit ${selected.nama}", { editing = repo.getBarangByKode(selected.kode); showAdd = true })
            // Marks the barang deleted instead of removing it, then reloads the list.
            CommonCompactOutlinedButton("🗑 Hapus", { repo.setDeleted(selected.kode, true); reload++ })
        }
    }
    AddBarangModal(
        show = showAdd,
        onDismiss = { showAdd = false },
        onBarangAdded = { b -> showAdd = false; reload++; if (editing == null) repo.getVBarang(b.kode)?.let { onBarangSelected?.invoke(it) } },
        initialNama = initialNama,
        initialKode = initialKode,
        initialHpp = initialHpp,
        initialSatuan = initialSatuan,
        editBarang = editing
    )
}

/**
 * The form of a new barang (or of [editBarang]): kode (blank = next free B-number), barcode, name,
 * satuan, jenis, HPP, sell price and the variant / unit / PPN flags. Saved, it goes to [onBarangAdded].
 */
@Composable
fun AddBarangModal(
    show: Boolean,
    onDismiss: () -> Unit,
    onBarangAdded: (BarangModel) -> Unit,
    initialNama: String?,
    initialKode: String?,
    initialHpp: Double? = null,
    initialSatuan: String? = null,
    editBarang: BarangModel? = null
) {
    // Returning early drops the remembered fields from composition, so each time the form opens it
    // starts again from `editBarang` or the initial values.
    if (!show) return
    val repo = LocalRepositorySwitcher.current.barangRepository
    val b = editBarang
    // Each field takes the edited barang's value first, then the caller's initial value, then a
    // default.
    var kode by remember { mutableStateOf(b?.kode ?: initialKode ?: "") }
    var barcode by remember { mutableStateOf(b?.barcode ?: "") }
    var nama by remember { mutableStateOf(b?.nama ?: initialNama ?: "") }
    var satuan by remember { mutableStateOf(b?.satuan ?: initialSatuan ?: "PCS") }
    var jenis by remember { mutableStateOf(b?.jenis ?: "BARANG") }
    // In edit mode a null HPP falls back to `initialHpp` before the number is formatted for input.
    var hpp by remember { mutableStateOf((b?.hpp ?: initialHpp)?.let { formatInputNumber(it) } ?: "") }
    var harga by remember { mutableStateOf(b?.harga?.let { formatInputNumber(it) } ?: "") }
    var isVarian by remember { mutableStateOf(b?.isVarian == 1) }
    var isUnit by remember { mutableStateOf(b?.isUnit == 1) }
    var isPPN by remember { mutableStateOf(b?.isPPN == 1) }
    var error by remember { mutableStateOf<String?>(null) }
    CommonResponsiveSheet(showDialog = true, onDismiss = onDismiss, widthFraction = 0.45f) {
        Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(if (b == null) "➕ Barang Baru" else "✏️ Edit Barang", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The kode is locked when editing, so the saved kode stays the edited barang's
                // own.
                OutlinedTextField(kode, { kode = it }, Modifier.weight(1f), enabled = b == null, singleLine = true, label = { Text("Kode (kosong = otomatis)") })
                OutlinedTextField(barcode, { barcode = it }, Modifier.weight(1f), singleLine = true, label = { Text("Barcode") })
            }
            OutlinedTextField(nama, { nama = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("Nama Barang") })
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(satuan, { satuan = it }, Modifier.weight(1f), singleLine = true, label = { Text("Satuan") })
                OutlinedTextField(jenis, { jenis = it }, Modifier.weight(1f), singleLine = true, label = { Text("Jenis") })
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(hpp, { hpp = it }, Modifier.weight(1f), singleLine = true, label = { Text("HPP") })
                OutlinedTextField(harga, { harga = it }, Modifier.weight(1f), singleLine = true, label = { Text("Harga Jual") })
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(isVarian, { isVarian = it }); Text("Varian")
                Checkbox(isUnit, { isUnit = it }); Text("Unit")
                Checkbox(isPPN, { isPPN = it }); Text("PPN")
            }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                CommonCompactOutlinedButton("BATAL", onDismiss)
                CommonCompactButton("SIMPAN", {
                    // A blank kode is replaced by the next free number before validation, so that
                    // number is also checked for collision.
                    val k = kode.trim().ifBlank { nextKode(repo) }
                    // The checks run in order and only the first failing one is shown.
                    error = when {
                        nama.isBlank() -> "Nama harus diisi"
                        // Only a new barang is refused for a taken kode; the same lookup also
                        // serves for barcodes below, hence the message.
                        b == null && repo.getBarangByKode(k) != null -> "Kode / barcode $k sudah dipakai"
                        // A barcode already held by another barang is refused. If barcode "899"
                        // belongs to B00003 while saving B00005, it errors. If it belongs to the
                        // kode being saved, or to none, it passes.
                        barcode.isNotBlank() && repo.getBarangByKode(barcode.trim())?.kode.let { it != null && it != k } -> "Barcode ${barcode.trim()} sudah dipakai"
                        else -> null
                    }
                    if (error == null) {
                        val now = DateTimeUtils.getCurrentDateTimeString()
                        // Editing copies the loaded record, so fields not on the form, like
                        // `insertDate`, are kept. A new barang gets `insertDate` set now. A blank
                        // barcode or jenis is stored as null and the flags as 1 or 0.
                        val model = (b ?: BarangModel(kode = k, insertDate = now)).copy(
                            nama = nama.trim(), barcode = barcode.trim().ifBlank { null }, satuan = satuan.trim(), jenis = jenis.trim().ifBlank { null },
                            hpp = hpp.toDoubleLocale(), harga = harga.toDoubleLocale(), isVarian = if (isVarian) 1 else 0, isUnit = if (isUnit) 1 else 0,
                            isPPN = if (isPPN) 1 else 0, updateDate = now
                        )
                        repo.saveBarang(model)
                        // The form does not close itself; the caller's `onBarangAdded` hides it.
                        onBarangAdded(model)
                    }
                })
            }
        }
    }
}

/** The next free kode B00001, B00002, ... */
private fun nextKode(repo: snr.keikopos.shared.repository.BarangRepository): String =
    generateSequence(1) { it + 1 }.map { "B" + it.toString().padStart(5, '0') }.first { repo.getBarangByKode(it) == null }
