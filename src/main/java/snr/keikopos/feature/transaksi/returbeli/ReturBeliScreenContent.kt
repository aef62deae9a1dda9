/*
 * Draws the purchase-return screen from one ReturBeliViewModel, switching between the entry form
 * and a paged history on the showList flag. The form and history composables only read
 * viewModel.state and call its methods. The screen itself owns the supplier-picker and scanner
 * flags, the two focus requesters, and the sheets for barang search, variants, units and batches,
 * which sit outside the switching card so they can open over either view. Toasts, focus moves and
 * keyboard shortcuts are driven by LaunchedEffect blocks and preview key handlers that read the
 * same state.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.shared.FindBarangModal
import snr.keikopos.feature.shared.FindSupplierModal
import snr.keikopos.feature.shared.VarianListSheet
import snr.keikopos.feature.tools.scanner.ScannerDialog
import snr.keikopos.feature.transaksi.batch.BatchDialog
import snr.keikopos.feature.transaksi.penjualan.ui.PenjualanVisibilityIcon
import snr.keikopos.feature.transaksi.penjualan.usesBatch
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.util.BackHandler

private typealias RB = `ComposableSingletons$ReturBeliScreenKt`

/**
 * Purchase return: supplier (and the purchase returned against), lokasi, items by kode, scanner or
 * search with unit, variant, physical unit and batch, PPN and payment; the history is paged with a
 * date filter and expandable details. Keys: Del in the empty kode field removes the last line, Ctrl+B
 * sets its batch, Esc back.
 */
