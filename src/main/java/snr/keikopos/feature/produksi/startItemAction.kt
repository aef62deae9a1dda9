/*
 * Builds a click handler that stores the order as the start target and opens the start dialog.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

fun startItemAction(
    item: ProductionOrderEntity,
    startItem: MutableState<ProductionOrderEntity?>,
    showStartDialog: MutableState<Boolean>
): () -> Unit = {
    startItem.value = item; showStartDialog.value = true
}
