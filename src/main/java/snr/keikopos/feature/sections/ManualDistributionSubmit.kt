package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangVarianEntity

/**
 * Simpan manual distribution: writes each variant's typed stock (read as the sheet's total reads
 * it; a value that is not a number counts as 0), reloads the discrepancies and closes both dialogs.
 */
suspend fun manualDistributionSubmit(
    item: StockVarianDiscrepancy,
    manualDistVarianList: MutableState<List<BarangVarianEntity>>,
    manualValues: MutableState<Map<String, String>>,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    showManualDistDialog: MutableState<Boolean>,
    showDiscrepancyDialog: MutableState<Boolean>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>
) {
    val db = DatabaseHelper.database
    db.transaction {
        manualDistVarianList.value.filter { it.kodeBarang == item.kode }.forEach { varian ->
            db.barangVarianDao().updateStok(varian.id, manualValues.value[varian.id]?.toDoubleOrNull() ?: 0.0)
        }
    }
    stockDiscrepancyItems.value = db.stockDao().selectStockVarianDiscrepancy()
    showManualDistDialog.value = false
    showDiscrepancyDialog.value = false
    selectedDiscrepancy.value = null
}
