package snr.keikopos.models

/**
 * A purchase line. [qty] is in base units and [hpp] the cost per base unit; the line was bought in
 * [satuan2] of [konversi] base units each. [subTotal] is qty × hpp, [subDiscount] the line's
 * discount amount ([discount] percent of subTotal).
 */
data class BeliDetailModel(
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val satuan: String? = null,
    val satuan2: String? = null,
    val qty: Double = 0.0,
    val hpp: Double? = 0.0,
    val konversi: Double? = 1.0,
    val subTotal: Double? = 0.0,
    val subDiscount: Double? = 0.0,
    val discount: Double = 0.0,
    val bkp: Int = 0,
    val lokasi: String? = null,
    val varianId: String? = null,
    val varianLabel: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null,
    val isEdit: Boolean = false
) {
    val nama_barang: String get() = namaBarang ?: ""
    val nominal: Double get() = hpp ?: 0.0
    val jumlah: Double get() = (subTotal ?: 0.0) - (subDiscount ?: 0.0)
}
