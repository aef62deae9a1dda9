/*
 * Builds the point-of-sale dashboard screen in Jetpack Compose. DashboardSection owns every piece
 * of screen state as remembered state cells, loads today's and this month's summaries once from
 * the dashboard dao, and shows them as clickable cards. Each card raises a show flag. A matching
 * SheetLoader effect then resets that sheet's page, raises its loading flag and fills its list
 * from the dao, and a CommonResponsiveSheet draws one of the sheet-content composables in this
 * file. The many small read and write helpers only get and set those cells, so the composables and
 * click lambdas all work on the same cells owned by DashboardSection. Stock discrepancies found at
 * start-up get a card of their own; choosing one opens a dialog and, from there, a sheet for
 * entering stock per variant.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Color
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.theme.Primary
import snr.keikopos.util.DateTimeUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.DashboardModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.StockModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.dangerStrong
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft

// Read and write helpers that get and set the dashboard's observable state cells:
// sort settings, summary models, lists, points, dialog flags and paging counters.

private fun readSortColumn(sortColumn: MutableState<String>): String {
    // Read by HutangSupplierContent both as a remember key and inside the sort itself, so writing
    // a new column to the cell makes that table recompute its sorted list.
    return sortColumn.value
}

private fun writeSortColumn(sortColumn: MutableState<String>, s: String) {
    sortColumn.value = s
}

private fun readSortAscending(sortAscending: MutableState<Boolean>): Boolean {
    return sortAscending.value
}

/**
 * Used by the supplier table's header clicks, either to flip the current direction or to set the
 * starting direction for a newly chosen column.
 */
private fun writeSortAscending(sortAscending: MutableState<Boolean>, z: Boolean) {
    sortAscending.value = z
}

// Sort settings of a second table, held in their own state cells.
private fun readSecondSortColumn(sortColumn: MutableState<String>): String {
    return sortColumn.value
}

private fun writeSecondSortColumn(sortColumn: MutableState<String>, s: String) {
    sortColumn.value = s
}

private fun readSecondSortAscending(sortAscending: MutableState<Boolean>): Boolean {
    return sortAscending.value
}

private fun writeSecondSortAscending(sortAscending: MutableState<Boolean>, z: Boolean) {
    sortAscending.value = z
}

/**
 * Null until the start-up effect in DashboardSection stores dao.summary(today); the cards fall
 * back to an empty DashboardModel, while LabaSheet passes the null through.
 */
private fun readTodayData(todayData: MutableState<DashboardModel?>): DashboardModel? {
    return todayData.value
}

private fun writeTodayData(todayData: MutableState<DashboardModel?>, dashboardModel: DashboardModel?) {
    todayData.value = dashboardModel
}

private fun readMonthData(monthData: MutableState<DashboardModel?>): DashboardModel? {
    return monthData.value
}

private fun writeMonthData(monthData: MutableState<DashboardModel?>, dashboardModel: DashboardModel?) {
    monthData.value = dashboardModel
}

private fun readRecentTransactions(recentTransactions: MutableState<List<RecentTransactionItem>>): List<RecentTransactionItem> {
    return recentTransactions.value
}

private fun writeRecentTransactions(recentTransactions: MutableState<List<RecentTransactionItem>>, list: List<RecentTransactionItem>) {
    recentTransactions.value = list
}

private fun readLowStockItems(lowStockItems: MutableState<List<StockAlertItem>>): List<StockAlertItem> {
    return lowStockItems.value
}

private fun writeLowStockItems(lowStockItems: MutableState<List<StockAlertItem>>, list: List<StockAlertItem>) {
    lowStockItems.value = list
}

private fun readWeeklySales(weeklySales: MutableState<List<ChartItem>>): List<ChartItem> {
    return weeklySales.value
}

private fun writeWeeklySales(weeklySales: MutableState<List<ChartItem>>, list: List<ChartItem>) {
    weeklySales.value = list
}

private fun readTopProducts(topProducts: MutableState<List<ChartItem>>): List<ChartItem> {
    return topProducts.value
}

private fun writeTopProducts(topProducts: MutableState<List<ChartItem>>, list: List<ChartItem>) {
    topProducts.value = list
}

/**
 * doubleValue reads the primitive double without boxing; the cell holds 0.0 until the start-up
 * effect writes dao.totalPoints().
 */
private fun readTotalPoints(totalPoints: MutableDoubleState): Double {
    return totalPoints.doubleValue
}

private fun writeTotalPoints(totalPoints: MutableDoubleState, d: Double) {
    totalPoints.doubleValue = d
}

/**
 * Holds today's point redemption, copied at start-up from the today summary's penukaranPoint, or
 * 0.0 when that summary is null.
 */
private fun readPenukaranPoint(penukaranPoint: MutableDoubleState): Double {
    return penukaranPoint.doubleValue
}

private fun writePenukaranPoint(penukaranPoint: MutableDoubleState, d: Double) {
    penukaranPoint.doubleValue = d
}

/**
 * True only while the start-up effect runs its dao calls; the dashboard draws a progress indicator
 * above the cards while it is set.
 */
private fun readIsLoadingDashboard(isLoadingDashboard: MutableState<Boolean>): Boolean {
    return isLoadingDashboard.value
}

private fun writeIsLoadingDashboard(isLoadingDashboard: MutableState<Boolean>, z: Boolean) {
    isLoadingDashboard.value = z
}

/**
 * Written once at start-up from stockDao().selectStockVarianDiscrepancy(); the discrepancy card is
 * drawn only while this list is non-empty, and the list is also handed to the sync and manual-save
 * calls.
 */
private fun readStockDiscrepancyItems(stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>): List<StockVarianDiscrepancy> {
    return stockDiscrepancyItems.value
}

private fun writeStockDiscrepancyItems(stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>, list: List<StockVarianDiscrepancy>) {
    stockDiscrepancyItems.value = list
}

/**
 * The discrepancy dialog and the manual-distribution sheet are both drawn only while this is
 * non-null.
 */
private fun readSelectedDiscrepancy(selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>): StockVarianDiscrepancy? {
    return selectedDiscrepancy.value
}

private fun setSelectedDiscrepancy(selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>, discrepancy: StockVarianDiscrepancy?) {
    selectedDiscrepancy.value = discrepancy
}

private fun readShowDiscrepancyDialog(showDiscrepancyDialog: MutableState<Boolean>): Boolean {
    return showDiscrepancyDialog.value
}

private fun setShowDiscrepancyDialog(showDiscrepancyDialog: MutableState<Boolean>, z: Boolean) {
    showDiscrepancyDialog.value = z
}

/**
 * Controls the manual-distribution sheet, which DashboardSection composes only while a discrepancy
 * is selected; the sheet's Batal button clears it directly.
 */
private fun readShowManualDistDialog(showManualDistDialog: MutableState<Boolean>): Boolean {
    return showManualDistDialog.value
}

private fun writeShowManualDistDialog(showManualDistDialog: MutableState<Boolean>, z: Boolean) {
    showManualDistDialog.value = z
}

private fun readManualDistVarianList(manualDistVarianList: MutableState<List<BarangVarianEntity>>): List<BarangVarianEntity> {
    return manualDistVarianList.value
}

private fun writeManualDistVarianList(manualDistVarianList: MutableState<List<BarangVarianEntity>>, list: List<BarangVarianEntity>) {
    manualDistVarianList.value = list
}

/**
 * Maps a variant id to the text typed for that variant; a variant missing from the map shows as
 * "0" in the form and counts as 0.0 in its total.
 */
private fun readManualDistValues(manualDistValues: MutableState<Map<String, String>>): Map<String, String> {
    return manualDistValues.value
}

private fun writeManualDistValues(manualDistValues: MutableState<Map<String, String>>, map: Map<String, String>) {
    manualDistValues.value = map
}

private fun readShowTodaySalesSheet(showTodaySalesSheet: MutableState<Boolean>): Boolean {
    return showTodaySalesSheet.value
}

private fun writeShowTodaySalesSheet(showTodaySalesSheet: MutableState<Boolean>, z: Boolean) {
    showTodaySalesSheet.value = z
}

/**
 * Filled by SheetLoader with dao.penjualan(today) each time the today-sales sheet opens.
 */
private fun readTodaySalesList(todaySalesList: MutableState<List<JualHeadModel>>): List<JualHeadModel> {
    return todaySalesList.value
}

private fun writeTodaySalesList(todaySalesList: MutableState<List<JualHeadModel>>, list: List<JualHeadModel>) {
    todaySalesList.value = list
}

private fun readIsLoadingTodaySales(isLoadingTodaySales: MutableState<Boolean>): Boolean {
    return isLoadingTodaySales.value
}

private fun writeIsLoadingTodaySales(isLoadingTodaySales: MutableState<Boolean>, z: Boolean) {
    isLoadingTodaySales.value = z
}

private fun readShowMonthSalesSheet(showMonthSalesSheet: MutableState<Boolean>): Boolean {
    return showMonthSalesSheet.value
}

private fun writeShowMonthSalesSheet(showMonthSalesSheet: MutableState<Boolean>, z: Boolean) {
    showMonthSalesSheet.value = z
}

private fun readMonthSalesList(monthSalesList: MutableState<List<JualHeadModel>>): List<JualHeadModel> {
    return monthSalesList.value
}

private fun writeMonthSalesList(monthSalesList: MutableState<List<JualHeadModel>>, list: List<JualHeadModel>) {
    monthSalesList.value = list
}

