package snr.keikopos.models

data class CustomerModel(
    val kode: String,
    val nama: String,
    val alamat: String? = null,
    val telepon: String? = null,
    val saldo: Double? = 0.0,
    val point: Double? = 0.0
)

data class SupplierModel(
    val kode: String,
    val nama: String,
    val alamat: String? = null,
    val telepon: String? = null,
    val saldo: Double? = 0.0,
    val hutang_jumlah: Double? = 0.0
)

data class LokasiModel(val kode: String, val nama: String)

/** A barang's stock line; for the laba lists also what was sold and its profit. */
data class StockModel(
    val kode: String,
    val nama: String,
    val satuan: String? = null,
    val stok: Double = 0.0,
    val hpp: Double = 0.0,
    val harga: Double = 0.0,
    val terjual: Double = 0.0,
    val laba: Double = 0.0
)

/** Figures of one period (today or this month) for the dashboard. */
data class DashboardModel(
    val penjualan: Double = 0.0,
    val jumlahTransaksi: Int = 0,
    val hpp: Double = 0.0,
    val diskon: Double = 0.0,
    val nonTunai: Double = 0.0,
    val kredit: Double = 0.0,
    val pembelian: Double = 0.0,
    val bayarHutang: Double = 0.0,
    val pelunasanPiutang: Double = 0.0,
    val biaya: Double = 0.0,
    val penukaranPoint: Double = 0.0,
    val hutang: Double = 0.0,
    val piutang: Double = 0.0,
    val jumlahBarang: Int = 0
) {
    /** Gross profit: sales less their cost. */
    val labaKotor: Double get() = penjualan - hpp
}
