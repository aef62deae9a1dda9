package snr.keikopos.models

/** A stock count (opname) at one lokasi. */
data class OpnameHeadModel(
    val noTrx: String,
    val tanggal: String = "",
    val lokasi: String = "",
    val userId: String? = null,
    val isDeleted: Int = 0,
    val jumlahItem: Int = 0
)

/** One counted barang: the stock the system held, the physical count and their difference. */
data class OpnameDetailModel(
    val kode: String,
    val nama: String = "",
    val stokSistem: Double = 0.0,
    val stokFisik: Double = 0.0,
    val selisih: Double = stokFisik - stokSistem
)

/** A move of stock from one lokasi to another. */
data class TransferHeadModel(
    val noTrx: String,
    val tanggal: String = "",
    val lokasiAsal: String = "",
    val lokasiTujuan: String = "",
    val userId: String? = null,
    val isDeleted: Int = 0,
    val jumlahItem: Int = 0
)

/** One moved barang, with its batch when chosen; stokAsal is the source's stock when entered. */
data class TransferDetailModel(
    val kode: String,
    val nama: String = "",
    val qty: Double = 0.0,
    val noBatch: String? = null,
    val tglExpired: String? = null,
    val stokAsal: Double = 0.0
)
