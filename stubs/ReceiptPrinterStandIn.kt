// STAND-IN for the receipt printer (a device, not present here). The receipt text the app renders
// is "printed" by writing it to a file in the folder named by the setting keikopos.printer.dir
// (system property, else env KEIKOPOS_PRINTER_DIR, else <temp>/keikopos-printer). Named in the README.
package snr.keikopos.hardware

import java.io.File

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
}
