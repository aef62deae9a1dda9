/*
 * Loads the variants of the discrepancy item's product code into the given Compose states, seeding
 * each variant's input with its formatted stock, then opens the dialog.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.formatInputNumber

/**
 * Load data untuk manual distribution
 */
suspend fun loadManualDistribution(
    item: StockVarianDiscrepancy,
    manualDistVarianList: MutableState<List<BarangVarianEntity>>,
    manualDistValues: MutableState<Map<String, String>>,
    showManualDistDialog: MutableState<Boolean>
) {
    val kode = item.kode

    val varianList = try {
        DatabaseHelper.database.barangVarianDao().selectByBarang(kode)
    } catch (e: Exception) {
        // A failed query is treated like no variants, so the dialog stays closed and the states
        // keep their old values.
        emptyList()
    }

    if (varianList.isNotEmpty()) {
        manualDistVarianList.value = varianList
        // Keys are variant ids, so a duplicate id keeps only the last variant's value.
        manualDistValues.value = varianList.associate { varian ->
            varian.id to formatInputNumber(varian.stok)
        }
        showManualDistDialog.value = true
    }
}
