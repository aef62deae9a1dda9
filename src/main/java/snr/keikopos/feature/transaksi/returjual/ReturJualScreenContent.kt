/*
 * Draws the sales-return screen over ReturJualViewModel, reading its state on each recomposition
 * and sending every user action back to it as a method call. ReturJualScreen owns the scaffold,
 * key handling, snackbar and all dialogs, and fills the card with either ReturJualForm for
 * entering a return or ReturJualHistory for past returns. The pickers, finder and scanner open and
 * close through state flags; the batch dialog opens through batchIndex. Toasts flow one way: the
 * view model sets toastMessage, a LaunchedEffect shows it as a snackbar and then clears it.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.shared.FindBarangModal
import snr.keikopos.feature.tools.scanner.ScannerDialog
import snr.keikopos.feature.transaksi.batch.BatchDialog
import snr.keikopos.feature.transaksi.penjualan.CustomerPickerDialog
import snr.keikopos.feature.transaksi.penjualan.ui.ComposableSingletonsComponents
import snr.keikopos.feature.transaksi.penjualan.usesBatch
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.util.BackHandler

private typealias RJ = `ComposableSingletons$ReturJualScreenKt`

/**
 * Sales return: pick the sale (or just the customer), add the returned items by kode, scanner or
 * search, save; the history deletes and undeletes. Keys: Enter adds, Del in the empty kode field
 * removes the last line, Ctrl+B sets its batch, Esc goes back.
 */
@Composable
fun ReturJualScreen(onBack: () -> Unit) {
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current
    // The view model is rebuilt only when the repository switcher changes; a new session manager
    // alone does not rebuild it.
    val viewModel = remember(repositorySwitcher) { ReturJualViewModel(repositorySwitcher, sessionManager) }
    val state = viewModel.state
    val wide = CommonUiDimens.isWideScreen()
    // This one flag hides both the batch button on cart rows and the Ctrl+B shortcut.
    val showBatch = usesBatch(sessionManager.currentPerusahaan?.tipeUsaha)
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    BackHandler(onBack = onBack)
    val kodeFocus = remember { FocusRequester() }
    // showSnackbar suspends until the snackbar goes away. Clearing afterwards lets the same
    // message text trigger the effect again later.
    LaunchedEffect(state.toastMessage) { state.toastMessage?.let { snackbarHostState.showSnackbar(it); viewModel.clearToast() } }
    // Focus returns to the kode field on first display and whenever history closes. runCatching
    // covers a requester that is not yet attached.
    LaunchedEffect(state.showHistory) { if (!state.showHistory) runCatching { kodeFocus.requestFocus() } }

    Scaffold(
        modifier = Modifier.onPreviewKeyEvent { e ->
            if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            val cart = viewModel.state.cartItems
            when {
                // Esc is checked first, so it goes back even in history or with an empty cart.
                // After that, history or an empty cart lets every other key pass through.
                // Returning true consumes the key.
                e.key == Key.Escape -> { onBack(); true }
                state.showHistory || cart.isEmpty() -> false
                // Ctrl+B opens the batch dialog for the last cart line.
                e.isCtrlPressed && e.key == Key.B && showBatch -> { viewModel.openBatch(cart.lastIndex); true }
                else -> false
            }
        },
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text("Retur Jual") },
                navigationIcon = { IconButton(onClick = onBack, content = RJ.lambda_1773621179) },
                actions = { TextButton(onClick = { viewModel.showHistory(!state.showHistory) }) { Text(if (state.showHistory) "Transaksi" else "Riwayat") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, state.toastLevel) } }
    ) { padding ->
        Box(Modifier.padding(padding).padding(12.dp).fillMaxSize()) {
            CommonSurfaceCard(Modifier.fillMaxSize()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (state.showHistory) ReturJualHistory(viewModel) { h ->
                        viewModel.state = viewModel.state.copy(isLoading = true)
                        scope.launch { viewModel.undeleteAndReload(h) }
                    } else ReturJualForm(viewModel, wide, showBatch, kodeFocus)
                }
            }
        }
    }

    // Closing the sheet and the Tutup button both call closePickers.
    if (state.showSalePicker) CommonResponsiveSheet(showDialog = true, onDismiss = viewModel::closePickers, widthFraction = 0.5f) {
        Text("Pilih Penjualan", style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            state.saleQuery, viewModel::searchSale, label = { Text("No / Pelanggan") }, singleLine = true, leadingIcon = RJ.lambda_1546678155,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
        )
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            items(state.saleResults.size) { i ->
                val h = state.saleResults[i]
                Row(Modifier.fillMaxWidth().clickable { viewModel.pickSale(h) }.padding(10.dp)) {
                    // A sale without a customer name is shown as "Umum".
                    Text("${h.noTrx}  ${h.namaCustomer ?: "Umum"}", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    Text(formatThousandSeparator(h.total))
                }
                HorizontalDivider()
            }
        }
        TextButton(onClick = viewModel::closePickers) { Text("Tutup") }
    }
    // A picked customer is applied; a null choice just closes the pickers.
    if (state.showCustomerPicker) CustomerPickerDialog(
        state.customerQuery, state.customerResults, viewModel::searchCustomer,
        { c -> if (c != null) viewModel.pickCustomer(c) else viewModel.closePickers() }, viewModel::closePickers
    )
    // Always composed, and shown through its show flag. It searches the session's lokasi with HPP
    // hidden, and a chosen barang goes through the same addByKode as a typed kode.
    FindBarangModal(
        show = state.showFindBarang, lokasi = sessionManager.lokasi, onDismiss = { viewModel.showFindBarang(false) },
        onBarangSelected = { viewModel.addByKode(it.kode) }, showHPP = false
    )
    // A scanned barcode is handled exactly like a typed kode.
    if (state.showScanner) ScannerDialog(onDismiss = { viewModel.showScanner(false) }, onBarcodeScanned = { viewModel.addByKode(it) })
    // The batch dialog is open exactly while batchIndex points at an existing line. getOrNull
    // turns any other index into no dialog.
    state.cartItems.getOrNull(state.batchIndex)?.let { item ->
        BatchDialog(
            isOpen = true, isRequired = false, currentNoBatch = item.noBatch ?: "", currentTglExpired = item.tglExpired ?: "",
            availableBatches = state.batchOptions, onSave = viewModel::saveBatch, onDismiss = viewModel::closeBatch
        )
    }
}

