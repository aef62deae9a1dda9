/*
 * Wires the add-material click handler into a state slot. It builds an SpkAddMaterialClick from
 * the given scope, state holders and UI handles, then stores it as the value of addMatTambahBlock.
 * Because the slot is a MutableState, anything reading it in composition picks up the new handler.
 * Calling this again replaces the earlier one.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity

// Installs the add-material click handler into addMatTambahBlock.
internal fun setupAddMatTambahBlock(
    scope: kotlinx.coroutines.CoroutineScope,
    addMatQty: MutableState<String>,
    addMatKode: MutableState<String>,
    addMatUnitList: MutableState<List<BarangUnitEntity>>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    showMatUnitSheet: MutableState<Boolean>,
    snackbarHostState: androidx.compose.material3.SnackbarHostState,
    focusQty: androidx.compose.ui.focus.FocusRequester,
    addMatNoBatch: MutableState<String>,
    editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatVarianId: MutableState<String?>,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    addMatVarianLabel: MutableState<String>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    toastLevel: MutableState<snr.keikopos.global.ToastLevel>,
    addMatTambahBlock: MutableState<() -> Unit>
) {
    // The arguments are passed by position, and several parameters share the type
    // MutableState<String>. Swapping addMatQty and addMatKode, for example, would still compile
    // but would parse the item code as the quantity.
    addMatTambahBlock.value = SpkAddMaterialClick(scope, addMatQty, addMatKode, addMatUnitList, addMatSelectedUnit, showMatUnitSheet, snackbarHostState, focusQty, addMatNoBatch, editMaterialItem, addMatVarianId, materialItems, addMatVarianLabel, addMatNamaBarang, addMatSatuanBarang, toastLevel)
}
