package snr.keikopos.db.entities

data class BarangEntity(
    val kode: String,
    val barcode: String? = null,
    val nama: String = "",
    val jenis: String? = null,
    val satuan: String? = null,
    val harga: Double = 0.0,
    val hpp: Double = 0.0,
    val stokMin: Double = 0.0,
    val kodeSupplier: String? = null,
    val isDeleted: Int = 0
)

/** A variant of a barang (e.g. colour / size) with its own stock. */
data class BarangVarianEntity(
    val id: String,
    val kodeBarang: String,
    val nilai1: String? = null,
    val nilai2: String? = null,
    val barcode: String? = null,
    val stok: Double = 0.0,
    val harga: Double = 0.0,
    val isDeleted: Int = 0
)

/** One physical unit of a barang (e.g. a roll of cloth) with its own barcode and stock. */
data class BarangUnitEntity(
    val id: String,
    val kodeBarang: String,
    val nama: String? = null,
    val barcode: String? = null,
    val stok: Double = 0.0,
    val status: String = "TERSEDIA",
    val lokasi: String? = null,
    val isDeleted: Int = 0
)

/** Stock of one batch of a barang at a lokasi, with its expiry date (yyyy-MM-dd). */
data class BatchStockEntity(
    val id: String,
    val kodeBarang: String,
    val noBatch: String,
    val lokasi: String? = null,
    val tglExpired: String? = null,
    val stok: Double = 0.0,
    val isDeleted: Int = 0
)
