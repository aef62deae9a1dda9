package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.dbl
import snr.keikopos.models.JurnalDetailModel
import snr.keikopos.models.JurnalModel
import snr.keikopos.models.ProsesJurnalResult
import java.sql.ResultSet
import kotlin.math.abs

/**
 * Proses Jurnal: turns the recorded transactions of a period into journal entries, once each.
 * Every source is one query with its mapping; an entry's sumber ("JUAL:<noTrx>", ...) keeps a
 * transaction from being journaled twice when a period is processed again.
 */
class ProsesJurnalRepository(private val db: AppDatabase) {
    private val sources: List<(String, String) -> List<JurnalModel>> =
        listOf(::jual, ::beli, ::returJual, ::returBeli, ::hutangBayar, ::piutangBayar, ::biayaOperasional, ::kas)

    /** Journals the transactions dated [dari]..[sampai] (yyyy-MM-dd) that have no journal yet. */
    fun proses(dari: String, sampai: String, userId: String?): ProsesJurnalResult {
        val (sudahAda, baru) = sources.flatMap { it(dari, sampai) }.partition { db.jurnalDao().existsSumber(it.sumber!!) }
        val namaAkun = db.jurnalDao().selectAkun().associate { it.kode to it.nama }
        val dibuat = baru.filter { it.isBalanced }.map { j ->
            j.copy(userId = userId, details = j.details.map { it.copy(namaAkun = namaAkun[it.kodeAkun]) })
        }
        db.transaction { dibuat.forEach { db.jurnalDao().insert(it) } }
        return ProsesJurnalResult(dibuat, sudahAda.size)
    }

    private fun <T> inPeriod(table: String, columns: String, dari: String, sampai: String, map: (ResultSet) -> T): List<T> =
        db.query("SELECT $columns FROM $table WHERE isDeleted = 0 AND substr(tanggal, 1, 10) BETWEEN ? AND ? ORDER BY tanggal", dari, sampai, map = map)

    /** Sales: cash, non-cash and credit against sales; the cost of the goods against stock. */
    private fun jual(dari: String, sampai: String) = inPeriod(
        "jual_head h", "noTrx, tanggal, namaCustomer, total, nonTunai, kredit, " +
            "(SELECT IFNULL(SUM(d.qty * d.hpp), 0) FROM jual_detail d WHERE d.noTrx = h.noTrx) AS hpp", dari, sampai
    ) {
        val total = it.dbl("total"); val nonTunai = it.dbl("nonTunai"); val kredit = it.dbl("kredit"); val hpp = it.dbl("hpp")
        auto("JUAL", it, "Penjualan", it.getString("namaCustomer"),
            KAS to total - nonTunai - kredit, BANK to nonTunai, PIUTANG to kredit, PENJUALAN to -total, HPP to hpp, PERSEDIAAN to -hpp)
    }

    /** Purchases: stock against cash, non-cash and the supplier's debt. */
    private fun beli(dari: String, sampai: String) = inPeriod("beli_head", "noTrx, tanggal, namaSupplier, total, nonTunai, kredit", dari, sampai) {
        val total = it.dbl("total"); val nonTunai = it.dbl("nonTunai"); val kredit = it.dbl("kredit")
        auto("BELI", it, "Pembelian", it.getString("namaSupplier"),
            PERSEDIAAN to total, KAS to -(total - nonTunai - kredit), BANK to -nonTunai, HUTANG to -kredit)
    }

    /** Sales returns: returns against the cash refunded and the customer's credit they cut. */
    private fun returJual(dari: String, sampai: String) = inPeriod("retur_jual_head", "noTrx, tanggal, namaCustomer, total, tunai, potongPiutang", dari, sampai) {
        auto("RETURJUAL", it, "Retur penjualan", it.getString("namaCustomer"),
            RETUR_PENJUALAN to it.dbl("total"), KAS to -it.dbl("tunai"), PIUTANG to -it.dbl("potongPiutang"))
    }