@Composable
fun ReturBeliScreen(onBack: () -> Unit) {
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current
    // The view model is kept for the lifetime of this composition and rebuilt only when the
    // repository switcher changes, which also drops the form.
    val viewModel = remember(repositorySwitcher) { ReturBeliViewModel(repositorySwitcher, sessionManager) }
    val state = viewModel.state
    val wide = CommonUiDimens.isWideScreen()
    // Decides once per composition whether batch buttons and Ctrl+B are offered, following the
    // company's business type.
    val showBatch = usesBatch(sessionManager.currentPerusahaan?.tipeUsaha)
    val snackbarHostState = remember { SnackbarHostState() }
    BackHandler(onBack = onBack)
    val kodeFocus = remember { FocusRequester() }
    val qtyFocus = remember { FocusRequester() }
    var showSupplier by remember { mutableStateOf(false) }
    var showScanner by remember { mutableStateOf(false) }
    // Each message is shown as a snackbar and then cleared. Because the key goes back to null, the
    // same text can fire again later.
    LaunchedEffect(state.toastMessage) { state.toastMessage?.let { snackbarHostState.showSnackbar(it); viewModel.clearToast() } }
    // The view model asks for focus by setting focusRequesterTarget, and focusDone acknowledges it
    // so the same target can be requested again. requestFocus throws on a requester not yet
    // attached to a field, hence runCatching.
    LaunchedEffect(state.focusRequesterTarget) {
        when (state.focusRequesterTarget) {
            ReturBeliState.FocusTarget.Qty -> qtyFocus
            ReturBeliState.FocusTarget.Barcode -> kodeFocus
            else -> null
        }?.let { runCatching { it.requestFocus() }; viewModel.focusDone() }
    }
    // Leaving history puts the cursor back in the kode field, ready for the next scan.
    LaunchedEffect(state.showList) { if (!state.showList) runCatching { kodeFocus.requestFocus() } }

    // Keys are caught at the Scaffold in the preview pass, so they are seen before the focused
    // text field handles them.
    Scaffold(
        modifier = Modifier.onPreviewKeyEvent { e ->
            if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            // Reads the view model's current cart, so the index used by Ctrl+B matches the cart at
            // the moment of the key press.
            val cart = viewModel.state.cartItems
            when {
                // Escape goes back from either view, and the key is consumed.
                e.key == Key.Escape -> { onBack(); true }
                // The other shortcuts apply only on the form and only with items in the cart;
                // otherwise the key passes on.
                state.showList || cart.isEmpty() -> false
                // Ctrl+B opens the batch dialog for the last cart line, and only when batches are
                // in use.
                e.isCtrlPressed && e.key == Key.B && showBatch -> { viewModel.openBatchDialog(cart.lastIndex); true }
                else -> false
            }
        },
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text("Retur Beli") },
                navigationIcon = { IconButton(onClick = onBack, content = RB.`lambda$1739263823`) },
                actions = { TextButton(onClick = { viewModel.showList(!state.showList) }) { Text(if (state.showList) "Transaksi" else "Riwayat") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, state.toastLevel) } }
    ) { padding ->
        Box(Modifier.padding(padding).padding(12.dp).fillMaxSize()) {
            CommonSurfaceCard(Modifier.fillMaxSize()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only one of the two views is composed at a time, so switching to history
                    // discards the form's local qty and harga text.
                    if (state.showList) ReturBeliHistory(viewModel, wide)
                    else ReturBeliForm(viewModel, wide, showBatch, kodeFocus, qtyFocus, { showSupplier = true }, { showScanner = true })
                }
            }
        }
    }

    // The supplier picker's flag is local; a chosen supplier goes to the view model and the picker
    // closes.
    FindSupplierModal(show = showSupplier, onDismiss = { showSupplier = false }, onSupplierSelected = { viewModel.selectSupplier(it); showSupplier = false })
    FindBarangModal(
        show = state.showFindBarangModal, lokasi = state.selectedLokasi, onDismiss = { viewModel.showFindBarang(false) },
        onBarangSelected = { viewModel.onKodeEnter(it.kode) }
    )
    // The scanner closes before the scanned code is handed to onKodeEnter.
    if (showScanner) ScannerDialog(onDismiss = { showScanner = false }, onBarcodeScanned = { showScanner = false; viewModel.onKodeEnter(it) })
    // onAddVarian does nothing, so no variant can be created from this sheet.
    VarianListSheet(
        show = state.showVarianSelector, onDismiss = viewModel::closeSelectors, varianList = state.varianOptions,
        onVarianSelected = viewModel::selectVarian, onAddVarian = {}, namaInduk = state.selectedBarang?.nama ?: ""
    )
    CommonResponsiveSheet(showDialog = state.showUnitSelector, onDismiss = viewModel::closeSelectors, widthFraction = 0.4f) {
        Text("Pilih Unit", style = MaterialTheme.typography.titleLarge)
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            // Each row shows the unit's name (or its id when unnamed), barcode and stock; tapping
            // a row selects that unit.
            items(state.unitOptions.size) { i ->
                val u = state.unitOptions[i]
                Text("${u.nama ?: u.id}  ${u.barcode ?: ""}  (${formatThousandSeparator(u.stok)})", Modifier.fillMaxWidth().clickable { viewModel.selectUnit(u) }.padding(10.dp))
                HorizontalDivider()
            }
        }
    }
    // The batch here is optional, and the dialog offers the batches the view model prepared for
    // the chosen line.
    BatchDialog(
        isOpen = state.showBatchDialog, isRequired = false, currentNoBatch = state.batchDialogNoBatch, currentTglExpired = state.batchDialogTglExpired,
        availableBatches = state.batchDialogAvailable, onSave = viewModel::saveBatch, onDismiss = viewModel::closeBatchDialog
    )
}

/**
 * The entry view: the supplier header with optional details, the code, qty, harga and unit row,
 * the cart list, and the totals with save. It reads viewModel.state afresh on every recomposition.
 */
