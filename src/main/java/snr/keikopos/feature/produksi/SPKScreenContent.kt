package snr.keikopos.feature.produksi

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.dao.cariBarang
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.global.AppState
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils
import java.util.UUID

private val Icons_ = `ComposableSingletons$SPKScreenKt`

/** The production orders (SPK): list, create / edit, start, materials, overheads, complete, cancel. */
@Composable
fun SPKScreen(onBack: () -> Unit) {
    val sessionManager = LocalSessionManager.current
    val labels = remember { ProductionLabels.get(sessionManager.currentPerusahaan?.tipeUsaha) }
    val spkRepo = LocalRepositorySwitcher.current.productionOrderRepository
    val overheadDao = DatabaseHelper.database.productionOverheadCostDao()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val focusKodeProduk = remember { FocusRequester() }
    val focusQty = remember { FocusRequester() }

    val items = remember { mutableStateOf(emptyList<ProductionOrderEntity>()) }
    val search = remember { mutableStateOf("") }
    // form
    val showForm = remember { mutableStateOf(false) }
    val editItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val plannedProducts = remember { mutableStateOf(listOf(PlannedProduct())) }
    val kodeProduk = remember { mutableStateOf("") }
    val qtyRencana = remember { mutableStateOf("") }
    val keterangan = remember { mutableStateOf("") }
    val tipeProduksi = remember { mutableStateOf("IN_HOUSE") }
    val selectedRekananId = remember { mutableStateOf("") }
    val selectedRekananNama = remember { mutableStateOf("") }
    val tglKirim = remember { mutableStateOf("") }
    val tglTerima = remember { mutableStateOf("") }
    val kodeProduksi = remember { mutableStateOf("") }
    val selectedLokasi = remember { mutableStateOf("") }
    val overheadItems = remember { mutableStateOf(emptyList<OverheadItem>()) }
    val lastAddedOverhead = remember { mutableStateOf("") }
    val cariProdukRow = remember { mutableStateOf(-1) }
    val bomRow = remember { mutableStateOf(-1) }
    // rekanan
    val rekananList = remember { mutableStateOf(emptyList<RekananEntity>()) }
    val showAddRekanan = remember { mutableStateOf(false) }
    val newRekananNama = remember { mutableStateOf("") }
    val newRekananJenisProses = remember { mutableStateOf("") }
    val newRekananAlamat = remember { mutableStateOf("") }
    val newRekananTelepon = remember { mutableStateOf("") }
    // dialogs
    val startItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showStartDialog = remember { mutableStateOf(false) }
    val cancelItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showCancelDialog = remember { mutableStateOf(false) }
    val completeItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showCompleteDialog = remember { mutableStateOf(false) }
    val qtySelesai = remember { mutableStateOf("") }
    val qtyGagal = remember { mutableStateOf("") }
    val resultItems = remember { mutableStateOf(emptyList<ResultItem>()) }
    // material panel
    val materialItems = remember { mutableStateOf(emptyList<ProductionMaterialUseEntity>()) }
    val editMaterialItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }
    val showAddBahan = remember { mutableStateOf(false) }
    val addMatKode = remember { mutableStateOf("") }
    val addMatQty = remember { mutableStateOf("") }
    val addMatNoBatch = remember { mutableStateOf("") }
    val addMatVarianId = remember { mutableStateOf<String?>(null) }
    val addMatVarianLabel = remember { mutableStateOf("") }
    val addMatSelectedUnit = remember { mutableStateOf<BarangUnitEntity?>(null) }
    val addMatHasBatchStock = remember { mutableStateOf(false) }
    val addMatNamaBarang = remember { mutableStateOf("") }
    val addMatSatuanBarang = remember { mutableStateOf("") }
    val addMatTambahBlock = remember { mutableStateOf<() -> Unit>({}) }
    val addMatVarianList = remember { mutableStateOf(emptyList<BarangVarianEntity>()) }
    val addMatUnitList = remember { mutableStateOf(emptyList<BarangUnitEntity>()) }
    val showMatUnitSheet = remember { mutableStateOf(false) }
    val showMatVarian = remember { mutableStateOf(false) }
    val showCariBahan = remember { mutableStateOf(false) }
    // overhead panel
    val showAddOverhead = remember { mutableStateOf(false) }
    val editOverheadItem = remember { mutableStateOf<ProductionOrderEntity?>(null) }

    val loadData: suspend () -> Unit = {
        val q = search.value.trim()
        items.value = spkRepo.getAll().filter {
            q.isEmpty() || it.noSpk.contains(q, true) || it.kodeProduk.contains(q, true) || (it.KeteranganProduksi ?: "").contains(q, true)
        }
        rekananList.value = DatabaseHelper.database.rekananDao().selectAllList()
    }
    val generateNoSpk: suspend () -> String = {
        val prefix = labels.spk + "-" + DateTimeUtils.getCurrentDateString().replace("-", "").drop(2) + "-"
        prefix + (spkRepo.countByPrefix(prefix) + 1).toString().padStart(3, '0')
    }
    val onEdit: (ProductionOrderEntity) -> Unit = { item ->
        val plans = DatabaseHelper.database.productionPlanDao().selectByNoSpk(item.noSpk)
        plannedProducts.value = plans.map { PlannedProduct(it.IdProduksi, formatInputNumber(it.QtyRencana), it.KodeBom ?: "", it.VarianId) }
            .ifEmpty { listOf(PlannedProduct(item.kodeProduk, formatInputNumber(item.qtyRencana))) }
        overheadItems.value = overheadDao.selectByNoSpk(item.noSpk).map { OverheadItem(it.OverheadId, it.NamaBiaya, formatInputNumber(it.Biaya), it.KodeAkunBayar) }
        keterangan.value = item.KeteranganProduksi ?: ""
        tipeProduksi.value = item.TipeProduksi
        selectedRekananId.value = item.RekananId ?: ""
        selectedRekananNama.value = rekananList.value.firstOrNull { it.id == item.RekananId }?.nama ?: ""
        tglKirim.value = item.TglKirim ?: ""; tglTerima.value = item.TglTerima ?: ""
        kodeProduksi.value = item.KodeProduksi ?: ""; selectedLokasi.value = item.lokasi ?: ""
        editItem.value = item; showForm.value = true
    }

    LaunchedEffect(Unit) { loadData() }

    Scaffold(
        containerColor = Color.Transparent,
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, toastLevel.value) } },
        topBar = {
            TopAppBar(
                title = { Text(labels.menuProduksi) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") } },
                actions = {
                    IconButton(onClick = {
                        showForm.value = true; editItem.value = null; plannedProducts.value = listOf(PlannedProduct())
                        tipeProduksi.value = "IN_HOUSE"
                        if (AppState.isHardwareKeyboardAvailable()) scope.launch { kotlinx.coroutines.delay(100); runCatching { focusKodeProduk.requestFocus() } }
                    }, content = Icons_.`lambda$-1207661379`)
                }
            )
        }
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad).padding(horizontal = 12.dp)) {
            OutlinedTextField(
                value = search.value,
                onValueChange = { search.value = it; scope.launch { loadData() } },
                label = { Text("Cari ${labels.spk}") },
                leadingIcon = Icons_.`lambda$1452393246`,
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            if (items.value.isEmpty()) Text("Belum ada ${labels.spk}.", Modifier.padding(8.dp))
            LazyColumn(Modifier.fillMaxSize()) {
                items(
                    count = items.value.size,
                    contentType = SpkItemContentType({ null }, items.value),
                    itemContent = SpkOrderItem(
                        items.value, scope, overheadDao, startItem, showStartDialog, cancelItem, showCancelDialog,
                        materialItems, editMaterialItem, addMatKode, addMatQty, addMatNoBatch, addMatVarianId, addMatVarianLabel,
                        addMatSelectedUnit, addMatHasBatchStock, showAddBahan, showAddOverhead, overheadItems, editOverheadItem,
                        completeItem, showCompleteDialog, focusQty, showCariBahan, addMatNamaBarang, addMatSatuanBarang,
                        addMatTambahBlock, addMatVarianList, addMatUnitList, showMatUnitSheet, showMatVarian, snackbarHostState,
                        toastLevel, lastAddedOverhead, spkRepo, loadData, onEdit
                    )
                )
            }
        }
    }

    // --- form ---
    CommonResponsiveSheet(showDialog = showForm.value, onDismiss = { showForm.value = false }) {
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(if (editItem.value != null) "Edit ${labels.spk} ${editItem.value!!.noSpk}" else "Buat ${labels.spk}", fontWeight = FontWeight.Bold)
            Text("Produk rencana", fontSize = 12.sp)
            plannedProducts.value.forEachIndexed { i, p ->
                key(i) { PlanRow(i, p, plannedProducts, if (i == 0) focusKodeProduk else null, cariProdukRow, bomRow) }
            }
            IconButton(onClick = { plannedProducts.value = plannedProducts.value + PlannedProduct() }, content = Icons_.`lambda$-832661106`)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                FilterChip(tipeProduksi.value == "IN_HOUSE", { tipeProduksi.value = "IN_HOUSE" }, { Text("In-house") })
                FilterChip(tipeProduksi.value == "OUTSOURCE", { tipeProduksi.value = "OUTSOURCE" }, { Text("Rekanan (maklon)") })
            }
            if (tipeProduksi.value != "IN_HOUSE") {
                RekananPicker(rekananList.value, selectedRekananId, selectedRekananNama, showAddRekanan)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    CommonCompactOutlinedInput(tglKirim.value, { tglKirim.value = it }, "Tgl Kirim (yyyy-MM-dd)", Modifier.weight(1f))
                    CommonCompactOutlinedInput(tglTerima.value, { tglTerima.value = it }, "Tgl Terima (yyyy-MM-dd)", Modifier.weight(1f))
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                CommonCompactOutlinedInput(kodeProduksi.value, { kodeProduksi.value = it }, "Kode Produksi", Modifier.weight(1f))
                CommonCompactOutlinedInput(selectedLokasi.value, { selectedLokasi.value = it }, "Lokasi (${sessionManager.lokasi})", Modifier.weight(1f))
            }
            CommonCompactOutlinedInput(keterangan.value, { keterangan.value = it }, "Keterangan", Modifier.fillMaxWidth())
            Text("Overhead", fontSize = 12.sp)
            overheadItems.value.forEachIndexed { idx, ovh ->
                key(ovh.id) {
                    val focusReq = remember { FocusRequester() }
                    LaunchedEffect(ovh.id) { spkFocusLastAddedOverhead(ovh, focusReq, lastAddedOverhead) }
                    OverheadRow(overheadItems, idx, ovh, focusReq, Icons_.`lambda$1086474510`)
                }
            }
            IconButton(onClick = SpkAddOverheadClick(overheadItems, lastAddedOverhead), content = Icons_.`lambda$-832661106`)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = { showForm.value = false }) { Text("Batal") }
            CommonCompactButton("Simpan", onClick = {
                scope.launch {
                    saveSpk(snackbarHostState, generateNoSpk, sessionManager, spkRepo, overheadDao, scope, loadData, focusKodeProduk,
                        plannedProducts, toastLevel, overheadItems, editItem, keterangan, tipeProduksi, selectedRekananId, tglKirim,
                        tglTerima, kodeProduksi, selectedLokasi, labels, showForm, kodeProduk, qtyRencana, selectedRekananNama)
                }
            })
        }
        // Messages of the form show inside the sheet, above its dialog window.
        SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, toastLevel.value) }
    }

    if (showAddRekanan.value) {
        AlertDialog(
            onDismissRequest = { showAddRekanan.value = false },
            title = { Text("Tambah Rekanan") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    CommonCompactOutlinedInput(newRekananNama.value, { newRekananNama.value = it }, "Nama")
                    CommonCompactOutlinedInput(newRekananJenisProses.value, { newRekananJenisProses.value = it }, "Jenis Proses")
                    CommonCompactOutlinedInput(newRekananAlamat.value, { newRekananAlamat.value = it }, "Alamat")
                    CommonCompactOutlinedInput(newRekananTelepon.value, { newRekananTelepon.value = it }, "Telepon")
                }
            },
            confirmButton = {
                TextButton(enabled = newRekananNama.value.isNotBlank(), onClick = {
                    scope.launch { saveNewRekanan(newRekananNama, newRekananJenisProses, newRekananAlamat, newRekananTelepon, rekananList, showAddRekanan) }
                }) { Text("Simpan") }
            },
            dismissButton = { TextButton(onClick = { showAddRekanan.value = false }) { Text("Batal") } }
        )
    }

    if (cariProdukRow.value >= 0 || showCariBahan.value) {
        BarangPicker(
            onPick = { kode ->
                val row = cariProdukRow.value
                if (row >= 0) plannedProducts.value = plannedProducts.value.toMutableList().also { it[row] = it[row].copy(kode = kode, varianId = null, kodeBom = "") }
                else SetAddMatKodeAction(addMatKode)(kode)
                cariProdukRow.value = -1; showCariBahan.value = false
            },
            onDismiss = { cariProdukRow.value = -1; showCariBahan.value = false }
        )
    }
    if (bomRow.value >= 0) {
        val row = bomRow.value
        val p = plannedProducts.value.getOrNull(row)
        if (p != null) BomScreen(p.kode, p.kodeBom, onPick = { kb ->
            plannedProducts.value = plannedProducts.value.toMutableList().also { it[row] = it[row].copy(kodeBom = kb) }
            bomRow.value = -1
        }, onDismiss = { bomRow.value = -1 })
    }

    CommonResponsiveSheet(showDialog = showMatVarian.value, onDismiss = { showMatVarian.value = false }) {
        Text("Pilih Varian", fontWeight = FontWeight.Bold)
        addMatVarianList.value.forEach { v ->
            val label = listOfNotNull(v.nilai1, v.nilai2).joinToString(" / ")
            Text(label, Modifier.fillMaxWidth().clickable {
                addMatVarianId.value = v.id; addMatVarianLabel.value = label; showMatVarian.value = false
            }.padding(10.dp))
        }
    }
    CommonResponsiveSheet(showDialog = showMatUnitSheet.value, onDismiss = { showMatUnitSheet.value = false }) {
        Text("Pilih Unit", fontWeight = FontWeight.Bold)
        addMatUnitList.value.forEach { u ->
            Text((u.nama ?: u.barcode ?: "Unit") + " (" + formatThousandSeparator(u.stok) + ")", Modifier.fillMaxWidth().clickable {
                addMatSelectedUnit.value = u; showMatUnitSheet.value = false
            }.padding(10.dp))
        }
    }

    if (showStartDialog.value) CommonDialog(
        DialogType.QUESTION, "Mulai ${labels.spk}", "Mulai ${startItem.value?.noSpk}?",
        onConfirm = { scope.launch { startSpk(sessionManager, spkRepo, loadData, snackbarHostState, labels, scope, startItem, showStartDialog, toastLevel) } },
        onDismiss = { showStartDialog.value = false }
    )
    if (showCancelDialog.value) CommonDialog(
        DialogType.WARNING, "Batalkan ${labels.spk}", "Batalkan ${cancelItem.value?.noSpk}?",
        onConfirm = { scope.launch { cancelSpk(spkRepo, loadData, snackbarHostState, labels, cancelItem, showCancelDialog, toastLevel) } },
        onDismiss = { showCancelDialog.value = false }
    )
    if (showCompleteDialog.value) {
        LaunchedEffect(completeItem.value) { updateResultItems(completeItem, resultItems) }
        AlertDialog(
            onDismissRequest = { showCompleteDialog.value = false },
            title = { Text("Selesaikan ${completeItem.value?.noSpk ?: ""}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    resultItems.value.forEachIndexed { i, r ->
                        Text(r.namaProduk, fontWeight = FontWeight.Bold)
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            CommonCompactOutlinedInput(r.qtySelesai, { v -> resultItems.value = resultItems.value.toMutableList().also { it[i] = r.copy(qtySelesai = v) } },
                                "Qty Jadi", Modifier.weight(1f), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                            CommonCompactOutlinedInput(r.qtyGagal, { v -> resultItems.value = resultItems.value.toMutableList().also { it[i] = r.copy(qtyGagal = v) } },
                                "Qty Gagal", Modifier.weight(1f), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val totalJadi = resultItems.value.sumOf { it.qtySelesai.toDoubleOrNull() ?: 0.0 }
                    val totalGagal = resultItems.value.sumOf { it.qtyGagal.toDoubleOrNull() ?: 0.0 }
                    scope.launch {
                        completeSpkSave(spkRepo, totalJadi, totalGagal, loadData, snackbarHostState, labels, scope, completeItem, resultItems,
                            sessionManager, showCompleteDialog, qtySelesai, qtyGagal, toastLevel)
                    }
                }) { Text("Selesai") }
            },
            dismissButton = { TextButton(onClick = { showCompleteDialog.value = false }) { Text("Batal") } }
        )
    }
}

