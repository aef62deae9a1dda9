package snr.keikopos.pembelian

import snr.keikopos.db.AppDatabase

/** Two suppliers' worth of master data: a supplier, two barang with barcodes and one with a variant. */
fun seed(db: AppDatabase) {
    db.execute("INSERT INTO supplier (kode, nama) VALUES ('S01', 'PT Sumber Jaya')")
    db.execute("INSERT INTO barang (kode, barcode, nama, satuan, harga, hpp) VALUES ('B001','8991001','Indomie Goreng','PCS',3500,3000), ('B002','8991002','Teh Botol','PCS',5000,4000), ('B003',NULL,'Kaos Polos','PCS',50000,30000)")
    db.execute("INSERT INTO barang_info (kode, isVarian) VALUES ('B003', 1)")
    db.execute("INSERT INTO barang_varian (id, kodeBarang, nilai1, nilai2, barcode) VALUES ('V1','B003','Merah','L','KM-L')")
}
