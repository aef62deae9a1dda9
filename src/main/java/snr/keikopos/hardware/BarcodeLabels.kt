/*
 * Lets the user choose whether labels show the price and which label size to use, then renders one
 * greyscale label per item. Each label holds the item's name, a Code128 barcode of its kode and,
 * optionally, its price, and is handed to ReceiptPrinter. The dialog only reports the two choices
 * through onPrint and closes. printLabelsFromBarangList calls render for each item on the IO
 * dispatcher, so drawing and file work stay off the UI thread.
 */
package snr.keikopos.hardware

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.global.formatThousandSeparator
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.File

/** Label stock sizes (mm), printed at 203 dpi (8 dots per mm). */
enum class LabelSize(val widthMm: Int, val heightMm: Int) {
    DIETIX_50x40MM(50, 40), LABEL_38x25MM(38, 25), LABEL_33x15MM(33, 15);
    /**
     * Reads like "38x25 mm" and is the chip text in the dialog.
     */
    val title get() = "${widthMm}x${heightMm} mm"
}

/** Asks whether to print the saved items' labels, with or without price, and on which label size. */
@Composable
fun BarcodeLabelPrintDialog(show: Boolean, onDismiss: () -> Unit, onPrint: (showPrice: Boolean, labelSize: LabelSize) -> Unit, totalItems: Int, isDialog: Boolean) {
    // Returning before the remember calls drops the choices while the dialog is hidden. Each
    // opening therefore starts with the price shown and the 50x40 size.
    if (!show) return
    var showPrice by remember { mutableStateOf(true) }
    var size by remember { mutableStateOf(LabelSize.DIETIX_50x40MM) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Cetak Label Barcode ($totalItems item)") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = showPrice, onCheckedChange = { showPrice = it })
                    Text("Tampilkan harga")
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One chip per size, in enum order; tapping a chip replaces the current
                    // choice.
                    LabelSize.entries.forEach { s -> FilterChip(selected = s == size, onClick = { size = s }, label = { Text(s.title) }) }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onPrint(showPrice, size); onDismiss() }) { Text("CETAK") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("BATAL") } }
    )
}

/**
 * Renders one label per item (Code128 barcode of the kode, name, price) and sends it to the label
 * printer, a device that is not here: its stand-in (stubs/ReceiptPrinterStandIn.kt) writes each
 * label as a PNG into the folder of setting keikopos.printer.dir.
 */
class BarcodeLabelPrinter {
    /** Prints [items] (kode, nama, harga); returns the files sent. */
    suspend fun printLabelsFromBarangList(items: List<Triple<String, String, Double>>, showPrice: Boolean, labelSize: LabelSize): List<File> = withContext(Dispatchers.IO) {
        // One timestamp for the whole run plus the item index keeps file names distinct, even when
        // the same kode appears twice.
        val stamp = System.currentTimeMillis()
        // Any character other than a letter, digit, underscore or hyphen in the kode becomes an
        // underscore before it goes into the name.
        items.mapIndexed { i, (kode, nama, harga) ->
            ReceiptPrinter.printImage("label-${kode.replace(Regex("[^A-Za-z0-9_-]"), "_")}-$stamp-$i", render(kode, nama, harga, showPrice, labelSize))
        }
    }

    fun render(kode: String, nama: String, harga: Double, showPrice: Boolean, size: LabelSize): BufferedImage {
        // At 8 dots per mm, 50x40 mm gives a 400x320 image and 33x15 mm gives 264x120.
        val w = size.widthMm * 8
        val h = size.heightMm * 8
        val img = BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY)
        val g = img.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, w, h)
        g.color = Color.BLACK
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        // The font is a tenth of the label height, kept within 10..24 px. For example, 320/10 = 32
        // becomes 24, while 120/10 = 12 stays 12.
        val fontPx = (h / 10).coerceIn(10, 24)
        g.font = Font(Font.SANS_SERIF, Font.BOLD, fontPx)
        val fm = g.fontMetrics
        fun centered(text: String, y: Int) {
            var t = text
            // Characters are dropped from the end until the text fits inside a 4 px margin on each
            // side. A single character is always kept, even if it is too wide.
            while (t.length > 1 && fm.stringWidth(t) > w - 8) t = t.dropLast(1)
            g.drawString(t, (w - fm.stringWidth(t)) / 2, y)
        }
        val line = fm.height
        centered(nama, line)
        // The bars end above one text line for the kode, plus a second line when the price is
        // shown, plus 4 px of space.
        val bottom = h - (if (showPrice) 2 * line else line) - 4
        // Only row 0 of the returned matrix is read; each dark module there is drawn below as a
        // vertical strip.
        val bars = Code128Writer().encode(kode, BarcodeFormat.CODE_128, w - 16, 0)
        val top = line + 6
        // A whole-number scale gives every module the same pixel width, and it is never below 1.
        val scale = ((w - 16) / bars.width).coerceAtLeast(1)
        val left = (w - bars.width * scale) / 2
        // Strips are at least 8 px tall, even when the space between top and bottom is smaller.
        for (x in 0 until bars.width) if (bars.get(x, 0)) g.fillRect(left + x * scale, top, scale, (bottom - top).coerceAtLeast(8))
        centered(kode, bottom + line - 2)
        // The price sits 6 px above the bottom edge, under the kode line.
        if (showPrice) centered("Rp " + formatThousandSeparator(harga), h - 6)
        g.dispose()
        return img
    }
}
