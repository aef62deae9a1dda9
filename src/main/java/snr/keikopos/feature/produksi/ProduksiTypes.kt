package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel

/** Holder of the SPK form's row types (the screen itself is the function SPKScreen). */
object SPKScreen {
    /** An overhead cost row of the form; [biaya] is the typed number text. */
    data class OverheadItem(
        val id: String = UUID.randomUUID().toString(),
        val nama: String = "",
        val biaya: String = "",
        val kodeAkunBayar: String? = null
    )
}

typealias OverheadItem = SPKScreen.OverheadItem
typealias SPKOverheadItem = SPKScreen.OverheadItem

/** A planned product row of the SPK form. */
data class PlannedProduct(
    val kode: String = "",
    val qty: String = "",
    val kodeBom: String = "",
    val varianId: String? = null
)

/** A result row of the complete dialog: finished and failed quantity as typed. */
data class ResultItem(
    val kodeProduk: String,
    val namaProduk: String,
    val qtySelesai: String = "",
    val qtyGagal: String = "",
    val varianId: String? = null
)

typealias SPKResultItem = ResultItem

/** The texts of the production screens. */
class ProductionLabels(
    val menuProduksi: String = "Produksi",
    val spk: String = "SPK",
    val subtitle: String = "Surat Perintah Kerja",
    val dataSavedSuccess: String = "SPK tersimpan",
    val dataUpdatedSuccess: String = "SPK diperbarui"
) {
    companion object {
        /** Every business type uses the same texts here. */
        fun get(tipeUsaha: String?): ProductionLabels = ProductionLabels()
    }
}

/** The cue after a save: a short beep where the machine has a sound device. */
internal fun announceSaved() {
    try { java.awt.Toolkit.getDefaultToolkit().beep() } catch (_: Throwable) {}
}

/**
 * Follow-up of a started SPK. The order is already written to the local store, which is the only
 * store here, so there is nothing to send; this only logs the start.
 */
internal fun spkStartSync(lokasi: String, noSpk: String, sessionManager: SessionManager, spk: ProductionOrderEntity) {
    println("SPK $noSpk dimulai di $lokasi oleh ${sessionManager.userId} (${spk.kodeProduk})")
}

/** Notice of a completed SPK: logged (there is no message server here). */
internal fun notifySpkCompleted(spk: ProductionOrderEntity?, sessionManager: SessionManager, totalJadi: Double, totalGagal: Double) {
    println("SPK ${spk?.noSpk} selesai: jadi $totalJadi, gagal $totalGagal (${sessionManager.userId})")
}

/** Remove button of a material row. */
internal fun MaterialRemoveAction(
    m: ProductionMaterialUseEntity,
    scope: CoroutineScope,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>
): () -> Unit = { scope.launch { RemoveMaterialAction(m.id, materialItems)() } }

/** The lookup of a typed material code. */
internal fun MaterialLookupEffect(
    focusQty: FocusRequester,
    addMatHasBatchStock: MutableState<Boolean>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    addMatKode: MutableState<String>,
    addMatVarianList: MutableState<List<BarangVarianEntity>>,
    addMatUnitList: MutableState<List<BarangUnitEntity>>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    showMatUnitSheet: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = {
    loadMatDetails(focusQty, addMatHasBatchStock, addMatNamaBarang, addMatSatuanBarang, addMatKode, addMatVarianList, addMatUnitList, addMatSelectedUnit, showMatUnitSheet)
}

/** Installs the add-material handler once the panel shows. */
internal fun ToastEffect(
    scope: CoroutineScope,
    addMatQty: MutableState<String>,
    addMatKode: MutableState<String>,
    addMatUnitList: MutableState<List<BarangUnitEntity>>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    showMatUnitSheet: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    focusQty: FocusRequester,
    addMatNoBatch: MutableState<String>,
    editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatVarianId: MutableState<String?>,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    addMatVarianLabel: MutableState<String>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    toastLevel: MutableState<ToastLevel>,
    addMatTambahBlock: MutableState<() -> Unit>
): suspend CoroutineScope.() -> Unit = {
    setupAddMatTambahBlock(scope, addMatQty, addMatKode, addMatUnitList, addMatSelectedUnit, showMatUnitSheet, snackbarHostState, focusQty, addMatNoBatch, editMaterialItem, addMatVarianId, materialItems, addMatVarianLabel, addMatNamaBarang, addMatSatuanBarang, toastLevel, addMatTambahBlock)
}

/** Writes one material of the open SPK. */
internal fun SpkAddMaterialSubmit(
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
    toastLevel: MutableState<ToastLevel>
): suspend CoroutineScope.() -> Unit = {
    addSpkMaterial(qty, snackbarHostState, focusQty, addMatNoBatch, editMaterialItem, addMatKode, addMatVarianId, addMatSelectedUnit, materialItems, addMatQty, addMatVarianLabel, addMatNamaBarang, addMatSatuanBarang, toastLevel)
}