@Composable
private fun ColumnScope.ReturBeliForm(
    viewModel: ReturBeliViewModel, wide: Boolean, showBatch: Boolean, kodeFocus: FocusRequester, qtyFocus: FocusRequester,
    onPickSupplier: () -> Unit, onScan: () -> Unit
) {
    val state = viewModel.state
    val head = state.returHead
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedButton(onClick = onPickSupplier) { Text("Supplier: ${head.namaSupplier ?: "-"}") }
        TextButton(onClick = viewModel::toggleSupplierInfo) { Text(if (state.isSupplierInfoExpanded) "Sembunyikan" else "Detail") }
    }
    if (state.isSupplierInfoExpanded) Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The empty key stands for no faktur, and each purchase is keyed by its noTrx, which must
        // be present. The label shows the purchase's remaining kredit so the user can pick which
        // debt to reduce.
        Choice("Faktur: ${head.kodeFaktur.ifBlank { "tanpa faktur" }}", listOf("" to "Tanpa faktur") + viewModel.purchases.map {
            it.noTrx!! to "${it.noTrx} ${it.noFaktur ?: ""} (kredit ${formatThousandSeparator(it.kredit)})"
        }, viewModel::selectFaktur)
        Choice("Lokasi: ${state.selectedLokasi}", state.listLokasi.map { it.kode to it.nama }, viewModel::selectLokasi)
        // Shows the supplier's debt only when the selected supplier is found in listSupplier.
        head.kodeSupplier?.let { k -> state.listSupplier.firstOrNull { it.kode == k }?.let { Text("Hutang ${formatCurrency(it.hutang_jumlah)}", style = MaterialTheme.typography.bodySmall) } }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            state.inputKodeBrg, viewModel::onKodeChange, label = { Text("Kode / Barcode") }, singleLine = true,
            leadingIcon = if (wide) RB.`lambda$-684071550` else RB.`lambda$1449504990`,
            trailingIcon = { IconButton(onClick = { viewModel.showFindBarang(true) }, content = if (wide) RB.`lambda$-856271253` else RB.`lambda$-341447019`) },
            modifier = Modifier.weight(1f).focusRequester(kodeFocus).onPreviewKeyEvent {
                // Enter or keypad Enter submits the typed code. Delete in an empty field removes
                // the last cart line, sending lastIndex, which is -1 on an empty cart.
                if (it.type != KeyEventType.KeyDown) false
                else if (it.key == Key.Enter || it.key == Key.NumPadEnter) { viewModel.onKodeEnter(); true }
                else if (it.key == Key.Delete && state.inputKodeBrg.isEmpty()) { viewModel.removeFromCart(state.cartItems.lastIndex); true } else false
            }
        )
        IconButton(onClick = onScan, content = RB.`lambda$-1899166795`)
        // The text is reset from the view model only when the barang or unit changes, so typing
        // isn't reformatted on every keystroke. harga likewise resets only when the barang or
        // konversi changes.
        var qty by remember(state.selectedBarang, state.selectedUnitId) { mutableStateOf(formatInputNumber(state.inputQty)) }
        var harga by remember(state.selectedBarang, state.konversi) { mutableStateOf(formatInputNumber(state.inputHarga)) }
        OutlinedTextField(
            qty, { qty = it; viewModel.onQtyChange(it.toDoubleLocale()) }, label = { Text("Qty") }, singleLine = true,
            modifier = Modifier.width(90.dp).focusRequester(qtyFocus).onPreviewKeyEvent {
                // Enter in qty adds the line; unlike the kode field, keypad Enter is not handled
                // here.
                if (it.type == KeyEventType.KeyDown && it.key == Key.Enter) { viewModel.addToCart(); true } else false
            }
        )
        OutlinedTextField(harga, { harga = it; viewModel.onHargaChange(it.toDoubleLocale()) }, label = { Text("Harga") }, singleLine = true, modifier = Modifier.width(130.dp))
        state.selectedBarang?.let { b ->
            Choice(state.satuan2 ?: b.satuan ?: "Satuan", listOf("" to (b.satuan ?: "Satuan dasar")) + state.listMultiPrice.mapIndexed { i, m ->
                "$i" to "${m.satuan} (${formatThousandSeparator(m.qty)})"
            }) { key -> viewModel.selectMultiPrice(key.toIntOrNull()?.let { state.listMultiPrice[it] }) }
        }
        // Adding is possible only once a barang has been resolved.
        Button(onClick = viewModel::addToCart, enabled = state.selectedBarang != null) { Text("Tambah") }
    }
    state.selectedBarang?.let { b ->
        Text(listOf(b.nama ?: "", state.selectedVarianLabel, state.selectedUnitLabel).filter { it.isNotBlank() }.joinToString(" • "), style = MaterialTheme.typography.bodySmall)
    }
    LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
        // The placeholder row shows only while the cart is empty.
        if (state.cartItems.isEmpty()) item { Text("Belum ada barang diretur", color = MaterialTheme.colorScheme.outline) }
        items(state.cartItems.size) { i ->
            val item = state.cartItems[i]
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(item.nama, fontWeight = FontWeight.Bold)
                    Text(
                        "${item.kode}  ${formatThousandSeparator(item.qty)} ${item.satuan ?: ""} x ${formatThousandSeparator(item.harga)}" +
                            (item.noBatch?.let { "  Batch $it" } ?: ""), style = MaterialTheme.typography.bodySmall
                    )
                }
                // The PPN badge marks lines whose bkp flag is 1.
                if (item.bkp == 1) BadgeBox("PPN", MaterialTheme.colorScheme.tertiary)
                Text(formatThousandSeparator(item.subHarga), fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp))
                TooltipBox(TooltipDefaults.rememberPlainTooltipPositionProvider(), RB.`lambda$2027799891`, rememberTooltipState()) {
                    ReturBeliRemoveButton(viewModel, i)()
                }
                // Each line's batch button appears only when batches are used, and opens the
                // dialog for that line's index.
                if (showBatch) TooltipBox(TooltipDefaults.rememberPlainTooltipPositionProvider(), RB.`lambda$-250041960`, rememberTooltipState()) {
                    ReturBeliBatchButton(viewModel::openBatchDialog, i)()
                }
            }
            HorizontalDivider()
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            // Subtotal, DPP, the PPN rate and amount, and the total all come from the state's
            // computed values.
            Text("Subtotal ${formatCurrency(state.grandTotal)} • DPP ${formatCurrency(state.dpp)} • PPN ${formatThousandSeparator(state.ppnRate)}% ${formatCurrency(state.ppnAmount)}")
            Text("Total ${formatCurrency(state.totalBayar)}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // With a faktur chosen the return first reduces that purchase's debt and the rest is
            // refunded; without one the amount splits into cash and non-cash.
            Text(
                if (head.kodeFaktur.isNotBlank()) "Memotong hutang ${head.kodeFaktur} dulu, sisanya dikembalikan"
                else "Tunai ${formatCurrency(state.tunaiComputed)} • Non Tunai ${formatCurrency(state.nonTunai)}",
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The checkbox switches the payment to non-cash through the view model.
        Checkbox(checked = state.isCardPayment, onCheckedChange = viewModel::setCardPayment)
        Text("Non tunai")
        // Saving is disabled on an empty cart and while isSaving is set.
        Button(onClick = { viewModel.save() }, enabled = state.cartItems.isNotEmpty() && !state.isSaving) { Text("Simpan Retur") }
    }
}

