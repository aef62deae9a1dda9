package snr.keikopos.hardware

import androidx.compose.runtime.Composable

// Minimal declarations so the purchase screen compiles; label printing itself is issue 6.

enum class LabelSize { DIETIX_50x40MM }

/** Label print dialog (issue 6). */
@Composable
fun BarcodeLabelPrintDialog(show: Boolean, onDismiss: () -> Unit, onPrint: (showPrice: Boolean, labelSize: LabelSize) -> Unit, totalItems: Int, isDialog: Boolean) {
}

/** Label printer (issue 6). */
class BarcodeLabelPrinter {
    fun printLabelsFromBarangList(items: List<Triple<String, String, Double>>, showPrice: Boolean, labelSize: LabelSize) {
    }
}
