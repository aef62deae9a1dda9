/*
 * Builds the row renderer for a lazy list of production orders and returns it as a composable
 * lambda that takes an index. Each call looks up the order at that index and picks an accent
 * colour from its status. It draws a rounded card with a half-transparent background and a border
 * tinted by that colour. It then hands the order, the colour and every shared state holder to
 * SpkOrderItemContent. The dialog flags, selected-order holders and material/overhead form fields
 * are hoisted MutableState objects owned by the caller and only passed through here, so every row
 * reads and writes the same state.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.shared.repository.ProductionOrderRepository

/**
 * The returned lambda captures the list given at creation and reads items[index], so the index
 * must fall inside that list or the lookup throws. Status matching is exact and case-sensitive:
 * "IN_PROGRESS" maps to tertiary and "CANCELLED" to error, while "open" or any unknown string
 * falls to outline. The border then uses that colour at 30% alpha, so a cancelled order gets a
 * faint error-coloured outline.
 */
internal fun SpkOrderItem(
    items: List<ProductionOrderEntity>,
    scope: CoroutineScope,
    overheadDao: ProductionOverheadCostDao,
    startItem: MutableState<ProductionOrderEntity?>,
    showStartDialog: MutableState<Boolean>,
    cancelItem: MutableState<ProductionOrderEntity?>,
    showCancelDialog: MutableState<Boolean>,
    materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    editMaterialItem: MutableState<ProductionOrderEntity?>,
    addMatKode: MutableState<String>,
    addMatQty: MutableState<String>,
    addMatNoBatch: MutableState<String>,
    addMatVarianId: MutableState<String?>,
    addMatVarianLabel: MutableState<String>,
    addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    addMatHasBatchStock: MutableState<Boolean>,
    showAddBahan: MutableState<Boolean>,
    showAddOverhead: MutableState<Boolean>,
    overheadItems: MutableState<List<OverheadItem>>,
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    completeItem: MutableState<ProductionOrderEntity?>,
    showCompleteDialog: MutableState<Boolean>,
    focusQty: FocusRequester,
    showCariBahan: MutableState<Boolean>,
    addMatNamaBarang: MutableState<String>,
    addMatSatuanBarang: MutableState<String>,
    addMatTambahBlock: MutableState<() -> Unit>,
    addMatVarianList: MutableState<List<BarangVarianEntity>>,
    addMatUnitList: MutableState<List<BarangUnitEntity>>,
    showMatUnitSheet: MutableState<Boolean>,
    showMatVarian: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<snr.keikopos.global.ToastLevel>,
    lastAddedOverhead: MutableState<String>,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    onEdit: (ProductionOrderEntity) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val statusColor = when (item.status) {
        "OPEN" -> MaterialTheme.colorScheme.primary
        "IN_PROGRESS" -> MaterialTheme.colorScheme.tertiary
        "COMPLETED" -> MaterialTheme.colorScheme.secondary
        "CANCELLED" -> MaterialTheme.colorScheme.error
        else -> MaterialTheme.colorScheme.outline
    }
    Surface(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
        border = BorderStroke(1.dp, statusColor.copy(alpha = 0.3f))
    ) { SpkOrderItemContent(
        item, scope, overheadDao, statusColor, startItem, showStartDialog, cancelItem,
        showCancelDialog, materialItems, editMaterialItem, addMatKode, addMatQty, addMatNoBatch,
        addMatVarianId, addMatVarianLabel, addMatSelectedUnit, addMatHasBatchStock, showAddBahan,
        showAddOverhead, overheadItems, editOverheadItem, completeItem, showCompleteDialog,
        focusQty, showCariBahan, addMatNamaBarang, addMatSatuanBarang, addMatTambahBlock,
        addMatVarianList, addMatUnitList, showMatUnitSheet, showMatVarian, snackbarHostState,
        toastLevel, lastAddedOverhead, spkRepo, loadData, onEdit
    ) }
}