private fun readIsLoadingMonthSales(isLoadingMonthSales: MutableState<Boolean>): Boolean {
    return isLoadingMonthSales.value
}

private fun writeIsLoadingMonthSales(isLoadingMonthSales: MutableState<Boolean>, z: Boolean) {
    isLoadingMonthSales.value = z
}

/**
 * Month-sales page number, counted from 1; SheetLoader resets it to 1 whenever the month sheet
 * opens, and the paging lambdas keep it between 1 and monthTotalPages.
 */
private fun getMonthPage(monthPage: MutableIntState): Int {
    return monthPage.intValue
}

private fun setMonthPage(monthPage: MutableIntState, i: Int) {
    monthPage.intValue = i
}

private fun readShowPiutangSheet(showPiutangSheet: MutableState<Boolean>): Boolean {
    return showPiutangSheet.value
}

private fun writeShowPiutangSheet(showPiutangSheet: MutableState<Boolean>, z: Boolean) {
    showPiutangSheet.value = z
}

private fun readPiutangCustomerList(piutangCustomerList: MutableState<List<CustomerModel>>): List<CustomerModel> {
    return piutangCustomerList.value
}

private fun writePiutangCustomerList(piutangCustomerList: MutableState<List<CustomerModel>>, list: List<CustomerModel>) {
    piutangCustomerList.value = list
}

private fun readIsLoadingPiutang(isLoadingPiutang: MutableState<Boolean>): Boolean {
    return isLoadingPiutang.value
}

private fun writeIsLoadingPiutang(isLoadingPiutang: MutableState<Boolean>, z: Boolean) {
    isLoadingPiutang.value = z
}

/**
 * Piutang page number, counted from 1 and reset to 1 by SheetLoader on each open of the piutang
 * sheet.
 */
private fun readPiutangPage(piutangPage: MutableIntState): Int {
    return piutangPage.intValue
}

private fun writePiutangPage(piutangPage: MutableIntState, i: Int) {
    piutangPage.intValue = i
}

private fun readShowLabaSheet(showLabaSheet: MutableState<Boolean>): Boolean {
    return showLabaSheet.value
}

// State getter and setter helpers for the dashboard's sheet visibility, list,
// loading and paging state.

private fun setShowLabaSheet(showLabaSheet: MutableState<Boolean>, value: Boolean)              { showLabaSheet.value = value }
private fun getShowLabaDetailBarangSheet(showLabaDetailBarangSheet: MutableState<Boolean>) = showLabaDetailBarangSheet.value
private fun setShowLabaDetailBarangSheet(showLabaDetailBarangSheet: MutableState<Boolean>, value: Boolean)  { showLabaDetailBarangSheet.value = value }
private fun getShowMonthLabaSheet(showMonthLabaSheet: MutableState<Boolean>) = showMonthLabaSheet.value
private fun setShowMonthLabaSheet(showMonthLabaSheet: MutableState<Boolean>, value: Boolean)         { showMonthLabaSheet.value = value }
private fun getShowMonthLabaBarangSheet(showMonthLabaBarangSheet: MutableState<Boolean>) = showMonthLabaBarangSheet.value
private fun setShowMonthLabaBarangSheet(showMonthLabaBarangSheet: MutableState<Boolean>, value: Boolean)   { showMonthLabaBarangSheet.value = value }
private fun getLabaBarangList(labaBarangList: MutableState<List<StockModel>>) = labaBarangList.value
private fun setLabaBarangList(labaBarangList: MutableState<List<StockModel>>, value: List<StockModel>) { labaBarangList.value = value }
private fun getMonthLabaBarangList(monthLabaBarangList: MutableState<List<StockModel>>) = monthLabaBarangList.value
private fun setMonthLabaBarangList(monthLabaBarangList: MutableState<List<StockModel>>, value: List<StockModel>) { monthLabaBarangList.value = value }
private fun getIsLoadingLabaBarang(isLoadingLabaBarang: MutableState<Boolean>) = isLoadingLabaBarang.value
private fun setIsLoadingLabaBarang(isLoadingLabaBarang: MutableState<Boolean>, value: Boolean)        { isLoadingLabaBarang.value = value }
private fun getIsLoadingMonthLabaBarang(isLoadingMonthLabaBarang: MutableState<Boolean>) = isLoadingMonthLabaBarang.value
private fun setIsLoadingMonthLabaBarang(isLoadingMonthLabaBarang: MutableState<Boolean>, value: Boolean)   { isLoadingMonthLabaBarang.value = value }
/**
 * labaSource starts as "Hari Ini", and LabaSheet and LabaBarangSheet pass it on as their label.
 */
private fun getLabaSource(labaSource: MutableState<String>) = labaSource.value
private fun setLabaSource(labaSource: MutableState<String>, value: String)                  { labaSource.value = value }

private fun getShowStockSheet(showStockSheet: MutableState<Boolean>) = showStockSheet.value
private fun setShowStockSheet(showStockSheet: MutableState<Boolean>, value: Boolean)     { showStockSheet.value = value }
private fun getShowHutangSheet(showHutangSheet: MutableState<Boolean>) = showHutangSheet.value
private fun setShowHutangSheet(showHutangSheet: MutableState<Boolean>, value: Boolean)    { showHutangSheet.value = value }
private fun getStockList(stockList: MutableState<List<StockModel>>) = stockList.value
private fun setStockList(stockList: MutableState<List<StockModel>>, value: List<StockModel>) { stockList.value = value }
private fun getIsLoadingStock(isLoadingStock: MutableState<Boolean>) = isLoadingStock.value
private fun setIsLoadingStock(isLoadingStock: MutableState<Boolean>, value: Boolean)     { isLoadingStock.value = value }
/**
 * Stock page number; unlike the other paged sheets, StockSheet writes whatever page
 * StockDetailContent reports straight into this cell.
 */
private fun getStockPage(stockPage: MutableIntState) = stockPage.intValue
private fun setStockPage(stockPage: MutableIntState, value: Int)              { stockPage.intValue = value }

// ── Hutang Supplier ──
private fun hutangSuppliers(hutangSupplierList: MutableState<List<SupplierModel>>) = hutangSupplierList.value
/**
 * Replaced by SheetLoader on each open of the hutang sheet; HutangSheetContent keys its page count
 * on this list, so a new list gives a new count.
 */
private fun setHutangSupplierList(hutangSupplierList: MutableState<List<SupplierModel>>, value: List<SupplierModel>) { hutangSupplierList.value = value }
private fun getIsLoadingHutang(isLoadingHutang: MutableState<Boolean>) = isLoadingHutang.value
private fun setIsLoadingHutang(isLoadingHutang: MutableState<Boolean>, value: Boolean) { isLoadingHutang.value = value }
private fun hutangPage(hutangPage: MutableIntState) = hutangPage.intValue
private fun setHutangPage(hutangPage: MutableIntState, value: Int) { hutangPage.intValue = value }

// ── Poin Pelanggan ──
private fun getShowPointSheet(showPointSheet: MutableState<Boolean>) = showPointSheet.value
private fun setShowPointSheet(showPointSheet: MutableState<Boolean>, value: Boolean) { showPointSheet.value = value }
private fun getPointCustomerList(pointCustomerList: MutableState<List<CustomerModel>>) = pointCustomerList.value
private fun setPointCustomerList(pointCustomerList: MutableState<List<CustomerModel>>, value: List<CustomerModel>) { pointCustomerList.value = value }
private fun getIsLoadingPoint(isLoadingPoint: MutableState<Boolean>) = isLoadingPoint.value
private fun setIsLoadingPoint(isLoadingPoint: MutableState<Boolean>, value: Boolean) { isLoadingPoint.value = value }
private fun getPointPage(pointPage: MutableIntState) = pointPage.intValue
private fun setPointPage(pointPage: MutableIntState, value: Int) { pointPage.intValue = value }

// ── Piutang Belum Dibayar ──
private fun getShowPiutangBayarSheet(showPiutangBayarSheet: MutableState<Boolean>) = showPiutangBayarSheet.value
private fun setShowPiutangBayarSheet(showPiutangBayarSheet: MutableState<Boolean>, value: Boolean) { showPiutangBayarSheet.value = value }
private fun getPiutangBayarList(piutangBayarList: MutableState<List<PiutangModel>>) = piutangBayarList.value
private fun setPiutangBayarList(piutangBayarList: MutableState<List<PiutangModel>>, value: List<PiutangModel>) { piutangBayarList.value = value }
private fun readIsLoadingPiutangBayar(isLoadingPiutangBayar: MutableState<Boolean>) = isLoadingPiutangBayar.value
private fun setIsLoadingPiutangBayar(isLoadingPiutangBayar: MutableState<Boolean>, value: Boolean) { isLoadingPiutangBayar.value = value }

// ── Penjualan Non Tunai ──
private fun getShowNonTunaiSheet(showNonTunaiSheet: MutableState<Boolean>) = showNonTunaiSheet.value
private fun setShowNonTunaiSheet(showNonTunaiSheet: MutableState<Boolean>, value: Boolean) { showNonTunaiSheet.value = value }
private fun readNonTunaiList(nonTunaiList: MutableState<List<JualHeadModel>>) = nonTunaiList.value
private fun setNonTunaiList(nonTunaiList: MutableState<List<JualHeadModel>>, value: List<JualHeadModel>) { nonTunaiList.value = value }
private fun readIsLoadingNonTunai(isLoadingNonTunai: MutableState<Boolean>) = isLoadingNonTunai.value
private fun setIsLoadingNonTunai(isLoadingNonTunai: MutableState<Boolean>, value: Boolean) { isLoadingNonTunai.value = value }

