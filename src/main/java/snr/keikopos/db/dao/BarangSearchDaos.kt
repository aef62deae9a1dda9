/*
 * Serves the barang search lists and forms from one shared SELECT that joins barang with its
 * optional barang_info row. That SELECT also computes total stock and the varian, unit and
 * multi-price flags on the fly. The reads differ only in their WHERE clause and mapper, and save
 * writes barang and barang_info together in one transaction. The stock helpers take a batch of
 * kodes, bind them as one IN list and group the rows by kode, so a list can be filled with one
 * query per kind of stock.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import java.sql.ResultSet

/** Reads and writes of the barang master as the search lists and the barang forms see it. */
class BarangViewDao(private val db: AppDatabase) {
    /**
     * Stock is the sum over all stock rows of the kode, or 0 when there are none. Each of
     * isVarian, isUnit and isMulti is 1 when barang_info sets it or when live detail rows exist.
     * So a barang with non-deleted variants shows isVarian 1 even if its info row says 0 or is
     * missing. The LEFT JOIN keeps barang without an info row; their other flags come back as 0.
     */
    private val select = """
        SELECT b.kode, b.barcode, b.nama, b.satuan, b.hpp, b.harga, b.jenis, b.stokMin,
          IFNULL((SELECT SUM(s.stok) FROM stock s WHERE s.kode = b.kode), 0) AS stok,
          CASE WHEN IFNULL(i.isVarian, 0) = 1 OR EXISTS (SELECT 1 FROM barang_varian v WHERE v.kodeBarang = b.kode AND v.isDeleted = 0) THEN 1 ELSE 0 END AS isVarian,
          CASE WHEN IFNULL(i.isUnit, 0) = 1 OR EXISTS (SELECT 1 FROM barang_unit u WHERE u.kodeBarang = b.kode AND u.isDeleted = 0) THEN 1 ELSE 0 END AS isUnit,
          CASE WHEN IFNULL(i.isMulti, 0) = 1 OR EXISTS (SELECT 1 FROM barang_multi_price m WHERE m.kodeBarang = b.kode) THEN 1 ELSE 0 END AS isMulti,
          IFNULL(i.isPPN, 0) AS isPPN, IFNULL(i.isDigit, 0) AS isDigit, i.idKategori, i.gridcolor, i.text, i.insertDate, i.updateDate, i.usrupd
        FROM barang b LEFT JOIN barang_info i ON i.kode = b.kode"""

    /** Barang whose kode, barcode or name contains [query] (all when blank), by name. */
    fun search(query: String, limit: Int = 200): List<v_BarangModel> =
        db.query("$select WHERE b.isDeleted = 0 AND (b.kode LIKE ? OR b.nama LIKE ? OR IFNULL(b.barcode,'') LIKE ?) ORDER BY b.nama LIMIT ?",
            "%$query%", "%$query%", "%$query%", limit, map = ::toView)

    /** The barang with this kode or barcode. */
    fun selectView(kode: String): v_BarangModel? =
        db.queryOne("$select WHERE b.isDeleted = 0 AND (b.kode = ? OR b.barcode = ?)", kode, kode, map = ::toView)

    /**
     * Deleted barang are found too, so a form can open one. The model's first field is always null
     * here.
     */
    fun selectModel(kode: String): BarangModel? =
        db.queryOne("$select WHERE b.kode = ? OR b.barcode = ?", kode, kode) { rs ->
            BarangModel(
                null, rs.getString("kode"), rs.getString("nama"), rs.getDouble("hpp"), rs.getDouble("harga"), rs.getInt("isPPN"),
                rs.getString("satuan"), rs.getInt("isMulti"), rs.getInt("isUnit"), rs.getInt("isVarian"), rs.getInt("isDigit"),
                rs.getString("idKategori"), rs.getDouble("stokMin"), rs.getString("jenis"), rs.getString("gridcolor"), rs.getString("text"),
                rs.getString("insertDate"), rs.getString("updateDate"), rs.getString("usrupd"), rs.getString("barcode")
            )
        }

    /** Writes the barang row and its flags (insert or replace). */
    fun save(b: BarangModel) = db.transaction {
        // kodeSupplier is not part of the model, so it is read first and written back unchanged.
        // Without this read, INSERT OR REPLACE would clear it.
        val old = db.queryOne("SELECT kodeSupplier FROM barang WHERE kode = ?", b.kode) { it.getString(1) }
        // A null name becomes empty, and null prices or stock minimum become 0. isDeleted is
        // always written as 0, so saving a deleted barang brings it back.
        db.execute(
            "INSERT OR REPLACE INTO barang (kode, barcode, nama, jenis, satuan, harga, hpp, stokMin, kodeSupplier, isDeleted) VALUES (?,?,?,?,?,?,?,?,?,0)",
            b.kode, b.barcode, b.nama ?: "", b.jenis, b.satuan, b.harga ?: 0.0, b.hpp ?: 0.0, b.stokMinimalist ?: 0.0, old
        )
        db.execute(
            "INSERT OR REPLACE INTO barang_info (kode, isPPN, isMulti, isUnit, isVarian, isDigit, idKategori, gridcolor, text, insertDate, updateDate, usrupd) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
            b.kode, b.isPPN, b.isMulti, b.isUnit, b.isVarian, b.isDigit, b.idKategori, b.gridcolor, b.text, b.insertDate, b.updateDate, b.usrupd
        )
    }

    fun setDeleted(kode: String, deleted: Boolean) {
        db.execute("UPDATE barang SET isDeleted = ? WHERE kode = ?", if (deleted) 1 else 0, kode)
    }

