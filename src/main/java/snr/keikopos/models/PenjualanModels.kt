package snr.keikopos.models

/** One line of a sale (jual_detail); [hpp] is the barang's cost when sold. */
data class JualDetailModel(
    val kode: String,
    val nama: String = "",
    val qty: Double = 1.0,
    val harga: Double = 0.0,
    val hpp: Double = 0.0,
    val diskon: Double = 0.0,
    val varianId: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null
) {
    val subtotal: Double get() = qty * harga - diskon
}

/** A sales return's head; [potongPiutang] is the part taken off the sale's credit, [tunai] the cash refunded. */
data class ReturJualHeadModel(
    val noTrx: String,
    val tanggal: String = "",
    val noJual: String? = null,
    val kodeCustomer: String? = null,
    val namaCustomer: String? = null,
    val lokasi: String? = null,
    val userId: String? = null,
    val total: Double = 0.0,
    val tunai: Double = 0.0,
    val potongPiutang: Double = 0.0,
    val isDeleted: Int = 0
)

/** One returned line of a sales return. */
data class ReturJualModel(
    val kode: String,
    val nama: String = "",
    val qty: Double = 1.0,
    val harga: Double = 0.0,
    val varianId: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null
) {
    val subtotal: Double get() = qty * harga
}

/**
 * A purchase return's head: [kodeFaktur] is the purchase (beli_head.noTrx) returned against,
 * [potongHutang] the part taken off that purchase's debt, [tunai]/[nonTunai] the rest refunded.
 */
data class ReturBeliHeadModel(
    val noTrx: String = "",
    val kodeFaktur: String,
    val tglTransaksi: String,
    val kodeSupplier: String? = null,
    val namaSupplier: String? = null,
    val lokasi: String? = null,
    val userId: String? = null,
    val total: Double = 0.0,
    val ppn: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double? = 0.0,
    val potongHutang: Double = 0.0,
    val isDeleted: Int = 0
)

/** One returned line of a purchase return: [qty] in [satuan], each [konversi] base units. */
data class ReturBeliModel(
    val kode: String,
    val nama: String = "",
    val qty: Double = 1.0,
    val harga: Double = 0.0,
    val subHarga: Double? = 0.0,
    val bkp: Int = 0,
    val satuan: String? = null,
    val konversi: Double = 1.0,
    val varianId: String? = null,
    val varianLabel: String? = null,
    val unitId: String? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null
)
