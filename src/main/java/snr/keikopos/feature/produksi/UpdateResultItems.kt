/*
 * Builds the result items for the order being completed: one item from the order's product code,
 * replaced by one item per production plan row of its SPK when any rows exist.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal fun updateResultItems(
    completeItemDelegate: MutableState<ProductionOrderEntity?>,
    resultItemsDelegate: MutableState<List<ResultItem>>
) {
    val kodeProduk = completeItemDelegate.value?.kodeProduk ?: ""
    resultItemsDelegate.value = mutableListOf(ResultItem(kodeProduk = kodeProduk, namaProduk = kodeProduk))
    // The query runs on the calling thread, and with no order selected, plans is empty.
    val plans = completeItemDelegate.value?.let { snr.keikopos.db.DatabaseHelper.database.productionPlanDao().selectByNoSpk(it.noSpk) }.orEmpty()
    if (plans.isNotEmpty()) resultItemsDelegate.value = plans.map { ResultItem(kodeProduk = it.IdProduksi, namaProduk = it.IdProduksi, varianId = it.VarianId) }
}
