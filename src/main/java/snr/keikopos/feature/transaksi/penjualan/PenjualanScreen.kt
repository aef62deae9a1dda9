/*
 * Builds the sales screen around one PenjualanViewModel: its state drives what is drawn, and
 * buttons, keys and dialogs report back through its methods. The top bar switches between the form
 * and the history and opens Kas Keluar or Kas Masuk. The body uses two columns on wide screens or
 * one stacked card otherwise. Dialogs are composed after the Scaffold from flags and indexes in
 * the same state. Two effects tie state to the UI: one shows each toast message as a snackbar and
 * then clears it, the other returns focus to the kode field.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.shared.FindBarangModal
import snr.keikopos.feature.shared.VarianListSheet
import snr.keikopos.feature.tools.scanner.ScannerDialog
import snr.keikopos.feature.transaksi.batch.BatchDialog
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar

@Composable private fun BackIcon() { Icon(Icons.AutoMirrored.Outlined.ArrowBackIos, null) }

/**
 * The sales screen (POS): customer, items by kode / barcode, search or scanner, the cart, payment
 * and save; the history (print, edit, delete, undelete) in place of the form. Keys: Enter adds the
 * typed kode, Del in the empty kode field removes the last line, Ctrl+B sets its batch, Esc goes back.
 */
