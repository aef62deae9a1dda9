package snr.keikopos.feature.transaksi.batch

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.shared.repository.StockRepository

/** Keeps the stock (and the batch's stock) in step with what a transaction takes or gives back. */
object BatchStockSync {
    /** A material of an SPK used up: [qty] leaves the stock at [lokasi] (a negative qty returns it). */
    fun onSPK(kodeBarang: String, noBatch: String?, lokasi: String, qty: Double) {
        StockRepository(DatabaseHelper.database).move(kodeBarang, lokasi, -qty, noBatch = noBatch)
    }
}
