package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.feature.master.BarangScreen
import snr.keikopos.feature.shared.VarianBaruData
import snr.keikopos.hardware.LabelSize
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher

internal fun launchBarcodeLabelPrint(
    scope: CoroutineScope,
    barcodeItems: List<Pair<String, String?>>,
    snackbarHostState: SnackbarHostState,
    rs: RepositorySwitcher,
    showPrice: Boolean,
    labelSize: LabelSize
) {
    // Returns at once and prints in the caller's scope, so cancelling that scope also cancels any
    // print still running.
    scope.launch {
        printBarcodeLabels(
            barcodeItems = barcodeItems,
            showPrice = showPrice,
            snackbarHostState = snackbarHostState,
            rs = rs,
            labelSize = labelSize
        )
    }
}

/**
 * The code must be set before checkBarang runs so the lookup uses the scanned barcode. The scanner
 * closes only after the check has been started.
 */
internal fun onBarcodeScanned(viewModel: PembelianViewModel, showScannerState: MutableState<Boolean>, barcode: String) {
    viewModel.onKodeInputChange(barcode)
    viewModel.checkBarang()
    showScannerState.value = false
}

internal fun onVarianSelected(viewModel: PembelianViewModel, item: BarangVarianEntity) {
    viewModel.selectVarian(item)
}

internal fun onVarianBaruAdded(viewModel: PembelianViewModel, data: VarianBaruData) {
    viewModel.addVarianBaru(data)
}

internal fun onOcrBarangSelected(viewModel: PembelianViewModel, barang: v_BarangModel) {
    viewModel.onOcrAddBarangFromScreen(barang)
}

/**
 * With no cart item, the cost, unit and code passed to BarangScreen are all null.
 */
@Composable
internal fun ColumnScope.ocrAddBarangSheet(viewModel: PembelianViewModel, state: PembelianState, cartItem: BeliDetailModel?) {
    Box(Modifier.fillMaxWidth().wrapContentHeight()) {
        BarangScreen(
            { viewModel.onOcrAddBarangCancel() },
            { barang -> onOcrBarangSelected(viewModel, barang) },
            null,
            state.ocrAddBarangNama,
            cartItem?.let { item ->
                val hppRaw = item.hpp ?: return@let null
                // A missing konversi counts as 1.0, so hpp passes through unchanged, while a
                // missing hpp gives no value at all. For example, hpp 2,000 with konversi 12 gives
                // 24,000.
                val konversiRaw = item.konversi ?: 1.0
                hppRaw * konversiRaw
            },
            cartItem?.satuan2,
            // Placeholder codes created by OCR are not used as the item code
            cartItem?.kodeBarang?.takeIf { !it.startsWith("OCR-") },
            false
        )
    }
}

internal fun onOcrImageBytes(viewModel: PembelianViewModel, bytes: ByteArray) {
    viewModel.onOcrImageCaptured(bytes)
}

internal fun onBatchSelected(viewModel: PembelianViewModel, noBatch: String, tglExpired: String) {
    viewModel.onBatchDialogSelect(noBatch, tglExpired)
}

internal fun onExcelPicked(viewModel: PembelianViewModel, filePath: String) {
    viewModel.onExcelFilePicked(filePath)
}

internal fun onUnitFilePickedFromScreen(viewModel: PembelianViewModel, filePath: String) {
    viewModel.onUnitFilePicked(filePath)
}
