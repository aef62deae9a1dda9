package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.dao.nextNumber
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel

class CustomerRepository(private val db: AppDatabase) {
    private val dao get() = db.customerDao()

    fun search(query: String) = dao.search(query.trim())

    /** Adds a new customer under the next free kode and returns him. */
    fun add(nama: String, alamat: String?, telepon: String?): CustomerModel = db.transaction {
        require(nama.isNotBlank()) { "Nama pelanggan wajib diisi" }
        val c = CustomerModel(dao.nextKode(), nama.trim(), alamat?.ifBlank { null }, telepon?.ifBlank { null })
        dao.insert(c)
        c
    }

    fun harga(kodeCustomer: String, kodeBarang: String) = dao.harga(kodeCustomer, kodeBarang)
}

/**
 * Sales. A sale takes its lines out of stock (with their variant and batch) and puts its kredit on
 * the customer's saldo; delete gives both back, undelete takes them again, edit does both.
 */
class PenjualanRepository(private val db: AppDatabase) {
    private val dao get() = db.jualDao()
    private val stock = StockRepository(db)

    /** Saves the sale (under [head].noTrx when it is an edit, else a new number) and returns its number. */
    fun save(head: JualHeadModel, lines: List<JualDetailModel>): String = db.transaction {
        require(lines.isNotEmpty()) { "Keranjang masih kosong" }
        require(head.kredit <= 0.005 || !head.kodeCustomer.isNullOrBlank()) { "Penjualan kredit harus memilih pelanggan" }
        val old = head.noTrx.takeIf { it.isNotBlank() }?.let { dao.head(it) }
        if (old != null) {
            if (old.isDeleted == 0) apply(old, dao.details(old.noTrx), -1.0)
            dao.deleteDetails(old.noTrx)
        }
        val saved = head.copy(noTrx = old?.noTrx ?: db.nextNumber("jual_head", "PJ"), isDeleted = 0)
        dao.insertHead(saved)
        lines.forEach { dao.insertDetail(saved.noTrx, it) }
        apply(saved, lines, 1.0)
        saved.noTrx
    }

    fun delete(noTrx: String) = setDeleted(noTrx, true)
    fun undelete(noTrx: String) = setDeleted(noTrx, false)

    fun history(search: String, withDeleted: Boolean) = dao.history(search.trim(), withDeleted)
    fun head(noTrx: String) = dao.head(noTrx)
    fun details(noTrx: String) = dao.details(noTrx)

    private fun setDeleted(noTrx: String, deleted: Boolean) = db.transaction {
        val h = dao.head(noTrx) ?: return@transaction false
        if ((h.isDeleted == 1) == deleted) return@transaction false
        dao.setDeleted(noTrx, if (deleted) 1 else 0)
        apply(h, dao.details(noTrx), if (deleted) -1.0 else 1.0)
        true
    }

    /** Sign 1: stock out and kredit onto the customer's saldo; sign -1 undoes it. */
    private fun apply(h: JualHeadModel, lines: List<JualDetailModel>, sign: Double) {
        val lokasi = h.lokasi ?: ""
        lines.forEach { stock.move(it.kode, lokasi, -sign * it.qty, it.varianId, it.noBatch) }
        db.customerDao().addSaldo(h.kodeCustomer, sign * h.kredit)
    }
}

/**
 * Sales returns. A return puts its lines back into stock; against a sale it may not return more
 * than was sold (less earlier returns), and its value first lowers what is left of that sale's
 * credit (and the customer's saldo), the rest is refunded in cash.
 */
class ReturJualRepository(private val db: AppDatabase) {
    private val dao get() = db.returJualDao()
    private val jual get() = db.jualDao()
    private val stock = StockRepository(db)

    fun save(head: ReturJualHeadModel, lines: List<ReturJualModel>): String = db.transaction {
        require(lines.isNotEmpty()) { "Keranjang retur masih kosong" }
        checkQty(head.noJual, lines)
        val total = lines.sumOf { it.subtotal }
        val potong = head.noJual?.let { minOf(total, jual.sisaKredit(it).coerceAtLeast(0.0)) } ?: 0.0
        val saved = head.copy(noTrx = db.nextNumber("retur_jual_head", "RJ"), total = total, potongPiutang = potong, tunai = total - potong, isDeleted = 0)
        dao.insertHead(saved)
        lines.forEach { dao.insertDetail(saved.noTrx, it) }
        apply(saved, lines, 1.0)
        saved.noTrx
    }

    fun history(search: String) = dao.history(search.trim())
    fun details(noTrx: String) = dao.details(noTrx)

