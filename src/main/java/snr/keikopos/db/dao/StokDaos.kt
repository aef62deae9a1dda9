/*
 * Stores and lists stock-opname and stock-transfer documents. Each document has a head row keyed
 * by noTrx and detail rows that carry the same noTrx. A document is written by taking nextNoTrx,
 * inserting the head, and then inserting each detail under that number. The head lists count
 * detail rows per head through a subquery. Both DAOs share the active-lokasi list and the number
 * generator, whose stem is built from the prefix and the transaction date. Opname heads can be
 * flagged deleted and restored. Transfer heads have no flag setter here, but their list hides
 * flagged ones.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.OpnameDetailModel
import snr.keikopos.models.OpnameHeadModel
import snr.keikopos.models.TransferDetailModel
import snr.keikopos.models.TransferHeadModel

/**
 * Active lokasi sorted by kode; columns are read by position, so the select list must stay kode
 * then nama.
 */
private fun selectLokasiAktif(db: AppDatabase): List<LokasiModel> =
    db.query("SELECT kode, nama FROM lokasi WHERE isDeleted = 0 ORDER BY kode") { LokasiModel(it.getString(1), it.getString(2)) }

/** The next number of the form PREFIX-yyyyMMdd-0001 among [table]'s rows. */
private fun nextNoTrx(db: AppDatabase, table: String, prefix: String, tanggal: String): String =
    db.nextSequence(table, "$prefix-${tanggal.take(10).replace("-", "")}-")

/**
 * Opname documents: the counted stock per barang at one lokasi, compared with the system stock.
 */
class StockOpnameDao(private val db: AppDatabase) {
    fun selectLokasi(): List<LokasiModel> = selectLokasiAktif(db)

    // The stem is OPN, a dash, the first ten characters of tanggal with dashes removed, and a
    // trailing dash. Any time part after the date is dropped. db.nextSequence picks the running
    // number within opname_head.
    fun nextNoTrx(tanggal: String): String = nextNoTrx(db, "opname_head", "OPN", tanggal)

    // isDeleted is not written, so the head starts with whatever the table gives that column.
    fun insertHead(h: OpnameHeadModel) {
        db.execute("INSERT INTO opname_head (noTrx, tanggal, lokasi, userId) VALUES (?,?,?,?)", h.noTrx, h.tanggal, h.lokasi, h.userId)
    }

    // stokSistem, stokFisik and selisih are stored as given; the difference is not recomputed
    // here.
    fun insertDetail(noTrx: String, d: OpnameDetailModel) {
        db.execute(
            "INSERT INTO opname_detail (noTrx, kode, nama, stokSistem, stokFisik, selisih) VALUES (?,?,?,?,?,?)",
            noTrx, d.kode, d.nama, d.stokSistem, d.stokFisik, d.selisih
        )
    }

    /** Heads whose noTrx or lokasi contains [search], newest first, deleted ones included. */
    fun selectHeads(search: String): List<OpnameHeadModel> = db.query(
        """SELECT h.*, (SELECT COUNT(*) FROM opname_detail d WHERE d.noTrx = h.noTrx) AS jumlahItem
           FROM opname_head h WHERE h.noTrx LIKE ? OR h.lokasi LIKE ? ORDER BY h.tanggal DESC, h.noTrx DESC""",
        "%$search%", "%$search%"
    ) { OpnameHeadModel(it.getString("noTrx"), it.getString("tanggal"), it.getString("lokasi"), it.getString("userId"), it.getInt("isDeleted"), it.getInt("jumlahItem")) }

    // Returns null for an unknown noTrx. The item count is not selected here, so the head is built
    // without it.
    fun selectHead(noTrx: String): OpnameHeadModel? =
        db.queryOne("SELECT * FROM opname_head WHERE noTrx = ?", noTrx) {
            OpnameHeadModel(it.getString("noTrx"), it.getString("tanggal"), it.getString("lokasi"), it.getString("userId"), it.getInt("isDeleted"))
        }

    // Details in id order; a NULL nama becomes "".
    fun selectDetails(noTrx: String): List<OpnameDetailModel> =
        db.query("SELECT * FROM opname_detail WHERE noTrx = ? ORDER BY id", noTrx) {
            OpnameDetailModel(it.getString("kode"), it.getString("nama") ?: "", it.getDouble("stokSistem"), it.getDouble("stokFisik"), it.getDouble("selisih"))
        }

    // Flips only the head's flag; the details stay, and passing 0 restores the document.
    fun setDeleted(noTrx: String, isDeleted: Int) {
        db.execute("UPDATE opname_head SET isDeleted = ? WHERE noTrx = ?", isDeleted, noTrx)
    }
}

/**
 * Transfer documents moving stock from lokasiAsal to lokasiTujuan, with batch and expiry per line.
 */
class TransferStockDao(private val db: AppDatabase) {
    fun selectLokasi(): List<LokasiModel> = selectLokasiAktif(db)

    /**
     * The same number scheme as opname, with prefix TRF, counted within transfer_head.
     */
    fun nextNoTrx(tanggal: String): String = nextNoTrx(db, "transfer_head", "TRF", tanggal)

    fun insertHead(h: TransferHeadModel) {
        db.execute(
            "INSERT INTO transfer_head (noTrx, tanggal, lokasiAsal, lokasiTujuan, userId) VALUES (?,?,?,?,?)",
            h.noTrx, h.tanggal, h.lokasiAsal, h.lokasiTujuan, h.userId
        )
    }

    /**
     * noBatch and tglExpired may be NULL for barang without batches.
     */
    fun insertDetail(noTrx: String, d: TransferDetailModel) {
        db.execute(
            "INSERT INTO transfer_detail (noTrx, kode, nama, qty, noBatch, tglExpired) VALUES (?,?,?,?,?,?)",
            noTrx, d.kode, d.nama, d.qty, d.noBatch, d.tglExpired
        )
    }

    /** Heads whose noTrx or either lokasi contains [search], newest first. */
    fun selectHeads(search: String): List<TransferHeadModel> = db.query(
        """SELECT h.*, (SELECT COUNT(*) FROM transfer_detail d WHERE d.noTrx = h.noTrx) AS jumlahItem
           FROM transfer_head h WHERE h.isDeleted = 0 AND (h.noTrx LIKE ? OR h.lokasiAsal LIKE ? OR h.lokasiTujuan LIKE ?)
           ORDER BY h.tanggal DESC, h.noTrx DESC""",
        "%$search%", "%$search%", "%$search%"
    ) {
        // Unlike the opname list, this one leaves out heads with isDeleted set. Any % or _ typed
        // into the search acts as a wildcard in all three columns.
        TransferHeadModel(it.getString("noTrx"), it.getString("tanggal"), it.getString("lokasiAsal"), it.getString("lokasiTujuan"),
            it.getString("userId"), it.getInt("isDeleted"), it.getInt("jumlahItem"))
    }

    /**
     * Lines in id order; a NULL nama becomes "".
     */
    fun selectDetails(noTrx: String): List<TransferDetailModel> =
        db.query("SELECT * FROM transfer_detail WHERE noTrx = ? ORDER BY id", noTrx) {
            TransferDetailModel(it.getString("kode"), it.getString("nama") ?: "", it.getDouble("qty"), it.getString("noBatch"), it.getString("tglExpired"))
        }
}
