package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.JualHeadModel

/* ================================= Widgets / Helpers ================================= */
/* ---------------------------- Tambah Beli / Bayar Hutang ---------------------------- */

private fun setBeliBayarList(beliBayarList: androidx.compose.runtime.MutableState<List<Any>>, apply: List<Any>) {
    // Assigning a new list is what notifies Compose readers; changing the old list in place would
    // not trigger recomposition.
    beliBayarList.value = apply
}

private fun getIsLoadingBeliBayar(isLoadingBeliBayar: androidx.compose.runtime.MutableState<Boolean>): Boolean =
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

private fun getBiayaList(biayaList: MutableState<List<BiayaOperasionalModel>>): List<BiayaOperasionalModel> {
    return biayaList.value
}

private fun setBiayaList(biayaList: MutableState<List<BiayaOperasionalModel>>, apply: List<BiayaOperasionalModel>) {
    biayaList.value = apply
}

private fun getIsLoadingBiaya(isLoadingBiaya: MutableState<Boolean>): Boolean {
    return isLoadingBiaya.value
}

private fun setIsLoadingBiaya(isLoadingBiaya: MutableState<Boolean>, loading: Boolean) {
    isLoadingBiaya.value = loading
}

/**
 * Marked internal rather than private, so it is visible to the rest of the module.
 */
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
    // Dismissing only clears the show flag; the list and loading state keep their values.
    TodayTransactionsContent(
        title = "Penjualan Hari Ini",
        list = getTodaySalesList(todaySalesList),
        isLoading = getIsLoadingTodaySales(isLoadingTodaySales),
        onDismiss = { setShowTodaySalesSheet(showTodaySalesSheet, false) }
    )
}

//reusable penjualan bulan ini fungsi paging
private fun incrementMonthPage( monthTotalPages:Int,monthPage: MutableIntState ) {
    // Moves forward only while below monthTotalPages, so the last page stays put (3 of 3 stays 3),
    // and a total of 0 never changes the page.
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
    // Pages are 1-based: previous stops at 1 and next stops at monthTotalPages. The lambdas use
    // the monthTotalPages value passed in at this composition.
    TodayTransactionsContent(
        title = "Penjualan Bulan Ini",
        list = getMonthSalesList(monthSalesList),
        isLoading = getIsLoadingMonthSales(isLoadingMonthSales),
        currentPage = getMonthPage(monthPage),
        totalPages = monthTotalPages,
        onPrevPage = { if (getMonthPage(monthPage) > 1) setMonthPage(monthPage, getMonthPage(monthPage) - 1) },
        onNextPage = { incrementMonthPage(monthTotalPages, monthPage) },
        onDismiss = { setShowMonthSalesSheet(showMonthSalesSheet, false) }
    )
}

//reusable piutang fungsi paging
private fun incrementPiutangPage( piutangTotalPagesCalc:Int,piutangPage: MutableIntState) {
    // Same rule as the monthly pager: the page only grows while below piutangTotalPagesCalc, so a
    // total of 0 or 1 leaves it unchanged.
    if ( getPiutangPage(piutangPage) < piutangTotalPagesCalc) setPiutangPage(piutangPage, getPiutangPage(piutangPage) + 1)
}
