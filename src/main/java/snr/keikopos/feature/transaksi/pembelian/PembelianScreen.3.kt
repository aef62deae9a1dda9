package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.ContainedLoadingIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import snr.keikopos.global.CommonUiDimens

// Purchase screen: a full-size box holding the history list, the landscape or the portrait pane,
// with the loading and OCR overlays on top.
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun PembelianScreen(
    onNavigateBack: () -> Unit
) {
    val viewModel = koinViewModel<PembelianViewModel>()
    val state by viewModel.state.collectAsState()
    val massState by viewModel.massState.collectAsState()
    val scope = rememberCoroutineScope()
    val mainFocus = remember { FocusRequester() }
    
    // --- DIALOG STATES ---
    val showCalcHargaState = remember { mutableStateOf(false) }
    val showCalcPPNState = remember { mutableStateOf(false) }
    val showScannerState = remember { mutableStateOf(false) }

    // Focus Requesters
    val barcodeFocus = remember { FocusRequester() }
    val qtyFocus = remember { FocusRequester() }
    val hppFocus = remember { FocusRequester() }
    val satuanFocus = remember { FocusRequester() }
    val discFocus = remember { FocusRequester() }
    val bayarFocus = remember { FocusRequester() }
    val nonTunaiFocus = remember { FocusRequester() }
    val jatuhTempoFocus = remember { FocusRequester() }

    var hasAttemptedSave by remember { mutableStateOf(false) }

    val isWideScreen by isWideDevice()

    fun handleKeyboardEvent(event: KeyEvent): Boolean {
        // Key-up and repeat events pass through unhandled, so each press fires its shortcut once.
        if (event.type != KeyEventType.KeyDown) return false

        return when (event.key) {
            Key.F1 -> {
                // The save runs in invokeOnCompletion, so it waits until the full total has been
                // written as cash payment and the non-cash amount set to "0". Calling
                // onSaveToDatabase directly could save the earlier payment values.
                viewModel.updateActiveItem(bayar = state.total.toString(), nonTunai = "0").invokeOnCompletion {
                    viewModel.onSaveToDatabase()
                }
                true
            }

            Key.F2 -> {
                // While the history list is shown, F2 and F3 do nothing, but they still return
                // true. The key is consumed either way.
                if (!state.showList) viewModel.showInputPembelian(true)
                true
            }

            Key.F3 -> {
                if (!state.showList) barcodeFocus.requestFocus()
                true
            }

            Key.F4 -> {
                // This uses the same ordering as F1. The print runs only after payment is filled
                // with the full total.
                viewModel.updateActiveItem(bayar = state.total.toString(), nonTunai = "0").invokeOnCompletion {
                    viewModel.onPrintToPdf()
                }
                true
            }

            Key.F5 -> {
                viewModel.showCashClose(true)
                true
            }

            Key.F6 -> {
                showScannerState.value = true
                true
            }

            // Each Escape press closes only one layer. The order is code options, history list,
            // mass keyboard, purchase input, cash close, then printer info. The screen is left
            // only when none of these is open.
            Key.Escape -> {
                if (state.showCodeOptions) {
                    viewModel.cancelCodeSelection()
                    true
                } else when {
                    state.showList -> { viewModel.closeInquiry(); true }
                    massState.show -> { viewModel.closeMassKeyboard(); true }
                    state.showInputPembelian -> { viewModel.showInputPembelian(false); true }
                    state.showCashClose -> { viewModel.showCashClose(false); true }
                    state.showPrinterInfo -> { viewModel.showPrinterInfo(false); true }
                    else -> { onNavigateBack(); true }
                }
            }

            Key.Insert -> {
                viewModel.onAddNewItem()
                true
            }

            Key.F9 -> {
                viewModel.toggleInquiry()
                true
            }

            Key.PageUp -> {
                viewModel.navigateHistory(false)
                true
            }

            Key.PageDown -> {
                viewModel.navigateHistory(true)
                true
            }

            else -> false
        }
    }

    // Keys are swallowed while the scanner is open
    val onKeyEvent: (KeyEvent) -> Boolean = { if (showScannerState.value) true else handleKeyboardEvent(it) }

    // This runs once for the screen's lifetime. The box needs focus before shortcuts can reach it.
    // On wide screens, focus then moves to the barcode field. The width is read only here, so
    // later width changes don't move focus again.
    LaunchedEffect(Unit) {
        mainFocus.requestFocus()
        if (isWideScreen) {
            barcodeFocus.requestFocus()
        }
    }

    // --- DIALOGS ---
    var massActiveField by remember { mutableStateOf("Kode") }

    // --- SCANNER DIALOG ---
    if (showScannerState.value) {
        OcrCameraScannerDialog(
            onDismiss = { showScannerState.value = false },
            onCaptureResult = { results ->
                showScannerState.value = false
                if (results.isNotEmpty()) {
                    // Only the first scan result is used, and any others are dropped. The dialog
                    // is closed before the values are applied.
                    val firstResult = results[0]
                    // In mass-input mode, the scanned price goes through the mass keypad.
                    // Otherwise the price, the name and the "volume" extra are written to the item
                    // in one call.
                    if (state.inputMassal) {
                        viewModel.applyMassInput(firstResult.totalPrice.toString())
                        viewModel.updateActiveItem(kode = firstResult.productName)
                    } else {
                        viewModel.updateActiveItem(
                            beli = firstResult.totalPrice.toString(),
                            kode = firstResult.productName,
                            disc1 = (firstResult.extraData["volume"] as? Int ?: 0).toString()
                        )
                    }
                }
                scope.launch { mainFocus.requestFocus() }
            }
        )
    }

    // The focusRequester comes before focusable so that requestFocus on mainFocus targets this
    // box. onPreviewKeyEvent sees keys before focused child fields do, so shortcuts work while
    // typing. Keys not handled here still reach the fields.
    Scaffold { padding ->
        Box(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .focusRequester(mainFocus)
                .onPreviewKeyEvent(onKeyEvent)
                .focusable(),
            contentAlignment = Alignment.TopStart
        ) {
            // The history list is shown only on wide screens. The portrait pane gets fewer focus
            // requesters than the landscape pane.
            if (isWideScreen) {
                if (state.showList) {
                    PembelianHistoryList(
                        items = state.historyResult?.items ?: emptyList(),
                        modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd),
                        onSelect = { s -> viewModel.selectHistory(s) },
                        onPrintSelect = { p -> viewModel.onPrintSelectedHistory(p) },
                        onPrintList = { viewModel.onPrintHistoryList() },
                        dateFilter = state.historyDateFilter,
                        dateOptions = state.historyDateOptions,
                        onDateFilterChange = { f -> viewModel.onHistoryDateFilterChange(f) },
                        startDate = state.historyStartDate,
                        endDate = state.historyEndDate,
                        onStartDateChange = { d -> viewModel.onHistoryStartDateChange(d) },
                        onEndDateChange = { d -> viewModel.onHistoryEndDateChange(d) },
                        searchTerm = state.searchTerm,
                        onSearchChange = { t -> viewModel.onSearchTermChange(t) },
                        onRefresh = { scope.launch { viewModel.refreshHistory() } },
                        selectedDetails = state.historyDetails,
                        onSelectPrint = { p -> viewModel.onPrintSelectedHistory(p) },
                        totalSum = state.totalSum,
                        bayarSum = state.bayarSum,
                        sisaSum = state.sisaSum
                    )
                } else {
                    PembelianLandscapeContent(
                        state = state,
                        viewModel = viewModel,
                        barcodeFocus = barcodeFocus,
                        qtyFocus = qtyFocus,
                        hppFocus = hppFocus,
                        satuanFocus = satuanFocus,
                        discFocus = discFocus,
                        bayarFocus = bayarFocus,
                        nonTunaiFocus = nonTunaiFocus,
                        jatuhTempoFocus = jatuhTempoFocus,
                        onShowCalcHarga = { showCalcHargaState.value = true },
                        onShowCalcPPN = { showCalcPPNState.value = true },
                        onShowScanner = { showScannerState.value = true }
                    )
                }
            } else {
                PembelianPortraitContent(
                    state = state,
                    viewModel = viewModel,
                    barcodeFocus = barcodeFocus,
                    qtyFocus = qtyFocus,
                    hppFocus = hppFocus,
                    satuanFocus = satuanFocus,
                    onShowCalcHarga = { showCalcHargaState.value = true },
                    onShowCalcPPN = { showCalcPPNState.value = true },
                    onShowScanner = { showScannerState.value = true }
                )
            }
        }

        // --- LOADING ---
        if (state.isLoading) {
            // The overlays are drawn after the content box, so they cover it and take its touches
            // while they are shown.
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Black.copy(alpha = 0.3f)) {
                ContainedLoadingIndicator(modifier = Modifier.wrapContentSize(Alignment.Center))
            }
        }

        // --- OCR SCANNING OVERLAY ---
        if (state.isOcrScanning) {
            // This overlay is drawn after the loading overlay, so if both flags are set, it sits
            // on top. It shows the current system message under the indicator.
            Surface(modifier = Modifier.fillMaxSize(), color = Color.Black.copy(alpha = 0.5f)) {
                Column(
                    modifier = Modifier.wrapContentSize(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    ContainedLoadingIndicator()
                    Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))
                    Text(state.systemMessage, color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
