package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.CommonTopBarGradient
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliHeadModel

@Composable
private fun RowScope.pembelianActions(
    state: PembelianState,
    viewModel: PembelianViewModel,
    wideScreenState: State<Boolean>,
) {
    HelpButton("Pembelian")
    // Wide screens get the landscape action set. Narrow screens get portrait actions wired through
    // callbacks, with showList passed so the toggle can show the current view.
    if (isWideScreen(wideScreenState)) {
        PembelianLandscapeActions(state, viewModel)
    } else {
        PembelianPortraitActions(
            onOpenFind = { openFindBarang(viewModel) },
            onToggleView = { viewModel.toggleView() },
            showList = state.showList,
            onExportTemplate = { exportUnitTemplate(viewModel) },
            onStartImport = { startUnitImport(viewModel) },
            onOcrFaktur = { startOcrFaktur(viewModel) },
            onExcelImport = { startExcelImport(viewModel) },
        )
    }
}

@Composable
private fun pembelianTopBar(
    state: PembelianState,
    handleBack: () -> Unit,
    viewModel: PembelianViewModel,
    wideScreenState: State<Boolean>,
) {
    TopAppBar(
        title = { pembelianTitle(state) },
        navigationIcon = { backNavigation(handleBack = handleBack) },
        actions = { pembelianActions(state, viewModel, wideScreenState) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
    )
}

@Composable
private fun topBarWithGradient(
    state: PembelianState,
    handleBack: () -> Unit,
    viewModel: PembelianViewModel,
    wideScreenState: State<Boolean>,
) {
    CommonTopBarGradient {
        pembelianTopBar(state, handleBack, viewModel, wideScreenState)
    }
}

@Composable
private fun stickySummary(
    state: PembelianState,
    wideScreenState: State<Boolean>,
    showPaymentSheetState: MutableState<Boolean>,
) {
    // The sticky summary shows only on narrow screens while the entry form is visible, not the
    // history list. Paying here opens the payment sheet through the shared state.
    if (!isWideScreen(wideScreenState) && !state.showList) {
        PembelianStickySummary(
            state = state,
            onPay = { updateShowPaymentSheet(showPaymentSheetState, true) },
            isSaving = state.isSaving,
        )
    }
}

@Composable
private fun snackbarContent(
    toastLevelState: MutableState<ToastLevel>,
    data: SnackbarData,
) {
    // The toast level comes from separate state, not from the snackbar data, so set the level
    // before showing a message or the wrong style appears.
    CustomToastSnackbar(data, currentToastLevel(toastLevelState))
}

@Composable
private fun snackbarHost(
    snackbarHostState: SnackbarHostState,
    toastLevelState: MutableState<ToastLevel>,
) {
    SnackbarHost(hostState = snackbarHostState) { data ->
        snackbarContent(toastLevelState, data)
    }
}

/**
 * Each wrapper binds the view model to a history row action.
 */
private fun editHistoryClick(
    viewModel: PembelianViewModel,
    it: BeliHeadModel,
) {
    editHistory(viewModel, it)
}

private fun deleteHistoryClick(
    viewModel: PembelianViewModel,
    it: BeliHeadModel,
) {
    deleteHistory(viewModel, it)
}

private fun undeleteHistoryClick(
    viewModel: PembelianViewModel,
    it: BeliHeadModel,
) {
    undeleteHistory(viewModel, it)
}

private fun openDetailClick(
    viewModel: PembelianViewModel,
    it: BeliHeadModel,
) {
    openDetail(viewModel, it)
}
