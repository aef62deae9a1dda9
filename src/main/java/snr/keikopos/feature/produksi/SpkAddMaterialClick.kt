/*
 * Handles a click on the add-material control. It checks the typed quantity and item code, may
 * open a unit picker instead, and otherwise launches a submit coroutine. Every input is a shared
 * Compose MutableState read when the click happens, so the handler sees the current field values
 * rather than the values it was built with. The submit step gets the parsed quantity plus the same
 * state holders and the snackbar, focus and toast handles.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity

// Add-material button: asks for a unit first when the item has units but none is chosen, otherwise submits.
internal class SpkAddMaterialClick(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val addMatQty: MutableState<String>,
    private val addMatKode: MutableState<String>,
    private val addMatUnitList: MutableState<List<BarangUnitEntity>>,
    private val addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    private val showMatUnitSheet: MutableState<Boolean>,
    private val snackbarHostState: androidx.compose.material3.SnackbarHostState,
    private val focusQty: androidx.compose.ui.focus.FocusRequester,
    private val addMatNoBatch: MutableState<String>,
    private val editMaterialItem: MutableState<ProductionOrderEntity?>,
    private val addMatVarianId: MutableState<String?>,
    private val materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    private val addMatVarianLabel: MutableState<String>,
    private val addMatNamaBarang: MutableState<String>,
    private val addMatSatuanBarang: MutableState<String>,
    private val toastLevel: MutableState<snr.keikopos.global.ToastLevel>
) : () -> Unit {
    override fun invoke() {
        // A quantity that is not numeric or is empty stops the click silently: "2,5" parses to
        // null and nothing happens, while "2.5" gives 2.5.
        val qty = addMatQty.value.toDoubleOrNull() ?: return
        if (addMatKode.value.isBlank()) return
        // When the item has units but none is chosen, this click only opens the unit sheet and
        // submits nothing.
        if (addMatUnitList.value.isNotEmpty() && addMatSelectedUnit.value == null) {
            showMatUnitSheet.value = true; return
        }
        // The submit runs as a coroutine block in the given scope, and qty goes in already parsed
        // rather than being read again from addMatQty.
        scope.launch(block = SpkAddMaterialSubmit(qty, snackbarHostState, focusQty, addMatNoBatch, editMaterialItem, addMatKode, addMatVarianId, addMatSelectedUnit, materialItems, addMatQty, addMatVarianLabel, addMatNamaBarang, addMatSatuanBarang, toastLevel))
    }
}
