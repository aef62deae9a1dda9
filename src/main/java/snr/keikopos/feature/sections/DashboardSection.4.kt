package snr.keikopos.feature.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.CustomerModel
import snr.keikopos.theme.errorSoft

// Piutang customer table: sortable header, paged rows (100 per page) and a totals row.
@Composable
private fun PiutangTableContent(
    piutangCustomerList: List<CustomerModel>,
    piutangPage: Int
) {
    var sortColumn by remember { mutableStateOf("Saldo") }
    var sortAscending by remember { mutableStateOf(false) } // Default Descending (Highest first)

    // Sort available customers
    val sortedList = remember(piutangCustomerList, sortColumn, sortAscending) {
        // Any column other than "Nama" or "Saldo" sorts by kode. compareBy puts null keys first,
        // so descending puts them last.
        val comparator = when (sortColumn) {
            "Nama" -> compareBy<CustomerModel> { it.nama }
            "Saldo" -> compareBy<CustomerModel> { it.saldo }
            else -> compareBy<CustomerModel> { it.kode }
        }
        if (sortAscending) piutangCustomerList.sortedWith(comparator)
        else piutangCustomerList.sortedWith(comparator.reversed())
    }

    // Handle Pagination
    val displayedList = remember(piutangPage, sortedList) {
        // Pages are 1-based, so page 1 drops 0 rows and page 3 shows rows 201–300. A page past the
        // end gives an empty list, and a page below 1 makes drop() throw.
        sortedList.drop((piutangPage - 1) * 100).take(100)
    }

    // Header Row
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer)
            .padding(8.dp)
    ) {
        // Clicking the active column flips the direction. Switching columns starts Nama ascending
        // and Saldo descending.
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
            name = customer.nama.ifBlank { customer.kode },
            group = customer.alamat ?: "No Address",
            amount = formatCurrency(customer.saldo),
            amountColor = errorSoft
        )
    }

    // The totals below count the whole unpaged list, not just this page, and a null saldo adds 0.
    HorizontalDivider()

    // Grand Total Row
    DetailListItem(
        "TOTAL",
        "${piutangCustomerList.size} Customer",
        formatCurrency(piutangCustomerList.sumOf { it.saldo ?: 0.0 }),
        errorSoft
    )
}
