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

-- Master / tools (users and settings screens): jenis written by the master-data import.
CREATE TABLE IF NOT EXISTS jenis (kode TEXT PRIMARY KEY, nama TEXT NOT NULL, isDeleted INTEGER NOT NULL DEFAULT 0);

-- Kas (issue 8): cash out (jenis KELUAR) and cash in (jenis MASUK) records.
CREATE TABLE IF NOT EXISTS kas (
    noTrx TEXT PRIMARY KEY, tanggal TEXT NOT NULL, jenis TEXT NOT NULL, akun TEXT, keterangan TEXT,
    jumlah REAL NOT NULL DEFAULT 0, userId TEXT, lokasi TEXT, isDeleted INTEGER NOT NULL DEFAULT 0);

-- Produksi (SPK, rekanan, BOM).
CREATE TABLE IF NOT EXISTS production_order (
    id TEXT PRIMARY KEY, noSpk TEXT NOT NULL UNIQUE, Tanggal TEXT NOT NULL, kodeProduk TEXT NOT NULL,
    qtyRencana REAL NOT NULL DEFAULT 0, JmlProduksi REAL NOT NULL DEFAULT 0, NilaiBeban REAL NOT NULL DEFAULT 0,
    status TEXT NOT NULL DEFAULT 'OPEN', UserName TEXT, lokasi TEXT, KeteranganProduksi TEXT, tanggalMulai TEXT,
    tglSelesai TEXT, upLast INTEGER NOT NULL DEFAULT 0, HppSatuan REAL NOT NULL DEFAULT 0,
    TipeProduksi TEXT NOT NULL DEFAULT 'IN_HOUSE', RekananId TEXT, TglKirim TEXT, TglTerima TEXT, KodeProduksi TEXT,
    qtySelesai REAL NOT NULL DEFAULT 0, qtyGagal REAL NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS production_plan (
    PlanId TEXT PRIMARY KEY, NoSpk TEXT NOT NULL, IdProduksi TEXT NOT NULL, QtyRencana REAL NOT NULL DEFAULT 0,
    VarianId TEXT, KodeBom TEXT);

CREATE TABLE IF NOT EXISTS production_overhead_cost (
    OverheadId TEXT PRIMARY KEY, NoSpk TEXT NOT NULL, NamaBiaya TEXT NOT NULL, Biaya REAL NOT NULL DEFAULT 0,
    KodeAkunBayar TEXT, CreatedAt INTEGER NOT NULL DEFAULT 0, Urutan INTEGER NOT NULL DEFAULT 0,
    IsDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS production_material_use (
    id TEXT PRIMARY KEY, noSpk TEXT NOT NULL, kodeBarang TEXT NOT NULL, qty REAL NOT NULL DEFAULT 0, kodeLokasi TEXT,
    tanggalPerubahan TEXT, urutan INTEGER NOT NULL DEFAULT 0, barangVarianId TEXT, noBatch TEXT, barangUnitId TEXT,
    createdAt INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS production_result (
    id TEXT PRIMARY KEY, noSpk TEXT NOT NULL, kodeProduk TEXT NOT NULL, qtySelesai REAL NOT NULL DEFAULT 0,
    qtyGagal REAL NOT NULL DEFAULT 0, namaLokasi TEXT, tglProduksi TEXT, namaUser TEXT, varianId TEXT,
    upLast INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS rekanan (
    id TEXT PRIMARY KEY, nama TEXT NOT NULL, alamat TEXT, jenisProses TEXT, telepon TEXT,
    modifiedDate INTEGER NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS bom (
    id TEXT PRIMARY KEY, kodeProduk TEXT NOT NULL, kodeBom TEXT NOT NULL, kodeBahan TEXT NOT NULL,
    qty REAL NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0);
-- Akuntansi (jurnal): the chart of accounts and the journals. sumber is the key of the
-- transaction an auto-journal was made from (e.g. 'JUAL:<noTrx>'); manual journals have none.
CREATE TABLE IF NOT EXISTS akun (
    kode TEXT PRIMARY KEY, nama TEXT NOT NULL, tipe TEXT, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS jurnal_head (
    noJurnal TEXT PRIMARY KEY, tanggal TEXT NOT NULL, keterangan TEXT, sumber TEXT UNIQUE, userId TEXT);

CREATE TABLE IF NOT EXISTS jurnal_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT, noJurnal TEXT NOT NULL, kodeAkun TEXT NOT NULL,
    debit REAL NOT NULL DEFAULT 0, kredit REAL NOT NULL DEFAULT 0);

INSERT OR IGNORE INTO akun (kode, nama, tipe) VALUES
    ('1101', 'Kas', 'ASET'), ('1102', 'Bank', 'ASET'), ('1103', 'Piutang Usaha', 'ASET'),
    ('1104', 'Persediaan', 'ASET'), ('2101', 'Hutang Usaha', 'KEWAJIBAN'), ('3101', 'Modal', 'MODAL'),
    ('4101', 'Penjualan', 'PENDAPATAN'), ('4102', 'Retur Penjualan', 'PENDAPATAN'),
    ('4201', 'Pendapatan Lain', 'PENDAPATAN'), ('5101', 'Harga Pokok Penjualan', 'BEBAN'),
    ('5102', 'Retur Pembelian', 'BEBAN'), ('6101', 'Biaya Operasional', 'BEBAN'), ('6201', 'Biaya Lain', 'BEBAN');
-- Barang (shared dialogs / pembelian): flags of a barang and its further selling units.
CREATE TABLE IF NOT EXISTS barang_info (
    kode TEXT PRIMARY KEY, isPPN INTEGER NOT NULL DEFAULT 0, isMulti INTEGER NOT NULL DEFAULT 0,
    isUnit INTEGER NOT NULL DEFAULT 0, isVarian INTEGER NOT NULL DEFAULT 0, isDigit INTEGER NOT NULL DEFAULT 0,
    idKategori TEXT, gridcolor TEXT, text TEXT, insertDate TEXT, updateDate TEXT, usrupd TEXT);

CREATE TABLE IF NOT EXISTS barang_multi_price (
    id INTEGER PRIMARY KEY AUTOINCREMENT, kodeBarang TEXT NOT NULL, satuan TEXT, qty REAL NOT NULL DEFAULT 1,
    harga REAL NOT NULL DEFAULT 0, hargaGab REAL NOT NULL DEFAULT 0);

-- Stock opname and transfer stock (area: stok). Opname lines keep the difference they moved, so a
-- delete takes it back and an undelete moves it again.
CREATE TABLE IF NOT EXISTS opname_head (
    noTrx TEXT PRIMARY KEY, tanggal TEXT NOT NULL, lokasi TEXT NOT NULL, userId TEXT,
    isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS opname_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT, noTrx TEXT NOT NULL, kode TEXT NOT NULL, nama TEXT,
    stokSistem REAL NOT NULL DEFAULT 0, stokFisik REAL NOT NULL DEFAULT 0, selisih REAL NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS transfer_head (
    noTrx TEXT PRIMARY KEY, tanggal TEXT NOT NULL, lokasiAsal TEXT NOT NULL, lokasiTujuan TEXT NOT NULL,
    userId TEXT, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS transfer_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT, noTrx TEXT NOT NULL, kode TEXT NOT NULL, nama TEXT,
    qty REAL NOT NULL DEFAULT 0, noBatch TEXT, tglExpired TEXT);
-- Penjualan, Retur Jual, Retur Beli: a customer's own prices, and the returns' heads and lines.
CREATE TABLE IF NOT EXISTS harga_customer (
    kodeCustomer TEXT NOT NULL, kodeBarang TEXT NOT NULL, harga REAL NOT NULL DEFAULT 0, PRIMARY KEY (kodeCustomer, kodeBarang));

CREATE TABLE IF NOT EXISTS retur_jual_head (
    noTrx TEXT PRIMARY KEY, tanggal TEXT NOT NULL, noJual TEXT, kodeCustomer TEXT, namaCustomer TEXT, lokasi TEXT, userId TEXT,
    total REAL NOT NULL DEFAULT 0, tunai REAL NOT NULL DEFAULT 0, potongPiutang REAL NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS retur_jual_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT, noTrx TEXT NOT NULL, kode TEXT NOT NULL, nama TEXT, qty REAL NOT NULL DEFAULT 0,
    harga REAL NOT NULL DEFAULT 0, varianId TEXT, noBatch TEXT, tglExpired TEXT);

CREATE TABLE IF NOT EXISTS retur_beli_head (
    noTrx TEXT PRIMARY KEY, kodeFaktur TEXT, tglTransaksi TEXT NOT NULL, kodeSupplier TEXT, namaSupplier TEXT, lokasi TEXT, userId TEXT,
    total REAL NOT NULL DEFAULT 0, ppn REAL NOT NULL DEFAULT 0, tunai REAL NOT NULL DEFAULT 0, nonTunai REAL NOT NULL DEFAULT 0,
    potongHutang REAL NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0);

CREATE TABLE IF NOT EXISTS retur_beli_detail (
    id INTEGER PRIMARY KEY AUTOINCREMENT, noTrx TEXT NOT NULL, kode TEXT NOT NULL, nama TEXT, qty REAL NOT NULL DEFAULT 0,
    harga REAL NOT NULL DEFAULT 0, subHarga REAL NOT NULL DEFAULT 0, bkp INTEGER NOT NULL DEFAULT 0, satuan TEXT,
    konversi REAL NOT NULL DEFAULT 1, varianId TEXT, varianLabel TEXT, unitId TEXT, noBatch TEXT, tglExpired TEXT);
-- Pembelian: what a purchase line carries beyond beli_detail (bought unit, conversion, lokasi, PPN flag),
-- and the label print log.
CREATE TABLE IF NOT EXISTS beli_detail_ext (
    detailId INTEGER PRIMARY KEY, satuan TEXT, satuan2 TEXT, konversi REAL NOT NULL DEFAULT 1, discount REAL NOT NULL DEFAULT 0,
    lokasi TEXT, bkp INTEGER NOT NULL DEFAULT 0, varianLabel TEXT);

CREATE TABLE IF NOT EXISTS print_history (
    id INTEGER PRIMARY KEY AUTOINCREMENT, tanggal TEXT NOT NULL, kodeBarang TEXT, namaBarang TEXT, qty INTEGER NOT NULL DEFAULT 1,
    size TEXT, printer TEXT, status TEXT);