/** One planned-product row of the form: code (with search), qty, variant, BOM. */
@Composable
private fun PlanRow(
    i: Int, p: PlannedProduct, plannedProducts: MutableState<List<PlannedProduct>>, focus: FocusRequester?,
    cariProdukRow: MutableState<Int>, bomRow: MutableState<Int>
) {
    val update: (PlannedProduct) -> Unit = { n -> plannedProducts.value = plannedProducts.value.toMutableList().also { it[i] = n } }
    val pVarianList = remember { mutableStateOf(emptyList<BarangVarianEntity>()) }
    LaunchedEffect(p.kode) { pVarianList.value = emptyList(); loadPVarianList(p.kode, pVarianList) }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        CommonCompactOutlinedInput(p.kode, { update(p.copy(kode = it)) }, "Kode Produk",
            Modifier.weight(1f).then(if (focus != null) Modifier.focusRequester(focus) else Modifier),
            trailingIcon = { IconButton(onClick = { cariProdukRow.value = i }, content = Icons_.`lambda$1011954162`) })
        CommonCompactOutlinedInput(p.qty, { v -> update(p.copy(qty = v.filter { it.isDigit() || it == '.' })) }, "Qty", Modifier.weight(0.5f),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        if (plannedProducts.value.size > 1) IconButton(onClick = {
            plannedProducts.value = plannedProducts.value.toMutableList().also { it.removeAt(i) }
        }, content = Icons_.`lambda$-1519928989`)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        if (pVarianList.value.isNotEmpty()) {
            val open = remember { mutableStateOf(false) }
            Box {
                val sel = pVarianList.value.firstOrNull { it.id == p.varianId }
                CommonCompactOutlinedButton(sel?.let { listOfNotNull(it.nilai1, it.nilai2).joinToString(" / ") } ?: "Varian: -", { open.value = true })
                DropdownMenu(open.value, { open.value = false }) {
                    DropdownMenuItem({ Text("-") }, { update(p.copy(varianId = null)); open.value = false })
                    pVarianList.value.forEach { v ->
                        DropdownMenuItem({ Text(listOfNotNull(v.nilai1, v.nilai2).joinToString(" / ")) }, { update(p.copy(varianId = v.id)); open.value = false })
                    }
                }
            }
        }
        if (p.kode.isNotBlank()) CommonCompactOutlinedButton("BOM: " + p.kodeBom.ifBlank { "Default" }, { bomRow.value = i })
    }
}

