package snr.keikopos.feature.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.SupplierModel
import snr.keikopos.theme.errorSoft

/**
 * Advances only while the current page is below hutangTotalPagesCalc, so it never moves past the
 * last page.
 */
private fun advanceHutangPage(hutangTotalPagesCalc: Int, hutangPage: MutableIntState) {
    if (hutangPage(hutangPage) < hutangTotalPagesCalc) {
        setHutangPage(hutangPage, hutangPage(hutangPage) + 1)
    }
}

@Composable
private fun ColumnScope.HutangSupplierContent(
    hutangSupplierList: MutableState<List<SupplierModel>>,
    hutangPage: MutableIntState
) {
    // Starts sorted by Saldo descending, the same order a first click on Saldo gives.
    val sortColumn = remember { mutableStateOf("Saldo") }
    val sortAscending = remember { mutableStateOf(false) }

    val hutangSuppliersList = hutangSuppliers(hutangSupplierList)
    // Keyed on the list, column and direction, so any change to these re-sorts.
    val sortedList: List<SupplierModel> = remember(
        hutangSuppliersList,
        readSortColumn(sortColumn),
        readSortAscending(sortAscending)
    ) {
        // Any column other than "Nama" or "Saldo" sorts by kode.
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
        // Page 1 drops 0 rows and shows rows 1–100. Page 3 drops 200 and shows rows 201–300. A
        // page past the end gives an empty list.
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
            selected = readSortColumn(sortColumn) == "Nama",
            ascending = readSortAscending(sortAscending),
            onClick = {
                if (readSortColumn(sortColumn) == "Nama") writeSortAscending(sortAscending, !readSortAscending(sortAscending))
                else {
                    // Switching to Nama starts ascending.
                    writeSortColumn(sortColumn, "Nama")
                    writeSortAscending(sortAscending, true)
                }
            }
        )
        SortableHeader(
            text = "Saldo",
            modifier = Modifier.weight(1f),
            selected = readSortColumn(sortColumn) == "Saldo",
            ascending = readSortAscending(sortAscending),
            textAlign = TextAlign.End,
            onClick = {
                if (readSortColumn(sortColumn) == "Saldo") writeSortAscending(sortAscending, !readSortAscending(sortAscending))
                else {
                    // Switching to Saldo starts descending, so the largest balance comes first.
                    // Clicking the active header flips the direction.
                    writeSortColumn(sortColumn, "Saldo")
                    writeSortAscending(sortAscending, false)
                }
            }
        )
    }
    for (sup in displayedHutang) {
        // A null or blank nama falls back to kode.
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

    // The total and count cover every supplier, not just the shown page. A null saldo adds 0.0.
    val totalHutang = hutangSuppliers(hutangSupplierList).sumOf { it.saldo ?: 0.0 }
    val totalCountStr = "${hutangSuppliers(hutangSupplierList).size} Supplier"
    DetailListItem("TOTAL", totalCountStr, formatCurrency(totalHutang), errorSoft)
}
