/*
 * Saves one material-use row against the production order being edited, marks related item units
 * as WIP, adjusts batch stock, then resets the add-material form. The row is written first; the
 * three follow-up steps each swallow their own exceptions, so a failure there leaves the saved row
 * in place. Only afterwards is UI state updated.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import java.util.UUID
import kotlin.time.Clock
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.feature.transaksi.batch.BatchStockSync
import snr.keikopos.global.ToastLevel
import snr.keikopos.util.DateTimeUtils

/**
 * Must run in a coroutine, and editMaterialItem must hold an order, or the non-null assertions
 * throw before anything is saved.
 */
internal suspend fun addSpkMaterial(
    qty: Double,
    snackbarHostState: SnackbarHostState,
    focusQty: FocusRequester,
    addMatNoBatch: MutableState<String>,
    editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatKode: MutableState<String>,
    addMatVarianId: MutableState<String?>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    addMatQty: MutableState<String>,
    addMatVarianLabel: MutableState<String>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
) {
    // A blank batch number becomes null, and that same value is passed to the batch stock sync.
    val batchValAdd = addMatNoBatch.value.takeIf { it.isNotBlank() }
    val item = ProductionMaterialUseEntity(
        id = UUID.randomUUID().toString(),
        noSpk = editMaterialItem.value!!.noSpk,
        kodeBarang = addMatKode.value,
        qty = qty,
        kodeLokasi = editMaterialItem.value!!.lokasi,
        tanggalPerubahan = DateTimeUtils.getCurrentDateTimeString().take(10),
        urutan = materialItems.value.size,
        barangVarianId = addMatVarianId.value,
        noBatch = batchValAdd,
        barangUnitId = addMatSelectedUnit.value?.id,
        createdAt = Clock.System.now().toEpochMilliseconds()
    )
    DatabaseHelper.database.productionMaterialUseDao().upsert(item)
    // Mark the barang_unit matching the selected varian's barcode as WIP
    try {
        val vid = addMatVarianId.value ?: null
        if (vid != null) {
            val vrDao = DatabaseHelper.database.barangVarianDao()
            val unitDao = DatabaseHelper.database.barangUnitDao()
            val vr = vrDao.selectById(vid)
            val bc = vr?.barcode
            if (bc != null) {
                val unit = unitDao.selectByBarcode(bc)
                if (unit != null) {
                    // If this barcode-matched unit is also the selected unit, it is set to WIP a
                    // second time below.
                    unitDao.updateStatus(unit.id, "WIP")
                }
            }
        }
    } catch (_: Exception) {
    }
    // Also mark the explicitly selected unit as WIP
    try {
        val unitId = addMatSelectedUnit.value?.id
        if (unitId != null) {
            val unitDao2 = DatabaseHelper.database.barangUnitDao()
            unitDao2.updateStatus(unitId, "WIP")
        }
    } catch (_: Exception) {
    }
    // Sync batch stock for the entered batch
    try {
        // A null order location falls back to "TK".
        BatchStockSync.onSPK(addMatKode.value, batchValAdd, item.kodeLokasi ?: "TK", qty)
    } catch (_: Exception) {
    }
    // The list is replaced rather than modified, so observers of the state see the change.
    materialItems.value = materialItems.value + item
    addMatKode.value = ""
    addMatQty.value = ""
    addMatNoBatch.value = ""
    addMatVarianId.value = null
    addMatVarianLabel.value = ""
    addMatSelectedUnit.value = null
    addMatNamaBarang.value = ""
    addMatSatuanBarang.value = ""
    toastLevel.value = ToastLevel.Success
    snackbarHostState.showSnackbar("Bahan ditambahkan")
    // showSnackbar suspends until the message is dismissed or times out, so focus returns to the
    // quantity field only afterwards.
    focusQty.requestFocus()
}