/** The rekanan choice of an outsourced SPK, with its clear and quick-add icons. */
@Composable
private fun RekananPicker(
    rekananList: List<RekananEntity>, selectedRekananId: MutableState<String>, selectedRekananNama: MutableState<String>,
    showAddRekanan: MutableState<Boolean>
) {
    val open = remember { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box {
            CommonCompactOutlinedButton(selectedRekananNama.value.ifBlank { "Pilih Rekanan" }, { open.value = true })
            DropdownMenu(open.value, { open.value = false }) {
                rekananList.forEach { r ->
                    DropdownMenuItem({ Text(r.nama + (r.jenisProses?.let { " ($it)" } ?: "")) }, {
                        selectedRekananId.value = r.id; selectedRekananNama.value = r.nama; open.value = false
                    })
                }
            }
        }
        if (selectedRekananId.value.isNotBlank()) IconButton(onClick = {
            selectedRekananId.value = ""; selectedRekananNama.value = ""
        }, content = Icons_.`lambda$1962198109`)
        IconButton(onClick = { showAddRekanan.value = true }, content = Icons_.`lambda$211814916`)
    }
}

/** An overhead row: name, cost, remove. */
@Composable
private fun OverheadRow(
    overheadItems: MutableState<List<OverheadItem>>, idx: Int, ovh: OverheadItem, focusReq: FocusRequester,
    removeIcon: @Composable () -> Unit
) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        CommonCompactOutlinedInput(ovh.nama, SpkOverheadNameChange(overheadItems, idx, ovh), "Nama Biaya", Modifier.weight(1f).focusRequester(focusReq))
        CommonCompactOutlinedInput(ovh.biaya, SpkOverheadValueChange(overheadItems, idx, ovh), "Biaya", Modifier.weight(0.6f),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        IconButton(onClick = { overheadItems.value = overheadItems.value.filter { it.id != ovh.id } }, content = removeIcon)
    }
}