@Composable
fun PenjualanScreen(onBack: () -> Unit) {
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current
    // Saveable, so the cart survives a visit to Kas Keluar / Kas Masuk pushed over this screen.
    val viewModel = rememberSaveable(repositorySwitcher) { PenjualanViewModel(repositorySwitcher, sessionManager) }
    val state = viewModel.state
    val navigator = LocalNavigator.current
    val wide = CommonUiDimens.isWideScreen()
    // The result gates both the cart's batch button and Ctrl+B below.
    val showBatch = usesBatch(sessionManager.currentPerusahaan?.tipeUsaha)
    val snackbarHostState = remember { SnackbarHostState() }
    val kodeFocus = remember { FocusRequester() }
    // showSnackbar suspends until the snackbar is gone, so clearToast runs only after it. A new
    // message restarts the effect and cancels the wait, which skips the earlier clear.
    LaunchedEffect(state.toastMessage) { state.toastMessage?.let { snackbarHostState.showSnackbar(it); viewModel.clearToast() } }
    // The kode field takes the focus back whenever a dialog closes or a sale is saved.
    LaunchedEffect(state.showHistory, state.showCustomerPicker, state.showFindBarang, state.showScanner, state.varianBarang, state.batchIndex, state.editIndex, state.cart.isEmpty()) {
        // requestFocus throws when the requester is not attached to a composed field, hence
        // runCatching. In history the field is not composed, and no request is made.
        if (!state.showHistory) runCatching { kodeFocus.requestFocus() }
    }

    Scaffold(
        modifier = Modifier.onPreviewKeyEvent { e ->
            if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            // Reads the cart from the view model when the key arrives, not from the composition's
            // snapshot.
            val cart = viewModel.state.cart
            // Esc is checked first, so it goes back even in history or with an empty cart. Ctrl+B
            // then needs the form, a non-empty cart and showBatch, and opens the batch dialog for
            // the last line; with three lines that is index 2.
            when {
                e.key == Key.Escape -> { onBack(); true }
                state.showHistory || cart.isEmpty() -> false
                e.isCtrlPressed && e.key == Key.B && showBatch -> { viewModel.openBatch(cart.lastIndex); true }
                else -> false
            }
        },
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text(state.editingNoTrx?.let { "Edit Penjualan $it" } ?: "Penjualan") },
                navigationIcon = { IconButton(onClick = onBack) { BackIcon() } },
                actions = {
                    TextButton(onClick = { viewModel.showHistory(!state.showHistory) }) { Text(if (state.showHistory) "Transaksi" else "Riwayat") }
                    PenjualanCashButtons(
                        onKasKeluar = { openKas(navigator, keluar = true) },
                        onKasMasuk = { openKas(navigator, keluar = false) }
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, state.toastLevel) } }
    ) { padding ->
        Box(Modifier.padding(padding).padding(12.dp).fillMaxSize()) {
            // History replaces the whole form. The wide layout gives the customer, item and cart
            // column 0.62 of the width and payment 0.38. The narrow layout stacks everything in
            // one card, with the cart taking the leftover height.
            if (state.showHistory) CommonSurfaceCard(Modifier.fillMaxSize()) {
                PenjualanHistoryPanel(viewModel, wide, Modifier.padding(12.dp))
            } else if (wide) Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Column(Modifier.weight(0.62f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    CommonSurfaceCard(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            // Adding a customer sets two flags, because the add form is drawn
                            // inside CustomerPickerDialog, which is composed only while
                            // showCustomerPicker is on.
                            PenjualanCustomerPanel(state.customer, wide, viewModel::openCustomerPicker) { viewModel.openCustomerPicker(); viewModel.showAddCustomer(true) }
                            PenjualanItemPanel(viewModel, wide, kodeFocus)
                        }
                    }
                    CommonSurfaceCard(Modifier.fillMaxWidth().weight(1f)) { PenjualanCartList(viewModel, showBatch, Modifier.padding(12.dp)) }
                }
                CommonSurfaceCard(Modifier.weight(0.38f)) { PenjualanPaymentPanel(viewModel, Modifier.padding(12.dp)) }
            } else CommonSurfaceCard(Modifier.fillMaxSize()) {
                Column(Modifier.padding(12.dp)) {
                    PenjualanCustomerPanel(state.customer, wide, viewModel::openCustomerPicker) { viewModel.openCustomerPicker(); viewModel.showAddCustomer(true) }
                    PenjualanItemPanel(viewModel, wide, kodeFocus)
                    PenjualanCartList(viewModel, showBatch, Modifier.weight(1f))
                    PenjualanPaymentPanel(viewModel)
                }
            }
        }
    }

    // The picker shows its add form while showAddCustomer is set; picking, closing and adding all
    // go to the view model.
    if (state.showCustomerPicker) CustomerPickerDialog(
        state.customerQuery, state.customerResults, viewModel::searchCustomer, viewModel::selectCustomer, viewModel::closeCustomerPicker,
        showAdd = state.showAddCustomer, onAdd = viewModel::addCustomer
    )
    // This modal is always composed and toggled through show, unlike the other dialogs here, which
    // are composed only while their condition holds.
    FindBarangModal(
        show = state.showFindBarang, lokasi = sessionManager.lokasi, onDismiss = { viewModel.showFindBarang(false) },
        onBarangSelected = { viewModel.addBarang(it) }, showHPP = false
    )
    // A scanned barcode goes to addByKode as an argument, the same method Enter calls for a typed
    // kode.
    if (state.showScanner) ScannerDialog(onDismiss = { viewModel.showScanner(false) }, onBarcodeScanned = { viewModel.addByKode(it) })
    // The variant sheet is open while varianBarang is set. The chosen variant is added together
    // with its parent barang, and the heading falls back to kode when nama is null.
    state.varianBarang?.let { b ->
        VarianListSheet(
            show = true, onDismiss = viewModel::closeVarian, varianList = state.varianOptions,
            onVarianSelected = { viewModel.addBarang(b, it) }, onAddVarian = {}, namaInduk = b.nama ?: b.kode
        )
    }
    // getOrNull turns any index outside the cart, such as -1, into no dialog, so batchIndex alone
    // decides whether BatchDialog is open. The current batch and expiry default to empty text.
    state.cart.getOrNull(state.batchIndex)?.let { item ->
        BatchDialog(
            isOpen = true, isRequired = false, currentNoBatch = item.noBatch ?: "", currentTglExpired = item.tglExpired ?: "",
            availableBatches = state.batchOptions, onSave = viewModel::saveBatch, onDismiss = viewModel::closeBatch
        )
    }
    // Closing calls editItem(-1), which hides the dialog by the same getOrNull rule. Saving uses
    // editIndex as it stands when SIMPAN is pressed.
    state.cart.getOrNull(state.editIndex)?.let { item ->
        EditCartItemDialog(item, { q, h -> viewModel.updateItem(state.editIndex, q, h) }, { viewModel.editItem(-1) })
    }
}