// ── Penjualan Tempo ──
private fun getShowJualKreditSheet(showJualKreditSheet: MutableState<Boolean>) = showJualKreditSheet.value
private fun setShowJualKreditSheet(showJualKreditSheet: MutableState<Boolean>, value: Boolean) { showJualKreditSheet.value = value }
private fun readJualKreditList(jualKreditList: MutableState<List<JualHeadModel>>) = jualKreditList.value
private fun setJualKreditList(jualKreditList: MutableState<List<JualHeadModel>>, value: List<JualHeadModel>) { jualKreditList.value = value }
private fun readIsLoadingJualKredit(isLoadingJualKredit: MutableState<Boolean>) = isLoadingJualKredit.value
private fun setIsLoadingJualKredit(isLoadingJualKredit: MutableState<Boolean>, value: Boolean) { isLoadingJualKredit.value = value }

// ── Pembelian Belum Dibayar ──
private fun getShowBeliBayarSheet(showBeliBayarSheet: MutableState<Boolean>) = showBeliBayarSheet.value
private fun setShowBeliBayarSheet(showBeliBayarSheet: MutableState<Boolean>, value: Boolean) { showBeliBayarSheet.value = value }
/**
 * Typed List<Any> because the list mixes BeliHeadModel purchases with HutangModel debt payments;
 * beliBayarSheet tells them apart with is checks.
 */
private fun readBeliBayarList(beliBayarList: MutableState<List<Any>>): List<Any> = beliBayarList.value

/* ================================= Widgets / Helpers ================================= */
/* ---------------------------- Tambah Beli / Bayar Hutang ---------------------------- */

private fun setBeliBayarList(beliBayarList: androidx.compose.runtime.MutableState<List<Any>>, apply: List<Any>) {
    beliBayarList.value = apply
}

private fun readIsLoadingBeliBayar(isLoadingBeliBayar: androidx.compose.runtime.MutableState<Boolean>): Boolean =
    isLoadingBeliBayar.value

private fun setIsLoadingBeliBayar(isLoadingBeliBayar: androidx.compose.runtime.MutableState<Boolean>, loading: Boolean) {
    isLoadingBeliBayar.value = loading
}

/* --------------------------------- Biaya Operasional --------------------------------- */

private fun getShowBiayaSheet(showBiayaSheet: MutableState<Boolean>): Boolean {
    return showBiayaSheet.value
}

private fun setShowBiayaSheet(showBiayaSheet: MutableState<Boolean>, show: Boolean) {
    showBiayaSheet.value = show
}

private fun biayaList(biayaList: MutableState<List<BiayaOperasionalModel>>): List<BiayaOperasionalModel> {
    return biayaList.value
}

private fun setBiayaList(biayaList: MutableState<List<BiayaOperasionalModel>>, apply: List<BiayaOperasionalModel>) {
    biayaList.value = apply
}

private fun isLoadingBiaya(isLoadingBiaya: MutableState<Boolean>): Boolean {
    return isLoadingBiaya.value
}

private fun setIsLoadingBiaya(isLoadingBiaya: MutableState<Boolean>, loading: Boolean) {
    isLoadingBiaya.value = loading
}

internal fun getManualValues(manualValues: MutableState<Map<String, String>>): Map<String, String> {
    return manualValues.value
}

private fun setManualValues(manualValues: MutableState<Map<String, String>>, apply: Map<String, String>) {
    manualValues.value = apply
}

//konten sheet penjualan hari ini menggunakan TodayTransactionsContent, tanpa paging
@Composable
private fun ColumnScope.todaySalesSheetContent(
    todaySalesList: MutableState<List<JualHeadModel>>,
    isLoadingTodaySales: MutableState<Boolean>,
    showTodaySalesSheet: MutableState<Boolean>,
) {
    // No page arguments are passed, so this sheet shows the whole list loaded for today; closing
    // only clears the show flag, and reopening starts a fresh load through SheetLoader.
    TodayTransactionsContent(
        title = "Penjualan Hari Ini",
        list = readTodaySalesList(todaySalesList),
        isLoading = readIsLoadingTodaySales(isLoadingTodaySales),
        onClose = { writeShowTodaySalesSheet(showTodaySalesSheet, false) }
    )
}

//reusable penjualan bulan ini fungsi paging
private fun incrementMonthPage( monthTotalPages:Int,monthPage: MutableIntState ) {
    // Moves forward only while the current page is below the total, so with 3 pages a press on
    // page 3 leaves it at 3.
    if (getMonthPage(monthPage) < monthTotalPages) setMonthPage(monthPage, getMonthPage(monthPage) + 1)
}

//konten sheet penjualan bulan ini menggunakan TodayTransactionsContent, dengan paging
@Composable
private fun ColumnScope.monthSalesSheetContent(
    monthTotalPages:Int,
   monthSalesList:  MutableState<List<JualHeadModel>>,
    isLoadingMonthSales: MutableState<Boolean>,
    monthPage: MutableIntState,
    showMonthSalesSheet: MutableState<Boolean>,
) {
    // monthTotalPages is computed by DashboardSection from the loaded list; Prev stops at page 1
    // and Next stops at the last page, so the page never leaves that range.
    TodayTransactionsContent(
        title = "Penjualan Bulan Ini",
        list = readMonthSalesList(monthSalesList),
        isLoading = readIsLoadingMonthSales(isLoadingMonthSales),
        currentPage = getMonthPage(monthPage),
        totalPages = monthTotalPages,
        onPrevPage = { if (getMonthPage(monthPage) > 1) setMonthPage(monthPage, getMonthPage(monthPage) - 1) },
        onNextPage = { incrementMonthPage(monthTotalPages, monthPage) },
        onClose = { writeShowMonthSalesSheet(showMonthSalesSheet, false) }
    )
}

//reusable piutang fungsi paging
private fun incrementPiutangPage( piutangTotalPagesCalc:Int,piutangPage: MutableIntState) {
    // Advances the piutang page only while it is below the computed total, so page 4 of 4 stays at
    // 4.
    if ( readPiutangPage(piutangPage) < piutangTotalPagesCalc) writePiutangPage(piutangPage, readPiutangPage(piutangPage) + 1)
}

// Piutang customer table: sortable header, paged rows (100 per page) and a totals row.
@Composable
private fun PiutangTableContent(
    piutangCustomerList: List<CustomerModel>,
    piutangPage: Int
) {
    // The sort state lives inside this table, so it starts as Saldo descending whenever the table
    // enters composition and is not shared with the supplier table.
    var sortColumn by remember { mutableStateOf("Saldo") }
    var sortAscending by remember { mutableStateOf(false) } // Default Descending (Highest first)

    // Sort available customers
    val sortedList = remember(piutangCustomerList, sortColumn, sortAscending) {
        // Any column name other than Nama or Saldo sorts by kode; descending order reuses the same
        // comparator reversed instead of building a second one.
        val comparator = when (sortColumn) {
            "Nama" -> compareBy<CustomerModel> { it.nama }
            "Saldo" -> compareBy<CustomerModel> { it.saldo }
            else -> compareBy<CustomerModel> { it.kode }
        }
        // sortedWith returns a new list and leaves the loaded list untouched; the remember keys
        // recompute it only when the list, the column or the direction changes.
        if (sortAscending) piutangCustomerList.sortedWith(comparator)
        else piutangCustomerList.sortedWith(comparator.reversed())
    }

    // Handle Pagination
    val displayedList = remember(piutangPage, sortedList) {
        // Pages hold 100 rows and start at 1: with 250 customers, page 2 drops 100 and takes 100,
        // and page 3 yields the last 50. A sort change keeps the page number, so that page then
        // shows a slice of the resorted list.
        sortedList.drop((piutangPage - 1) * 100).take(100)
    }

    // Header Row
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer)
            .padding(8.dp)
    ) {
        // Clicking the active column flips its direction; switching to Nama starts ascending, so
        // names run from A to Z.
        SortableHeader(
            text = "Nama Customer",
            modifier = Modifier.weight(1f),
            isSorted = sortColumn == "Nama",
            ascending = sortAscending,
            onClick = {
                if (sortColumn == "Nama") sortAscending = !sortAscending
                else { sortColumn = "Nama"; sortAscending = true }
            }
        )
        // Switching to Saldo starts descending so the largest balances come first, the same order
        // the table opens with.
        SortableHeader(
            text = "Saldo",
            modifier = Modifier.weight(1f),
            isSorted = sortColumn == "Saldo",
            ascending = sortAscending,
            textAlign = TextAlign.End,
            onClick = {
                if (sortColumn == "Saldo") sortAscending = !sortAscending
                else { sortColumn = "Saldo"; sortAscending = false }
            }
        )
    }

    // Data List
    displayedList.forEach { customer ->
        DetailListItem(
            title = customer.nama.ifBlank { customer.kode },
            subtitle = customer.alamat ?: "No Address",
            amount = formatCurrency(customer.saldo),
            amountColor = errorSoft
        )
    }

    // The totals row below covers the whole loaded list, not only the current page, and sumOf
    // counts a missing saldo as 0.0.
    HorizontalDivider()

    // Grand Total Row
    DetailListItem(
        "TOTAL",
        "${piutangCustomerList.size} Customer",
        formatCurrency(piutangCustomerList.sumOf { it.saldo ?: 0.0 }),
        errorSoft
    )
}