/** A plain list of barang to pick a code from, filtered by the typed text. */
@Composable
private fun BarangPicker(onPick: (String) -> Unit, onDismiss: () -> Unit) {
    val q = remember { mutableStateOf("") }
    val list = remember { mutableStateOf(emptyList<BarangEntity>()) }
    val focus = remember { FocusRequester() }
    LaunchedEffect(q.value) { list.value = cariBarang(DatabaseHelper.database, q.value) }
    LaunchedEffect(Unit) { kotlinx.coroutines.delay(100); runCatching { focus.requestFocus() } }
    CommonResponsiveSheet(showDialog = true, onDismiss = onDismiss) {
        Text("Cari Barang", fontWeight = FontWeight.Bold)
        OutlinedTextField(q.value, { q.value = it }, Modifier.fillMaxWidth().focusRequester(focus), singleLine = true, leadingIcon = Icons_.`lambda$-1921257292`)
        LazyColumn(Modifier.weight(1f)) {
            items(list.value.size) { i ->
                val b = list.value[i]
                Row(Modifier.fillMaxWidth().clickable { onPick(b.kode) }.padding(8.dp)) {
                    Text(b.kode, Modifier.weight(0.35f), fontSize = 13.sp)
                    Text(b.nama, Modifier.weight(1f), fontSize = 13.sp)
                }
            }
        }
        TextButton(onClick = onDismiss) { Text("Tutup") }
    }
}

