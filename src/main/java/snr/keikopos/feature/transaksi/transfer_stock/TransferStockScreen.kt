/*
 * Draws the transfer stock screen, which switches between entering lines to move from a source
 * lokasi to a destination lokasi and browsing saved transfers. Every field change and button calls
 * TransferStockViewModel, and the screen redraws from its state. In the input view, key events
 * pass through TransferStockKeyHandler on the surrounding column before any text field sees them.
 * The finder, scanner, batch dialog and delete confirmation sit outside the Scaffold and show
 * according to values in the same state.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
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
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.shared.FindBarangModal
import snr.keikopos.feature.tools.scanner.ScannerDialog
import snr.keikopos.feature.transaksi.batch.BatchDialog
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.util.BackHandler

/** Move items from one lokasi to another; saving lowers the source and raises the destination. */
@Composable
fun TransferStockScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Keyed on repositorySwitcher, so a different switcher starts a new view model and the lines
    // entered are lost; sessionManager is not a key.
    val viewModel = remember(repositorySwitcher) { TransferStockViewModel(repositorySwitcher, sessionManager) }
    val state = viewModel.state
    val snackbarHostState = remember { SnackbarHostState() }
    // In the history view, back returns to input rather than leaving the screen; the arrow and the
    // system back share this logic.
    val handleBack = { if (state.showList) viewModel.toggleView() else onBack() }
    BackHandler(enabled = true) { handleBack() }

    // showSnackbar suspends until dismissal, and only then is the message cleared. Repeating the
    // identical text before that does not restart the effect, since its key is unchanged.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { snackbarHostState.showSnackbar(it); viewModel.clearToast() }
    }

    Scaffold(
        containerColor = Color.Transparent,
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, state.toastLevel) } },
        topBar = {
            TopAppBar(
                title = { Text(if (state.showList) "Riwayat Transfer Stock" else "Transfer Stock") },
                navigationIcon = { IconButton(onClick = handleBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                actions = {
                    TextButton(onClick = viewModel::toggleView) { Text(if (state.showList) "Input" else "Riwayat") }
                    HelpButton("Transfer Stock")
                }
            )
        }
    ) { padding ->
        if (state.showList) {
            // The history view gets no key handler, so the input view's keyboard handling does not
            // apply here.
            Column(Modifier.fillMaxSize().padding(padding).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                TransferHistory(viewModel, state)
            }
        } else {
            // The handler holds this composition's state, so it is built anew on every recomposition.
            Column(
                Modifier.fillMaxSize().padding(padding).padding(12.dp)
                    .onPreviewKeyEvent(TransferStockKeyHandler(viewModel, handleBack, state, sessionManager)),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // ColumnScope receiver lets the list inside take weight(1f) between the fixed
                // rows.
                TransferInput(viewModel, state, sessionManager)
            }
        }
    }

    // The finder searches the source lokasi, the one stock is taken from. A pick is routed through
    // selectBarang like a typed kode.
    FindBarangModal(
        show = state.showFindBarangModal, lokasi = state.lokasiAsal,
        onDismiss = viewModel::closeFindBarang, onBarangSelected = { viewModel.selectBarang(it.kode) }
    )
    // The scanned code goes to selectBarang as if it had been typed.
    if (state.showScanner) ScannerDialog(onDismiss = viewModel::closeScanner, onBarcodeScanned = viewModel::selectBarang)
    // Always composed, with isOpen deciding whether it shows. Its current values and the batches
    // offered come from state, and the result goes back through onBatchSave.
    BatchDialog(
        isOpen = state.showBatchDialog, isRequired = false,
        currentNoBatch = state.batchDialogNoBatch, currentTglExpired = state.batchDialogTglExpired,
        availableBatches = state.batchDialogAvailable, onSave = viewModel::onBatchSave, onDismiss = viewModel::closeBatchDialog
    )
    // The message names the line at deleteIndex. An index with no line gives an empty message, but
    // confirming still calls deleteConfirmed.
    if (state.showDeleteConfirm) {
        CommonDialog(
            type = DialogType.QUESTION, title = "Hapus item?",
            message = state.cartItems.getOrNull(state.deleteIndex)?.let { "${it.kode} ${it.nama} dihapus dari daftar transfer." } ?: "",
            onConfirm = viewModel::deleteConfirmed, onDismiss = viewModel::cancelDelete
        )
    }
}