/**
 * The history view: search text, date filter chips, an optional custom range, the current page of
 * returns with expandable details, and page controls.
 */
@Composable
private fun ColumnScope.ReturBeliHistory(viewModel: ReturBeliViewModel, wide: Boolean) {
    val state = viewModel.state
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            state.searchTerm, viewModel::onSearchTerm, label = { Text("Cari no / faktur / supplier") }, singleLine = true,
            leadingIcon = RB.`lambda$262095660`, modifier = Modifier.weight(1f)
        )
        // One chip per option the state supplies; only the chip equal to historyDateFilter is
        // selected.
        state.historyDateOptions.forEach { f -> FilterChip(selected = state.historyDateFilter == f, onClick = { viewModel.setDateFilter(f) }, label = { Text(f) }) }
    }
    // The range fields appear only when the filter is "Custom". Each edit sends both ends, the
    // edited one new and the other as stored.
    if (state.historyDateFilter == "Custom") Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        OutlinedTextField(state.historyStartDate, { viewModel.setCustomRange(it, state.historyEndDate) }, label = { Text("Dari (yyyy-MM-dd)") }, singleLine = true)
        OutlinedTextField(state.historyEndDate, { viewModel.setCustomRange(state.historyStartDate, it) }, label = { Text("Sampai (yyyy-MM-dd)") }, singleLine = true)
    }
    val result = state.historyResult
    LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
        // The placeholder covers both a result not yet loaded (null) and an empty page.
        if (result == null || result.items.isEmpty()) item { Text("Belum ada retur", color = MaterialTheme.colorScheme.outline) }
        val items = result?.items.orEmpty()
        items(items.size) { i ->
            val h = items[i]
            // Only the sale whose noTrx matches expandedNoTrx is open. Its lines come from a map
            // keyed by noTrx and show nothing until they are in the map.
            val expanded = state.expandedNoTrx == h.noTrx
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(h.noTrx, fontWeight = FontWeight.Bold)
                    Text("${h.tglTransaksi}  ${h.namaSupplier ?: ""}  ${h.kodeFaktur}", style = MaterialTheme.typography.bodySmall)
                }
                // The badge appears only for returns that reduced a purchase debt.
                if (h.potongHutang > 0) BadgeBox("Potong hutang ${formatThousandSeparator(h.potongHutang)}", MaterialTheme.colorScheme.tertiary)
                Text(formatThousandSeparator(h.total), fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp))
                IconButton(onClick = { viewModel.toggleExpand(h.noTrx) }) { PenjualanVisibilityIcon(expanded)() }
            }
            if (expanded) state.expandedDetails[h.noTrx].orEmpty().forEach {
                Text(
                    "   ${it.nama}  ${formatThousandSeparator(it.qty)} ${it.satuan ?: ""} x ${formatThousandSeparator(it.harga)} = ${formatThousandSeparator(it.subHarga)}",
                    style = MaterialTheme.typography.bodySmall
                )
            }
            HorizontalDivider()
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The total covers the rows of the page shown, as the label says.
        Text("Total halaman ${formatCurrency(state.totalSum)}", modifier = Modifier.weight(1f))
        // Previous is disabled on page 1, so the page never drops below 1.
        TextButton(onClick = { viewModel.setPage(state.currentPage - 1) }, enabled = state.currentPage > 1) { Text("‹ Sebelumnya") }
        // Pages hold 20 rows, rounded up, with at least 1. A total of 45 gives (45 + 19) / 20 = 3
        // pages, and a total of 0 shows 1.
        Text("Hal ${state.currentPage} dari ${maxOf(1, ((result?.total ?: 0) + 19) / 20)}")
        // Next stays enabled while rows remain past this page. On page 2 with a total of 45, 40 <
        // 45 so it is enabled; on page 3, 60 is not below 45, so it is disabled.
        TextButton(onClick = { viewModel.setPage(state.currentPage + 1) }, enabled = state.currentPage * 20 < (result?.total ?: 0)) { Text("Berikutnya ›") }
    }
}

/** A button showing [label] that drops down [options] (key to text). */
@Composable
private fun Choice(label: String, options: List<Pair<String, String>>, onPick: (String) -> Unit) {
    // Each Choice keeps its own open flag; choosing an option closes the menu before onPick
    // receives its key.
    var open by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { open = true }) { Text(label) }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { (k, t) -> DropdownMenuItem(text = { Text(t) }, onClick = { open = false; onPick(k) }) }
        }
    }
}
