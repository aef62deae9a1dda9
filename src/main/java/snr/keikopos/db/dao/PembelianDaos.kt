/*
 * Stores and reads purchases: one beli_head row per purchase and, per line, a beli_detail row plus
 * a beli_detail_ext row linked by the detail's rowid. insertDetail only appends, so rewriting a
 * purchase's lines needs deleteDetails first, while upsertHead replaces the head whole. Reads go
 * through selectHead or selectHistory for heads and selectDetails, which joins the two line tables
 * back into one model. Deletion is soft, through setDeleted.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import java.sql.ResultSet

/** Purchases: head rows (beli_head) and their lines (beli_detail + beli_detail_ext). */
class PembelianDao(private val db: AppDatabase) {
    /** The next purchase number of the day [yyyymmdd]: PB<yyyymmdd>-0001, -0002, ... */
    fun nextNoTrx(yyyymmdd: String): String = db.nextSequence("beli_head", "PB$yyyymmdd-")

    /**
     * INSERT OR REPLACE swaps out any row with the same key in full; null tunai or nonTunai are
     * stored as 0.
     */
    fun upsertHead(h: BeliHeadModel) {
        db.execute(
            """INSERT OR REPLACE INTO beli_head (noTrx, noFaktur, tanggal, kodeSupplier, namaSupplier, lokasi, userId, total, diskon, ppn,
               tunai, nonTunai, kredit, tglEfektif, jatuhTempo, isDeleted) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)""",
            h.noTrx, h.noFaktur, h.tanggal, h.kodeSupplier, h.namaSupplier, h.lokasi, h.userId, h.total, h.diskon, h.ppn,
            h.tunai ?: 0.0, h.nonTunai ?: 0.0, h.kredit, h.tglEfektif, h.jatuhTempo, h.isDeleted
        )
    }

    /**
     * hpp is stored in the harga column and subDiscount in diskon; selectDetails reads them back
     * the same way.
     */
    fun insertDetail(noTrx: String, d: BeliDetailModel) {
        db.execute(
            "INSERT INTO beli_detail (noTrx, kode, nama, qty, harga, diskon, varianId, noBatch, tglExpired) VALUES (?,?,?,?,?,?,?,?,?)",
            noTrx, d.kodeBarang, d.namaBarang, d.qty, d.hpp ?: 0.0, d.subDiscount ?: 0.0, d.varianId, d.noBatch, d.tglExpired
        )
        // last_insert_rowid() belongs to the connection, so it must be read right after the
        // beli_detail insert; another insert in between would link the ext row to the wrong line.
        val id = db.queryOne("SELECT last_insert_rowid()") { it.getLong(1) }
        db.execute(
            "INSERT INTO beli_detail_ext (detailId, satuan, satuan2, konversi, discount, lokasi, bkp, varianLabel) VALUES (?,?,?,?,?,?,?,?)",
            id, d.satuan, d.satuan2, d.konversi ?: 1.0, d.discount, d.lokasi, d.bkp, d.varianLabel
        )
    }

    /**
     * The ext rows go first because the subquery finds them through beli_detail ids; in the
     * reverse order they could no longer be found and would stay behind.
     */
    fun deleteDetails(noTrx: String) {
        db.execute("DELETE FROM beli_detail_ext WHERE detailId IN (SELECT id FROM beli_detail WHERE noTrx = ?)", noTrx)
        db.execute("DELETE FROM beli_detail WHERE noTrx = ?", noTrx)
    }

    /**
     * Returns the head whatever its isDeleted value.
     */
    fun selectHead(noTrx: String): BeliHeadModel? = db.queryOne("SELECT * FROM beli_head WHERE noTrx = ?", noTrx, map = ::toHead)

    /** Purchases dated [start]..[end] (yyyy-MM-dd, inclusive) whose number, faktur or supplier contains [search]; deleted ones too. */
    fun selectHistory(start: String, end: String, search: String): List<BeliHeadModel> = db.query(
        """SELECT * FROM beli_head WHERE substr(tanggal, 1, 10) BETWEEN ? AND ?
           AND (noTrx LIKE ? OR IFNULL(noFaktur,'') LIKE ? OR IFNULL(namaSupplier,'') LIKE ?) ORDER BY tanggal DESC, noTrx DESC""",
        start, end, "%$search%", "%$search%", "%$search%", map = ::toHead
    )

    /**
     * LEFT JOIN keeps lines without an ext row; their satuan, lokasi and labels come back null and
     * bkp as 0.
     */
    fun selectDetails(noTrx: String): List<BeliDetailModel> = db.query(
        "SELECT d.*, e.satuan, e.satuan2, e.konversi, e.discount, e.lokasi, e.bkp, e.varianLabel FROM beli_detail d LEFT JOIN beli_detail_ext e ON e.detailId = d.id WHERE d.noTrx = ? ORDER BY d.id",
        noTrx
    ) {
        // The subtotal is not stored but computed as qty * harga, for example 3 * 2500 = 7500. A
        // konversi of 0 or NULL (read as 0) becomes 1.0.
        val qty = it.getDouble("qty"); val hpp = it.getDouble("harga")
        BeliDetailModel(
            it.getString("kode"), it.getString("nama"), it.getString("satuan"), it.getString("satuan2"), qty, hpp,
            it.getDouble("konversi").takeIf { k -> k > 0 } ?: 1.0, qty * hpp, it.getDouble("diskon"), it.getDouble("discount"),
            it.getInt("bkp"), it.getString("lokasi"), it.getString("varianId"), it.getString("varianLabel"), it.getString("noBatch"), it.getString("tglExpired")
        )
    }

    /**
     * Maps the Boolean to the 1 or 0 kept in isDeleted.
     */
    fun setDeleted(noTrx: String, deleted: Boolean) {
        db.execute("UPDATE beli_head SET isDeleted = ? WHERE noTrx = ?", if (deleted) 1 else 0, noTrx)
    }

    /**
     * Column-name mapping; NULL amounts read as 0.
     */
    private fun toHead(rs: ResultSet) = BeliHeadModel(
        rs.getString("noTrx"), rs.getString("noFaktur"), rs.getString("tanggal"), rs.getString("kodeSupplier"), rs.getString("namaSupplier"),
        rs.getString("lokasi"), rs.getString("userId"), rs.getDouble("total"), rs.getDouble("diskon"), rs.getDouble("ppn"),
        rs.getDouble("tunai"), rs.getDouble("nonTunai"), rs.getDouble("kredit"), rs.getString("tglEfektif"), rs.getString("jatuhTempo"), rs.getInt("isDeleted")
    )
}
