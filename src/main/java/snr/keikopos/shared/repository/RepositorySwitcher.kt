/*
 * Builds every repository of the app over one AppDatabase, which is the shared
 * DatabaseHelper.database unless a caller such as a test passes its own, so screens reach all
 * their data through this one object. It also writes the label print log itself with plain SQL.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.DatabaseHelper

/** Hands out the repositories of the data store in use (only the local database exists here). */
class RepositorySwitcher(val db: AppDatabase = DatabaseHelper.database) {
    /**
     * All repositories are created when the switcher is built, and all of them share db. The
     * opname and transfer repositories each make their own StockRepository over that db instead of
     * using this one.
     */
    val stockRepository = StockRepository(db)
    val biayaOperasionalRepository = BiayaOperasionalRepository(db)
    val kasRepository = KasRepository(db)
    val piutangRepository = PiutangRepository(db)
    val hutangRepository = HutangRepository(db)
    val productionOrderRepository = ProductionOrderRepository(db)
    val jurnalRepository = JurnalRepository(db)
    val prosesJurnalRepository = ProsesJurnalRepository(db)
    val barangRepository = BarangRepository(db)
    val stockOpnameRepository = StockOpnameRepository(db)
    val transferStockRepository = TransferStockRepository(db)
    val customerRepository = CustomerRepository(db)
    val penjualanRepository = PenjualanRepository(db)
    val returJualRepository = ReturJualRepository(db)
    val returBeliRepository = ReturBeliRepository(db)

    /** Logs one printed label. */
    fun insertPrintHistory(kodeBarang: String, namaBarang: String, qty: Int, size: String, printer: String, status: String) {
        // SQLite takes the timestamp in local time, as "yyyy-MM-dd HH:mm:ss", the same text form
        // DateTimeUtils writes. The six arguments bind to the placeholders in order.
        db.execute("INSERT INTO print_history (tanggal, kodeBarang, namaBarang, qty, size, printer, status) VALUES (datetime('now','localtime'),?,?,?,?,?,?)",
            kodeBarang, namaBarang, qty, size, printer, status)
    }
}
