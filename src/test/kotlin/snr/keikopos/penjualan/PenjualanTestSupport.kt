/*
 * Builds a fresh test database for each instance and logs in admin. It inserts B1 Sabun (barcode
 * 8991, harga 5.000, hpp 3.000, 100 in stock) and B2 Sampo (8992, 12.000, 8.000, 50 in stock),
 * then customer C0001 and supplier S1. The helper functions read stock and balances back for the
 * assertions.
 */
package snr.keikopos.penjualan

import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher

/** A seeded database with two barang in stock at UTAMA, a customer and a supplier; the admin logged in. */
class Shop {
    val db: AppDatabase = openTestDatabase()
    val session = SessionManager(db).apply { login("admin") }
    val repos = RepositorySwitcher(db)

    init {
        db.execute("INSERT INTO barang (kode, barcode, nama, satuan, harga, hpp) VALUES ('B1', '8991', 'Sabun', 'PCS', 5000, 3000)")
        db.execute("INSERT INTO barang (kode, barcode, nama, satuan, harga, hpp) VALUES ('B2', '8992', 'Sampo', 'PCS', 12000, 8000)")
        db.execute("INSERT INTO stock (kode, lokasi, stok) VALUES ('B1', 'UTAMA', 100), ('B2', 'UTAMA', 50)")
        db.execute("INSERT INTO customer (kode, nama) VALUES ('C0001', 'Budi')")
        db.execute("INSERT INTO supplier (kode, nama) VALUES ('S1', 'PT Sumber')")
    }

    /**
     * Reads stock at UTAMA only, the one location seeded above.
     */
    fun stok(kode: String) = db.stockDao().getStock(kode, "UTAMA")
    /**
     * The !! makes a missing row fail the test at once instead of yielding null; the same holds
     * for the two helpers below.
     */
    fun saldoCustomer(kode: String = "C0001") = db.queryOne("SELECT saldo FROM customer WHERE kode = ?", kode) { it.getDouble(1) }!!
    fun saldoSupplier(kode: String = "S1") = db.queryOne("SELECT saldo FROM supplier WHERE kode = ?", kode) { it.getDouble(1) }!!
    /**
     * The outstanding kredit on a sale head, which returns against that sale reduce.
     */
    fun kreditJual(noTrx: String) = db.queryOne("SELECT kredit FROM jual_head WHERE noTrx = ?", noTrx) { it.getDouble(1) }!!
}
