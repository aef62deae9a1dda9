/*
 * Marks the production order held in cancelItem as CANCELLED through the repository. It then
 * closes the dialog, clears the selection, reloads the data and reports the result in a snackbar
 * with a matching toast level.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository

internal suspend fun cancelSpk(spkRepo: ProductionOrderRepository, loadData: (suspend () -> Unit), snackbarHostState: SnackbarHostState, labels: ProductionLabels, cancelItem: MutableState<ProductionOrderEntity?>, showCancelDialog: MutableState<Boolean>, toastLevel: MutableState<ToastLevel>) {
    try {
        // cancelItem must be non-null here. A null value throws, and the catch turns that into a
        // Danger snackbar. Only the status changes on the saved copy.
        spkRepo.save(cancelItem.value!!.copy(status = "CANCELLED"))
        showCancelDialog.value = false
        cancelItem.value = null
        loadData()
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("${labels.spk} dibatalkan")
    } catch (e: Exception) { toastLevel.value = ToastLevel.Danger; snackbarHostState.showSnackbar("Error: ${e.message}") }
}
