/*
 * Data access for customers, sales and returns of sales and purchases. JualDao writes a sale as a
 * head plus lines, and its credit is tracked against piutang_bayar through addKredit and
 * sisaKredit. ReturJualDao and ReturBeliDao record returns and report how much of an item was
 * already returned, so it can be checked against what was sold or bought. ReturBeliDao also
 * adjusts purchase kredit and supplier saldo, and pages its history with count and page built on
 * one shared WHERE clause. Deletes are soft, and none of these methods opens a transaction.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel
import java.sql.ResultSet
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The next number of [table]: [prefix] + yyMMdd + a 4-digit count of the day. */
fun AppDatabase.nextNumber(table: String, prefix: String): String =
    nextSequence(table, prefix + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")))

/**
 * Customer lookup, code numbering, saldo changes and per-customer prices.
 */
class CustomerDao(private val db: AppDatabase) {
    // Only customers that are not deleted are searched, capped at 200 rows; [query] is not
    // trimmed.
    fun search(query: String): List<CustomerModel> = db.query(
        "SELECT * FROM customer WHERE isDeleted = 0 AND (kode LIKE ? OR nama LIKE ? OR IFNULL(telepon,'') LIKE ?) ORDER BY nama LIMIT 200",
        "%$query%", "%$query%", "%$query%", map = ::toCustomer
    )

    // Returns the customer even when it is flagged deleted.
    fun select(kode: String): CustomerModel? = db.queryOne("SELECT * FROM customer WHERE kode = ?", kode, map = ::toCustomer)

    // Only kode, nama, alamat and telepon are written.
    fun insert(c: CustomerModel) {
        db.execute("INSERT INTO customer (kode, nama, alamat, telepon) VALUES (?,?,?,?)", c.kode, c.nama, c.alamat, c.telepon)
    }

    // Takes the largest number after "C" among codes matching the case-sensitive GLOB
    // C-then-digit, or 0 when none exist.
    fun nextKode(): String {
        // Example: with C0007 and C0012 on file, n is 12 and the result is C0013; padStart never
        // cuts digits, so after C9999 comes C10000.
        val n = db.queryOne("SELECT IFNULL(MAX(CAST(SUBSTR(kode, 2) AS INTEGER)), 0) FROM customer WHERE kode GLOB 'C[0-9]*'") { it.getInt(1) } ?: 0
        return "C" + (n + 1).toString().padStart(4, '0')
    }

    /** Adds [delta] to the customer's saldo (his outstanding piutang). */
    fun addSaldo(kode: String?, delta: Double) {
        // A null or blank kode and a zero delta skip the update entirely.
        if (!kode.isNullOrBlank() && delta != 0.0) db.execute("UPDATE customer SET saldo = saldo + ? WHERE kode = ?", delta, kode)
    }

    /** The customer's own price of the barang, when one is set. */
    fun harga(kodeCustomer: String, kodeBarang: String): Double? =
        db.queryOne("SELECT harga FROM harga_customer WHERE kodeCustomer = ? AND kodeBarang = ?", kodeCustomer, kodeBarang) { it.getDouble(1) }

    // Column-name mapping; NULL saldo or point read as 0.
    private fun toCustomer(rs: ResultSet) = CustomerModel(
        rs.getString("kode"), rs.getString("nama"), rs.getString("alamat"), rs.getString("telepon"), rs.getDouble("saldo"), rs.getDouble("point")
    )
}

/**
 * Sale heads and lines in jual_head and jual_detail, plus the sale's open credit.
 */
class JualDao(private val db: AppDatabase) {
    /**
     * INSERT OR REPLACE overwrites an existing head with the same key; its lines are not touched,
     * so rewriting them needs deleteDetails first.
     */
    fun insertHead(h: JualHeadModel) {
        db.execute(
            """INSERT OR REPLACE INTO jual_head (noTrx, tanggal, kodeCustomer, namaCustomer, lokasi, userId, total, diskon, tunai, nonTunai,
               kredit, penukaranPoint, isDeleted) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)""",
            h.noTrx, h.tanggal, h.kodeCustomer, h.namaCustomer, h.lokasi, h.userId, h.total, h.diskon, h.tunai, h.nonTunai,
            h.kredit, h.penukaranPoint, h.isDeleted
        )
    }

    /**
     * Appends a line; hpp is stored with each line so the cost at the time of sale is kept.
     */
    fun insertDetail(noTrx: String, d: JualDetailModel) {
        db.execute(
            "INSERT INTO jual_detail (noTrx, kode, nama, qty, harga, hpp, diskon, varianId, noBatch) VALUES (?,?,?,?,?,?,?,?,?)",
            noTrx, d.kode, d.nama, d.qty, d.harga, d.hpp, d.diskon, d.varianId, d.noBatch
        )
    }

    /**
     * Removes every line of the sale; the head stays.
     */
    fun deleteDetails(noTrx: String) = db.execute("DELETE FROM jual_detail WHERE noTrx = ?", noTrx)

    /**
     * Returns the head whatever its isDeleted value.
     */
    fun head(noTrx: String): JualHeadModel? = db.queryOne("SELECT * FROM jual_head WHERE noTrx = ?", noTrx, map = ::toHead)

    /**
     * Lines come back in insertion order, and a NULL nama becomes "".
     */
    fun details(noTrx: String): List<JualDetailModel> = db.query("SELECT * FROM jual_detail WHERE noTrx = ? ORDER BY id", noTrx) {
        JualDetailModel(it.getString("kode"), it.getString("nama") ?: "", it.getDouble("qty"), it.getDouble("harga"), it.getDouble("hpp"),
            it.getDouble("diskon"), it.getString("varianId"), it.getString("noBatch"))
    }

    /**
     * [deleted] is written as given into isDeleted.
     */
    fun setDeleted(noTrx: String, deleted: Int) = db.execute("UPDATE jual_head SET isDeleted = ? WHERE noTrx = ?", deleted, noTrx)

    /**
     * Adds [delta] to the stored kredit, for example 50000 plus -20000 gives 30000; the receipts
     * in piutang_bayar are not touched.
     */
    fun addKredit(noTrx: String, delta: Double) = db.execute("UPDATE jual_head SET kredit = kredit + ? WHERE noTrx = ?", delta, noTrx)

    /** Sales whose number or customer holds [search], newest first; deleted ones only with [withDeleted]. */
    fun history(search: String, withDeleted: Boolean): List<JualHeadModel> = db.query(
        """SELECT * FROM jual_head WHERE (isDeleted = 0 OR ?) AND (noTrx LIKE ? OR IFNULL(namaCustomer,'') LIKE ? OR IFNULL(kodeCustomer,'') LIKE ?)
           ORDER BY tanggal DESC, noTrx DESC LIMIT 200""",
        if (withDeleted) 1 else 0, "%$search%", "%$search%", "%$search%", map = ::toHead
    )

    /** What is left of the sale's credit: kredit less the receipts not deleted. */
    fun sisaKredit(noTrx: String): Double = db.queryOne(
        "SELECT kredit - IFNULL((SELECT SUM(bayar) FROM piutang_bayar p WHERE p.noJual = j.noTrx AND p.isDeleted = 0), 0) FROM jual_head j WHERE noTrx = ?",
        noTrx
    ) { it.getDouble(1) } ?: 0.0

    /**
     * Column-name mapping of a jual_head row.
     */
    private fun toHead(rs: ResultSet) = JualHeadModel(
        rs.getString("noTrx"), rs.getString("tanggal"), rs.getString("kodeCustomer"), rs.getString("namaCustomer"), rs.getString("lokasi"),
        rs.getString("userId"), rs.getDouble("total"), rs.getDouble("diskon"), rs.getDouble("tunai"), rs.getDouble("nonTunai"),
        rs.getDouble("kredit"), rs.getDouble("penukaranPoint"), rs.getInt("isDeleted")
    )
}

/**
 * Sales returns, linked to the sale through noJual.
 */
class ReturJualDao(private val db: AppDatabase) {
    /**
     * A plain INSERT, unlike JualDao.insertHead, so an existing row is never replaced here.
     */
    fun insertHead(h: ReturJualHeadModel) {
        db.execute(
            """INSERT INTO retur_jual_head (noTrx, tanggal, noJual, kodeCustomer, namaCustomer, lokasi, userId, total, tunai, potongPiutang, isDeleted)
               VALUES (?,?,?,?,?,?,?,?,?,?,?)""",
            h.noTrx, h.tanggal, h.noJual, h.kodeCustomer, h.namaCustomer, h.lokasi, h.userId, h.total, h.tunai, h.potongPiutang, h.isDeleted
        )
    }

    /**
     * Appends one returned line.
     */
    fun insertDetail(noTrx: String, d: ReturJualModel) {
        db.execute(
            "INSERT INTO retur_jual_detail (noTrx, kode, nama, qty, harga, varianId, noBatch, tglExpired) VALUES (?,?,?,?,?,?,?,?)",
            noTrx, d.kode, d.nama, d.qty, d.harga, d.varianId, d.noBatch, d.tglExpired
        )
    }

    /**
     * Returns the head whatever its isDeleted value.
     */
    fun head(noTrx: String): ReturJualHeadModel? = db.queryOne("SELECT * FROM retur_jual_head WHERE noTrx = ?", noTrx, map = ::toHead)

    /**
     * Lines come back in insertion order, and a NULL nama becomes "".
     */
    fun details(noTrx: String): List<ReturJualModel> = db.query("SELECT * FROM retur_jual_detail WHERE noTrx = ? ORDER BY id", noTrx) {
        ReturJualModel(it.getString("kode"), it.getString("nama") ?: "", it.getDouble("qty"), it.getDouble("harga"), it.getString("varianId"),
            it.getString("noBatch"), it.getString("tglExpired"))
    }

    /**
     * Soft delete; a flagged return stops counting in returnedQty.
     */
    fun setDeleted(noTrx: String, deleted: Int) = db.execute("UPDATE retur_jual_head SET isDeleted = ? WHERE noTrx = ?", deleted, noTrx)

    /** Qty of [kode] already returned against sale [noJual] by returns not deleted. */
    fun returnedQty(noJual: String, kode: String): Double = db.queryOne(
        "SELECT IFNULL(SUM(d.qty), 0) FROM retur_jual_detail d JOIN retur_jual_head h ON h.noTrx = d.noTrx WHERE h.noJual = ? AND h.isDeleted = 0 AND d.kode = ?",
        noJual, kode
    ) { it.getDouble(1) } ?: 0.0

    /**
     * Includes deleted returns, newest first, capped at 200.
     */
    fun history(search: String): List<ReturJualHeadModel> = db.query(
        "SELECT * FROM retur_jual_head WHERE noTrx LIKE ? OR IFNULL(noJual,'') LIKE ? OR IFNULL(namaCustomer,'') LIKE ? ORDER BY tanggal DESC, noTrx DESC LIMIT 200",
        "%$search%", "%$search%", "%$search%", map = ::toHead
    )

    /**
     * Column-name mapping of a retur_jual_head row.
     */
    private fun toHead(rs: ResultSet) = ReturJualHeadModel(
        rs.getString("noTrx"), rs.getString("tanggal"), rs.getString("noJual"), rs.getString("kodeCustomer"), rs.getString("namaCustomer"),
        rs.getString("lokasi"), rs.getString("userId"), rs.getDouble("total"), rs.getDouble("tunai"), rs.getDouble("potongPiutang"), rs.getInt("isDeleted")
    )
}

/**
 * Purchase returns; kodeFaktur holds the purchase's noTrx, which is how returnedQty matches it
 * against [noBeli].
 */
class ReturBeliDao(private val db: AppDatabase) {
    /**
     * A null nonTunai is stored as 0; the other amounts are written as given.
     */
    fun insertHead(h: ReturBeliHeadModel) {
        db.execute(
            """INSERT INTO retur_beli_head (noTrx, kodeFaktur, tglTransaksi, kodeSupplier, namaSupplier, lokasi, userId, total, ppn, tunai, nonTunai,
               potongHutang, isDeleted) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)""",
            h.noTrx, h.kodeFaktur, h.tglTransaksi, h.kodeSupplier, h.namaSupplier, h.lokasi, h.userId, h.total, h.ppn, h.tunai, h.nonTunai ?: 0.0,
            h.potongHutang, h.isDeleted
        )
    }

    /**
     * A null subHarga is stored as 0; konversi is kept so returnedQty can turn qty into base
     * units.
     */
    fun insertDetail(noTrx: String, d: ReturBeliModel) {
        db.execute(
            """INSERT INTO retur_beli_detail (noTrx, kode, nama, qty, harga, subHarga, bkp, satuan, konversi, varianId, varianLabel, unitId, noBatch, tglExpired)
               VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)""",
            noTrx, d.kode, d.nama, d.qty, d.harga, d.subHarga ?: 0.0, d.bkp, d.satuan, d.konversi, d.varianId, d.varianLabel, d.unitId, d.noBatch, d.tglExpired
        )
    }

    /**
     * Lines come back in insertion order, and a NULL nama becomes "".
     */
    fun details(noTrx: String): List<ReturBeliModel> = db.query("SELECT * FROM retur_beli_detail WHERE noTrx = ? ORDER BY id", noTrx) {
        ReturBeliModel(it.getString("kode"), it.getString("nama") ?: "", it.getDouble("qty"), it.getDouble("harga"), it.getDouble("subHarga"),
            it.getInt("bkp"), it.getString("satuan"), it.getDouble("konversi"), it.getString("varianId"), it.getString("varianLabel"),
            it.getString("unitId"), it.getString("noBatch"), it.getString("tglExpired"))
    }

    /** Base units of [kode] already returned against purchase [noBeli] by returns not deleted. */
    fun returnedQty(noBeli: String, kode: String): Double = db.queryOne(
        "SELECT IFNULL(SUM(d.qty * d.konversi), 0) FROM retur_beli_detail d JOIN retur_beli_head h ON h.noTrx = d.noTrx WHERE h.kodeFaktur = ? AND h.isDeleted = 0 AND d.kode = ?",
        noBeli, kode
    ) { it.getDouble(1) } ?: 0.0

    /**
     * Sums qty as stored in beli_detail across every line of that kode in the purchase, without
     * applying konversi and without checking the head's isDeleted.
     */
    fun boughtQty(noBeli: String, kode: String): Double =
        db.queryOne("SELECT IFNULL(SUM(qty), 0) FROM beli_detail WHERE noTrx = ? AND kode = ?", noBeli, kode) { it.getDouble(1) } ?: 0.0

    /**
     * When the kode appears on several lines, the harga of the earliest one is used; null means
     * the kode was not on the purchase.
     */
    fun boughtHarga(noBeli: String, kode: String): Double? =
        db.queryOne("SELECT harga FROM beli_detail WHERE noTrx = ? AND kode = ? ORDER BY id LIMIT 1", noBeli, kode) { it.getDouble(1) }

    /** What is left of the purchase's debt: kredit less the payments not deleted. */
    fun sisaHutang(noBeli: String): Double = db.queryOne(
        "SELECT kredit - IFNULL((SELECT SUM(bayar) FROM hutang_bayar p WHERE p.noBeli = b.noTrx AND p.isDeleted = 0), 0) FROM beli_head b WHERE noTrx = ?",
        noBeli
    ) { it.getDouble(1) } ?: 0.0

    /**
     * Adds [delta] to the purchase's stored kredit; hutang_bayar rows are not touched.
     */
    fun addKreditBeli(noBeli: String, delta: Double) = db.execute("UPDATE beli_head SET kredit = kredit + ? WHERE noTrx = ?", delta, noBeli)

    /**
     * A null or blank kode and a zero delta skip the update.
     */
    fun addSaldoSupplier(kode: String?, delta: Double) {
        if (!kode.isNullOrBlank() && delta != 0.0) db.execute("UPDATE supplier SET saldo = saldo + ? WHERE kode = ?", delta, kode)
    }

    /** The supplier's purchases not deleted, newest first. */
    fun purchases(kodeSupplier: String): List<BeliHeadModel> = db.query(
        "SELECT noTrx, noFaktur, tanggal, kredit, total FROM beli_head WHERE kodeSupplier = ? AND isDeleted = 0 ORDER BY tanggal DESC LIMIT 100", kodeSupplier
    ) { BeliHeadModel(noTrx = it.getString(1), noFaktur = it.getString(2), tanggal = it.getString(3), kredit = it.getDouble(4), total = it.getDouble(5)) }

    /**
     * Locations that are not deleted, sorted by kode.
     */
    fun lokasi(): List<LokasiModel> = db.query("SELECT kode, nama FROM lokasi WHERE isDeleted = 0 ORDER BY kode") { LokasiModel(it.getString(1), it.getString(2)) }

    /**
     * Shared by count and page so both apply the same filter. Binding order is the search three
     * times, then from and to, which are compared inclusively with the first 10 characters of
     * tglTransaksi. kodeFaktur has no IFNULL, so a NULL there matches only through the other two
     * columns.
     */
    private val where = "WHERE (noTrx LIKE ? OR kodeFaktur LIKE ? OR IFNULL(namaSupplier,'') LIKE ?) AND substr(tglTransaksi, 1, 10) BETWEEN ? AND ?"

    /**
     * The total under the same filter as page, for working out how many pages there are.
     */
    fun count(search: String, from: String, to: String): Int =
        db.queryOne("SELECT COUNT(*) FROM retur_beli_head $where", "%$search%", "%$search%", "%$search%", from, to) { it.getInt(1) } ?: 0

    /**
     * limit and offset are bound after the five WHERE values; for example, a page size of 50 and a
     * third page give offset 100.
     */
    fun page(search: String, from: String, to: String, limit: Int, offset: Int): List<ReturBeliHeadModel> = db.query(
        "SELECT * FROM retur_beli_head $where ORDER BY tglTransaksi DESC, noTrx DESC LIMIT ? OFFSET ?",
        "%$search%", "%$search%", "%$search%", from, to, limit, offset
    ) {
        // A NULL kodeFaktur becomes ""; other NULL amounts read as 0.
        ReturBeliHeadModel(it.getString("noTrx"), it.getString("kodeFaktur") ?: "", it.getString("tglTransaksi"), it.getString("kodeSupplier"),
            it.getString("namaSupplier"), it.getString("lokasi"), it.getString("userId"), it.getDouble("total"), it.getDouble("ppn"),
            it.getDouble("tunai"), it.getDouble("nonTunai"), it.getDouble("potongHutang"), it.getInt("isDeleted"))
    }
}
