/*
 * Data access for cash records: operating expenses, cash in and out, receipts against credit sales
 * and payments against credit purchases. Each class numbers new rows through nextNoTrx, which
 * passes nextSequence a prefix built from a fixed code and today's date. Rows are never removed;
 * setDeleted flips isDeleted, and search lists flagged rows too. The two payment classes share one
 * pattern: sisaSql sums the non-deleted payments of each credit document to show what is left.
 * Customer or supplier saldo changes only through the separate addSaldo methods, never through
 * insert or setDeleted.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.KasModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.SisaTagihanModel
import java.sql.ResultSet
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** The next number of [table] for today: PREFIX-yyMMdd-0001, -0002, ... */
internal fun AppDatabase.nextNoTrx(table: String, prefix: String): String =
    nextSequence(table, "$prefix-" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "-")

/**
 * Trims [search] and wraps it in % so LIKE matches it anywhere in the column; any % or _ in the
 * text still acts as a LIKE wildcard.
 */
private fun like(search: String) = "%${search.trim()}%"

class BiayaOperasionalDao(private val db: AppDatabase) {
    /**
     * The prefix handed to nextSequence is "BO-", then today as yyMMdd, then "-".
     */
    fun nextNoTrx() = db.nextNoTrx("biaya_operasional", "BO")

    /** Every expense (deleted ones too, to undelete them) whose number, kind or note holds [search]. */
    fun search(search: String): List<BiayaOperasionalModel> = db.query(
        "SELECT * FROM biaya_operasional WHERE noTrx LIKE ? OR IFNULL(namaBiaya,'') LIKE ? OR IFNULL(keterangan,'') LIKE ? ORDER BY tanggal DESC, noTrx DESC",
        like(search), like(search), like(search), map = ::toBiaya
    )

    /**
     * New rows always start with isDeleted = 0; noTrx is expected to come from nextNoTrx.
     */
    fun insert(b: BiayaOperasionalModel) {
        db.execute(
            "INSERT INTO biaya_operasional (noTrx, tanggal, namaBiaya, keterangan, jumlah, userId, lokasi, isDeleted) VALUES (?,?,?,?,?,?,?,0)",
            b.noTrx, b.tanggal, b.namaBiaya, b.keterangan, b.jumlah, b.userId, b.lokasi
        )
    }

    /**
     * [deleted] is written as given: 1 hides the row from the isDeleted = 0 filters elsewhere and
     * 0 restores it; the row itself stays.
     */
    fun setDeleted(noTrx: String, deleted: Int) {
        db.execute("UPDATE biaya_operasional SET isDeleted = ? WHERE noTrx = ?", deleted, noTrx)
    }

    /**
     * Maps a SELECT * row by column name; per JDBC, a NULL jumlah or isDeleted reads as 0.
     */
    private fun toBiaya(rs: ResultSet) = BiayaOperasionalModel(
        rs.getString("noTrx"), rs.getString("tanggal"), rs.getString("namaBiaya"), rs.getString("keterangan"),
        rs.getDouble("jumlah"), rs.getString("userId"), rs.getString("lokasi"), rs.getInt("isDeleted")
    )
}

class KasDao(private val db: AppDatabase) {
    /**
     * Only the exact, case-sensitive string "MASUK" gets KM; every other jenis gets KK.
     */
    fun nextNoTrx(jenis: String) = db.nextNoTrx("kas", if (jenis == "MASUK") "KM" else "KK")

    /** Every record of [jenis] (deleted ones too) whose number, akun or note holds [search]. */
    fun search(jenis: String, search: String): List<KasModel> = db.query(
        "SELECT * FROM kas WHERE jenis = ? AND (noTrx LIKE ? OR IFNULL(akun,'') LIKE ? OR IFNULL(keterangan,'') LIKE ?) ORDER BY tanggal DESC, noTrx DESC",
        jenis, like(search), like(search), like(search), map = ::toKas
    )

    /**
     * jenis and lokasi are set only here, because update leaves them unchanged.
     */
    fun insert(k: KasModel) {
        db.execute(
            "INSERT INTO kas (noTrx, tanggal, jenis, akun, keterangan, jumlah, userId, lokasi, isDeleted) VALUES (?,?,?,?,?,?,?,?,0)",
            k.noTrx, k.tanggal, k.jenis, k.akun, k.keterangan, k.jumlah, k.userId, k.lokasi
        )
    }

    /**
     * Keyed by noTrx; jenis, lokasi and isDeleted keep their stored values, and an unknown noTrx
     * changes nothing.
     */
    fun update(k: KasModel) {
        db.execute(
            "UPDATE kas SET tanggal = ?, akun = ?, keterangan = ?, jumlah = ?, userId = ? WHERE noTrx = ?",
            k.tanggal, k.akun, k.keterangan, k.jumlah, k.userId, k.noTrx
        )
    }

