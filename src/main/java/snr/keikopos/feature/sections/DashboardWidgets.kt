/*
 * Compose pieces for the dashboard's detail sheets. GenericDetailContent draws the frame: a
 * header, a spinner or a scrolling body, and a pager. Each content function fills that body with
 * DetailListItem rows built from its models. Callers hold currentPage and totalPages, and the
 * paged sheets cut the current page out of the full in-memory list by DASHBOARD_PAGE_SIZE. Totals
 * always sum the whole list. successSoft marks income and positive values, and errorSoft marks
 * costs, negatives and empty stock.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatNumber
import snr.keikopos.models.DashboardModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.StockModel
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft

// Item types of the dashboard's summary cells.
class RecentTransactionItem
class StockAlertItem
class ChartItem

/** Rows shown on one page of a dashboard sheet. */
const val DASHBOARD_PAGE_SIZE = 100

/**
 * The frame of a dashboard sheet: title with close button, a loading indicator or the scrolling
 * [content], and a pager when there is more than one page.
 */
@Composable
fun ColumnScope.GenericDetailContent(
    title: String,
    isLoading: Boolean,
    onClose: () -> Unit,
    currentPage: Int = 1,
    totalPages: Int = 1,
    onPrevPage: () -> Unit = {},
    onNextPage: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) {
    // The title takes weight(1f), so the close button stays at the right edge however long the
    // title is.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        IconButton(onClick = onClose) { Icon(Icons.Default.Close, contentDescription = "Tutup") }
    }
    HorizontalDivider()
    // While loading, the content lambda is never invoked, so the caller's rows are not composed at
    // all.
    if (isLoading) {
        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    } else {
        // weight(1f) gives the scrolling body the height left in the parent Column, which keeps
        // the pager row below it on screen.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), content = content)
    }
    // The buttons only disable themselves at the ends, for example on page 1 of 3 only
    // "Sebelumnya" is disabled. The callbacks are passed through unchecked, so any range guard
    // belongs to the caller.
    if (totalPages > 1) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onPrevPage, enabled = currentPage > 1) { Text("Sebelumnya") }
            Text("Halaman $currentPage / $totalPages")
            TextButton(onClick = onNextPage, enabled = currentPage < totalPages) { Text("Berikutnya") }
        }
    }
}

/** One row of a sheet: title and subtitle on the left, the amount in [amountColor] on the right. */
@Composable
fun DetailListItem(title: String, subtitle: String, amount: String, amountColor: Color) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, fontWeight = FontWeight.SemiBold)
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(amount, color = amountColor, fontWeight = FontWeight.Bold)
    }
}

/** A table header cell that sorts by its column; the active one shows the direction. */
@Composable
fun SortableHeader(
    text: String,
    modifier: Modifier,
    isSorted: Boolean,
    ascending: Boolean,
    textAlign: TextAlign = TextAlign.Start,
    onClick: () -> Unit
) {
    // The whole row is the click target. End alignment pushes the text and arrow to the right.
    // Every other TextAlign falls back to Start.
    Row(modifier.clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = if (textAlign == TextAlign.End) Arrangement.End else Arrangement.Start) {
        Text(text, fontWeight = if (isSorted) FontWeight.Bold else FontWeight.Normal, textAlign = textAlign)
        // The arrow only repeats what the bold text already signals, so it has no content
        // description.
        if (isSorted) Icon(if (ascending) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward, contentDescription = null)
    }
}

/** A sheet of sales: one row per sale with its customer and total; pages of 100 when paged. */
@Composable
fun ColumnScope.TodayTransactionsContent(
    title: String,
    list: List<JualHeadModel>,
    isLoading: Boolean,
    currentPage: Int = 1,
    totalPages: Int = 1,
    onPrevPage: () -> Unit = {},
    onNextPage: () -> Unit = {},
    onClose: () -> Unit
) {
    GenericDetailContent(title, isLoading, onClose, currentPage, totalPages, onPrevPage, onNextPage) {
        // The empty message does not stop the TOTAL row below, which then reads "0 Transaksi" with
        // a zero sum.
        if (list.isEmpty()) Text("Belum ada transaksi", modifier = Modifier.padding(16.dp))
        // Page 2 drops the first 100 rows and takes the next 100 (indices 100 to 199). A page past
        // the end gives an empty slice and no message, because the list itself is not empty.
        list.drop((currentPage - 1) * DASHBOARD_PAGE_SIZE).take(DASHBOARD_PAGE_SIZE).forEach { jual ->
            DetailListItem(
                title = jual.noTrx,
                subtitle = "${jual.tanggal} · ${jual.namaCustomer ?: "Umum"}",
                amount = formatCurrency(jual.total),
                amountColor = successSoft
            )
        }
        HorizontalDivider()
        // The count and sum cover the entire list, not just the visible page.
        DetailListItem("TOTAL", "${list.size} Transaksi", formatCurrency(list.sumOf { it.total }), successSoft)
    }
}