/**
 * The entry side of the screen: sale and customer pickers, quick-add buttons for the picked sale's
 * returnable lines, the kode field, the cart and the save row.
 */
@Composable
private fun ColumnScope.ReturJualForm(viewModel: ReturJualViewModel, wide: Boolean, showBatch: Boolean, kodeFocus: FocusRequester) {
    val state = viewModel.state
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        OutlinedButton(onClick = viewModel::openSalePicker) { RJ.lambda_262748702(); Text(" Penjualan: ${state.noJual ?: "-"}") }
        OutlinedButton(onClick = viewModel::openCustomerPicker) { Text("Pelanggan: ${state.customer?.nama ?: "-"}") }
        // The receivable balance appears only once a customer is set.
        state.customer?.let { Text("Piutang ${formatCurrency(it.saldo)}", style = MaterialTheme.typography.bodySmall) }
    }
    // One button per returnable line of the picked sale. A line with qty 0 is still shown but
    // cannot be tapped.
    if (state.returnable.isNotEmpty()) FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        state.returnable.forEach { d ->
            TextButton(onClick = { viewModel.addByKode(d.kode) }, enabled = d.qty > 0) { Text("${d.nama} (${formatThousandSeparator(d.qty)})") }
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            state.inputKode, viewModel::onKodeChange, label = { Text("Kode / Barcode (Enter)") }, singleLine = true,
            leadingIcon = if (wide) RJ.lambda_924660628 else RJ.lambda_1870956139,
            trailingIcon = { IconButton(onClick = { viewModel.showFindBarang(true) }, content = if (wide) RJ.lambda_866291381 else RJ.lambda_1546678155) },
            modifier = Modifier.weight(1f).focusRequester(kodeFocus).onPreviewKeyEvent {
                // Enter adds from the typed kode through addByKode's default argument. Delete acts
                // only when the field is empty, removing the last cart line. Any other key passes
                // through to the text field.
                if (it.type != KeyEventType.KeyDown) false
                else if (it.key == Key.Enter || it.key == Key.NumPadEnter) { viewModel.addByKode(); true }
                else if (it.key == Key.Delete && state.inputKode.isEmpty()) { viewModel.removeFromCart(state.cartItems.lastIndex); true } else false
            }
        )
        IconButton(onClick = { viewModel.showScanner(true) }, content = RJ.lambda_1374478452)
    }
    LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
        if (state.cartItems.isEmpty()) item { Text("Belum ada barang diretur", color = MaterialTheme.colorScheme.outline) }
        items(state.cartItems.size) { i ->
            val item = state.cartItems[i]
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(item.nama, fontWeight = FontWeight.Bold)
                    Text("${item.kode}  @ ${formatThousandSeparator(item.harga)}" + (item.noBatch?.let { "  Batch $it" } ?: ""), style = MaterialTheme.typography.bodySmall)
                }
                OutlinedTextField(
                    formatThousandSeparator(item.qty), { viewModel.setQty(i, it.toDoubleLocale()) }, singleLine = true,
                    label = { Text("Qty") }, modifier = Modifier.width(90.dp)
                )
                Text(formatThousandSeparator(item.subtotal), fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp))
                TooltipBox(TooltipDefaults.rememberPlainTooltipPositionProvider(), RJ.lambda_281647341, rememberTooltipState()) {
                    ReturJualCartDeleteButton(viewModel, i)
                }
                // The batch button appears only for businesses that use batches, the same
                // condition as Ctrl+B.
                if (showBatch) TooltipBox(TooltipDefaults.rememberPlainTooltipPositionProvider(), RJ.lambda_1735478104, rememberTooltipState()) {
                    ReturJualCartBatchButton(viewModel::openBatch, i)
                }
            }
            HorizontalDivider()
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Total Retur ${formatCurrency(state.total)}", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
        // Saving is enabled only when the cart has at least one line.
        Button(onClick = { viewModel.save() }, enabled = state.cartItems.isNotEmpty()) { Text("Simpan Retur") }
    }
}