    /** Purchase returns: the cash and non-cash received and the supplier's debt they cut, against returns. */
    private fun returBeli(dari: String, sampai: String) = inPeriod(
        "retur_beli_head", "noTrx, tglTransaksi AS tanggal, namaSupplier, total, tunai, nonTunai, potongHutang", dari, sampai
    ) {
        auto("RETURBELI", it, "Retur pembelian", it.getString("namaSupplier"),
            KAS to it.dbl("tunai"), BANK to it.dbl("nonTunai"), HUTANG to it.dbl("potongHutang"), RETUR_PEMBELIAN to -it.dbl("total"))
    }

    private fun hutangBayar(dari: String, sampai: String) = inPeriod("hutang_bayar", "noTrx, tanggal, namaSupplier, bayar", dari, sampai) {
        auto("HUTANG", it, "Pembayaran hutang", it.getString("namaSupplier"), HUTANG to it.dbl("bayar"), KAS to -it.dbl("bayar"))
    }

    private fun piutangBayar(dari: String, sampai: String) = inPeriod("piutang_bayar", "noTrx, tanggal, namaCustomer, bayar", dari, sampai) {
        auto("PIUTANG", it, "Penerimaan piutang", it.getString("namaCustomer"), KAS to it.dbl("bayar"), PIUTANG to -it.dbl("bayar"))
    }

    private fun biayaOperasional(dari: String, sampai: String) = inPeriod("biaya_operasional", "noTrx, tanggal, namaBiaya, jumlah", dari, sampai) {
        auto("BIAYA", it, "Biaya operasional", it.getString("namaBiaya"), BIAYA_OPERASIONAL to it.dbl("jumlah"), KAS to -it.dbl("jumlah"))
    }

    /** Cash in / out against Kas: the typed akun when it names an account (kode or nama), else Pendapatan Lain / Biaya Lain. */
    private fun kas(dari: String, sampai: String) = inPeriod(
        "kas k", "noTrx, tanggal, jenis, keterangan, jumlah, " +
            "(SELECT a.kode FROM akun a WHERE a.kode = k.akun OR lower(a.nama) = lower(k.akun)) AS kodeAkun", dari, sampai
    ) {
        val masuk = it.getString("jenis") == "MASUK"
        val jumlah = it.dbl("jumlah")
        val lawan = it.getString("kodeAkun") ?: if (masuk) PENDAPATAN_LAIN else BIAYA_LAIN
        val lines = if (masuk) arrayOf(KAS to jumlah, lawan to -jumlah) else arrayOf(lawan to jumlah, KAS to -jumlah)
        auto("KAS", it, if (masuk) "Kas masuk" else "Kas keluar", it.getString("keterangan"), *lines)
    }

    /** The entry of row [rs] (its noTrx and tanggal): positive amounts debit, negative credit. */
    private fun auto(jenis: String, rs: ResultSet, judul: String, nama: String?, vararg lines: Pair<String, Double>): JurnalModel {
        val noTrx = rs.getString("noTrx")
        return JurnalModel(
            noJurnal = "AJ-$jenis-$noTrx",
            tanggal = rs.getString("tanggal").take(10),
            keterangan = listOfNotNull(judul, noTrx, nama?.takeIf { it.isNotBlank() }).joinToString(" "),
            sumber = "$jenis:$noTrx",
            details = lines.filter { abs(it.second) >= 0.005 }.map { (akun, v) ->
                if (v > 0) JurnalDetailModel(akun, debit = v) else JurnalDetailModel(akun, kredit = -v)
            }
        )
    }

    companion object {
        const val KAS = "1101"
        const val BANK = "1102"
        const val PIUTANG = "1103"
        const val PERSEDIAAN = "1104"
        const val HUTANG = "2101"
        const val PENJUALAN = "4101"
        const val RETUR_PENJUALAN = "4102"
        const val PENDAPATAN_LAIN = "4201"
        const val HPP = "5101"
        const val RETUR_PEMBELIAN = "5102"
        const val BIAYA_OPERASIONAL = "6101"
        const val BIAYA_LAIN = "6201"
    }
}
