/*
 * Reads the overhead cost rows stored for one production order and turns each into an editable
 * OverheadItem, with the amount formatted as input text. It then records the order being edited
 * and toggles the overhead panel while closing the material panel. The DAO read suspends, so
 * invoke needs a coroutine.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.formatInputNumber

class LoadSpkOverheadsAction(
    private val overheadDao: ProductionOverheadCostDao,
    private val item: ProductionOrderEntity,
    private val overheadItems: MutableState<List<OverheadItem>>,
    private val editOverheadItem: MutableState<ProductionOrderEntity?>,
    private val showAddOverhead: MutableState<Boolean>,
    private val showAddBahan: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        val existing = overheadDao.selectByNoSpk(item.noSpk)
        // The whole list is replaced; an order with no rows gives an empty list.
        overheadItems.value = existing.map { oh ->
            OverheadItem(
                id          = oh.OverheadId,
                nama        = oh.NamaBiaya,
                biaya       = formatInputNumber(oh.Biaya),
                kodeAkunBayar = oh.KodeAkunBayar
            )
        }
        editOverheadItem.value = item
        // Toggle: group overhead dibuka, group bahan ditutup. Klik ulang → tutup.
        showAddOverhead.value  = !showAddOverhead.value
        showAddBahan.value     = false
    }
}
