/*
 * Removes one material line from a production order. It marks the stored row with status 1, sends
 * the negated quantity to the batch stock sync, releases the linked unit, and then drops the line
 * from the in-memory list.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionMaterialUseEntity

class RemoveMaterialAction(
    private val mId: String,
    private val materialItems: MutableState<List<ProductionMaterialUseEntity>>
) {
    suspend operator fun invoke() {
        // Soft delete persist dulu, lalu free-kan unit (status="TERSEDIA").
        val current = DatabaseHelper.database.productionMaterialUseDao().selectById(mId)
        // When no row matches mId, nothing is written, but the line is still removed from the
        // displayed list below.
        current?.let {
            DatabaseHelper.database.productionMaterialUseDao().upsert(
                it.copy(status = 1)
            )
            snr.keikopos.feature.transaksi.batch.BatchStockSync.onSPK(it.kodeBarang, it.noBatch, it.kodeLokasi ?: "TK", -it.qty)
            // Free-kan unit yang dikonsumsi line ini; kegagalan diabaikan.
            it.barangUnitId?.let { uid ->
                try {
                    DatabaseHelper.database.barangUnitDao().updateStatus(uid, "TERSEDIA")
                } catch (e: Exception) {
                }
            }
        }
        materialItems.value = materialItems.value.toMutableList().also {
            it.removeAll { m -> m.id == mId }
        }
    }
}
