/*
 * Looks up an entered material code and fills the caller's Compose states with the item's name,
 * unit, variants, available units and a batch-stock flag. The states are reset first. The item
 * lookup and the variant/batch/unit lookups then run in separate try blocks, so a failure in one
 * keeps the other's results. If no variants are found, the code is retried as a batch number and
 * replaced by that batch's item code.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity

suspend fun loadMatDetails(
    focusQty: FocusRequester,
    addMatHasBatchStock: MutableState<Boolean>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    addMatKode: MutableState<String>,
    addMatVarianList: MutableState<List<BarangVarianEntity>>,
    addMatUnitList: MutableState<List<BarangUnitEntity>>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    showMatUnitSheet: MutableState<Boolean>
) {
    // Reset before lookup so a code with no match leaves a blank name and unit and no batch flag.
    addMatHasBatchStock.value = false
    addMatNamaBarang.value    = ""
    addMatSatuanBarang.value  = ""
    try {
        val b = DatabaseHelper.database.barangDao().selectByKode(addMatKode.value)
        addMatNamaBarang.value   = b?.nama   ?: ""
        // Focus moves to the quantity field only when the item exists.
        addMatSatuanBarang.value = b?.satuan ?: ""; if (b != null) focusQty.requestFocus()
    } catch (_: Exception) {}
    try {
        addMatVarianList.value = DatabaseHelper.database.barangVarianDao().selectByBarang(addMatKode.value)
        val batches = DatabaseHelper.database.batchStockDao().selectByBarang(addMatKode.value)
        // True only if some non-deleted batch still has stock above zero.
        addMatHasBatchStock.value = batches.any { it.isDeleted == 0 && it.stok > 0 }
        val units = DatabaseHelper.database.barangUnitDao().selectByBarang(addMatKode.value)
        addMatUnitList.value = units.filter { it.isDeleted == 0 && it.status == "TERSEDIA" }
        // The unit sheet opens only when units exist and none is selected yet, so an earlier
        // selection is kept.
        if (addMatUnitList.value.isNotEmpty() && addMatSelectedUnit.value == null) {
            showMatUnitSheet.value = true
        }
        // The entered code may be a batch number; resolve it to its item.
        if (addMatVarianList.value.isEmpty()) {
            val byBatch = DatabaseHelper.database.batchStockDao().selectByNoBatch(addMatKode.value)
            if (byBatch != null) {
                addMatKode.value         = byBatch.kodeBarang
                addMatVarianList.value   = DatabaseHelper.database.barangVarianDao()
                    .selectByBarang(byBatch.kodeBarang)
                // Set true for a resolved batch whatever that batch's stock level is.
                addMatHasBatchStock.value = true
            }
        }
    } catch (_: Exception) {
        // Any failure here clears the flag, while lists already assigned keep their values.
        addMatHasBatchStock.value = false
    }
}
