package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase

/**
 * The one place where stock moves: every sale, purchase, return, transfer, opname and production
 * changes stock through [move], so the barang, variant and batch stocks stay in step.
 */
class StockRepository(private val db: AppDatabase) {
    /**
     * Adds [qty] (negative to take away) to the barang's stock at [lokasi], and to its variant
     * [varianId] and batch [noBatch] when given.
     */
    fun move(kode: String, lokasi: String, qty: Double, varianId: String? = null, noBatch: String? = null, tglExpired: String? = null) {
        db.transaction {
            db.stockDao().addStock(kode, lokasi, qty)
            if (!varianId.isNullOrBlank()) db.execute("UPDATE barang_varian SET stok = stok + ? WHERE id = ?", qty, varianId)
            if (!noBatch.isNullOrBlank()) db.batchStockDao().addStok(kode, noBatch, lokasi, qty, tglExpired)
        }
    }
}
