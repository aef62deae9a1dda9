/*
 * Draws the stock opname screen, which switches between entering counts for one lokasi and
 * browsing saved counts. All data lives in StockOpnameViewModel: the composables only read its
 * state and call its methods, and the new state flows back after each change. In the input view,
 * Enter in the kode field looks up a barang and moves focus to the count field. Enter there adds
 * the line and sends focus back to the kode field. The finder, scanner and delete confirmation are
 * layered over the screen and driven by values in the same state.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.shared.FindBarangModal
import snr.keikopos.feature.tools.scanner.ScannerDialog
import snr.keikopos.feature.transaksi.transfer_stock.LokasiDropdown
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.OpnameHeadModel
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.SuccessSoft
import snr.keikopos.util.BackHandler

/**
 * Builds a key handler that runs action on the key-down of either Enter key and consumes that
 * event. Key-up and all other keys return false and pass through, so action fires once per press.
 */
private fun onEnter(action: () -> Unit): (KeyEvent) -> Boolean = {
    if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) { action(); true } else false
}

/** Count items at a lokasi; saving sets their stock to the count. History with delete and undelete. */
@Composable
fun StockOpnameScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Keyed on repositorySwitcher, so a different switcher builds a new view model. Its init
    // reloads the lokasi list, and any counts entered so far are lost. sessionManager is not a
    // key.
    val viewModel = remember(repositorySwitcher) { StockOpnameViewModel(repositorySwitcher, sessionManager) }
    val state = viewModel.state
    val snackbarHostState = remember { SnackbarHostState() }
    // In the history view, back returns to input instead of leaving; BackHandler sends the system
    // back through the same logic as the arrow.
    val handleBack = { if (state.showList) viewModel.toggleView() else onBack() }
    BackHandler(enabled = true) { handleBack() }

    // showSnackbar suspends until the snackbar is dismissed, and only then is the message cleared.
    // Setting the identical text again before that does not restart this effect, since its key is
    // unchanged.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { snackbarHostState.showSnackbar(it); viewModel.clearToast() }
    }

    Scaffold(
        containerColor = Color.Transparent,
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, state.toastLevel) } },
        topBar = {
            TopAppBar(
                title = { Text(if (state.showList) "Riwayat Stock Opname" else "Stock Opname") },
                navigationIcon = { IconButton(onClick = handleBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
                actions = {
                    TextButton(onClick = viewModel::toggleView) { Text(if (state.showList) "Input" else "Riwayat") }
                    ComposableSingletons.`lambda-1`(this)
                }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both views are ColumnScope extensions so that their LazyColumn can take weight(1f)
            // and fill the space between the fixed rows.
            if (state.showList) OpnameHistory(viewModel, state) else OpnameInput(viewModel, state)
        }
    }

    // Scoped to the selected lokasi; a pick goes through selectBarang, which closes this modal
    // when the barang is found.
    FindBarangModal(
        show = state.showFindBarangModal, lokasi = state.selectedLokasi,
        onDismiss = viewModel::closeFindBarang, onBarangSelected = { viewModel.selectBarang(it.kode) }
    )
    // The scanned text is handled by selectBarang like a typed kode, and the scanner closes only
    // when a barang is found.
    if (state.showScanner) ScannerDialog(onDismiss = viewModel::closeScanner, onBarcodeScanned = viewModel::selectBarang)
}

@Composable
private fun ColumnScope.OpnameInput(viewModel: StockOpnameViewModel, state: StockOpnameState) {
    val kodeFocus = remember { FocusRequester() }
    val fisikFocus = remember { FocusRequester() }
    // Reruns whenever selectedBarang changes. A found barang moves focus to the count field.
    // Clearing it, after adding a line or editing the kode, sends focus back to the kode field,
    // which is also where focus starts on first display.
    LaunchedEffect(state.selectedBarang) { if (state.selectedBarang != null) fisikFocus.requestFocus() else kodeFocus.requestFocus() }

    // Choosing a different lokasi empties the counted lines in the view model.
    LokasiDropdown("Lokasi", state.listLokasi, state.selectedLokasi, viewModel::onLokasiSelected)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // Enter is caught in the preview pass, before the text field sees it, and goes to
        // onKodeEnter.
        OutlinedTextField(
            value = state.inputKode, onValueChange = viewModel::onKodeChange, singleLine = true,
            label = { Text("Kode / Barcode") },
            trailingIcon = {
                Row {
                    IconButton(onClick = viewModel::openScanner) { ComposableSingletons.`lambda-2`() }
                    IconButton(onClick = viewModel::openFindBarang) { ComposableSingletons.`lambda-3`() }
                }
            },
            modifier = Modifier.weight(1f).focusRequester(kodeFocus).onPreviewKeyEvent(onEnter(viewModel::onKodeEnter))
        )
        // Enter here adds the count; with no barang selected, onFisikEnter falls back to looking
        // up the kode.
        OutlinedTextField(
            value = state.inputFisik, onValueChange = viewModel::onFisikChange, singleLine = true,
            label = { Text("Stok Fisik") },
            modifier = Modifier.width(140.dp).focusRequester(fisikFocus).onPreviewKeyEvent(onEnter(viewModel::onFisikEnter))
        )
    }
    // Shown only after a successful lookup, with the system stock read for the lokasi selected at
    // that moment.
    state.selectedBarang?.let {
        Text("${it.nama} — stok sistem di ${state.selectedLokasi}: ${formatThousandSeparator(state.stokSistem)}", fontWeight = FontWeight.Medium)
    }
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp)) {
        Text("Barang", Modifier.weight(1f), fontWeight = FontWeight.Bold)
        // Fixed 80.dp cells line up with the value cells of each row below, and the 48.dp spacer
        // keeps the header aligned with rows that end in a delete button.
        listOf("Sistem", "Fisik", "Selisih").forEach { Text(it, Modifier.width(80.dp), fontWeight = FontWeight.Bold) }
        Spacer(Modifier.width(48.dp))
    }
    LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Rows have no key, so they are tracked by position; removeItem receives the index shown
        // here.
        itemsIndexed(state.items) { index, item ->
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("${item.kode} ${item.nama}", Modifier.weight(1f))
                    Text(formatThousandSeparator(item.stokSistem), Modifier.width(80.dp))
                    Text(formatThousandSeparator(item.stokFisik), Modifier.width(80.dp))
                    // Only a positive selisih gets a leading '+'. The colour is ErrorSoft below
                    // zero, SuccessSoft above zero and the default at zero; a line counted 7
                    // against a system 10 shows -3 in ErrorSoft.
                    Text(
                        (if (item.selisih > 0) "+" else "") + formatThousandSeparator(item.selisih), Modifier.width(80.dp),
                        color = if (item.selisih < 0) ErrorSoft else if (item.selisih > 0) SuccessSoft else Color.Unspecified
                    )
                    IconButton(onClick = { viewModel.removeItem(index) }) { ComposableSingletons.`lambda-8`() }
                }
            }
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("${state.items.size} barang dihitung", Modifier.weight(1f))
        // Disabled with no lines or while isSaving is set; save also refuses an empty list on its
        // own.
        CommonCompactButton("Simpan", onClick = viewModel::save, enabled = state.items.isNotEmpty() && !state.isSaving)
    }
}

