package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.theme.errorSoft

// Operating-expense (biaya operasional) sheet content and the discrepancy row click handlers.
@Composable
internal fun ColumnScope.BiayaListContent(biayaListState: MutableState<List<BiayaOperasionalModel>>) {
    // An empty list shows a fixed-height placeholder instead of rows.
    if (biayaList(biayaListState).isEmpty()) {
        Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
            Text("Belum ada transaksi hari ini", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    } else {
        // A missing namaBiaya falls back to "Biaya", and a missing noTrx leaves the subtitle
        // blank.
        biayaList(biayaListState).forEach { biaya ->
            DetailListItem(
                title = biaya.namaBiaya ?: "Biaya",
                subtitle = biaya.noTrx ?: "",
                amount = formatCurrency(biaya.jumlah),
                color = errorSoft
            )
        }
    }
}

/**
 * Wraps the expense list in the shared detail layout; closing it only sets the sheet's visibility
 * flag to false.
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

private fun onDiscrepancyClick(
    selectedDiscrepancyState: MutableState<StockVarianDiscrepancy?>,
    showDiscrepancyDialogState: MutableState<Boolean>,
    item: StockVarianDiscrepancy
) {
    // Selects the item before showing the dialog, so the dialog opens with this row's discrepancy
    // set.
    setSelectedDiscrepancy(selectedDiscrepancyState, item)
    setShowDiscrepancyDialog(showDiscrepancyDialogState, true)
}

private fun onDiscrepancyRowClick(
    selectedDiscrepancyState: MutableState<StockVarianDiscrepancy?>,
    showDiscrepancyDialogState: MutableState<Boolean>,
    item: StockVarianDiscrepancy
) {
    // Takes the same two steps as onDiscrepancyClick.
    setSelectedDiscrepancy(selectedDiscrepancyState, item)
    setShowDiscrepancyDialog(showDiscrepancyDialogState, true)
}
