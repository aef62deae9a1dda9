/*
 * Reads the chart of accounts and stores, lists and removes journals, each being one jurnal_head
 * row plus jurnal_detail lines sharing its noJurnal. insert and delete run their statements inside
 * db.transaction so the head and its lines change together, while selectManual loads heads first
 * and then fetches each head's lines with selectDetails.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.AkunModel
import snr.keikopos.models.JurnalDetailModel
import snr.keikopos.models.JurnalModel

/** The chart of accounts and the journals (jurnal_head + jurnal_detail). */
class JurnalDao(private val db: AppDatabase) {
    /**
     * Only accounts with isDeleted = 0 are listed, sorted by kode.
     */
    fun selectAkun(): List<AkunModel> =
        db.query("SELECT kode, nama, tipe FROM akun WHERE isDeleted = 0 ORDER BY kode") {
            AkunModel(it.getString("kode"), it.getString("nama"), it.getString("tipe"))
        }

    /** Writes the head and its lines in one transaction. */
    fun insert(j: JurnalModel) {
        db.transaction {
            db.execute(
                "INSERT INTO jurnal_head (noJurnal, tanggal, keterangan, sumber, userId) VALUES (?,?,?,?,?)",
                j.noJurnal, j.tanggal, j.keterangan, j.sumber, j.userId
            )
            // An empty details list still writes the head, which then has no lines.
            j.details.forEach {
                db.execute("INSERT INTO jurnal_detail (noJurnal, kodeAkun, debit, kredit) VALUES (?,?,?,?)", j.noJurnal, it.kodeAkun, it.debit, it.kredit)
            }
        }
    }

    /**
     * The mapper returns true for any row, so a missing row (null from queryOne) becomes false;
     * the query does not filter on any deleted flag.
     */
    fun existsSumber(sumber: String): Boolean =
        db.queryOne("SELECT 1 FROM jurnal_head WHERE sumber = ?", sumber) { true } ?: false

    /** The manual journals (no sumber), newest first, with their lines. */
    fun selectManual(): List<JurnalModel> =
        db.query("SELECT * FROM jurnal_head WHERE sumber IS NULL ORDER BY tanggal DESC, noJurnal DESC") {
            // sumber is passed as null because the query keeps only rows without one; details
            // start out unset and are filled in by the copy below.
            JurnalModel(it.getString("noJurnal"), it.getString("tanggal"), it.getString("keterangan"), null, it.getString("userId"))
        }.map { it.copy(details = selectDetails(it.noJurnal)) }

    /**
     * LEFT JOIN keeps lines whose kodeAkun has no akun row, with a null nama; ORDER BY d.id
     * returns the lines in the order they were inserted.
     */
    fun selectDetails(noJurnal: String): List<JurnalDetailModel> =
        db.query(
            "SELECT d.kodeAkun, a.nama, d.debit, d.kredit FROM jurnal_detail d LEFT JOIN akun a ON a.kode = d.kodeAkun WHERE d.noJurnal = ? ORDER BY d.id",
            noJurnal
        ) { JurnalDetailModel(it.getString(1), it.getString(2), it.getDouble(3), it.getDouble(4)) }

    /**
     * The lines are removed before the head, in one transaction.
     */
    fun delete(noJurnal: String) {
        db.transaction {
            db.execute("DELETE FROM jurnal_detail WHERE noJurnal = ?", noJurnal)
            db.execute("DELETE FROM jurnal_head WHERE noJurnal = ?", noJurnal)
        }
    }
}
