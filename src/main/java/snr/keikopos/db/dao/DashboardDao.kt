/*
 * Computes dashboard figures and drill-down lists from the stored transactions. Each period filter
 * is a LIKE on the tanggal text with the period as prefix. summary gathers the period's totals for
 * sales, cost of goods, purchases, payments and expenses. Next to these it places supplier and
 * customer balances and the barang count, which ignore the period. penjualan and customers splice
 * a raw SQL condition into their query, and the named helpers supply it.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.DashboardModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.StockModel
import snr.keikopos.models.SupplierModel
import java.sql.ResultSet

/**
 * The dashboard's reads. A period is a prefix of the stored date text: "yyyy-MM-dd" for a day,
 * "yyyy-MM" for a month. Deleted rows are skipped.
 */
class DashboardDao(private val db: AppDatabase) {
    /**
     * Binds the period plus %, so a "yyyy-MM" prefix matches every day of that month. IFNULL in
     * the SQL turns an empty match into 0.
     */
    private fun sum(sql: String, period: String): Double =
        db.queryOne(sql, "$period%") { it.getDouble(1) } ?: 0.0

    fun summary(period: String): DashboardModel {
        // An aggregate without GROUP BY always returns exactly one row, so the !! holds. COUNT is
        // read as a double at position 1 and turned into an Int below.
        val jual = db.queryOne(
            "SELECT IFNULL(SUM(total),0), COUNT(*), IFNULL(SUM(diskon),0), IFNULL(SUM(nonTunai),0), IFNULL(SUM(kredit),0), IFNULL(SUM(penukaranPoint),0) FROM jual_head WHERE isDeleted = 0 AND tanggal LIKE ?",
            "$period%"
        ) { listOf(it.getDouble(1), it.getDouble(2), it.getDouble(3), it.getDouble(4), it.getDouble(5), it.getDouble(6)) }!!
        return DashboardModel(
            penjualan = jual[0],
            jumlahTransaksi = jual[1].toInt(),
            diskon = jual[2],
            nonTunai = jual[3],
            kredit = jual[4],
            penukaranPoint = jual[5],
            hpp = sum("SELECT IFNULL(SUM(d.qty * d.hpp),0) FROM jual_detail d JOIN jual_head h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0 AND h.tanggal LIKE ?", period),
            pembelian = sum("SELECT IFNULL(SUM(total),0) FROM beli_head WHERE isDeleted = 0 AND tanggal LIKE ?", period),
            bayarHutang = sum("SELECT IFNULL(SUM(bayar),0) FROM hutang_bayar WHERE isDeleted = 0 AND tanggal LIKE ?", period),
            pelunasanPiutang = sum("SELECT IFNULL(SUM(bayar),0) FROM piutang_bayar WHERE isDeleted = 0 AND tanggal LIKE ?", period),
            biaya = sum("SELECT IFNULL(SUM(jumlah),0) FROM biaya_operasional WHERE isDeleted = 0 AND tanggal LIKE ?", period),
            hutang = db.queryOne("SELECT IFNULL(SUM(saldo),0) FROM supplier WHERE isDeleted = 0") { it.getDouble(1) } ?: 0.0,
            piutang = db.queryOne("SELECT IFNULL(SUM(saldo),0) FROM customer WHERE isDeleted = 0") { it.getDouble(1) } ?: 0.0,
            jumlahBarang = db.queryOne("SELECT COUNT(*) FROM barang WHERE isDeleted = 0") { it.getInt(1) } ?: 0
        )
    }

    /** Sales of the period; [where] narrows them (e.g. only credit sales). */
    fun penjualan(period: String, where: String = "1 = 1"): List<JualHeadModel> =
        db.query("SELECT * FROM jual_head WHERE isDeleted = 0 AND tanggal LIKE ? AND $where ORDER BY tanggal DESC", "$period%") {
            JualHeadModel(
                it.getString("noTrx"), it.getString("tanggal"), it.getString("kodeCustomer"), it.getString("namaCustomer"),
                it.getString("lokasi"), it.getString("userId"), it.getDouble("total"), it.getDouble("diskon"), it.getDouble("tunai"),
                it.getDouble("nonTunai"), it.getDouble("kredit"), it.getDouble("penukaranPoint")
            )
        }

    /**
     * Matches any sale with a non-cash part, even one also paid partly in cash.
     */
    fun penjualanNonTunai(period: String) = penjualan(period, "nonTunai > 0")

    fun penjualanKredit(period: String) = penjualan(period, "kredit > 0")