/**
 * Wraps the piutang table in GenericDetailContent with page controls; the page count comes from
 * the list size, and the page cell is shared with DashboardSection and SheetLoader.
 */
@Composable
private fun ColumnScope.PiutangSheet(
    piutangCustomerList: State<List<CustomerModel>>,
    isLoadingPiutang: State<Boolean>,
    showPiutangSheet: MutableState<Boolean>,
    piutangPage: MutableIntState
) {
    // remember is keyed on the list value, so the count is refreshed whenever SheetLoader writes a
    // new list.
    val piutangTotalItems = remember(piutangCustomerList.value) { piutangCustomerList.value.size }
    val piutangTotalPages = remember(piutangTotalItems) {
        // Ceiling division with a floor of one page: 0 customers give 1 page, 100 give 1, and 101
        // give (101 + 99) / 100 = 2.
        if (piutangTotalItems <= 0) 1 else ((piutangTotalItems + 100 - 1) / 100)
    }
    GenericDetailContent(
        title = "Daftar Piutang (Customer)",
        isLoading = isLoadingPiutang.value,
        onClose = { showPiutangSheet.value = false },
        currentPage = piutangPage.value,
        totalPages = piutangTotalPages,
        onPrevPage = { if (piutangPage.value > 1) piutangPage.value-- },
        onNextPage = { incrementPiutangPage(piutangTotalPages, piutangPage) }
    ) {
        // Passes the plain list and the page number; the table rebuilds its visible slice whenever
        // either of them changes.
        PiutangTableContent(piutangCustomerList.value, piutangPage.intValue)
    }
}

/**
 * Shows today's profit summary from todayData with the labaSource label and today's point
 * redemption; there is no loading flag because it only reads data stored by the start-up effect.
 */
@Composable
private fun ColumnScope.LabaSheet(
    todayData: State<DashboardModel?>,
    labaSource: State<String>,
    penukaranPoint: State<Double>,
    showLabaSheet: MutableState<Boolean>
) {
    LabaDetailContent(
        data = todayData.value,
        labaSource = labaSource.value,
        penukaranPoint = penukaranPoint.value,
        onClose = { showLabaSheet.value = false }
    )
}

/**
 * Per-item profit for today, loaded by SheetLoader from dao.labaBarang(today) each time the sheet
 * opens.
 */
@Composable
private fun ColumnScope.LabaBarangSheet(
    labaBarangList: State<List<snr.keikopos.models.StockModel>>,
    isLoadingLabaBarang: State<Boolean>,
    labaSource: State<String>,
    showLabaDetailBarangSheet: MutableState<Boolean>
) {
    LabaBarangDetailContent(
        list = labaBarangList.value,
        isLoading = isLoadingLabaBarang.value,
        labaSource = labaSource.value,
        onClose = { showLabaDetailBarangSheet.value = false }
    )
}

/**
 * Uses the literal label "Bulan Ini" and the monthPenukaranPoint that DashboardSection derives
 * from monthData, so the figure follows the month summary once it loads.
 */
@Composable
private fun ColumnScope.MonthLabaSheet(
    monthData: State<DashboardModel?>,
    penukaranPoint: State<Double>,
    showMonthLabaSheet: MutableState<Boolean>
) {
    LabaDetailContent(
        data = monthData.value,
        labaSource = "Bulan Ini",
        penukaranPoint = penukaranPoint.value,
        onClose = { showMonthLabaSheet.value = false }
    )
}

/**
 * Per-item profit for the month, loaded by SheetLoader from dao.labaBarang(month) with its own
 * list and loading flag, separate from the today sheet.
 */
@Composable
private fun ColumnScope.MonthLabaBarangSheet(
    monthLabaBarangList: State<List<snr.keikopos.models.StockModel>>,
    isLoadingMonthLabaBarang: State<Boolean>,
    showMonthLabaBarangSheet: MutableState<Boolean>
) {
    LabaBarangDetailContent(
        list = monthLabaBarangList.value,
        isLoading = isLoadingMonthLabaBarang.value,
        labaSource = "Bulan Ini",
        onClose = { showMonthLabaBarangSheet.value = false }
    )
}

/**
 * The page count is worked out inline on every recomposition, with at least one page: 230 items
 * give (230 + 99) / 100 = 3 pages. Any page chosen by StockDetailContent is written straight into
 * stockPage.
 */
@Composable
private fun ColumnScope.StockSheet(
    stockList: State<List<snr.keikopos.models.StockModel>>,
    isLoadingStock: State<Boolean>,
    stockPage: MutableIntState,
    showStockSheet: MutableState<Boolean>
) {
    StockDetailContent(
        list = stockList.value,
        isLoading = isLoadingStock.value,
        currentPage = stockPage.value,
        totalPages = if (stockList.value.isEmpty()) 1 else ((stockList.value.size + 100 - 1) / 100),
        onPageChange = { stockPage.value = it },
        onClose = { showStockSheet.value = false }
    )
}

/**
 * Moves to the next supplier page only while the current page is below the computed total.
 */
private fun advanceHutangPage(hutangTotalPagesCalc: Int, hutangPage: MutableIntState) {
    if (hutangPage(hutangPage) < hutangTotalPagesCalc) {
        setHutangPage(hutangPage, hutangPage(hutangPage) + 1)
    }
}

/**
 * Supplier debt table: sorts the loaded suppliers by the chosen column, shows the current page of
 * 100 rows and ends with a totals row over all suppliers.
 */
@Composable
private fun ColumnScope.HutangSupplierContent(
    hutangSupplierList: MutableState<List<SupplierModel>>,
    hutangPage: MutableIntState
) {
    // Remembered here, so the sort returns to Saldo descending whenever this content leaves
    // composition and comes back.
    val sortColumn = remember { mutableStateOf("Saldo") }
    val sortAscending = remember { mutableStateOf(false) }

    val hutangSuppliersList = hutangSuppliers(hutangSupplierList)
    // The current column and direction are remember keys, so a header click that writes either
    // cell produces a freshly sorted list; a column other than Nama or Saldo sorts by kode.
    val sortedList: List<SupplierModel> = remember(
        hutangSuppliersList,
        readSortColumn(sortColumn),
        readSortAscending(sortAscending)
    ) {
        when (readSortColumn(sortColumn)) {
            "Nama" -> if (readSortAscending(sortAscending)) {
                hutangSuppliers(hutangSupplierList).sortedBy { it.nama }
            } else {
                hutangSuppliers(hutangSupplierList).sortedByDescending { it.nama }
            }
            "Saldo" -> if (readSortAscending(sortAscending)) {
                hutangSuppliers(hutangSupplierList).sortedBy { it.saldo }
            } else {
                hutangSuppliers(hutangSupplierList).sortedByDescending { it.saldo }
            }
            else -> if (readSortAscending(sortAscending)) {
                hutangSuppliers(hutangSupplierList).sortedBy { it.kode }
            } else {
                hutangSuppliers(hutangSupplierList).sortedByDescending { it.kode }
            }
        }
    }

    // 100 rows per page, pages start at 1
    val displayedHutang = remember(hutangPage(hutangPage), sortedList) {
        // Page 1 drops nothing; a page past the end gives an empty slice, and the header and
        // totals rows are still drawn around it.
        sortedList.drop(((hutangPage(hutangPage) - 1) * 100)).take(100)
    }

    Row(
        modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primaryContainer).padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        SortableHeader(
            text = "Nama Supplier",
            modifier = Modifier.weight(1f),
            isSorted = readSortColumn(sortColumn) == "Nama",
            ascending = readSortAscending(sortAscending),
            onClick = {
                if (readSortColumn(sortColumn) == "Nama") writeSortAscending(sortAscending, !readSortAscending(sortAscending))
                else {
                    writeSortColumn(sortColumn, "Nama")
                    writeSortAscending(sortAscending, true)
                }
            }
        )
        SortableHeader(
            text = "Saldo",
            modifier = Modifier.weight(1f),
            isSorted = readSortColumn(sortColumn) == "Saldo",
            ascending = readSortAscending(sortAscending),
            textAlign = TextAlign.End,
            onClick = {
                if (readSortColumn(sortColumn) == "Saldo") writeSortAscending(sortAscending, !readSortAscending(sortAscending))
                else {
                    writeSortColumn(sortColumn, "Saldo")
                    writeSortAscending(sortAscending, false)
                }
            }
        )
    }
    for (sup in displayedHutang) {
        // A null or blank nama falls back to kode, and a null alamat shows "No Address".
        val name = sup.nama.takeIf { it.isNullOrBlank() == false } ?: sup.kode
        val addr = sup.alamat ?: "No Address"
        DetailListItem(
            name,
            addr,
            formatCurrency(sup.saldo),
            errorSoft
        )
    }

    HorizontalDivider()

    // Totals count every loaded supplier, not just the visible page, with a null saldo counted as
    // 0.0: saldos of 1,000, null and 2,500 give 3,500 for "3 Supplier".
    val totalHutang = hutangSuppliers(hutangSupplierList).sumOf { it.saldo ?: 0.0 }
    val totalCountStr = "${hutangSuppliers(hutangSupplierList).size} Supplier"
    DetailListItem("TOTAL", totalCountStr, formatCurrency(totalHutang), errorSoft)
}

