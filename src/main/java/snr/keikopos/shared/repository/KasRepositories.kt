package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.KasModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.SisaTagihanModel

class BiayaOperasionalRepository(private val db: AppDatabase) {
    private val dao get() = db.biayaOperasionalDao()

    fun search(search: String) = dao.search(search)

    /** Records [biaya] under a new number and returns it. */
    fun save(biaya: BiayaOperasionalModel): String = db.transaction {
        val noTrx = dao.nextNoTrx()
        dao.insert(biaya.copy(noTrx = noTrx))
        noTrx
    }

    fun delete(noTrx: String) = dao.setDeleted(noTrx, 1)
    fun undelete(noTrx: String) = dao.setDeleted(noTrx, 0)
}

/** Cash out and cash in: one table, told apart by jenis (KELUAR / MASUK). */
class KasRepository(private val db: AppDatabase) {
    private val dao get() = db.kasDao()

    fun search(jenis: String, search: String) = dao.search(jenis, search)

    /** Records [kas] under a new number when its noTrx is blank, else updates it; returns the number. */
    fun save(kas: KasModel): String = db.transaction {
        if (kas.noTrx.isBlank()) {
            val noTrx = dao.nextNoTrx(kas.jenis)
            dao.insert(kas.copy(noTrx = noTrx))
            noTrx
        } else {
            dao.update(kas)
            kas.noTrx
        }
    }

    fun delete(noTrx: String) = dao.setDeleted(noTrx, 1)
    fun undelete(noTrx: String) = dao.setDeleted(noTrx, 0)
}

/** Payments against credit transactions: the ones with something left, and the payments made. */
interface TagihanRepository<T> {
    fun searchSisa(search: String): List<SisaTagihanModel>
    fun search(search: String): List<T>
    /** Records a payment of [bayar] on transaction [no]; returns the payment's number. */
    fun bayar(no: String, bayar: Double, tanggal: String, userId: String?): String
    fun delete(noTrx: String)
    fun undelete(noTrx: String)
}

/**
 * Receipts of customers' credit. A receipt lowers what remains of the sale it names (its kredit
 * less the receipts not deleted) and the customer's saldo; delete gives both back, undelete takes
 * them again.
 */
class PiutangRepository(private val db: AppDatabase) : TagihanRepository<PiutangModel> {
    private val dao get() = db.piutangBayarDao()

    override fun searchSisa(search: String) = dao.searchSisa(search)
    override fun search(search: String) = dao.search(search)

    /** Records a receipt of [bayar] on sale [noJual]; fails when it is not positive or exceeds the remainder. */
    override fun bayar(noJual: String, bayar: Double, tanggal: String, userId: String?): String = db.transaction {
        val jual = dao.sisa(noJual) ?: throw IllegalArgumentException("Penjualan $noJual tidak ditemukan")
        checkBayar(jual, bayar)
        val noTrx = dao.nextNoTrx()
        dao.insert(PiutangModel(noTrx, tanggal, noJual, jual.kode, jual.nama, bayar), userId)
        dao.addSaldoCustomer(jual.kode, -bayar)
        noTrx
    }

    override fun delete(noTrx: String): Unit = db.transaction {
        val p = dao.select(noTrx)
        if (p != null && p.isDeleted == 0) {
            dao.setDeleted(noTrx, 1)
            dao.addSaldoCustomer(p.kodeCustomer, p.bayar)
        }
    }

    /** Restores a deleted receipt; fails when the sale no longer has that much left to pay. */
    override fun undelete(noTrx: String): Unit = db.transaction {
        val p = dao.select(noTrx)
        if (p != null && p.isDeleted == 1) {
            val jual = dao.sisa(p.noJual ?: "") ?: throw IllegalArgumentException("Penjualan ${p.noJual} tidak ditemukan")
            checkBayar(jual, p.bayar)
            dao.setDeleted(noTrx, 0)
            dao.addSaldoCustomer(p.kodeCustomer, -p.bayar)
        }
    }
}

/**
 * Payments of suppliers' debt. A payment lowers what remains of the purchase it names (its kredit
 * less the payments not deleted) and the supplier's saldo; delete gives both back, undelete takes
 * them again.
 */
class HutangRepository(private val db: AppDatabase) : TagihanRepository<HutangModel> {
    private val dao get() = db.hutangBayarDao()

    override fun searchSisa(search: String) = dao.searchSisa(search)
    override fun search(search: String) = dao.search(search)

    /** Records a payment of [bayar] on purchase [noBeli]; fails when it is not positive or exceeds the remainder. */
    override fun bayar(noBeli: String, bayar: Double, tanggal: String, userId: String?): String = db.transaction {
        val beli = dao.sisa(noBeli) ?: throw IllegalArgumentException("Pembelian $noBeli tidak ditemukan")
        checkBayar(beli, bayar)
        val noTrx = dao.nextNoTrx()
        dao.insert(HutangModel(noTrx, tanggal, noBeli, beli.kode, beli.nama, bayar), userId)
        dao.addSaldoSupplier(beli.kode, -bayar)
        noTrx
    }

    override fun delete(noTrx: String): Unit = db.transaction {
        val h = dao.select(noTrx)
        if (h != null && h.isDeleted == 0) {
            dao.setDeleted(noTrx, 1)
            dao.addSaldoSupplier(h.kodeSupplier, h.bayar)
        }
    }

    /** Restores a deleted payment; fails when the purchase no longer has that much left to pay. */
    override fun undelete(noTrx: String): Unit = db.transaction {
        val h = dao.select(noTrx)
        if (h != null && h.isDeleted == 1) {
            val beli = dao.sisa(h.noBeli ?: "") ?: throw IllegalArgumentException("Pembelian ${h.noBeli} tidak ditemukan")
            checkBayar(beli, h.bayar)
            dao.setDeleted(noTrx, 0)
            dao.addSaldoSupplier(h.kodeSupplier, -h.bayar)
        }
    }
}

private fun checkBayar(tagihan: SisaTagihanModel, bayar: Double) {
    require(bayar > 0) { "Jumlah bayar harus lebih dari 0" }
    require(bayar <= tagihan.sisa + 0.005) { "Jumlah bayar melebihi sisa ${tagihan.noTrx}" }
}
