package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase

/** A barang whose stock differs from the sum of its variants' stock. */
data class StockVarianDiscrepancy(
    val kode: String,
    val nama: String?,
    val stokInduk: Double,
    val stokVarian: Double
)

/** Stock per barang and lokasi. A barang's stock (stokInduk) is the sum over its lokasi. */
class StockDao(private val db: AppDatabase) {
    fun database(): AppDatabase = db

    fun getStock(kode: String, lokasi: String): Double =
        db.queryOne("SELECT stok FROM stock WHERE kode = ? AND lokasi = ?", kode, lokasi) { it.getDouble(1) } ?: 0.0

    fun getTotalStock(kode: String): Double =
        db.queryOne("SELECT IFNULL(SUM(stok), 0) FROM stock WHERE kode = ?", kode) { it.getDouble(1) } ?: 0.0

    fun setStock(kode: String, lokasi: String, stok: Double) {
        db.execute("INSERT INTO stock (kode, lokasi, stok) VALUES (?,?,?) ON CONFLICT(kode, lokasi) DO UPDATE SET stok = excluded.stok", kode, lokasi, stok)
    }

    fun addStock(kode: String, lokasi: String, delta: Double) {
        db.execute("INSERT INTO stock (kode, lokasi, stok) VALUES (?,?,?) ON CONFLICT(kode, lokasi) DO UPDATE SET stok = stok + excluded.stok", kode, lokasi, delta)
    }

    /** Barang with variants whose total stock differs from the variants' total by more than 0.01. */
    fun selectStockVarianDiscrepancy(): List<StockVarianDiscrepancy> = db.query(
        """SELECT b.kode, b.nama,
                  (SELECT IFNULL(SUM(s.stok), 0) FROM stock s WHERE s.kode = b.kode) AS stokInduk,
                  v.total AS stokVarian
           FROM barang b
           JOIN (SELECT kodeBarang, SUM(stok) AS total FROM barang_varian WHERE isDeleted = 0 GROUP BY kodeBarang) v
             ON v.kodeBarang = b.kode
           WHERE b.isDeleted = 0 AND ABS(stokInduk - v.total) > 0.01
           ORDER BY b.nama"""
    ) { StockVarianDiscrepancy(it.getString("kode"), it.getString("nama"), it.getDouble("stokInduk"), it.getDouble("stokVarian")) }
}

/**
 * Sets the barang's stock to the sum of its variants' stock. The difference goes to the lokasi that
 * holds its stock (the first by code), or to the first lokasi when it has none yet.
 */
fun syncStockFromVariants(kode: String, stockDao: StockDao) {
    val db = stockDao.database()
    val varianTotal = db.queryOne("SELECT IFNULL(SUM(stok), 0) FROM barang_varian WHERE kodeBarang = ? AND isDeleted = 0", kode) { it.getDouble(1) } ?: 0.0
    val diff = varianTotal - stockDao.getTotalStock(kode)
    if (kotlin.math.abs(diff) < 1e-9) return
    val lokasi = db.queryOne("SELECT lokasi FROM stock WHERE kode = ? ORDER BY lokasi LIMIT 1", kode) { it.getString(1) }
        ?: db.queryOne("SELECT kode FROM lokasi WHERE isDeleted = 0 ORDER BY kode LIMIT 1") { it.getString(1) }
        ?: error("Tidak ada lokasi")
    stockDao.addStock(kode, lokasi, diff)
}
