/*
 * Recomputes the product's stock from its variants, then reloads the whole discrepancy list and
 * closes the dialog with its selection cleared.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.dao.syncStockFromVariants

/**
 * Sync stock dari varian
 */
suspend fun syncStockDiscrepancy(
    item: StockVarianDiscrepancy,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    showDiscrepancyDialog: MutableState<Boolean>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>
) {
    val kode = item.kode

    // Sinkronkan stok barang dari varian
    syncStockFromVariants(kode, DatabaseHelper.database.stockDao())

    // Refresh list
    stockDiscrepancyItems.value = try {
        DatabaseHelper.database.stockDao().selectStockVarianDiscrepancy()
    } catch (e: Exception) {
        emptyList()
    }

    showDiscrepancyDialog.value = false
    selectedDiscrepancy.value = null
}
