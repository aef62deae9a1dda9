package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.DashboardModel
import snr.keikopos.models.JualHeadModel

// Read and write helpers that get and set the dashboard's observable state cells:
// sort settings, summary models, lists, points, dialog flags and paging counters.

private fun readSortColumn(sortColumn: MutableState<String>): String {
    return sortColumn.value
}

/**
 * Composition that reads this cell is recomposed after the write, so set it from the UI side of
 * the state snapshot.
 */
private fun writeSortColumn(sortColumn: MutableState<String>, s: String) {
    sortColumn.value = s
}

private fun readSortAscending(sortAscending: MutableState<Boolean>): Boolean {
    return sortAscending.value
}

private fun writeSortAscending(sortAscending: MutableState<Boolean>, z: Boolean) {
    sortAscending.value = z
}

// Sort settings of a second table, held in their own state cells.
private fun readSecondSortColumn(sortColumn: MutableState<String>): String {
    return sortColumn.value
}

/**
 * These bodies match the first sort helpers. The two tables keep separate sort settings only while
 * callers pass different state cells.
 */
private fun writeSecondSortColumn(sortColumn: MutableState<String>, s: String) {
    sortColumn.value = s
}

private fun readSecondSortAscending(sortAscending: MutableState<Boolean>): Boolean {
    return sortAscending.value
}

private fun writeSecondSortAscending(sortAscending: MutableState<Boolean>, z: Boolean) {
    sortAscending.value = z
}

private fun readTodayData(todayData: MutableState<DashboardModel?>): DashboardModel? {
    return todayData.value
}

/**
 * Null is stored as-is, so every reader of this cell must handle a missing model.
 */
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

/**
 * Replaces the whole list in one write, so observers see either the old list or the new one.
 * Changing items inside a list passed earlier is not a state write and is not observed.
 */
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

private fun readTotalPoints(totalPoints: MutableDoubleState): Double {
    return totalPoints.doubleValue
}

/**
 * The value is stored as given, with no rounding or range check, so negative or NaN totals pass
 * through unchanged.
 */
private fun writeTotalPoints(totalPoints: MutableDoubleState, d: Double) {
    totalPoints.doubleValue = d
}

private fun readPenukaranPoint(penukaranPoint: MutableDoubleState): Double {
    return penukaranPoint.doubleValue
}

private fun writePenukaranPoint(penukaranPoint: MutableDoubleState, d: Double) {
    penukaranPoint.doubleValue = d
}

private fun readIsLoadingDashboard(isLoadingDashboard: MutableState<Boolean>): Boolean {
    return isLoadingDashboard.value
}

/**
 * This helper does not tie the flag to any load. A caller that sets it true must also set it false
 * on every exit path, or the loading state stays on.
 */
private fun writeIsLoadingDashboard(isLoadingDashboard: MutableState<Boolean>, z: Boolean) {
    isLoadingDashboard.value = z
}

private fun readStockDiscrepancyItems(stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>): List<StockVarianDiscrepancy> {
    return stockDiscrepancyItems.value
}

private fun writeStockDiscrepancyItems(stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>, list: List<StockVarianDiscrepancy>) {
    stockDiscrepancyItems.value = list
}

private fun readSelectedDiscrepancy(selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>): StockVarianDiscrepancy? {
    return selectedDiscrepancy.value
}

/**
 * Passing null clears the selection. The dialog flag is a separate cell and is left unchanged by
 * this write.
 */
private fun writeSelectedDiscrepancy(selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>, discrepancy: StockVarianDiscrepancy?) {
    selectedDiscrepancy.value = discrepancy
}

private fun readShowDiscrepancyDialog(showDiscrepancyDialog: MutableState<Boolean>): Boolean {
    return showDiscrepancyDialog.value
}

private fun writeShowDiscrepancyDialog(showDiscrepancyDialog: MutableState<Boolean>, z: Boolean) {
    showDiscrepancyDialog.value = z
}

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

private fun readManualDistValues(manualDistValues: MutableState<Map<String, String>>): Map<String, String> {
    return manualDistValues.value
}

/**
 * The map is swapped as a whole. To change one entry, build a new map and pass it here, because
 * edits to the current map are not state writes.
 */
private fun writeManualDistValues(manualDistValues: MutableState<Map<String, String>>, map: Map<String, String>) {
    manualDistValues.value = map
}

private fun readShowTodaySalesSheet(showTodaySalesSheet: MutableState<Boolean>): Boolean {
    return showTodaySalesSheet.value
}

private fun writeShowTodaySalesSheet(showTodaySalesSheet: MutableState<Boolean>, z: Boolean) {
    showTodaySalesSheet.value = z
}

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

private fun readMonthPage(monthPage: MutableIntState): Int {
    return monthPage.intValue
}

/**
 * The page number is stored as given and nothing here clamps it, so a negative or past-the-end
 * page must be rejected by the caller.
 */
private fun writeMonthPage(monthPage: MutableIntState, i: Int) {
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

private fun readPiutangPage(piutangPage: MutableIntState): Int {
    return piutangPage.intValue
}

/**
 * As with the month page, the piutang page counter is written unchecked.
 */
private fun writePiutangPage(piutangPage: MutableIntState, i: Int) {
    piutangPage.intValue = i
}

private fun readShowLabaSheet(showLabaSheet: MutableState<Boolean>): Boolean {
    return showLabaSheet.value
}
