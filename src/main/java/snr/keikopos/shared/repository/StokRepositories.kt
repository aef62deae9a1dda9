package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.OpnameDetailModel
import snr.keikopos.models.OpnameHeadModel
import snr.keikopos.models.TransferDetailModel
import snr.keikopos.models.TransferHeadModel
import snr.keikopos.util.DateTimeUtils

/** Stock counts: saving sets each counted barang's stock at the lokasi to the count. */
class StockOpnameRepository(private val db: AppDatabase) {
    private val dao get() = db.stockOpnameDao()
    private val stock = StockRepository(db)

    fun getLokasi(): List<LokasiModel> = dao.selectLokasi()

    /** The barang by kode or barcode, unless deleted. */
    fun findBarang(kode: String): BarangEntity? = db.barangDao().selectByKode(kode)?.takeIf { it.isDeleted == 0 }

    fun getStock(kode: String, lokasi: String): Double = db.stockDao().getStock(kode, lokasi)

    /**
     * Saves the count: each line's system stock is read again now, and the difference to the
     * physical count is moved, so the stock equals the count. Returns the new noTrx.
     */
    fun save(lokasi: String, userId: String?, items: List<OpnameDetailModel>): String = db.transaction {
        val tanggal = DateTimeUtils.getCurrentDateTimeString()
        val noTrx = dao.nextNoTrx(tanggal)
        dao.insertHead(OpnameHeadModel(noTrx, tanggal, lokasi, userId))
        items.forEach { item ->
            val sistem = getStock(item.kode, lokasi)
            val line = item.copy(stokSistem = sistem, selisih = item.stokFisik - sistem)
            dao.insertDetail(noTrx, line)
            if (line.selisih != 0.0) stock.move(line.kode, lokasi, line.selisih)
        }
        noTrx
    }

    fun getHistory(search: String): List<OpnameHeadModel> = dao.selectHeads(search)

    fun getDetails(noTrx: String): List<OpnameDetailModel> = dao.selectDetails(noTrx)

    /** Deletes the count and takes its differences back out of the stock. */
    fun delete(noTrx: String) = setDeleted(noTrx, 1)

    /** Restores the count and moves its differences again. */
    fun undelete(noTrx: String) = setDeleted(noTrx, 0)

    private fun setDeleted(noTrx: String, isDeleted: Int) = db.transaction {
        val head = dao.selectHead(noTrx) ?: return@transaction
        if (head.isDeleted == isDeleted) return@transaction
        val sign = if (isDeleted == 1) -1.0 else 1.0
        dao.selectDetails(noTrx).forEach { if (it.selisih != 0.0) stock.move(it.kode, head.lokasi, sign * it.selisih) }
        dao.setDeleted(noTrx, isDeleted)
    }
}

/** Stock transfers: saving lowers the source lokasi and raises the destination by the same qty. */
class TransferStockRepository(private val db: AppDatabase) {
    private val dao get() = db.transferStockDao()
    private val stock = StockRepository(db)

    fun getLokasi(): List<LokasiModel> = dao.selectLokasi()

    fun findBarang(kode: String): BarangEntity? = db.barangDao().selectByKode(kode)?.takeIf { it.isDeleted == 0 }

    fun getStock(kode: String, lokasi: String): Double = db.stockDao().getStock(kode, lokasi)

    /** The barang's batches at [lokasi]. */
    fun getBatches(kode: String, lokasi: String): List<BatchStockEntity> =
        db.batchStockDao().selectByBarang(kode).filter { it.lokasi == lokasi }

    /** Saves the transfer and moves each line (and its batch) from [asal] to [tujuan]. Returns the noTrx. */
    fun save(asal: String, tujuan: String, userId: String?, items: List<TransferDetailModel>): String = db.transaction {
        val tanggal = DateTimeUtils.getCurrentDateTimeString()
        val noTrx = dao.nextNoTrx(tanggal)
        dao.insertHead(TransferHeadModel(noTrx, tanggal, asal, tujuan, userId))
        items.forEach {
            dao.insertDetail(noTrx, it)
            stock.move(it.kode, asal, -it.qty, noBatch = it.noBatch, tglExpired = it.tglExpired)
            stock.move(it.kode, tujuan, it.qty, noBatch = it.noBatch, tglExpired = it.tglExpired)
        }
        noTrx
    }

    fun getHistory(search: String): List<TransferHeadModel> = dao.selectHeads(search)

    fun getDetails(noTrx: String): List<TransferDetailModel> = dao.selectDetails(noTrx)
}