/** The content of one SPK card: its facts, the buttons of its status and its material / overhead panels. */
@Composable
internal fun SpkOrderItemContent(
    item: ProductionOrderEntity, scope: CoroutineScope, overheadDao: ProductionOverheadCostDao, statusColor: Color,
    startItem: MutableState<ProductionOrderEntity?>, showStartDialog: MutableState<Boolean>,
    cancelItem: MutableState<ProductionOrderEntity?>, showCancelDialog: MutableState<Boolean>,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>, editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatKode: MutableState<String>, addMatQty: MutableState<String>, addMatNoBatch: MutableState<String>,
    addMatVarianId: MutableState<String?>, addMatVarianLabel: MutableState<String>, addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    addMatHasBatchStock: MutableState<Boolean>, showAddBahan: MutableState<Boolean>, showAddOverhead: MutableState<Boolean>,
    overheadItems: MutableState<List<OverheadItem>>, editOverheadItem: MutableState<ProductionOrderEntity?>,
    completeItem: MutableState<ProductionOrderEntity?>, showCompleteDialog: MutableState<Boolean>, focusQty: FocusRequester,
    showCariBahan: MutableState<Boolean>, addMatNamaBarang: MutableState<String>, addMatSatuanBarang: MutableState<String>,
    addMatTambahBlock: MutableState<() -> Unit>, addMatVarianList: MutableState<List<BarangVarianEntity>>,
    addMatUnitList: MutableState<List<BarangUnitEntity>>, showMatUnitSheet: MutableState<Boolean>, showMatVarian: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState, toastLevel: MutableState<ToastLevel>, lastAddedOverhead: MutableState<String>,
    spkRepo: ProductionOrderRepository, loadData: suspend () -> Unit, onEdit: (ProductionOrderEntity) -> Unit
) {
    Column(Modifier.padding(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(item.noSpk, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            BadgeBox(item.status, statusColor)
        }
        Text("${item.kodeProduk} × ${formatThousandSeparator(item.qtyRencana)} · ${item.Tanggal}" +
            (if (item.TipeProduksi != "IN_HOUSE") " · Rekanan" else "") + (item.KeteranganProduksi?.let { " · $it" } ?: ""), fontSize = 12.sp)
        if (item.status == "COMPLETED") Text("Jadi ${formatThousandSeparator(item.qtySelesai)} · Gagal ${formatThousandSeparator(item.qtyGagal)}", fontSize = 12.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            when (item.status) {
                "OPEN" -> {
                    CommonCompactOutlinedButton("Edit", { onEdit(item) })
                    CommonCompactOutlinedButton("Mulai", startItemAction(item, startItem, showStartDialog))
                    CommonCompactOutlinedButton("Batal", cancelItemAction(item, cancelItem, showCancelDialog))
                }
                "IN_PROGRESS" -> {
                    CommonCompactOutlinedButton("Bahan", {
                        scope.launch {
                            LoadSpkMaterialsAction(item, materialItems, editMaterialItem, addMatKode, addMatQty, addMatNoBatch, addMatVarianId,
                                addMatVarianLabel, addMatSelectedUnit, addMatHasBatchStock, showAddBahan, showAddOverhead)()
                        }
                    })
                    CommonCompactOutlinedButton("Overhead", {
                        scope.launch { LoadSpkOverheadsAction(overheadDao, item, overheadItems, editOverheadItem, showAddOverhead, showAddBahan)() }
                    })
                    CommonCompactOutlinedButton("Selesai", ShowCompleteDialogAction(item, completeItem, showCompleteDialog))
                    CommonCompactOutlinedButton("Batal", ShowCancelDialogAction(item, cancelItem, showCancelDialog))
                }
            }
        }
        AnimatedVisibility(item.status == "IN_PROGRESS" && showAddBahan.value && editMaterialItem.value?.id == item.id) {
            SpkItemDetailContent(item, scope, materialItems, focusQty, addMatKode, showCariBahan, addMatNamaBarang, addMatSatuanBarang,
                addMatQty, addMatTambahBlock, addMatHasBatchStock, addMatNoBatch, addMatVarianList, addMatUnitList, addMatSelectedUnit,
                showMatUnitSheet, addMatVarianLabel, showMatVarian, snackbarHostState, editMaterialItem, addMatVarianId, toastLevel)(this)
        }
        AnimatedVisibility(item.status == "IN_PROGRESS" && showAddOverhead.value && editOverheadItem.value?.id == item.id) {
            Column(Modifier.padding(start = 22.dp, top = 4.dp)) {
                HorizontalDivider()
                Text("Overhead: ${item.noSpk}", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                overheadItems.value.forEachIndexed { idx, ovh ->
                    key(ovh.id) {
                        val focusReq = remember { FocusRequester() }
                        LaunchedEffect(ovh.id) { requestOverheadFocus(ovh, focusReq, lastAddedOverhead) }
                        OverheadRow(overheadItems, idx, ovh, focusReq, Icons_.`lambda$1940831458`)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = SpkAddOverheadClick(overheadItems, lastAddedOverhead), content = Icons_.`lambda$-832661106`)
                    Spacer(Modifier.weight(1f))
                    CommonCompactButton("Simpan Overhead", {
                        scope.launch { saveOverheads(item, overheadItems.value, overheadDao, spkRepo, loadData, showAddOverhead, snackbarHostState, toastLevel) }
                    })
                }
            }
        }
    }
}

/** Replaces the overheads of an SPK by the panel's rows; their total becomes the order's HppSatuan. */
internal suspend fun saveOverheads(
    item: ProductionOrderEntity, rows: List<OverheadItem>, overheadDao: ProductionOverheadCostDao, spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit, showAddOverhead: MutableState<Boolean>, snackbarHostState: SnackbarHostState, toastLevel: MutableState<ToastLevel>
) {
    val valid = rows.filter { it.nama.isNotBlank() && it.biaya.toDoubleOrNull() != null }
    DatabaseHelper.database.transaction {
        overheadDao.deleteByNoSpk(item.noSpk)
        valid.forEachIndexed { i, r ->
            overheadDao.upsert(ProductionOverheadCostEntity(UUID.randomUUID().toString(), item.noSpk, r.nama, r.biaya.toDouble(), r.kodeAkunBayar, System.currentTimeMillis(), i, 0))
        }
        spkRepo.save(item.copy(HppSatuan = valid.sumOf { it.biaya.toDouble() }))
    }
    showAddOverhead.value = false
    loadData()
    toastLevel.value = ToastLevel.Success
    snackbarHostState.showSnackbar("Overhead tersimpan")
}