    /**
     * Soft delete or undelete by noTrx, the same as BiayaOperasionalDao.setDeleted.
     */
    fun setDeleted(noTrx: String, deleted: Int) {
        db.execute("UPDATE kas SET isDeleted = ? WHERE noTrx = ?", deleted, noTrx)
    }

    /**
     * Column-name mapping; NULL numbers read as 0.
     */
    private fun toKas(rs: ResultSet) = KasModel(
        rs.getString("noTrx"), rs.getString("tanggal"), rs.getString("jenis"), rs.getString("akun"),
        rs.getString("keterangan"), rs.getDouble("jumlah"), rs.getString("userId"), rs.getString("lokasi"), rs.getInt("isDeleted")
    )
}

/** Receipts of customers' credit (piutang_bayar) against credit sales (jual_head.kredit). */
class PiutangBayarDao(private val db: AppDatabase) {
    /**
     * Receipts are numbered "PP-" plus today's yyMMdd plus "-".
     */
    fun nextNoTrx() = db.nextNoTrx("piutang_bayar", "PP")

    /**
     * The base query has no ORDER BY so callers can append AND clauses. It lists non-deleted
     * credit sales with kredit > 0 and sums their non-deleted receipts as terbayar, and IFNULL
     * turns "no receipts" into 0. Example: kredit 100000 with receipts of 30000, 20000 and a
     * deleted 50000 gives terbayar 50000, and the sale stays listed by searchSisa because 100000 -
     * 50000 > 0.005. That threshold treats leftovers of 0.005 or less as paid.
     */
    private val sisaSql = """
        SELECT j.noTrx, j.tanggal, j.kodeCustomer, j.namaCustomer, j.kredit,
          IFNULL((SELECT SUM(p.bayar) FROM piutang_bayar p WHERE p.noJual = j.noTrx AND p.isDeleted = 0), 0) AS terbayar
        FROM jual_head j WHERE j.isDeleted = 0 AND j.kredit > 0"""

    /** Credit sales with something left to pay whose number or customer holds [search]. */
    fun searchSisa(search: String): List<SisaTagihanModel> = db.query(
        "$sisaSql AND (j.noTrx LIKE ? OR IFNULL(j.kodeCustomer,'') LIKE ? OR IFNULL(j.namaCustomer,'') LIKE ?) AND j.kredit - terbayar > 0.005 ORDER BY j.tanggal, j.noTrx",
        like(search), like(search), like(search), map = ::toSisa
    )

    /**
     * Unlike searchSisa, no remaining-amount filter is applied, so a fully paid sale still returns
     * a row; null means the sale is missing, deleted or has no kredit.
     */
    fun sisa(noJual: String): SisaTagihanModel? = db.queryOne("$sisaSql AND j.noTrx = ?", noJual, map = ::toSisa)

    /**
     * Lists receipts whatever their isDeleted value, newest first.
     */
    fun search(search: String): List<PiutangModel> = db.query(
        "SELECT * FROM piutang_bayar WHERE noTrx LIKE ? OR IFNULL(noJual,'') LIKE ? OR IFNULL(kodeCustomer,'') LIKE ? OR IFNULL(namaCustomer,'') LIKE ? ORDER BY tanggal DESC, noTrx DESC",
        like(search), like(search), like(search), like(search), map = ::toPiutang
    )

    /**
     * Returns the receipt even when it is flagged deleted.
     */
    fun select(noTrx: String): PiutangModel? = db.queryOne("SELECT * FROM piutang_bayar WHERE noTrx = ?", noTrx, map = ::toPiutang)

    /**
     * userId comes from the parameter rather than from [p].
     */
    fun insert(p: PiutangModel, userId: String?) {
        db.execute(
            "INSERT INTO piutang_bayar (noTrx, tanggal, noJual, kodeCustomer, namaCustomer, bayar, userId, isDeleted) VALUES (?,?,?,?,?,?,?,0)",
            p.noTrx, p.tanggal, p.noJual, p.kodeCustomer, p.namaCustomer, p.bayar, userId
        )
    }

    /**
     * Does not touch customer saldo; the saldo change is a separate addSaldoCustomer call.
     */
    fun setDeleted(noTrx: String, deleted: Int) {
        db.execute("UPDATE piutang_bayar SET isDeleted = ? WHERE noTrx = ?", deleted, noTrx)
    }

    /** Adds [delta] to the customer's saldo (his outstanding piutang). */
    fun addSaldoCustomer(kode: String?, delta: Double) {
        // There is no guard here; a null kode matches no row because "= NULL" is never true in
        // SQL, and a negative delta lowers the saldo.
        db.execute("UPDATE customer SET saldo = saldo + ? WHERE kode = ?", delta, kode)
    }

    /**
     * Sales carry no due date in sisaSql, so only six values are passed.
     */
    private fun toSisa(rs: ResultSet) = SisaTagihanModel(
        rs.getString("noTrx"), rs.getString("tanggal"), rs.getString("kodeCustomer"), rs.getString("namaCustomer"),
        rs.getDouble("kredit"), rs.getDouble("terbayar")
    )