/**
 * Lists past returns with a search field. A return with isDeleted 1 is struck through and offers
 * restore instead of delete. Restore goes through onUndelete so the caller can mark loading;
 * delete calls the view model directly.
 */
@Composable
private fun ColumnScope.ReturJualHistory(viewModel: ReturJualViewModel, onUndelete: (snr.keikopos.models.ReturJualHeadModel) -> Unit) {
    val state = viewModel.state
    OutlinedTextField(
        state.historySearch, viewModel::onHistorySearch, label = { Text("Cari no / penjualan / pelanggan") }, singleLine = true,
        leadingIcon = ComposableSingletonsComponents.searchIconA, modifier = Modifier.fillMaxWidth()
    )
    LazyColumn(Modifier.fillMaxWidth()) {
        if (state.history.isEmpty()) item { Text("Belum ada retur", color = MaterialTheme.colorScheme.outline) }
        items(state.history.size) { i ->
            val h = state.history[i]
            val deleted = h.isDeleted == 1
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(h.noTrx, fontWeight = FontWeight.Bold, textDecoration = if (deleted) TextDecoration.LineThrough else null)
                    Text("${h.tanggal}  ${h.noJual ?: ""}  ${h.namaCustomer ?: "Umum"}", style = MaterialTheme.typography.bodySmall)
                }
                // The receivable-deduction badge shows only when potongPiutang is above zero.
                if (h.potongPiutang > 0) BadgeBox("Potong piutang ${formatThousandSeparator(h.potongPiutang)}", MaterialTheme.colorScheme.tertiary)
                if (deleted) BadgeBox("Dihapus", MaterialTheme.colorScheme.outline)
                Text(formatThousandSeparator(h.total), fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp))
                // Restore is disabled while isLoading is true, which the caller sets before
                // starting the undelete.
                if (deleted) IconButton(onClick = { onUndelete(h) }, enabled = !state.isLoading, content = ComposableSingletonsComponents.restoreIcon18)
                else IconButton(onClick = { viewModel.delete(h) }, content = ComposableSingletonsComponents.deleteIcon18)
            }
            HorizontalDivider()
        }
    }
}
