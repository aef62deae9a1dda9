package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.DashboardModel
import snr.keikopos.models.StockModel

@Composable
private fun ColumnScope.PiutangSheet(
    piutangCustomerList: State<List<CustomerModel>>,
    isLoadingPiutang: State<Boolean>,
    showPiutangSheet: MutableState<Boolean>,
    piutangPage: MutableIntState
) {
    // Recomputed only when a different list instance is emitted.
    val piutangTotalItems = remember(piutangCustomerList.value) { piutangCustomerList.value.size }
    val piutangTotalPages = remember(piutangTotalItems) {
        // Ceiling division at 100 rows per page, so 250 customers give (250 + 99) / 100 = 3 pages.
        // An empty list still reports 1 page, so the pager never shows page 0.
        if (piutangTotalItems <= 0) 1 else ((piutangTotalItems + 100 - 1) / 100)
    }
    GenericDetailContent(
        title = "Daftar Piutang (Customer)",
        isLoading = isLoadingPiutang.value,
        onClose = { showPiutangSheet.value = false },
        currentPage = piutangPage.value,
        totalPages = piutangTotalPages,
        onPrevPage = { if (piutangPage.value > 1) piutangPage.value-- },
        onNextPage = remember(piutangTotalPages) { 
            { if (piutangPage.value < piutangTotalPages) piutangPage.value++ }
        }
    ) {
        PiutangTable(piutangCustomerList = piutangCustomerList, piutangPage = piutangPage)
    }
}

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