    /** What can still be returned of each line of sale [noJual]. */
    fun returnable(noJual: String): List<JualDetailModel> = jual.details(noJual).groupBy { it.kode }.map { (kode, l) ->
        l.first().copy(qty = l.sumOf { it.qty } - dao.returnedQty(noJual, kode))
    }

    fun deleteTransaction(noTrx: String): Boolean = db.transaction {
        val h = dao.head(noTrx)?.takeIf { it.isDeleted == 0 } ?: return@transaction false
        dao.setDeleted(noTrx, 1)
        apply(h, dao.details(noTrx), -1.0)
        true
    }

    /** Restores a deleted return; fails when the sale no longer has that much left to return. */
    fun undeleteTransaction(noTrx: String): Boolean = db.transaction {
        val h = dao.head(noTrx)?.takeIf { it.isDeleted == 1 } ?: return@transaction false
        val lines = dao.details(noTrx)
        checkQty(h.noJual, lines)
        dao.setDeleted(noTrx, 0)
        apply(h, lines, 1.0)
        true
    }

    private fun checkQty(noJual: String?, lines: List<ReturJualModel>) {
        if (noJual.isNullOrBlank()) return
        val sold = jual.details(noJual).groupBy { it.kode }.mapValues { (_, l) -> l.sumOf { it.qty } }
        lines.groupBy { it.kode }.forEach { (kode, l) ->
            val left = (sold[kode] ?: 0.0) - dao.returnedQty(noJual, kode)
            require(l.sumOf { it.qty } <= left + 1e-9) { "Retur $kode melebihi yang terjual (sisa ${left})" }
        }
    }

    private fun apply(h: ReturJualHeadModel, lines: List<ReturJualModel>, sign: Double) {
        lines.forEach { stock.move(it.kode, h.lokasi ?: "", sign * it.qty, it.varianId, it.noBatch, it.tglExpired) }
        if (h.potongPiutang != 0.0 && h.noJual != null) {
            jual.addKredit(h.noJual, -sign * h.potongPiutang)
            db.customerDao().addSaldo(h.kodeCustomer, -sign * h.potongPiutang)
        }
    }
}

/**
 * Purchase returns. A return takes its lines out of stock; against a purchase it may not return
 * more than was bought (less earlier returns), and its value first lowers what is left of that
 * purchase's debt (and the supplier's saldo), the rest comes back as cash or non-cash.
 */
class ReturBeliRepository(private val db: AppDatabase) {
    private val dao get() = db.returBeliDao()
    private val stock = StockRepository(db)

    fun save(head: ReturBeliHeadModel, lines: List<ReturBeliModel>): String = db.transaction {
        require(lines.isNotEmpty()) { "Keranjang retur masih kosong" }
        require(!head.kodeSupplier.isNullOrBlank()) { "Pilih supplier dulu" }
        val faktur = head.kodeFaktur.takeIf { it.isNotBlank() }
        if (faktur != null) lines.groupBy { it.kode }.forEach { (kode, l) ->
            val left = dao.boughtQty(faktur, kode) - dao.returnedQty(faktur, kode)
            require(l.sumOf { it.qty * it.konversi } <= left + 1e-9) { "Retur $kode melebihi yang dibeli (sisa $left)" }
        }
        val total = head.total
        val potong = faktur?.let { minOf(total, dao.sisaHutang(it).coerceAtLeast(0.0)) } ?: 0.0
        val nonTunai = minOf(head.nonTunai ?: 0.0, total - potong)
        val saved = head.copy(noTrx = db.nextNumber("retur_beli_head", "RB"), potongHutang = potong, nonTunai = nonTunai, tunai = total - potong - nonTunai)
        dao.insertHead(saved)
        lines.forEach { l ->
            dao.insertDetail(saved.noTrx, l)
            stock.move(l.kode, saved.lokasi ?: "", -l.qty * l.konversi, l.varianId, l.noBatch, l.tglExpired)
            l.unitId?.let { db.barangUnitDao().updateStatus(it, "RETUR") }
        }
        if (faktur != null && potong > 0) {
            dao.addKreditBeli(faktur, -potong)
            dao.addSaldoSupplier(saved.kodeSupplier, -potong)
        }
        saved.noTrx
    }

    fun page(search: String, from: String, to: String, page: Int, pageSize: Int = 20): PagedResultModel<ReturBeliHeadModel> =
        PagedResultModel(dao.page(search.trim(), from, to, pageSize, (page - 1) * pageSize), page, dao.count(search.trim(), from, to))

    fun details(noTrx: String) = dao.details(noTrx)
    fun purchases(kodeSupplier: String) = dao.purchases(kodeSupplier)
    fun boughtHarga(noBeli: String, kode: String) = dao.boughtHarga(noBeli, kode)
    fun lokasi() = dao.lokasi()
}
