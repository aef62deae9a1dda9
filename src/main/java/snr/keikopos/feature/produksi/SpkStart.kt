/*
 * Starts a production order by saving a copy of the selected order with status IN_PROGRESS and a
 * start date. It then closes the start dialog, clears the selection, reloads the data, shows a
 * success snackbar and launches spkStartSync in the given scope. Any exception along the way sets
 * the toast level to Danger and shows the error message instead.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.data.getLokasi
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

internal suspend fun startSpk(
    sessionManager: SessionManager, spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit, snackbarHostState: SnackbarHostState, labels: ProductionLabels,
    scope: CoroutineScope,
    startItemDelegate: MutableState<ProductionOrderEntity?>,
    showStartDialogDelegate: MutableState<Boolean>,
    toastLevelDelegate: MutableState<ToastLevel>
) {
    try {
        // If no order is selected, this throws and the catch below reports the error.
        val entity = startItemDelegate.value!!
        val updated = entity.copy(
            status = "IN_PROGRESS",
            tanggalMulai = DateTimeUtils.getCurrentDateTimeString().take(10)
        )
        val savedKodeProduk = updated.kodeProduk
        // An order without its own lokasi falls back to the session's location.
        val savedLokasi = updated.lokasi ?: sessionManager.getLokasi()
        val savedQty = updated.qtyRencana
        val savedNoSpk = updated.noSpk
        spkRepo.save(updated)
        showStartDialogDelegate.value = false
        startItemDelegate.value = null
        loadData()
        toastLevelDelegate.value = ToastLevel.Success
        // showSnackbar suspends until the snackbar is dismissed, so the sync below is launched
        // only after that.
        snackbarHostState.showSnackbar("${labels.menuProduksi} dimulai")

        // Follow-up work runs in the outer scope so it outlives this coroutine
        scope.launch {
            spkStartSync(savedLokasi, savedNoSpk, sessionManager, updated)
        }
    } catch (e: Exception) {
        toastLevelDelegate.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
