package snr.keikopos.feature.transaksi.pembelian.unit

// Minimal declarations so the purchase screen compiles; the unit template import/export is issue 6.

data class UnitImportRow(val namaUnit: String = "", val barcode: String = "", val qty: Double = 0.0, val harga: Double? = null)

data class UnitImportData(
    val noDo: String = "", val supplier: String = "", val keterangan: String = "", val kodeBarang: String = "",
    val namaBarang: String = "", val harga: Double = 0.0, val diskon: Double = 0.0, val kodeProduksi: String = "",
    val units: List<UnitImportRow> = emptyList()
)

/** Hands the exported template to the user (issue 6). */
fun shareTemplateFile() {
}
