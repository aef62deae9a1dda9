-- Schema of the local store. Applied at every start; each statement is idempotent.
-- Column names follow the entity and model fields. Statements are separated by ';' at line end.

CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT);

CREATE TABLE IF NOT EXISTS perusahaan (
    id INTEGER PRIMARY KEY, nama TEXT NOT NULL, alamat TEXT, telepon TEXT,
    tipeUsaha TEXT, taxPercent REAL DEFAULT 12.0);

CREATE TABLE IF NOT EXISTS lokasi (kode TEXT PRIMARY KEY, nama TEXT NOT NULL, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS users (
    id TEXT PRIMARY KEY, nama TEXT NOT NULL UNIQUE, password TEXT, hakAkses TEXT NOT NULL DEFAULT '',
    lokasi TEXT, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS barang (
    kode TEXT PRIMARY KEY, barcode TEXT, nama TEXT NOT NULL, jenis TEXT, satuan TEXT,
    harga REAL NOT NULL DEFAULT 0, hpp REAL NOT NULL DEFAULT 0, stokMin REAL NOT NULL DEFAULT 0,
    kodeSupplier TEXT, isDeleted INTEGER NOT NULL DEFAULT 0);

-- Stock per barang and lokasi.
CREATE TABLE IF NOT EXISTS stock (
    kode TEXT NOT NULL, lokasi TEXT NOT NULL, stok REAL NOT NULL DEFAULT 0, PRIMARY KEY (kode, lokasi));

CREATE TABLE IF NOT EXISTS barang_varian (
    id TEXT PRIMARY KEY, kodeBarang TEXT NOT NULL, nilai1 TEXT, nilai2 TEXT, barcode TEXT,
    stok REAL NOT NULL DEFAULT 0, harga REAL NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS barang_unit (
    id TEXT PRIMARY KEY, kodeBarang TEXT NOT NULL, nama TEXT, barcode TEXT, stok REAL NOT NULL DEFAULT 0,
    status TEXT NOT NULL DEFAULT 'TERSEDIA', lokasi TEXT, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS batch_stock (
    id TEXT PRIMARY KEY, kodeBarang TEXT NOT NULL, noBatch TEXT NOT NULL, lokasi TEXT,
    tglExpired TEXT, stok REAL NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS customer (
    kode TEXT PRIMARY KEY, nama TEXT NOT NULL, alamat TEXT, telepon TEXT,
    saldo REAL NOT NULL DEFAULT 0, point REAL NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS supplier (
    kode TEXT PRIMARY KEY, nama TEXT NOT NULL, alamat TEXT, telepon TEXT,
    saldo REAL NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0);

-- Sales. kredit is the part left as the customer's piutang.
CREATE TABLE IF NOT EXISTS jual_head (
    noTrx TEXT PRIMARY KEY, tanggal TEXT NOT NULL, kodeCustomer TEXT, namaCustomer TEXT, lokasi TEXT,
    userId TEXT, total REAL NOT NULL DEFAULT 0, diskon REAL NOT NULL DEFAULT 0, tunai REAL NOT NULL DEFAULT 0,
    nonTunai REAL NOT NULL DEFAULT 0, kredit REAL NOT NULL DEFAULT 0, penukaranPoint REAL NOT NULL DEFAULT 0,
    isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS jual_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT, noTrx TEXT NOT NULL, kode TEXT NOT NULL, nama TEXT,
    qty REAL NOT NULL DEFAULT 0, harga REAL NOT NULL DEFAULT 0, hpp REAL NOT NULL DEFAULT 0,
    diskon REAL NOT NULL DEFAULT 0, varianId TEXT, noBatch TEXT);

-- Purchases. kredit is the part left as the supplier's hutang.
CREATE TABLE IF NOT EXISTS beli_head (
    noTrx TEXT PRIMARY KEY, noFaktur TEXT, tanggal TEXT NOT NULL, kodeSupplier TEXT, namaSupplier TEXT,
    lokasi TEXT, userId TEXT, total REAL NOT NULL DEFAULT 0, diskon REAL NOT NULL DEFAULT 0,
    ppn REAL NOT NULL DEFAULT 0, tunai REAL NOT NULL DEFAULT 0, nonTunai REAL NOT NULL DEFAULT 0,
    kredit REAL NOT NULL DEFAULT 0, tglEfektif TEXT, jatuhTempo TEXT, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS beli_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT, noTrx TEXT NOT NULL, kode TEXT NOT NULL, nama TEXT,
    qty REAL NOT NULL DEFAULT 0, harga REAL NOT NULL DEFAULT 0, diskon REAL NOT NULL DEFAULT 0,
    varianId TEXT, noBatch TEXT, tglExpired TEXT);

-- Payments of a supplier's debt (hutang) and receipts of a customer's credit (piutang).
CREATE TABLE IF NOT EXISTS hutang_bayar (
    noTrx TEXT PRIMARY KEY, tanggal TEXT NOT NULL, noBeli TEXT, kodeSupplier TEXT, namaSupplier TEXT,
    bayar REAL NOT NULL DEFAULT 0, userId TEXT, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS piutang_bayar (
    noTrx TEXT PRIMARY KEY, tanggal TEXT NOT NULL, noJual TEXT, kodeCustomer TEXT, namaCustomer TEXT,
    bayar REAL NOT NULL DEFAULT 0, userId TEXT, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS biaya_operasional (
    noTrx TEXT PRIMARY KEY, tanggal TEXT NOT NULL, namaBiaya TEXT, keterangan TEXT,
    jumlah REAL NOT NULL DEFAULT 0, userId TEXT, lokasi TEXT, isDeleted INTEGER NOT NULL DEFAULT 0);

-- Seed of a first start: one company, one lokasi, one admin holding every permission key.
INSERT OR IGNORE INTO perusahaan (id, nama, tipeUsaha, taxPercent) VALUES (1, 'Toko Keiko', 'RETAIL', 12.0);
INSERT OR IGNORE INTO lokasi (kode, nama) VALUES ('UTAMA', 'Gudang Utama');
INSERT OR IGNORE INTO users (id, nama, password, hakAkses, lokasi) VALUES ('admin', 'admin', 'admin',
    'Penjualan,Pembelian,ReturJual,ReturBeli,Piutang,Hutang,Penggunaan,Penyesuaian,ByOperasional,KasKeluar,KasMasuk,JurnalUmum,ProsesJurnal,SPK',
    'UTAMA');

-- Barang (shared dialogs / pembelian): flags of a barang and its further selling units.
CREATE TABLE IF NOT EXISTS barang_info (
    kode TEXT PRIMARY KEY, isPPN INTEGER NOT NULL DEFAULT 0, isMulti INTEGER NOT NULL DEFAULT 0,
    isUnit INTEGER NOT NULL DEFAULT 0, isVarian INTEGER NOT NULL DEFAULT 0, isDigit INTEGER NOT NULL DEFAULT 0,
    idKategori TEXT, gridcolor TEXT, text TEXT, insertDate TEXT, updateDate TEXT, usrupd TEXT);

CREATE TABLE IF NOT EXISTS barang_multi_price (
    id INTEGER PRIMARY KEY AUTOINCREMENT, kodeBarang TEXT NOT NULL, satuan TEXT, qty REAL NOT NULL DEFAULT 1,
    harga REAL NOT NULL DEFAULT 0, hargaGab REAL NOT NULL DEFAULT 0);