@Composable
private fun ColumnScope.OpnameHistory(viewModel: StockOpnameViewModel, state: StockOpnameState) {
    // Holds the head awaiting confirmation. It lives only while the history view is composed, so
    // switching to input drops a pending delete.
    var toDelete by remember { mutableStateOf<OpnameHeadModel?>(null) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            value = state.searchTerm, onValueChange = viewModel::onSearchChange, singleLine = true,
            label = { Text("Cari no. transaksi / lokasi") }, modifier = Modifier.weight(1f),
            leadingIcon = ComposableSingletons.`lambda-5`,
            trailingIcon = if (state.searchTerm.isEmpty()) null else {
                { IconButton(onClick = { viewModel.onSearchChange("") }) { ComposableSingletons.`lambda-4`() } }
            }
        )
        // Reloads with the current search term, picking up changes saved since the list was last
        // loaded.
        IconButton(onClick = viewModel::loadHistory) { ComposableSingletons.`lambda-6`() }
    }
    LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // noTrx is the lazy key, so it must be unique within the list.
        items(state.history, key = { it.noTrx }) { head ->
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                Row(Modifier.padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(head.noTrx, fontWeight = FontWeight.Bold)
                        Text("${head.tanggal} · ${head.lokasi} · ${head.jumlahItem} barang", style = MaterialTheme.typography.bodySmall)
                    }
                    // A head with isDeleted equal to 1 stays listed with a badge and is restored
                    // at once, without confirmation. Other heads can only be deleted, and only
                    // through the dialog below.
                    if (head.isDeleted == 1) {
                        BadgeBox("Dihapus", ErrorSoft)
                        IconButton(onClick = { viewModel.undelete(head) }) { ComposableSingletons.`lambda-7`() }
                    } else IconButton(onClick = { toDelete = head }) { ComposableSingletons.`lambda-8`() }
                }
            }
        }
    }
    // Confirm and dismiss both clear toDelete, which removes the dialog; confirm clears it before
    // calling delete.
    toDelete?.let { head ->
        CommonDialog(
            type = DialogType.QUESTION, title = "Hapus ${head.noTrx}?",
            message = "Selisih stok opname ini dikembalikan ke stok ${head.lokasi}.",
            onConfirm = { toDelete = null; viewModel.delete(head) }, onDismiss = { toDelete = null }
        )
    }
}
