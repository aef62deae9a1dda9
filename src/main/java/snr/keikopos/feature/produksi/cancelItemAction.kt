/*
 * Builds a click handler that stores the order as the cancel target and opens the cancel dialog.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

fun cancelItemAction(
    item: ProductionOrderEntity,
    cancelItem: MutableState<ProductionOrderEntity?>,
    showCancelDialog: MutableState<Boolean>
): () -> Unit = {
    cancelItem.value = item; showCancelDialog.value = true
}