    /** What each barang sold in the period earned: sales less cost and discount. */
    fun labaBarang(period: String): List<StockModel> = db.query(
        """SELECT d.kode, IFNULL(b.nama, d.nama) AS nama, b.satuan, SUM(d.qty) AS terjual,
                  SUM(d.qty * (d.harga - d.hpp) - d.diskon) AS laba
           FROM jual_detail d JOIN jual_head h ON h.noTrx = d.noTrx LEFT JOIN barang b ON b.kode = d.kode
           WHERE h.isDeleted = 0 AND h.tanggal LIKE ? GROUP BY d.kode ORDER BY laba DESC""",
        "$period%"
    ) { StockModel(it.getString("kode"), it.getString("nama") ?: "", it.getString("satuan"), terjual = it.getDouble("terjual"), laba = it.getDouble("laba")) }

    /**
     * A barang's stock is summed over all lokasi rows, and barang without any stock rows show 0.
     */
    fun stock(): List<StockModel> = db.query(
        """SELECT b.kode, b.nama, b.satuan, b.hpp, b.harga, (SELECT IFNULL(SUM(s.stok),0) FROM stock s WHERE s.kode = b.kode) AS stok
           FROM barang b WHERE b.isDeleted = 0 ORDER BY b.nama"""
    ) { StockModel(it.getString("kode"), it.getString("nama"), it.getString("satuan"), it.getDouble("stok"), it.getDouble("hpp"), it.getDouble("harga")) }

    /**
     * The debt shown is the supplier's stored saldo, passed as both saldo and hutang.
     * SupplierSearchDao instead derives hutang from purchases less payments.
     */
    fun hutangSupplier(): List<SupplierModel> =
        db.query("SELECT * FROM supplier WHERE isDeleted = 0 AND saldo > 0 ORDER BY saldo DESC") {
            SupplierModel(it.getString("kode"), it.getString("nama"), it.getString("alamat"), it.getString("telepon"), it.getDouble("saldo"), it.getDouble("saldo"))
        }

    fun piutangCustomer(): List<CustomerModel> = customers("saldo > 0")

    fun pointCustomer(): List<CustomerModel> = customers("point > 0")

    /**
     * Deleted customers are left out of the total.
     */
    fun totalPoints(): Double = db.queryOne("SELECT IFNULL(SUM(point),0) FROM customer WHERE isDeleted = 0") { it.getDouble(1) } ?: 0.0

    /**
     * where is inserted into the SQL text as is, after isDeleted = 0 AND.
     */
    private fun customers(where: String): List<CustomerModel> =
        db.query("SELECT * FROM customer WHERE isDeleted = 0 AND $where ORDER BY nama", map = ::toCustomer)

    private fun toCustomer(rs: ResultSet) = CustomerModel(
        rs.getString("kode"), rs.getString("nama"), rs.getString("alamat"), rs.getString("telepon"), rs.getDouble("saldo"), rs.getDouble("point")
    )

    /** The period's money out to suppliers: purchases paid at once, then debt payments. */
    fun beliBayar(period: String): List<Any> =
        db.query("SELECT * FROM beli_head WHERE isDeleted = 0 AND tanggal LIKE ? AND tunai + nonTunai > 0 ORDER BY tanggal", "$period%") {
            // Only purchases with an upfront cash or non-cash part are included. Each query is in
            // date order, but the joined list puts all purchases before all debt payments instead
            // of interleaving them by date.
            BeliHeadModel(noTrx = it.getString("noTrx"), tanggal = it.getString("tanggal"), namaSupplier = it.getString("namaSupplier"), tunai = it.getDouble("tunai"), nonTunai = it.getDouble("nonTunai"))
        } + db.query("SELECT * FROM hutang_bayar WHERE isDeleted = 0 AND tanggal LIKE ? ORDER BY tanggal", "$period%") {
            HutangModel(it.getString("noTrx"), it.getString("tanggal"), it.getString("noBeli"), it.getString("kodeSupplier"), it.getString("namaSupplier"), it.getDouble("bayar"))
        }

    /**
     * Lists the period's non-deleted receivable payments in date order.
     */
    fun piutangBayar(period: String): List<PiutangModel> =
        db.query("SELECT * FROM piutang_bayar WHERE isDeleted = 0 AND tanggal LIKE ? ORDER BY tanggal", "$period%") {
            PiutangModel(it.getString("noTrx"), it.getString("tanggal"), it.getString("noJual"), it.getString("kodeCustomer"), it.getString("namaCustomer"), it.getDouble("bayar"))
        }

    fun biaya(period: String): List<BiayaOperasionalModel> =
        db.query("SELECT * FROM biaya_operasional WHERE isDeleted = 0 AND tanggal LIKE ? ORDER BY tanggal", "$period%") {
            BiayaOperasionalModel(it.getString("noTrx"), it.getString("tanggal"), it.getString("namaBiaya"), it.getString("keterangan"), it.getDouble("jumlah"))
        }
}
