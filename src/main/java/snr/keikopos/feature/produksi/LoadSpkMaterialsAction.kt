/*
 * Loads the material-use rows of one production order into screen state and marks that order as
 * the one being edited. It then clears every field of the add-material form and toggles the
 * material panel while closing the overhead panel. The MutableState holders are shared with the
 * calling composable, so each write here is visible to it. The DAO read suspends, so invoke must
 * run inside a coroutine.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity

// --- Aksi tambahan: muat bahan dari SPK utk slidedown ---
class LoadSpkMaterialsAction(
    private val item: ProductionOrderEntity,
    private val materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    private val editMaterialItem: MutableState<ProductionOrderEntity?>,
    private val addMatKode: MutableState<String>,
    private val addMatQty: MutableState<String>,
    private val addMatNoBatch: MutableState<String>,
    private val addMatVarianId: MutableState<String?>,
    private val addMatVarianLabel: MutableState<String>,
    private val addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    private val addMatHasBatchStock: MutableState<Boolean>,
    private val showAddBahan: MutableState<Boolean>,
    private val showAddOverhead: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        // The query runs before any state is written, so the list, edit target and form are all
        // updated after the rows are available.
        val mats = DatabaseHelper.database.productionMaterialUseDao()
            .selectByNoSpk(item.noSpk)
        materialItems.value = mats.toMutableList()
        editMaterialItem.value = item
        // Reset add material form
        addMatKode.value = ""; addMatQty.value = ""; addMatNoBatch.value = ""
        addMatVarianId.value = null; addMatVarianLabel.value = ""
        addMatSelectedUnit.value = null; addMatHasBatchStock.value = false
        // Toggle: group ini (irisan bahan) dibuka, group overhead ditutup.
        // Kalau panel bahan sudah terbuka (tombol diklik ulang) → tutup saja.
        showAddBahan.value = !showAddBahan.value
        // The overhead panel is forced closed whatever its state, so after this call the two
        // panels are never open together.
        showAddOverhead.value = false
    }
}
