package snr.keikopos.feature.transaksi.pembelian

/**
 * Resets the barcode state after a save.
 */
fun ResetBarcodeAfterSaveAction(viewModel: PembelianViewModel) {
    // Delegates entirely to the view model; no state is held here.
    viewModel.showBarcodeAfterSaveDone()
}
