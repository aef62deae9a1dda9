// STAND-IN for the receipt printer (a device, not present here), and the label printer. The receipt text
// and the label images the app renders are "printed" by writing them to a file in the folder named by the setting keikopos.printer.dir
// (system property, else env KEIKOPOS_PRINTER_DIR, else <temp>/keikopos-printer). Named in the README.
package snr.keikopos.hardware

import java.awt.image.RenderedImage
import java.io.File
import javax.imageio.ImageIO

object ReceiptPrinter {
    fun folder(): File = File(
        System.getProperty("keikopos.printer.dir") ?: System.getenv("KEIKOPOS_PRINTER_DIR")
            ?: File(System.getProperty("java.io.tmpdir"), "keikopos-printer").path
    )

    /** Sends [text] to the printer as job [name]; returns the file it landed in. */
    fun print(name: String, text: String): File {
        val dir = folder().apply { mkdirs() }
        return File(dir, "$name.txt").apply { writeText(text) }
    }

    /** Sends the rendered label [image] as job [name]; returns the PNG file it landed in. */
    fun printImage(name: String, image: RenderedImage): File =
        File(folder().apply { mkdirs() }, "$name.png").apply { ImageIO.write(image, "png", this) }
}