/** The profit of a period: sales, their cost, gross profit, expenses, redeemed points, net profit. */
@Composable
fun ColumnScope.LabaDetailContent(data: DashboardModel?, labaSource: String, penukaranPoint: Double, onClose: () -> Unit) {
    // A null model falls back to a default-constructed DashboardModel, so the sheet still draws
    // every row.
    val d = data ?: DashboardModel()
    // labaKotor comes from the model and is not recomputed here. For example, labaKotor 500,000
    // minus biaya 120,000 minus 30,000 in redeemed points gives 350,000.
    val bersih = d.labaKotor - d.biaya - penukaranPoint
    GenericDetailContent("Laba $labaSource", false, onClose) {
        DetailListItem("Penjualan", "${d.jumlahTransaksi} transaksi", formatCurrency(d.penjualan), successSoft)
        DetailListItem("HPP", "Harga pokok barang terjual", formatCurrency(d.hpp), errorSoft)
        DetailListItem("Laba Kotor", "Penjualan - HPP", formatCurrency(d.labaKotor), successSoft)
        DetailListItem("Biaya Operasional", labaSource, formatCurrency(d.biaya), errorSoft)
        DetailListItem("Penukaran Point", labaSource, formatCurrency(penukaranPoint), errorSoft)
        HorizontalDivider()
        // Only net profit switches color by sign. The rows above use fixed colors whatever their
        // values.
        DetailListItem("Laba Bersih", "Laba Kotor - Biaya - Penukaran Point", formatCurrency(bersih), if (bersih < 0) errorSoft else successSoft)
    }
}

/** Profit per barang sold in a period, highest first. */
@Composable
fun ColumnScope.LabaBarangDetailContent(list: List<StockModel>, isLoading: Boolean, labaSource: String, onClose: () -> Unit) {
    GenericDetailContent("Laba per Barang $labaSource", isLoading, onClose) {
        if (list.isEmpty()) Text("Belum ada penjualan", modifier = Modifier.padding(16.dp))
        // Rows keep the order of the given list, since nothing sorts here. The list is not paged
        // either, so every item is composed.
        list.forEach { item ->
            DetailListItem(
                title = item.nama,
                subtitle = "${item.kode} · terjual ${formatNumber(item.terjual)} ${item.satuan ?: ""}",
                amount = formatCurrency(item.laba),
                amountColor = if (item.laba < 0) errorSoft else successSoft
            )
        }
        HorizontalDivider()
        // The total stays successSoft even when the summed laba is negative, unlike the per-item
        // rows.
        DetailListItem("TOTAL", "${list.size} Barang", formatCurrency(list.sumOf { it.laba }), successSoft)
    }
}

/** Stock of every barang, 100 per page. */
@Composable
fun ColumnScope.StockDetailContent(
    list: List<StockModel>,
    isLoading: Boolean,
    currentPage: Int,
    totalPages: Int,
    onPageChange: (Int) -> Unit,
    onClose: () -> Unit
) {
    // Prev and next are turned into onPageChange calls with bounds guards, so the requested page
    // stays between 1 and totalPages.
    GenericDetailContent(
        "Stok Barang", isLoading, onClose, currentPage, totalPages,
        onPrevPage = { if (currentPage > 1) onPageChange(currentPage - 1) },
        onNextPage = { if (currentPage < totalPages) onPageChange(currentPage + 1) }
    ) {
        // This uses the same slicing as the transaction sheet. An empty list or page shows no
        // message and no total row.
        list.drop((currentPage - 1) * DASHBOARD_PAGE_SIZE).take(DASHBOARD_PAGE_SIZE).forEach { item ->
            DetailListItem(
                title = item.nama,
                subtitle = "${item.kode} · HPP ${formatCurrency(item.hpp)}",
                amount = "${formatNumber(item.stok)} ${item.satuan ?: ""}",
                amountColor = if (item.stok <= 0) errorSoft else successSoft
            )
        }
    }
}
