package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.AkunModel
import snr.keikopos.models.JurnalDetailModel
import snr.keikopos.models.JurnalModel
import java.time.LocalDate

/** Manual journals (Jurnal Umum) over the chart of accounts. */
class JurnalRepository(private val db: AppDatabase) {
    fun akunList(): List<AkunModel> = db.jurnalDao().selectAkun()

    fun list(): List<JurnalModel> = db.jurnalDao().selectManual()

    fun delete(noJurnal: String) = db.jurnalDao().delete(noJurnal)

    /**
     * Saves a manual journal of the lines that carry an amount. Returns why it was refused, or
     * null when it was saved: it needs a valid date, an account on every line, and debit equal
     * to credit (more than zero).
     */
    fun simpan(tanggal: String, keterangan: String, details: List<JurnalDetailModel>, userId: String?): String? {
        val tgl = runCatching { LocalDate.parse(tanggal.trim()) }.getOrNull() ?: return "Tanggal harus berformat yyyy-MM-dd"
        val lines = details.filter { it.debit != 0.0 || it.kredit != 0.0 }
        if (lines.any { it.kodeAkun.isBlank() }) return "Pilih akun pada setiap baris yang berisi nilai"
        if (lines.any { it.debit < 0 || it.kredit < 0 || (it.debit > 0 && it.kredit > 0) }) return "Isi debit atau kredit saja pada satu baris"
        val jurnal = JurnalModel(nextNo(tgl), tgl.toString(), keterangan.trim().ifBlank { null }, null, userId, lines)
        if (!jurnal.isBalanced) return "Debit dan kredit belum seimbang"
        db.jurnalDao().insert(jurnal)
        return null
    }

    /** JU-yyyyMMdd-nnnn, numbered per day. */
    private fun nextNo(tgl: LocalDate): String = db.nextSequence("jurnal_head", "JU-" + tgl.toString().replace("-", "") + "-", "noJurnal")
}
