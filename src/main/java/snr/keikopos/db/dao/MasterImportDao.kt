package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase

/** What the master-data import reads and writes: jenis and suppliers. */
class MasterImportDao(private val db: AppDatabase) {
    /** Names of the jenis not deleted, upper case. */
    fun jenisNames(): Set<String> =
        db.query("SELECT nama FROM jenis WHERE isDeleted = 0") { it.getString(1).uppercase() }.toSet()

    /** Codes of the suppliers not deleted, upper case. */
    fun supplierKodes(): Set<String> =
        db.query("SELECT kode FROM supplier WHERE isDeleted = 0") { it.getString(1).uppercase() }.toSet()

    /** Adds a jenis; an existing one is left alone, a deleted one comes back. */
    fun insertJenis(kode: String, nama: String) {
        db.execute(
            "INSERT INTO jenis (kode, nama) VALUES (?, ?) ON CONFLICT(kode) DO UPDATE SET nama = excluded.nama, isDeleted = 0 WHERE jenis.isDeleted = 1",
            kode, nama
        )
    }

    /** Adds a supplier; an existing one is left alone, a deleted one comes back. */
    fun insertSupplier(kode: String, nama: String) {
        db.execute(
            "INSERT INTO supplier (kode, nama) VALUES (?, ?) ON CONFLICT(kode) DO UPDATE SET nama = excluded.nama, isDeleted = 0 WHERE supplier.isDeleted = 1",
            kode, nama
        )
    }
}
