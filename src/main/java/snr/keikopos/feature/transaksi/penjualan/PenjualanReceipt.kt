/*
 * Builds a fixed-width plain-text receipt for one sale: the shop header, the transaction number
 * and date, and two lines per item (its name, then quantity, price and subtotal). After that come
 * the total and each payment part above zero. Every amount row goes through line(), so the figures
 * sit against the right edge.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PerusahaanModel

private const val WIDTH = 32

/**
 * Keeps right whole and cuts left so at least one space stays between them. A right part of 6
 * characters lets left keep 25 characters, padded to 26, so the row is exactly 32 wide.
 */
private fun line(left: String, right: String) = left.take(WIDTH - right.length - 1).padEnd(WIDTH - right.length) + right

/** The plain-text receipt of a sale, 32 columns wide (a 58 mm roll). */
fun penjualanReceipt(toko: PerusahaanModel?, head: JualHeadModel, lines: List<JualDetailModel>): String = buildString {
    val sep = "-".repeat(WIDTH)
    // Missing or blank shop fields are dropped, so the header can have zero to three lines, each
    // cut to the roll width.
    listOfNotNull(toko?.nama, toko?.alamat, toko?.telepon).filter { it.isNotBlank() }.forEach { appendLine(it.take(WIDTH)) }
    appendLine(sep)
    appendLine(head.noTrx)
    appendLine(head.tanggal)
    head.namaCustomer?.let { appendLine("Pelanggan: $it".take(WIDTH)) }
    appendLine(sep)
    lines.forEach {
        appendLine(it.nama.take(WIDTH))
        appendLine(line("  ${formatThousandSeparator(it.qty)} x ${formatThousandSeparator(it.harga)}", formatThousandSeparator(it.subtotal)))
    }
    appendLine(sep)
    appendLine(line("TOTAL", formatThousandSeparator(head.total)))
    // Each payment row appears only when its part is above zero, so a plain cash sale shows only
    // Tunai.
    if (head.tunai > 0) appendLine(line("Tunai", formatThousandSeparator(head.tunai)))
    if (head.nonTunai > 0) appendLine(line("Non Tunai", formatThousandSeparator(head.nonTunai)))
    if (head.kredit > 0) appendLine(line("Kredit", formatThousandSeparator(head.kredit)))
    if (head.isDeleted == 1) appendLine("*** DIBATALKAN ***")
    appendLine(sep)
    appendLine("Terima kasih")
}