@Composable
private fun ColumnScope.TransferInput(viewModel: TransferStockViewModel, state: TransferStockState, sessionManager: SessionManager) {
    val kodeFocus = remember { FocusRequester() }
    val qtyFocus = remember { FocusRequester() }
    // Focus follows selectedBarang: a found barang moves it to the quantity field. No selection
    // puts it in the kode field, which also happens on first display.
    LaunchedEffect(state.selectedBarang) { if (state.selectedBarang != null) qtyFocus.requestFocus() else kodeFocus.requestFocus() }
    // Recomputed on each recomposition. A null tipeUsaha, or any type outside these three, hides
    // the batch button on every line.
    val batchAllowed = sessionManager.currentPerusahaan?.tipeUsaha in listOf("APOTEK", "MANUFAKTUR", "RETAIL")

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Source and destination pickers share listLokasi, and each change goes to its own
        // view-model method.
        LokasiDropdown("Dari", state.listLokasi, state.lokasiAsal, viewModel::onLokasiAsalSelected)
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
        LokasiDropdown("Ke", state.listLokasi, state.lokasiTujuan, viewModel::onLokasiTujuanSelected)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // These fields handle no keys themselves. Enter reaches the column's handler first,
        // because a parent's preview key handler runs before its children's.
        OutlinedTextField(
            value = state.inputKode, onValueChange = viewModel::onKodeChange, singleLine = true,
            label = { Text("Kode / Barcode (Enter)") }, modifier = Modifier.weight(1f).focusRequester(kodeFocus),
            trailingIcon = {
                Row {
                    IconButton(onClick = viewModel::openScanner) { Icon(Icons.Default.QrCode, "Scan barcode") }
                    IconButton(onClick = viewModel::openFindBarang) { Icon(Icons.Default.Search, "Cari barang") }
                }
            }
        )
        OutlinedTextField(
            value = state.inputQty, onValueChange = viewModel::onQtyChange, singleLine = true,
            label = { Text("Qty (Enter)") }, modifier = Modifier.width(150.dp).focusRequester(qtyFocus)
        )
    }
    // Shown after a lookup, with that barang's stock at the source lokasi.
    state.selectedBarang?.let {
        Text("${it.nama} — stok di ${state.lokasiAsal}: ${formatThousandSeparator(state.stokAsal)}", fontWeight = FontWeight.Medium)
    }
    LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Lines have no key and are tracked by position; the batch and delete actions take this
        // index.
        itemsIndexed(state.cartItems) { index, item ->
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("${item.kode} ${item.nama}")
                        // Batch and expiry parts are appended only when set, so a line with
                        // neither shows just its source stock.
                        Text(
                            "Stok asal ${formatThousandSeparator(item.stokAsal)}" + (item.noBatch?.let { " · Batch $it" } ?: "") +
                                (item.tglExpired?.let { " · Exp $it" } ?: ""),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Text(formatThousandSeparator(item.qty), fontWeight = FontWeight.Bold)
                    // Hidden unless batchAllowed; openBatchDialog receives the line's position.
                    if (batchAllowed) IconButton(onClick = { viewModel.openBatchDialog(index) }) { Icon(Icons.Default.Inventory, "Batch (Ctrl+B)") }
                    // Deletion goes through confirmDelete and the dialog at the end of
                    // TransferStockScreen, which reads deleteIndex from state.
                    IconButton(onClick = { viewModel.confirmDelete(index) }) { Icon(Icons.Default.Delete, "Hapus item (Del)", tint = MaterialTheme.colorScheme.error) }
                }
            }
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("${state.cartItems.size} barang · total qty ${formatThousandSeparator(state.totalQty)}", Modifier.weight(1f))
        // Disabled with an empty list or while isSaving is set.
        CommonCompactButton("Simpan", onClick = viewModel::save, enabled = state.cartItems.isNotEmpty() && !state.isSaving)
    }
}

@Composable
private fun ColumnScope.TransferHistory(viewModel: TransferStockViewModel, state: TransferStockState) {
    OutlinedTextField(
        value = state.searchTerm, onValueChange = viewModel::onSearchChange, singleLine = true,
        label = { Text("Cari no. transaksi / lokasi") }, modifier = Modifier.fillMaxWidth(),
        leadingIcon = { Icon(Icons.Default.Search, null) },
        trailingIcon = if (state.searchTerm.isEmpty()) null else {
            { IconButton(onClick = { viewModel.onSearchChange("") }) { Icon(Icons.Default.Cancel, "Hapus pencarian") } }
        }
    )
    LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // noTrx is the lazy key, so each saved transfer must have a distinct number.
        items(state.history, key = { it.noTrx }) { head ->
            val expanded = state.expandedNoTrx == head.noTrx
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(head.noTrx, fontWeight = FontWeight.Bold)
                            Text("${head.tanggal} · ${head.lokasiAsal} → ${head.lokasiTujuan} · ${head.jumlahItem} barang", style = MaterialTheme.typography.bodySmall)
                        }
                        // TransferStockVisibilityIcon is called with the expanded flag, and the
                        // content it returns is invoked here; toggleExpand receives the head's
                        // noTrx.
                        IconButton(onClick = { viewModel.toggleExpand(head.noTrx) }) { TransferStockVisibilityIcon(expanded)() }
                    }
                    // The details are one shared list in state, drawn under whichever head is
                    // expanded. Each line shows its batch only when noBatch is set.
                    if (expanded) state.expandedDetails.forEach {
                        Text(
                            "${it.kode} ${it.nama}: ${formatThousandSeparator(it.qty)}" + (it.noBatch?.let { b -> " · Batch $b" } ?: ""),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}
