package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.MutableState

/**
 * Suspends to show a snackbar prompt after successful purchase, asking whether to print barcode labels.
 * If user taps CETAK, sets showBarcodeDialog to true.
 */
suspend fun showBarcodeLabelPrompt(
    snackbarHostState: SnackbarHostState,
    showBarcodeDialog: MutableState<Boolean>
) {
    val result = snackbarHostState.showSnackbar(
        message = "Transaksi berhasil! Cetak barcode label?",
        actionLabel = "CETAK",
        duration = SnackbarDuration.Long
    )
    // Dismissal or timeout leaves the flag untouched; only tapping CETAK opens the dialog.
    if (result == SnackbarResult.ActionPerformed) {
        showBarcodeDialog.value = true
    }
}