    fun updatePrices(kode: String, hpp: Double?, harga: Double?) {
        // A null argument keeps the stored value. For example, updatePrices(k, null, 15000.0)
        // changes only harga.
        db.execute("UPDATE barang SET hpp = COALESCE(?, hpp), harga = COALESCE(?, harga) WHERE kode = ?", hpp, harga, kode)
    }

    fun selectMultiPrices(kode: String): List<BarangMultiPriceModel> =
        db.query("SELECT * FROM barang_multi_price WHERE kodeBarang = ? ORDER BY qty", kode) {
            BarangMultiPriceModel(it.getString("kodeBarang"), it.getString("satuan"), it.getDouble("qty"), it.getDouble("harga"), it.getDouble("hargaGab"))
        }

    /** Replaces the barang's multi prices by [list]. */
    fun saveMultiPrices(kode: String, list: List<BarangMultiPriceModel>) = db.transaction {
        // Deleting then inserting inside one transaction means a failing insert leaves the old
        // price list in place. In each inserted row, a null qty becomes 1 and null prices become
        // 0.
        db.execute("DELETE FROM barang_multi_price WHERE kodeBarang = ?", kode)
        list.forEach { db.execute("INSERT INTO barang_multi_price (kodeBarang, satuan, qty, harga, hargaGab) VALUES (?,?,?,?,?)", kode, it.satuan, it.qty ?: 1.0, it.harga ?: 0.0, it.hargaGab ?: 0.0) }
    }

    /** Stock per lokasi of each barang of [kodes]. */
    fun stockPerLokasi(kodes: List<String>): Map<String, List<Pair<String, Double>>> =
        inKodes("SELECT kode, lokasi, stok FROM stock WHERE kode IN", kodes) { it.getString(1) to (it.getString(2) to it.getDouble(3)) }

    /** (label, stok) of each variant of each barang of [kodes]. */
    fun varianStock(kodes: List<String>): Map<String, List<Pair<String, Double>>> =
        inKodes("SELECT kodeBarang, TRIM(IFNULL(nilai1,'') || ' ' || IFNULL(nilai2,'')), stok FROM barang_varian WHERE isDeleted = 0 AND kodeBarang IN", kodes) {
            // The label joins nilai1 and nilai2 with a space and trims it, so "Merah" with a null
            // nilai2 gives "Merah".
            it.getString(1) to (it.getString(2) to it.getDouble(3))
        }

    /** (noBatch, lokasi, stok) of each batch with stock of each barang of [kodes]. */
    fun batchStock(kodes: List<String>): Map<String, List<Triple<String, String?, Double>>> =
        inKodes("SELECT kodeBarang, noBatch, lokasi, stok FROM batch_stock WHERE isDeleted = 0 AND stok <> 0 AND kodeBarang IN", kodes) {
            // Only batches with non-zero stock are listed, including negative ones.
            it.getString(1) to Triple(it.getString(2), it.getString(3), it.getDouble(4))
        }

    /** (count, total stock) of the available units of each barang of [kodes]. */
    fun unitStock(kodes: List<String>): Map<String, Pair<Int, Double>> =
        inKodes("SELECT kodeBarang, stok FROM barang_unit WHERE isDeleted = 0 AND status = 'TERSEDIA' AND kodeBarang IN", kodes) {
            // Only units with status TERSEDIA count. For example, three such units with stok 1
            // each give (3, 3.0).
            it.getString(1) to it.getDouble(2)
        }.mapValues { (_, l) -> l.size to l.sum() }

    private fun <T> inKodes(sql: String, kodes: List<String>, map: (ResultSet) -> Pair<String, T>): Map<String, List<T>> {
        // An empty list skips the query and returns an empty map.
        if (kodes.isEmpty()) return emptyMap()
        // Builds one ? per kode; three kodes give "(?,?,?)", bound in the same order.
        val marks = kodes.joinToString(",") { "?" }
        // groupBy keeps the query's row order within each kode.
        return db.query("$sql ($marks)", *kodes.toTypedArray(), map = map).groupBy({ it.first }, { it.second })
    }

    private fun toView(rs: ResultSet) = v_BarangModel(
        rs.getString("kode"), rs.getString("nama"), rs.getString("barcode"), rs.getString("satuan"), rs.getDouble("hpp"),
        rs.getDouble("harga"), rs.getString("jenis"), rs.getDouble("stok"), rs.getInt("isVarian"), rs.getInt("isUnit"),
        rs.getInt("isMulti"), rs.getInt("isPPN")
    )
}

/** Supplier reads for the supplier picker. */
class SupplierSearchDao(private val db: AppDatabase) {
    /** Suppliers whose kode or name contains [query], with their open debt (purchases' kredit less payments). */
    fun search(query: String): List<SupplierModel> = db.query(
        """SELECT s.kode, s.nama, s.alamat, s.telepon, s.saldo,
             IFNULL((SELECT SUM(kredit) FROM beli_head h WHERE h.kodeSupplier = s.kode AND h.isDeleted = 0), 0)
             - IFNULL((SELECT SUM(bayar) FROM hutang_bayar p WHERE p.kodeSupplier = s.kode AND p.isDeleted = 0), 0) AS hutang
           FROM supplier s WHERE s.isDeleted = 0 AND (s.kode LIKE ? OR s.nama LIKE ?) ORDER BY s.nama""",
        "%$query%", "%$query%"
    ) { SupplierModel(it.getString("kode"), it.getString("nama"), it.getString("alamat"), it.getString("telepon"), it.getDouble("saldo"), it.getDouble("hutang")) }
}
