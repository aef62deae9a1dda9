package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.theme.dangerStrong
import snr.keikopos.theme.successSoft

/** Isi sheet daftar hutang supplier, ditampilkan per halaman berisi 100 item. */
@Composable
private fun ColumnScope.HutangSheetContent(
    hutangSupplierList: MutableState<List<SupplierModel>>,
    isLoadingHutang: MutableState<Boolean>,
    showHutangSheet: MutableState<Boolean>,
    hutangPage: MutableIntState,
) {
    // Keyed on the list instance, so the count is recomputed only when a new list is assigned.
    val hutangTotalItems = remember(hutangSupplierList.value) { hutangSupplierList.value.size }
    // Ceiling division by the page size of 100: 250 items give (250 + 99) / 100 = 3 pages. An
    // empty list still counts as 1 page, so the pager never shows 0 pages.
    val hutangTotalPagesCalc = remember(hutangTotalItems) { if (hutangTotalItems <= 0) 1 else ((hutangTotalItems + 100 - 1) / 100) }

    GenericDetailContent(
        title = "Daftar Hutang (Supplier)",
        isLoading = isLoadingHutang.value,
        onClose = { showHutangSheet.value = false },
        currentPage = hutangPage.intValue,
        totalPages = hutangTotalPagesCalc,
        onPrevPage = {
            if (hutangPage.intValue > 1) {
                hutangPage.intValue -= 1
            }
        },
        onNextPage = {
            if (hutangPage.intValue < hutangTotalPagesCalc) {
                hutangPage.intValue += 1
            }
        },
        content = {
            val displayedHutang = remember(hutangPage.intValue, hutangSupplierList.value) {
                // Pages are 1-based. On page 3 of 250 items this drops 200 and takes the last 50.
                // A page past the end yields an empty list rather than an error.
                hutangSupplierList.value.drop((hutangPage.intValue - 1) * 100).take(100)
            }

            displayedHutang.forEach { supplier ->
                DetailListItem(
                    primaryText = supplier.nama.ifBlank { supplier.kode },
                    secondaryText = supplier.telepon ?: "No Phone",
                    amount = formatCurrency(supplier.hutang_jumlah ?: 0.0),
                    amountColor = dangerStrong
                )
            }
        }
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
    // Same ceiling rule as the hutang sheet: 1 page when empty, otherwise (n + 99) / 100.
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
                pointPage.intValue += 1
            }
        },
        content = {
            val displayedPoint = remember(pointPage.intValue, pointCustomerList.value) {
                // 1-based page offset. A page past the end gives an empty list.
                pointCustomerList.value.drop((pointPage.intValue - 1) * 100).take(100)
            }
            displayedPoint.forEach { customer ->
                DetailListItem(
                    primaryText = customer.nama.ifBlank { customer.kode },
                    secondaryText = customer.telepon ?: "No Phone",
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
    // Not paged: every payment in the list is rendered at once.
    piutangBayarList.value.forEach { kasbon ->
        DetailListItem(
            primaryText = kasbon.noTrx,
            secondaryText = kasbon.namaCustomer ?: "Umum",
            amount = formatCurrency(kasbon.bayar),
            amountColor = successSoft,
        )
    }
}