/** Isi sheet daftar hutang supplier, ditampilkan per halaman berisi 100 item. */
@Composable
private fun ColumnScope.HutangSheetContent(
    hutangSupplierList: MutableState<List<SupplierModel>>,
    isLoadingHutang: MutableState<Boolean>,
    showHutangSheet: MutableState<Boolean>,
    hutangPage: MutableIntState,
) {
    // Keyed on the list value, so the count and the page total follow each list written by
    // SheetLoader; an empty list still gives one page.
    val hutangTotalItems = remember(hutangSupplierList.value) { hutangSupplierList.value.size }
    val hutangTotalPagesCalc = remember(hutangTotalItems) { if (hutangTotalItems <= 0) 1 else ((hutangTotalItems + 100 - 1) / 100) }

    GenericDetailContent(
        title = "Daftar Hutang (Supplier)",
        isLoading = isLoadingHutang.value,
        onClose = { showHutangSheet.value = false },
        currentPage = hutangPage.intValue,
        totalPages = hutangTotalPagesCalc,
        onPrevPage = {
            if (hutangPage.intValue > 1) {
                // Prev only moves down while the page is above 1, so the page never falls below 1.
                hutangPage.intValue -= 1
            }
        },
        onNextPage = { advanceHutangPage(hutangTotalPagesCalc, hutangPage) },
        content = { HutangSupplierContent(hutangSupplierList, hutangPage) }
    )
}

/** Isi sheet daftar point customer, ditampilkan per halaman berisi 100 item. */
@Composable
private fun ColumnScope.PointSheetContent(
    pointCustomerList: MutableState<List<CustomerModel>>,
    isLoadingPoint: MutableState<Boolean>,
    showPointSheet: MutableState<Boolean>,
    pointPage: MutableIntState,
) {
    val pointTotalItems = remember(pointCustomerList.value) { pointCustomerList.value.size }
    // Same ceiling division as the other paged sheets: 0 customers give 1 page, and 201 give 3.
    val pointTotalPagesCalc = remember(pointTotalItems) { if (pointTotalItems <= 0) 1 else ((pointTotalItems + 100 - 1) / 100) }

    GenericDetailContent(
        title = "Daftar Point (Customer)",
        isLoading = isLoadingPoint.value,
        onClose = { showPointSheet.value = false },
        currentPage = pointPage.intValue,
        totalPages = pointTotalPagesCalc,
        onPrevPage = {
            if (pointPage.intValue > 1) {
                pointPage.intValue -= 1
            }
        },
        onNextPage = {
            if (pointPage.intValue < pointTotalPagesCalc) {
                // Next stops at the last page, so the page never runs past pointTotalPagesCalc.
                pointPage.intValue += 1
            }
        },
        content = {
            val displayedPoint = remember(pointPage.intValue, pointCustomerList.value) {
                // Rows keep the order returned by dao.pointCustomer(), since this sheet has no
                // sorting; the slice is rebuilt when either the page or the list changes.
                pointCustomerList.value.drop((pointPage.intValue - 1) * 100).take(100)
            }
            displayedPoint.forEach { customer ->
                DetailListItem(
                    title = customer.nama.ifBlank { customer.kode },
                    subtitle = customer.telepon ?: "No Phone",
                    amount = "${formatNumber(customer.point ?: 0.0)} Pts",
                    amountColor = successSoft
                )
            }
        }
    )
}

/** Daftar pembayaran piutang customer, satu baris per transaksi. */
@Composable
private fun ColumnScope.PiutangDetailContent(
    piutangBayarList: MutableState<List<PiutangModel>>,
) {
    // One row per loaded payment, with bayar as its amount; a null namaCustomer shows as "Umum".
    piutangBayarList.value.forEach { kasbon ->
        DetailListItem(
            title = kasbon.noTrx,
            subtitle = kasbon.namaCustomer ?: "Umum",
            amount = formatCurrency(kasbon.bayar),
            amountColor = successSoft,
        )
    }
}

 /**
  * Takes the sheet's ColumnScope as an argument and enters it with with(), so
  * TodayTransactionsContent is called in the same scope the other sheet contents run in; no page
  * arguments are given, so the whole list is shown.
  */
 @Composable
 private fun nonTunaiSheet(
    nonTunaiList: MutableState<List<JualHeadModel>>,
    isLoadingNonTunai: MutableState<Boolean>,
    showNonTunaiSheet: MutableState<Boolean>,
    commonResponsiveSheet: ColumnScope
 ) {
     with(commonResponsiveSheet) {
          TodayTransactionsContent(
             "Penjualan Non-Tunai",
             readNonTunaiList(nonTunaiList),
             readIsLoadingNonTunai(isLoadingNonTunai),
             onClose = { setShowNonTunaiSheet(showNonTunaiSheet, false) }
         )
     }
 }
 
 /**
  * Shows today's credit sales from dao.penjualanKredit(today) in the same scoped way as
  * nonTunaiSheet, with no paging.
  */
 @Composable
private fun jualKreditSheet(
    jualKreditList: MutableState<List<JualHeadModel>>,
    isLoadingJualKredit: MutableState<Boolean>,
    showJualKreditSheet: MutableState<Boolean>,
    commonResponsiveSheet: ColumnScope
) {
    with(commonResponsiveSheet) {
        TodayTransactionsContent(
            "Penjualan Kredit (Piutang)",
            readJualKreditList(jualKreditList),
            readIsLoadingJualKredit(isLoadingJualKredit),
            onClose = { setShowJualKreditSheet(showJualKreditSheet, false) }
        )
    }
}
 
 /**
  * Lists today's purchases and debt payments together in one GenericDetailContent, telling each
  * entry's kind from its runtime type.
  */
 @Composable
private fun beliBayarSheet(
    isLoadingBeliBayar: MutableState<Boolean>,
    showBeliBayarSheet: MutableState<Boolean>,
    beliBayarList: MutableState<List<Any>>,
    commonResponsiveSheet: ColumnScope
) {
    with(commonResponsiveSheet) {
        GenericDetailContent(
            title = "Beli & Bayar Hutang",
            isLoading = readIsLoadingBeliBayar(isLoadingBeliBayar),
            onClose = { setShowBeliBayarSheet(showBeliBayarSheet, false) }
        ) {
            // This local shadows the state parameter of the same name and holds the plain list
            // read from it.
            val beliBayarList = readBeliBayarList(beliBayarList)
            // An empty list shows a text line in place of rows.
            if (beliBayarList.isEmpty()) {
                Text("Tidak ada transaksi pengeluaran hari ini", modifier = Modifier.padding(CommonUiDimens.spacingMd))
            } else {
                beliBayarList.forEach { item ->
                    if (item is BeliHeadModel) {
                        // A purchase shows tunai plus nonTunai, with nulls counted as 0.0, so
                        // 50,000 cash and 25,000 non-cash show 75,000; a null noTrx shows "Beli".
                        DetailListItem(
                            title = item.noTrx ?: "Beli",
                            subtitle = "Pembelian Cash: ${item.namaSupplier ?: "Umum"}",
                            amount = formatCurrency((item.tunai ?: 0.0) + (item.nonTunai ?: 0.0)),
                            amountColor = errorSoft
                        )
                    } else if (item is HutangModel) {
                        // A debt payment shows its bayar amount; list entries of any other type
                        // draw nothing.
                        DetailListItem(
                            title = item.noTrx,
                            subtitle = "Pelunasan Hutang: ${item.namaSupplier ?: "Umum"}",
                            amount = formatCurrency(item.bayar),
                            amountColor = errorSoft
                        )
                    }
                }
            }
        }
    }
}
 
 /**
  * Shows today's receivable payments, loaded by SheetLoader from dao.piutangBayar(today), through
  * PiutangDetailContent inside GenericDetailContent.
  */
 @Composable
 private fun piutangBayarSheet(
    isLoadingPiutangBayar: MutableState<Boolean>,
    showPiutangBayarSheet: MutableState<Boolean>,
    piutangBayarList: MutableState<List<PiutangModel>>,
    commonResponsiveSheet: ColumnScope
 ) {
     with(commonResponsiveSheet) {
          GenericDetailContent(
             title = "Pelunasan Piutang",
             isLoading = readIsLoadingPiutangBayar(isLoadingPiutangBayar),
             onClose = { setShowPiutangBayarSheet(showPiutangBayarSheet, false) }
         ) {
             PiutangDetailContent(piutangBayarList)
         }
 }
 }

