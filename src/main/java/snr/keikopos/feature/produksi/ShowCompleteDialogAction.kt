/*
 * Stores the production order to be completed and raises the completion dialog flag. The state is
 * only set here, never cleared.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

class ShowCompleteDialogAction(
    private val item: ProductionOrderEntity,
    private val completeItem: MutableState<ProductionOrderEntity?>,
    private val showCompleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        completeItem.value = item
        showCompleteDialog.value = true
    }
}
