package snr.keikopos.feature.transaksi.pembelian.ocr

import androidx.compose.runtime.Composable

// Minimal declarations so the purchase screen compiles; the OCR and Excel imports are issue 6.

/** One line read from an invoice (issue 6). */
data class OcrItemResult(val kode: String = "", val nama: String = "", val qty: Double = 0.0, val satuan: String = "", val hpp: Double = 0.0, val discount: Double = 0.0)

@Composable
fun OcrImagePickerDialog(isOpen: Boolean, onImageSelected: (ByteArray) -> Unit, onDismiss: () -> Unit) {
}

@Composable
fun ExcelImportPickerDialog(isOpen: Boolean, onFileSelected: (String) -> Unit, onDismiss: () -> Unit) {
}