// Operating-expense (biaya operasional) sheet content and the discrepancy row click handlers.
@Composable
internal fun ColumnScope.BiayaListContent(biayaListState: MutableState<List<BiayaOperasionalModel>>) {
    // An empty list shows a message in a fixed box 200 dp high in place of rows.
    if (biayaList(biayaListState).isEmpty()) {
        Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
            Text("Belum ada transaksi hari ini", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    } else {
        // A null namaBiaya shows "Biaya", and a null noTrx leaves the subtitle empty.
        biayaList(biayaListState).forEach { biaya ->
            DetailListItem(
                title = biaya.namaBiaya ?: "Biaya",
                subtitle = biaya.noTrx ?: "",
                amount = formatCurrency(biaya.jumlah),
                amountColor = errorSoft
            )
        }
    }
}

/**
 * Puts the expense list inside GenericDetailContent with the loading flag and a close action that
 * only clears the show flag.
 */
@Composable
internal fun ColumnScope.BiayaSheetContent(
    isLoadingState: MutableState<Boolean>,
    showBiayaSheetState: MutableState<Boolean>,
    biayaListState: MutableState<List<BiayaOperasionalModel>>
) {
    val isLoading = isLoadingBiaya(isLoadingState)
    val dialogTitle = "Biaya Operasional"
    GenericDetailContent(
        title = dialogTitle,
        isLoading = isLoading,
        onClose = { setShowBiayaSheet(showBiayaSheetState, false) },
    ) {
        BiayaListContent(biayaListState)
    }
}

/**
 * Stores the clicked item and raises the dialog flag; the dialog in DashboardSection is drawn only
 * when the flag is set and an item is stored.
 */
private fun onDiscrepancyClick(
    selectedDiscrepancyState: MutableState<StockVarianDiscrepancy?>,
    showDiscrepancyDialogState: MutableState<Boolean>,
    item: StockVarianDiscrepancy
) {
    setSelectedDiscrepancy(selectedDiscrepancyState, item)
    setShowDiscrepancyDialog(showDiscrepancyDialogState, true)
}

private fun onDiscrepancyRowClick(
    selectedDiscrepancyState: MutableState<StockVarianDiscrepancy?>,
    showDiscrepancyDialogState: MutableState<Boolean>,
    item: StockVarianDiscrepancy
) {
    setSelectedDiscrepancy(selectedDiscrepancyState, item)
    setShowDiscrepancyDialog(showDiscrepancyDialogState, true)
}

// Detail content for one stock discrepancy item: parent and variant stock side by side,
// highlighted when they differ.
@Composable
private fun StockDiscrepancyDetail(item: StockVarianDiscrepancy) {
    Column {
        // A null nama falls back to kode for the heading.
        Text(
            text = (item.nama ?: item.kode).toString(),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = "Kode: ${item.kode}",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column {
                Text(
                    "Stok Induk (Stock)",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
                // Both figures turn ErrorSoft whenever parent and variant stock differ by any
                // amount, because the comparison is an exact inequality.
                Text(
                    text = formatNumber(item.stokInduk),
                    color = if (item.stokInduk != item.stokVarian) ErrorSoft else MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    "Stok Varian",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = formatNumber(item.stokVarian),
                    color = if (item.stokInduk != item.stokVarian) ErrorSoft else MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        Text(
            "Pilih aksi untuk menyelaraskan stok:",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

// Keeps only digits and decimal separators of a manually entered value for the given variant.
private fun onManualValueChange(vId: String, manualValues: MutableState<Map<String, String>>, v: String) {
    // Keeps only digits, dots and commas, so typing "1a2.5" stores "12.5".
    val clean = v.filter { it.isDigit() || it == '.' || it == ',' }
    // Map plus pair builds a new map with this variant's entry replaced and every other entry
    // kept; writing that new map to the cell is what triggers recomposition.
    manualValues.value = manualValues.value + (vId to clean)
}

/**
 * Manual distribution form: one stock input for each variant of the selected item, a running total
 * compared with the parent stock, and buttons that cancel or save through
 * manualDistributionSubmit.
 */
@Composable
private fun ColumnScope.manualVarianSheetContent(
    item: StockVarianDiscrepancy,
    manualDistVarianList: MutableState<List<BarangVarianEntity>>,
    manualValues: MutableState<Map<String, String>>,
    scope: CoroutineScope,
    showManualDistDialog: MutableState<Boolean>,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    showDiscrepancyDialog: MutableState<Boolean>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "Atur Stok Varian Manual",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            "${item.nama ?: item.kode} — Stok Induk: ${formatNumber(item.stokInduk)}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

        // weight(1f) gives the variant list the height left between the header and the buttons,
        // and verticalScroll lets a long list scroll while the total and buttons stay in place.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Reads the variant list once, so the loop below works on a single list value.
            val varianSnapshot = manualDistVarianList.value
            for (varian in varianSnapshot) {
                val vId = varian.id
                // Joins nilai1 and nilai2 with " / ", so "Merah" and "XL" give "Merah / XL"; a
                // null nilai1 becomes empty, and a null nilai2 adds nothing.
                val varianLabel = "${varian.nilai1 ?: ""}${varian.nilai2?.let { " / $it" } ?: ""}"
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(varianLabel, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
                        if (varian.barcode != null) {
                            Text("Barcode: ${varian.barcode}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    // A variant with no entry yet shows "0"; ThousandSeparatorTransformation only
                    // changes how the text is drawn, and the stored value stays exactly as typed.
                    val currentVal = manualValues.value[vId] ?: "0"
                    CommonCompactOutlinedInput(
                        value = currentVal,
                        onValueChange = { onManualValueChange(vId, manualValues, it) },
                        label = "Stok",
                        modifier = Modifier.width(120.dp),
                        visualTransformation = ThousandSeparatorTransformation(),
                        textAlign = TextAlign.End
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        // Sums the parsed entry of every listed variant; an entry that does not parse as a Double
        // adds 0.0.
        val totalInput = manualDistVarianList.value.sumOf {
            manualValues.value[it.id]?.toDoubleOrNull() ?: 0.0
        }
        // A gap above 0.01 counts as a mismatch: a total of 99.995 against a parent stock of 100
        // is within tolerance and shows successSoft, while 99.9 shows errorSoft.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Highlights a mismatch between the entered variant total and the parent stock
            Text(
                "Total Input: ${formatNumber(totalInput)}",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = if (kotlin.math.abs(totalInput - item.stokInduk) > 0.01) errorSoft else successSoft
            )
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Batal only hides the sheet; the typed values stay in manualValues.
            TextButton(
                onClick = { showManualDistDialog.value = false }
            ) { Text("Batal") }
            Spacer(modifier = Modifier.width(8.dp))
            Button(
                onClick = {
                    scope.launch {
                        // Runs in the screen's coroutine scope so the save continues after the
                        // click returns; the call receives every state cell it may update,
                        // including the discrepancy list, both visibility flags and the selection.
                        manualDistributionSubmit(
                            item = item,
                            manualDistVarianList = manualDistVarianList,
                            manualValues = manualValues,
                            stockDiscrepancyItems = stockDiscrepancyItems,
                            showManualDistDialog = showManualDistDialog,
                            showDiscrepancyDialog = showDiscrepancyDialog,
                            selectedDiscrepancy = selectedDiscrepancy
                        )
                    }
                }
            ) { Text("Simpan") }
        }
    }
}

/** Loads a sheet's rows each time the sheet opens, with its loading flag on meanwhile. */
@Composable
private fun SheetLoader(show: Boolean, isLoading: MutableState<Boolean>, page: MutableIntState? = null, load: () -> Unit) {
    // Keyed on show, so the effect restarts whenever the flag changes: closing makes it return at
    // once, and every reopening runs a fresh load.
    LaunchedEffect(show) {
        if (!show) return@LaunchedEffect
        // Paged sheets start again at page 1 on every open; sheets without paging pass null and
        // skip this step.
        page?.intValue = 1
        isLoading.value = true
        // finally clears the loading flag even when load throws, so a failed query does not leave
        // the flag raised; the exception still leaves the effect.
        try { load() } finally { isLoading.value = false }
    }
}

/** A summary card: its label, figure and note; a click opens its sheet. */
@Composable
private fun DashboardCard(title: String, value: String, note: String, color: Color, onClick: () -> Unit) {
    // A fixed width of 220 dp lets the FlowRow put as many cards on a line as fit and wrap the
    // rest; the whole card is the click target.
    CommonSurfaceCard(Modifier.width(220.dp).clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = color)
            Text(note, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The dashboard: cards with today's and this month's figures from the database, each opening its
 * sheet, and the list of barang whose stock differs from their variants' stock.
 */
@Composable
fun DashboardSection() {
    // Every summary and sheet query below goes through this dashboard dao; only the discrepancy
    // list comes from the stock dao.
    val dao = DatabaseHelper.database.dashboardDao()
    // remember keeps the first date string for the life of this composition, and every today query
    // below uses that same value.
    val today = remember { DateTimeUtils.getCurrentDateString() }
    // The first seven characters of today's string serve as the month key, passed to the same
    // summary, penjualan and labaBarang calls that take today.
    val month = today.take(7)
    val scope = rememberCoroutineScope()
    // One sheet state is shared by every sheet below; skipPartiallyExpanded makes a modal sheet
    // open to its full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val isWide = CommonUiDimens.isWideScreen()

    val todayData = remember { mutableStateOf<DashboardModel?>(null) }
    val monthData = remember { mutableStateOf<DashboardModel?>(null) }
    val totalPoints = remember { mutableDoubleStateOf(0.0) }
    val penukaranPoint = remember { mutableDoubleStateOf(0.0) }
    // derivedStateOf reads monthData, so this value updates by itself once the month summary is
    // written, and is 0.0 while that summary is null.
    val monthPenukaranPoint = remember { derivedStateOf { monthData.value?.penukaranPoint ?: 0.0 } }
    val isLoadingDashboard = remember { mutableStateOf(false) }
    val stockDiscrepancyItems = remember { mutableStateOf<List<StockVarianDiscrepancy>>(emptyList()) }
    val selectedDiscrepancy = remember { mutableStateOf<StockVarianDiscrepancy?>(null) }
    val showDiscrepancyDialog = remember { mutableStateOf(false) }
    val showManualDistDialog = remember { mutableStateOf(false) }
    val manualDistVarianList = remember { mutableStateOf<List<BarangVarianEntity>>(emptyList()) }
    val manualDistValues = remember { mutableStateOf<Map<String, String>>(emptyMap()) }

    val showTodaySalesSheet = remember { mutableStateOf(false) }
    val todaySalesList = remember { mutableStateOf<List<JualHeadModel>>(emptyList()) }
    val isLoadingTodaySales = remember { mutableStateOf(false) }
    val showMonthSalesSheet = remember { mutableStateOf(false) }
    val monthSalesList = remember { mutableStateOf<List<JualHeadModel>>(emptyList()) }
    val isLoadingMonthSales = remember { mutableStateOf(false) }
    val monthPage = remember { mutableIntStateOf(1) }
    val showPiutangSheet = remember { mutableStateOf(false) }
    val piutangCustomerList = remember { mutableStateOf<List<CustomerModel>>(emptyList()) }
    val isLoadingPiutang = remember { mutableStateOf(false) }
    val piutangPage = remember { mutableIntStateOf(1) }
    val showLabaSheet = remember { mutableStateOf(false) }
    // The only starting value of the label for the today profit sheets.
    val labaSource = remember { mutableStateOf("Hari Ini") }
    val showLabaDetailBarangSheet = remember { mutableStateOf(false) }
    val labaBarangList = remember { mutableStateOf<List<StockModel>>(emptyList()) }
    val isLoadingLabaBarang = remember { mutableStateOf(false) }
    val showMonthLabaSheet = remember { mutableStateOf(false) }
    val showMonthLabaBarangSheet = remember { mutableStateOf(false) }
    val monthLabaBarangList = remember { mutableStateOf<List<StockModel>>(emptyList()) }
    val isLoadingMonthLabaBarang = remember { mutableStateOf(false) }
    val showStockSheet = remember { mutableStateOf(false) }
    val stockList = remember { mutableStateOf<List<StockModel>>(emptyList()) }
    val isLoadingStock = remember { mutableStateOf(false) }
    val stockPage = remember { mutableIntStateOf(1) }
    val showHutangSheet = remember { mutableStateOf(false) }
    val hutangSupplierList = remember { mutableStateOf<List<SupplierModel>>(emptyList()) }
    val isLoadingHutang = remember { mutableStateOf(false) }
    val hutangPage = remember { mutableIntStateOf(1) }
    val showPointSheet = remember { mutableStateOf(false) }
    val pointCustomerList = remember { mutableStateOf<List<CustomerModel>>(emptyList()) }
    val isLoadingPoint = remember { mutableStateOf(false) }
    val pointPage = remember { mutableIntStateOf(1) }
    val showPiutangBayarSheet = remember { mutableStateOf(false) }
    val piutangBayarList = remember { mutableStateOf<List<PiutangModel>>(emptyList()) }
    val isLoadingPiutangBayar = remember { mutableStateOf(false) }
    val showNonTunaiSheet = remember { mutableStateOf(false) }
    val nonTunaiList = remember { mutableStateOf<List<JualHeadModel>>(emptyList()) }
    val isLoadingNonTunai = remember { mutableStateOf(false) }
    val showJualKreditSheet = remember { mutableStateOf(false) }
    val jualKreditList = remember { mutableStateOf<List<JualHeadModel>>(emptyList()) }
    val isLoadingJualKredit = remember { mutableStateOf(false) }
    val showBeliBayarSheet = remember { mutableStateOf(false) }
    // Holds BeliHeadModel and HutangModel entries together, as returned by dao.beliBayar(today).
    val beliBayarList = remember { mutableStateOf<List<Any>>(emptyList()) }
    val isLoadingBeliBayar = remember { mutableStateOf(false) }
    val showBiayaSheet = remember { mutableStateOf(false) }
    val biayaList = remember { mutableStateOf<List<BiayaOperasionalModel>>(emptyList()) }
    val isLoadingBiaya = remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the loaded month sales: 0 rows give 1 page, 100 give
    // 1, and 101 give (101 + 99) / 100 = 2.
    val monthTotalPages = if (monthSalesList.value.isEmpty()) 1 else (monthSalesList.value.size + 99) / 100

    // Keyed on Unit, so the start-up load runs once when the section first enters composition, not
    // on each recomposition.
    LaunchedEffect(Unit) {
        writeIsLoadingDashboard(isLoadingDashboard, true)
        try {
            writeTodayData(todayData, dao.summary(today))
            writeMonthData(monthData, dao.summary(month))
            writeTotalPoints(totalPoints, dao.totalPoints())
            // Must follow writeTodayData, since it reads the today summary that was just stored.
            writePenukaranPoint(penukaranPoint, readTodayData(todayData)?.penukaranPoint ?: 0.0)
            writeStockDiscrepancyItems(stockDiscrepancyItems, DatabaseHelper.database.stockDao().selectStockVarianDiscrepancy())
        } finally {
            // The loading flag is cleared even when a dao call throws; any value written before
            // the failure stays in its cell.
            writeIsLoadingDashboard(isLoadingDashboard, false)
        }
    }
    // One loader per sheet, each tied to its own show flag, loading flag and list; the paged
    // sheets also pass their page cell so it resets on open.
    SheetLoader(readShowTodaySalesSheet(showTodaySalesSheet), isLoadingTodaySales) { writeTodaySalesList(todaySalesList, dao.penjualan(today)) }
    SheetLoader(readShowMonthSalesSheet(showMonthSalesSheet), isLoadingMonthSales, monthPage) { writeMonthSalesList(monthSalesList, dao.penjualan(month)) }
    SheetLoader(readShowPiutangSheet(showPiutangSheet), isLoadingPiutang, piutangPage) { writePiutangCustomerList(piutangCustomerList, dao.piutangCustomer()) }
    SheetLoader(getShowLabaDetailBarangSheet(showLabaDetailBarangSheet), isLoadingLabaBarang) { setLabaBarangList(labaBarangList, dao.labaBarang(today)) }
    SheetLoader(getShowMonthLabaBarangSheet(showMonthLabaBarangSheet), isLoadingMonthLabaBarang) { setMonthLabaBarangList(monthLabaBarangList, dao.labaBarang(month)) }
    SheetLoader(getShowStockSheet(showStockSheet), isLoadingStock, stockPage) { setStockList(stockList, dao.stock()) }
    SheetLoader(getShowHutangSheet(showHutangSheet), isLoadingHutang, hutangPage) { setHutangSupplierList(hutangSupplierList, dao.hutangSupplier()) }
    SheetLoader(getShowPointSheet(showPointSheet), isLoadingPoint, pointPage) { setPointCustomerList(pointCustomerList, dao.pointCustomer()) }
    SheetLoader(getShowPiutangBayarSheet(showPiutangBayarSheet), isLoadingPiutangBayar) { setPiutangBayarList(piutangBayarList, dao.piutangBayar(today)) }
    SheetLoader(getShowNonTunaiSheet(showNonTunaiSheet), isLoadingNonTunai) { setNonTunaiList(nonTunaiList, dao.penjualanNonTunai(today)) }
    SheetLoader(getShowJualKreditSheet(showJualKreditSheet), isLoadingJualKredit) { setJualKreditList(jualKreditList, dao.penjualanKredit(today)) }
    SheetLoader(getShowBeliBayarSheet(showBeliBayarSheet), isLoadingBeliBayar) { setBeliBayarList(beliBayarList, dao.beliBayar(today)) }
    SheetLoader(getShowBiayaSheet(showBiayaSheet), isLoadingBiaya) { setBiayaList(biayaList, dao.biaya(today)) }

    // Until the summaries arrive, or when the dao returns null, the cards read from a freshly
    // built DashboardModel.
    val t = readTodayData(todayData) ?: DashboardModel()
    val m = readMonthData(monthData) ?: DashboardModel()
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
        Text("Dashboard", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // The progress indicator is drawn above the cards while the start-up load runs; the cards
        // are still drawn from the fallback models.
        if (readIsLoadingDashboard(isLoadingDashboard)) CircularProgressIndicator()
        // Card clicks only raise a show flag; the matching SheetLoader and CommonResponsiveSheet
        // below react to that flag.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            DashboardCard("Penjualan Hari Ini", formatCurrency(t.penjualan), "${t.jumlahTransaksi} transaksi", successSoft) { writeShowTodaySalesSheet(showTodaySalesSheet, true) }
            DashboardCard("Penjualan Bulan Ini", formatCurrency(m.penjualan), "${m.jumlahTransaksi} transaksi", successSoft) { writeShowMonthSalesSheet(showMonthSalesSheet, true) }
            DashboardCard("Laba Hari Ini", formatCurrency(t.labaKotor), "Laba kotor", successSoft) { setShowLabaSheet(showLabaSheet, true) }
            DashboardCard("Laba Barang Hari Ini", formatCurrency(t.labaKotor), "Per barang", successSoft) { setShowLabaDetailBarangSheet(showLabaDetailBarangSheet, true) }
            DashboardCard("Laba Bulan Ini", formatCurrency(m.labaKotor), "Laba kotor", successSoft) { setShowMonthLabaSheet(showMonthLabaSheet, true) }
            DashboardCard("Laba Barang Bulan Ini", formatCurrency(m.labaKotor), "Per barang", successSoft) { setShowMonthLabaBarangSheet(showMonthLabaBarangSheet, true) }
            DashboardCard("Stok", "${t.jumlahBarang} barang", "Stok per barang", Primary) { setShowStockSheet(showStockSheet, true) }
            DashboardCard("Hutang", formatCurrency(t.hutang), "Per supplier", dangerStrong) { setShowHutangSheet(showHutangSheet, true) }
            DashboardCard("Piutang", formatCurrency(t.piutang), "Per customer", errorSoft) { writeShowPiutangSheet(showPiutangSheet, true) }
            // Shows the total points from the dao together with today's redeemed points from
            // penukaranPoint.
            DashboardCard("Point Customer", formatNumber(readTotalPoints(totalPoints)), "Penukaran hari ini ${formatNumber(readPenukaranPoint(penukaranPoint))}", successSoft) { setShowPointSheet(showPointSheet, true) }
            DashboardCard("Non Tunai Hari Ini", formatCurrency(t.nonTunai), "Penjualan non tunai", Primary) { setShowNonTunaiSheet(showNonTunaiSheet, true) }
            DashboardCard("Kredit Hari Ini", formatCurrency(t.kredit), "Penjualan kredit", errorSoft) { setShowJualKreditSheet(showJualKreditSheet, true) }
            // Adds the summary's pembelian and bayarHutang, so 200,000 in purchases and 50,000 in
            // debt payments show 250,000.
            DashboardCard("Beli & Bayar Hutang", formatCurrency(t.pembelian + t.bayarHutang), "Hari ini", errorSoft) { setShowBeliBayarSheet(showBeliBayarSheet, true) }
            DashboardCard("Pelunasan Piutang", formatCurrency(t.pelunasanPiutang), "Hari ini", successSoft) { setShowPiutangBayarSheet(showPiutangBayarSheet, true) }
            DashboardCard("Biaya Operasional", formatCurrency(t.biaya), "Hari ini", errorSoft) { setShowBiayaSheet(showBiayaSheet, true) }
        }
        // Drawn only when the start-up load found discrepancies; each row opens the discrepancy
        // dialog for its item.
        if (readStockDiscrepancyItems(stockDiscrepancyItems).isNotEmpty()) {
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp)) {
                    Text("Selisih Stok Varian", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = ErrorSoft)
                    readStockDiscrepancyItems(stockDiscrepancyItems).forEach { item ->
                        Row(Modifier.fillMaxWidth().clickable { onDiscrepancyClick(selectedDiscrepancy, showDiscrepancyDialog, item) }.padding(vertical = 6.dp)) {
                            Text(item.nama ?: item.kode, Modifier.weight(1f))
                            Text("Induk ${formatNumber(item.stokInduk)} / Varian ${formatNumber(item.stokVarian)}", color = ErrorSoft)
                        }
                    }
                }
            }
        }
    }

    // Each sheet gets its visibility, a dismiss action that clears the same flag, the shared sheet
    // state and the width flag; the list sheets pass 0.6f, while the profit summaries and the
    // manual sheet pass 0.5f.
    CommonResponsiveSheet(readShowTodaySalesSheet(showTodaySalesSheet), { writeShowTodaySalesSheet(showTodaySalesSheet, false) }, sheetState, isWide, 0.6f) {
        todaySalesSheetContent(todaySalesList, isLoadingTodaySales, showTodaySalesSheet)
    }
    CommonResponsiveSheet(readShowMonthSalesSheet(showMonthSalesSheet), { writeShowMonthSalesSheet(showMonthSalesSheet, false) }, sheetState, isWide, 0.6f) {
        monthSalesSheetContent(monthTotalPages, monthSalesList, isLoadingMonthSales, monthPage, showMonthSalesSheet)
    }
    CommonResponsiveSheet(readShowPiutangSheet(showPiutangSheet), { writeShowPiutangSheet(showPiutangSheet, false) }, sheetState, isWide, 0.6f) {
        PiutangSheet(piutangCustomerList, isLoadingPiutang, showPiutangSheet, piutangPage)
    }
    CommonResponsiveSheet(readShowLabaSheet(showLabaSheet), { setShowLabaSheet(showLabaSheet, false) }, sheetState, isWide, 0.5f) {
        LabaSheet(todayData, labaSource, penukaranPoint, showLabaSheet)
    }
    CommonResponsiveSheet(getShowLabaDetailBarangSheet(showLabaDetailBarangSheet), { setShowLabaDetailBarangSheet(showLabaDetailBarangSheet, false) }, sheetState, isWide, 0.6f) {
        LabaBarangSheet(labaBarangList, isLoadingLabaBarang, labaSource, showLabaDetailBarangSheet)
    }
    CommonResponsiveSheet(getShowMonthLabaSheet(showMonthLabaSheet), { setShowMonthLabaSheet(showMonthLabaSheet, false) }, sheetState, isWide, 0.5f) {
        // Gets the derived month redemption rather than today's penukaranPoint, unlike LabaSheet.
        MonthLabaSheet(monthData, monthPenukaranPoint, showMonthLabaSheet)
    }
    CommonResponsiveSheet(getShowMonthLabaBarangSheet(showMonthLabaBarangSheet), { setShowMonthLabaBarangSheet(showMonthLabaBarangSheet, false) }, sheetState, isWide, 0.6f) {
        MonthLabaBarangSheet(monthLabaBarangList, isLoadingMonthLabaBarang, showMonthLabaBarangSheet)
    }
    CommonResponsiveSheet(getShowStockSheet(showStockSheet), { setShowStockSheet(showStockSheet, false) }, sheetState, isWide, 0.6f) {
        StockSheet(stockList, isLoadingStock, stockPage, showStockSheet)
    }
    CommonResponsiveSheet(getShowHutangSheet(showHutangSheet), { setShowHutangSheet(showHutangSheet, false) }, sheetState, isWide, 0.6f) {
        HutangSheetContent(hutangSupplierList, isLoadingHutang, showHutangSheet, hutangPage)
    }
    CommonResponsiveSheet(getShowPointSheet(showPointSheet), { setShowPointSheet(showPointSheet, false) }, sheetState, isWide, 0.6f) {
        PointSheetContent(pointCustomerList, isLoadingPoint, showPointSheet, pointPage)
    }
    CommonResponsiveSheet(getShowNonTunaiSheet(showNonTunaiSheet), { setShowNonTunaiSheet(showNonTunaiSheet, false) }, sheetState, isWide, 0.6f) {
        // this is the sheet's ColumnScope, handed to a helper that takes the scope as an ordinary
        // argument.
        nonTunaiSheet(nonTunaiList, isLoadingNonTunai, showNonTunaiSheet, this)
    }
    CommonResponsiveSheet(getShowJualKreditSheet(showJualKreditSheet), { setShowJualKreditSheet(showJualKreditSheet, false) }, sheetState, isWide, 0.6f) {
        jualKreditSheet(jualKreditList, isLoadingJualKredit, showJualKreditSheet, this)
    }
    CommonResponsiveSheet(getShowBeliBayarSheet(showBeliBayarSheet), { setShowBeliBayarSheet(showBeliBayarSheet, false) }, sheetState, isWide, 0.6f) {
        beliBayarSheet(isLoadingBeliBayar, showBeliBayarSheet, beliBayarList, this)
    }
    CommonResponsiveSheet(getShowPiutangBayarSheet(showPiutangBayarSheet), { setShowPiutangBayarSheet(showPiutangBayarSheet, false) }, sheetState, isWide, 0.6f) {
        piutangBayarSheet(isLoadingPiutangBayar, showPiutangBayarSheet, piutangBayarList, this)
    }
    CommonResponsiveSheet(getShowBiayaSheet(showBiayaSheet), { setShowBiayaSheet(showBiayaSheet, false) }, sheetState, isWide, 0.6f) {
        BiayaSheetContent(isLoadingBiaya, showBiayaSheet, biayaList)
    }

    // Read once so the dialog and the manual sheet below work on the same selected item.
    val selected = readSelectedDiscrepancy(selectedDiscrepancy)
    // The dialog needs both its flag and a selected item; dismissing it clears only the flag and
    // keeps the selection.
    if (readShowDiscrepancyDialog(showDiscrepancyDialog) && selected != null) {
        // Sinkron dari Varian launches syncStockDiscrepancy, and the Distribusi Manual button
        // launches loadManualDistribution, each in the screen scope with the state cells they may
        // change.
        AlertDialog(
            onDismissRequest = { setShowDiscrepancyDialog(showDiscrepancyDialog, false) },
            title = { Text("Selisih Stok Varian") },
            text = { StockDiscrepancyDetail(selected) },
            confirmButton = {
                Button(onClick = { scope.launch { syncStockDiscrepancy(selected, stockDiscrepancyItems, showDiscrepancyDialog, selectedDiscrepancy) } }) {
                    Text("Sinkron dari Varian")
                }
            },
            dismissButton = {
                TextButton(onClick = { scope.launch { loadManualDistribution(selected, manualDistVarianList, manualDistValues, showManualDistDialog) } }) {
                    Text("Distribusi Manual")
                }
            }
        )
    }
    // The manual sheet is composed only while an item is selected; its own flag decides whether it
    // is shown, so the dialog can close while the sheet stays up.
    if (selected != null) {
        CommonResponsiveSheet(readShowManualDistDialog(showManualDistDialog), { writeShowManualDistDialog(showManualDistDialog, false) }, sheetState, isWide, 0.5f) {
            manualVarianSheetContent(selected, manualDistVarianList, manualDistValues, scope, showManualDistDialog, stockDiscrepancyItems, showDiscrepancyDialog, selectedDiscrepancy)
        }
    }
}
