package snr.keikopos.models

import kotlin.math.abs

/** An account of the chart of accounts. */
data class AkunModel(val kode: String, val nama: String, val tipe: String? = null)

/** One line of a journal: an account debited or credited. */
data class JurnalDetailModel(
    val kodeAkun: String,
    val namaAkun: String? = null,
    val debit: Double = 0.0,
    val kredit: Double = 0.0
)

/** A journal entry; [sumber] is the key of the transaction an auto-journal was made from. */
data class JurnalModel(
    val noJurnal: String,
    val tanggal: String,
    val keterangan: String? = null,
    val sumber: String? = null,
    val userId: String? = null,
    val details: List<JurnalDetailModel> = emptyList()
) {
    val totalDebit: Double get() = details.sumOf { it.debit }
    val totalKredit: Double get() = details.sumOf { it.kredit }

    /** Debit equals credit (to the cent) and is more than zero. */
    val isBalanced: Boolean get() = totalDebit > 0.0 && abs(totalDebit - totalKredit) < 0.005
}

/** What one run of Proses Jurnal made: the new journals and how many were journaled before. */
data class ProsesJurnalResult(val dibuat: List<JurnalModel>, val sudahAda: Int)