    /**
     * Column-name mapping of a piutang_bayar row.
     */
    private fun toPiutang(rs: ResultSet) = PiutangModel(
        rs.getString("noTrx"), rs.getString("tanggal"), rs.getString("noJual"), rs.getString("kodeCustomer"),
        rs.getString("namaCustomer"), rs.getDouble("bayar"), rs.getInt("isDeleted")
    )
}

/** Payments of suppliers' debt (hutang_bayar) against credit purchases (beli_head.kredit). */
class HutangBayarDao(private val db: AppDatabase) {
    /**
     * Debt payments are numbered "PH-" plus today's yyMMdd plus "-".
     */
    fun nextNoTrx() = db.nextNoTrx("hutang_bayar", "PH")

    /**
     * Mirrors the sales version over beli_head and hutang_bayar, adding jatuhTempo. searchSisa
     * also matches noFaktur and keeps rows whose kredit - terbayar exceeds 0.005.
     */
    private val sisaSql = """
        SELECT b.noTrx, b.tanggal, b.kodeSupplier, b.namaSupplier, b.kredit, b.jatuhTempo,
          IFNULL((SELECT SUM(h.bayar) FROM hutang_bayar h WHERE h.noBeli = b.noTrx AND h.isDeleted = 0), 0) AS terbayar
        FROM beli_head b WHERE b.isDeleted = 0 AND b.kredit > 0"""

    /** Credit purchases with something left to pay whose number, faktur or supplier holds [search]. */
    fun searchSisa(search: String): List<SisaTagihanModel> = db.query(
        "$sisaSql AND (b.noTrx LIKE ? OR IFNULL(b.noFaktur,'') LIKE ? OR IFNULL(b.kodeSupplier,'') LIKE ? OR IFNULL(b.namaSupplier,'') LIKE ?) AND b.kredit - terbayar > 0.005 ORDER BY b.tanggal, b.noTrx",
        like(search), like(search), like(search), like(search), map = ::toSisa
    )

    /**
     * A fully paid purchase still returns a row; null means the purchase is missing, deleted or
     * has no kredit.
     */
    fun sisa(noBeli: String): SisaTagihanModel? = db.queryOne("$sisaSql AND b.noTrx = ?", noBeli, map = ::toSisa)

    /**
     * Lists payments including deleted ones, newest first.
     */
    fun search(search: String): List<HutangModel> = db.query(
        "SELECT * FROM hutang_bayar WHERE noTrx LIKE ? OR IFNULL(noBeli,'') LIKE ? OR IFNULL(kodeSupplier,'') LIKE ? OR IFNULL(namaSupplier,'') LIKE ? ORDER BY tanggal DESC, noTrx DESC",
        like(search), like(search), like(search), like(search), map = ::toHutang
    )

    /**
     * Returns the payment even when it is flagged deleted.
     */
    fun select(noTrx: String): HutangModel? = db.queryOne("SELECT * FROM hutang_bayar WHERE noTrx = ?", noTrx, map = ::toHutang)

    /**
     * userId comes from the parameter rather than from [h].
     */
    fun insert(h: HutangModel, userId: String?) {
        db.execute(
            "INSERT INTO hutang_bayar (noTrx, tanggal, noBeli, kodeSupplier, namaSupplier, bayar, userId, isDeleted) VALUES (?,?,?,?,?,?,?,0)",
            h.noTrx, h.tanggal, h.noBeli, h.kodeSupplier, h.namaSupplier, h.bayar, userId
        )
    }

    /**
     * Only flips the flag; supplier saldo is adjusted separately through addSaldoSupplier.
     */
    fun setDeleted(noTrx: String, deleted: Int) {
        db.execute("UPDATE hutang_bayar SET isDeleted = ? WHERE noTrx = ?", deleted, noTrx)
    }

    /** Adds [delta] to the supplier's saldo (the debt owed to him). */
    fun addSaldoSupplier(kode: String?, delta: Double) {
        // No guard: a null kode updates nothing, and a negative delta lowers the debt.
        db.execute("UPDATE supplier SET saldo = saldo + ? WHERE kode = ?", delta, kode)
    }

    /**
     * The seventh value is the purchase's jatuhTempo, read from sisaSql.
     */
    private fun toSisa(rs: ResultSet) = SisaTagihanModel(
        rs.getString("noTrx"), rs.getString("tanggal"), rs.getString("kodeSupplier"), rs.getString("namaSupplier"),
        rs.getDouble("kredit"), rs.getDouble("terbayar"), rs.getString("jatuhTempo")
    )

    /**
     * Column-name mapping of a hutang_bayar row.
     */
    private fun toHutang(rs: ResultSet) = HutangModel(
        rs.getString("noTrx"), rs.getString("tanggal"), rs.getString("noBeli"), rs.getString("kodeSupplier"),
        rs.getString("namaSupplier"), rs.getDouble("bayar"), rs.getInt("isDeleted")
    )
}
