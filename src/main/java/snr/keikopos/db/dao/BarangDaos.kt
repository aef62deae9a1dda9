/*
 * Plain row access for barang and its stock-bearing sub-records: variants, serial units and
 * batches, each mapped field by field from its table. The upserts use INSERT OR REPLACE, so a
 * write that clashes with an existing key replaces that row as a whole. Deletion is marked through
 * isDeleted. Most selects skip deleted rows, but BarangDao.selectByKode and
 * BarangVarianDao.selectById also return them.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import java.sql.ResultSet

class BarangDao(private val db: AppDatabase) {
    /**
     * One value is matched against both kode and barcode, so it is bound twice. Deleted barang are
     * included.
     */
    fun selectByKode(kode: String): BarangEntity? =
        db.queryOne("SELECT * FROM barang WHERE kode = ? OR barcode = ?", kode, kode, map = ::toBarang)

    fun upsert(b: BarangEntity) {
        db.execute(
            "INSERT OR REPLACE INTO barang (kode, barcode, nama, jenis, satuan, harga, hpp, stokMin, kodeSupplier, isDeleted) VALUES (?,?,?,?,?,?,?,?,?,?)",
            b.kode, b.barcode, b.nama, b.jenis, b.satuan, b.harga, b.hpp, b.stokMin, b.kodeSupplier, b.isDeleted
        )
    }

    private fun toBarang(rs: ResultSet) = BarangEntity(
        rs.getString("kode"), rs.getString("barcode"), rs.getString("nama"), rs.getString("jenis"), rs.getString("satuan"),
        rs.getDouble("harga"), rs.getDouble("hpp"), rs.getDouble("stokMin"), rs.getString("kodeSupplier"), rs.getInt("isDeleted")
    )
}

class BarangVarianDao(private val db: AppDatabase) {
    /**
     * Lists non-deleted variants ordered by nilai1, then by nilai2.
     */
    fun selectByBarang(kodeBarang: String): List<BarangVarianEntity> =
        db.query("SELECT * FROM barang_varian WHERE kodeBarang = ? AND isDeleted = 0 ORDER BY nilai1, nilai2", kodeBarang, map = ::toVarian)

    fun selectById(id: String): BarangVarianEntity? =
        db.queryOne("SELECT * FROM barang_varian WHERE id = ?", id, map = ::toVarian)

    fun upsert(v: BarangVarianEntity) {
        db.execute(
            "INSERT OR REPLACE INTO barang_varian (id, kodeBarang, nilai1, nilai2, barcode, stok, harga, isDeleted) VALUES (?,?,?,?,?,?,?,?)",
            v.id, v.kodeBarang, v.nilai1, v.nilai2, v.barcode, v.stok, v.harga, v.isDeleted
        )
    }

    /**
     * Writes an absolute stock value rather than adding to it, so the caller must pass the new
     * total.
     */
    fun updateStok(id: String, stok: Double) {
        db.execute("UPDATE barang_varian SET stok = ? WHERE id = ?", stok, id)
    }

    private fun toVarian(rs: ResultSet) = BarangVarianEntity(
        rs.getString("id"), rs.getString("kodeBarang"), rs.getString("nilai1"), rs.getString("nilai2"),
        rs.getString("barcode"), rs.getDouble("stok"), rs.getDouble("harga"), rs.getInt("isDeleted")
    )
}

class BarangUnitDao(private val db: AppDatabase) {
    fun selectByBarang(kodeBarang: String): List<BarangUnitEntity> =
        db.query("SELECT * FROM barang_unit WHERE kodeBarang = ? AND isDeleted = 0 ORDER BY id", kodeBarang, map = ::toUnit)

    /**
     * Finds the non-deleted unit by barcode. If several units share a barcode, the first row
     * returned wins.
     */
    fun selectByBarcode(barcode: String): BarangUnitEntity? =
        db.queryOne("SELECT * FROM barang_unit WHERE barcode = ? AND isDeleted = 0", barcode, map = ::toUnit)

    fun updateStatus(id: String, status: String) {
        db.execute("UPDATE barang_unit SET status = ? WHERE id = ?", status, id)
    }

    fun upsert(u: BarangUnitEntity) {
        db.execute(
            "INSERT OR REPLACE INTO barang_unit (id, kodeBarang, nama, barcode, stok, status, lokasi, isDeleted) VALUES (?,?,?,?,?,?,?,?)",
            u.id, u.kodeBarang, u.nama, u.barcode, u.stok, u.status, u.lokasi, u.isDeleted
        )
    }

    private fun toUnit(rs: ResultSet) = BarangUnitEntity(
        rs.getString("id"), rs.getString("kodeBarang"), rs.getString("nama"), rs.getString("barcode"),
        rs.getDouble("stok"), rs.getString("status"), rs.getString("lokasi"), rs.getInt("isDeleted")
    )
}

class BatchStockDao(private val db: AppDatabase) {
    /**
     * Orders batches by earliest expiry first, then by batch number. SQLite puts NULL tglExpired
     * first in ascending order.
     */
    fun selectByBarang(kodeBarang: String): List<BatchStockEntity> =
        db.query("SELECT * FROM batch_stock WHERE kodeBarang = ? AND isDeleted = 0 ORDER BY tglExpired, noBatch", kodeBarang, map = ::toBatch)

    /**
     * The same noBatch can exist for several barang or lokasi; the row with the most stock is
     * returned.
     */
    fun selectByNoBatch(noBatch: String): BatchStockEntity? =
        db.queryOne("SELECT * FROM batch_stock WHERE noBatch = ? AND isDeleted = 0 ORDER BY stok DESC", noBatch, map = ::toBatch)

    /** Adds [delta] to the batch's stock at [lokasi], creating the batch when it is new. */
    fun addStok(kodeBarang: String, noBatch: String, lokasi: String?, delta: Double, tglExpired: String? = null) {
        // Adds delta to the stored stock in place, and COALESCE keeps the stored expiry when none
        // is given. IFNULL on both sides lets a null lokasi match a stored null, which plain =
        // never matches.
        val changed = db.execute(
            "UPDATE batch_stock SET stok = stok + ?, tglExpired = COALESCE(?, tglExpired) WHERE kodeBarang = ? AND noBatch = ? AND IFNULL(lokasi,'') = IFNULL(?,'')",
            delta, tglExpired, kodeBarang, noBatch, lokasi
        )
        // Zero rows changed means no batch exists yet for this barang, number and lokasi, so one
        // is inserted with delta as its opening stock. Its id joins the three values, for example
        // "B01|L5|" when lokasi is null.
        if (changed == 0) db.execute(
            "INSERT INTO batch_stock (id, kodeBarang, noBatch, lokasi, tglExpired, stok) VALUES (?,?,?,?,?,?)",
            "$kodeBarang|$noBatch|${lokasi ?: ""}", kodeBarang, noBatch, lokasi, tglExpired, delta
        )
    }

    private fun toBatch(rs: ResultSet) = BatchStockEntity(
        rs.getString("id"), rs.getString("kodeBarang"), rs.getString("noBatch"), rs.getString("lokasi"),
        rs.getString("tglExpired"), rs.getDouble("stok"), rs.getInt("isDeleted")
    )
}
