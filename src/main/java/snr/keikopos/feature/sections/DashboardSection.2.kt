package snr.keikopos.feature.sections

import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.StockModel
import snr.keikopos.models.SupplierModel

// State getter and setter helpers for the dashboard's sheet visibility, list,
// loading and paging state.

private fun setShowLabaSheet(value: Boolean)              { showLabaSheet = value }
private fun getShowLabaDetailBarangSheet() = showLabaDetailBarangSheet
private fun setShowLabaDetailBarangSheet(value: Boolean)  { showLabaDetailBarangSheet = value }
private fun getShowMonthLabaSheet() = showMonthLabaSheet
private fun setShowMonthLabaSheet(value: Boolean)         { showMonthLabaSheet = value }
private fun getShowMonthLabaBarangSheet() = showMonthLabaBarangSheet
private fun setShowMonthLabaBarangSheet(value: Boolean)   { showMonthLabaBarangSheet = value }
/**
 * The per-barang laba and the monthly per-barang laba keep separate lists and loading flags, so
 * filling one sheet leaves the other's data as it was.
 */
private fun getLabaBarangList() = labaBarangList
private fun setLabaBarangList(value: List<LabaBarangItem>) { labaBarangList = value }
private fun getMonthLabaBarangList() = monthLabaBarangList
private fun setMonthLabaBarangList(value: List<LabaBarangItem>) { monthLabaBarangList = value }
private fun getIsLoadingLabaBarang() = isLoadingLabaBarang
private fun setIsLoadingLabaBarang(value: Boolean)        { isLoadingLabaBarang = value }
private fun getIsLoadingMonthLabaBarang() = isLoadingMonthLabaBarang
private fun setIsLoadingMonthLabaBarang(value: Boolean)   { isLoadingMonthLabaBarang = value }
/**
 * The laba source is kept as a plain String.
 */
private fun getLabaSource() = labaSource
private fun setLabaSource(value: String)                  { labaSource = value }

private fun getShowStockSheet() = showStockSheet
private fun setShowStockSheet(value: Boolean)     { showStockSheet = value }
/**
 * The visibility flag for the hutang supplier sheet sits here with the stock flags; its list,
 * loading and page state are under Hutang Supplier below.
 */
private fun getShowHutangSheet() = showHutangSheet
private fun setShowHutangSheet(value: Boolean)    { showHutangSheet = value }
private fun getStockList() = stockList
private fun setStockList(value: List<StockModel>) { stockList = value }
private fun getIsLoadingStock() = isLoadingStock
private fun setIsLoadingStock(value: Boolean)     { isLoadingStock = value }
/**
 * Stock, hutang and poin each keep their own page number, so paging one list never moves another;
 * piutang, non tunai and tempo have no page state here.
 */
private fun getStockPage() = stockPage
private fun setStockPage(value: Int)              { stockPage = value }

// ── Hutang Supplier ──
private fun getHutangSupplierList() = hutangSupplierList
private fun setHutangSupplierList(value: List<SupplierModel>) { hutangSupplierList = value }
private fun getIsLoadingHutang() = isLoadingHutang
private fun setIsLoadingHutang(value: Boolean) { isLoadingHutang = value }
private fun getHutangPage() = hutangPage
private fun setHutangPage(value: Int) { hutangPage = value }

// ── Poin Pelanggan ──
private fun getShowPointSheet() = showPointSheet
private fun setShowPointSheet(value: Boolean) { showPointSheet = value }
private fun getPointCustomerList() = pointCustomerList
private fun setPointCustomerList(value: List<CustomerModel>) { pointCustomerList = value }
private fun getIsLoadingPoint() = isLoadingPoint
private fun setIsLoadingPoint(value: Boolean) { isLoadingPoint = value }
private fun getPointPage() = pointPage
private fun setPointPage(value: Int) { pointPage = value }

// ── Piutang Belum Dibayar ──
private fun getShowPiutangBayarSheet() = showPiutangBayarSheet
private fun setShowPiutangBayarSheet(value: Boolean) { showPiutangBayarSheet = value }
private fun getPiutangBayarList() = piutangBayarList
private fun setPiutangBayarList(value: List<PiutangModel>) { piutangBayarList = value }
private fun getIsLoadingPiutangBayar() = isLoadingPiutangBayar
private fun setIsLoadingPiutangBayar(value: Boolean) { isLoadingPiutangBayar = value }

// ── Penjualan Non Tunai ──
private fun getShowNonTunaiSheet() = showNonTunaiSheet
private fun setShowNonTunaiSheet(value: Boolean) { showNonTunaiSheet = value }
private fun getNonTunaiList() = nonTunaiList
private fun setNonTunaiList(value: List<JualHeadModel>) { nonTunaiList = value }
private fun getIsLoadingNonTunai() = isLoadingNonTunai
private fun setIsLoadingNonTunai(value: Boolean) { isLoadingNonTunai = value }

// ── Penjualan Tempo ──
private fun getShowJualKreditSheet() = showJualKreditSheet
private fun setShowJualKreditSheet(value: Boolean) { showJualKreditSheet = value }
private fun getJualKreditList() = jualKreditList
private fun setJualKreditList(value: List<JualHeadModel>) { jualKreditList = value }
private fun getIsLoadingJualKredit() = isLoadingJualKredit
private fun setIsLoadingJualKredit(value: Boolean) { isLoadingJualKredit = value }

// ── Pembelian Belum Dibayar ──
private fun getShowBeliBayarSheet() = showBeliBayarSheet
private fun setShowBeliBayarSheet(value: Boolean) { showBeliBayarSheet = value }
/**
 * The declared return type is List<Any>, so callers get untyped elements and must cast them.
 */
private fun getBeliBayarList(): List<Any> = beliBayarList
