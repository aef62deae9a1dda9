/*
 * Marks a production order COMPLETED with the given totals, calls StockRepository.move and writes
 * a production result for each result line with a positive finished quantity, then resets the
 * dialog state, reloads data, shows a snackbar and launches the completion notification. Any
 * exception shows an error snackbar instead.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import java.util.UUID
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

suspend fun completeSpkSave(
    spkRepo: ProductionOrderRepository,
    totalJadi: Double,
    totalGagal: Double,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    labels: ProductionLabels,
    scope: CoroutineScope,
    completeItem: MutableState<ProductionOrderEntity?>,
    resultItems: MutableState<List<SPKResultItem>>,
    sessionManager: SessionManager,
    showCompleteDialog: MutableState<Boolean>,
    qtySelesai: MutableState<String>,
    qtyGagal: MutableState<String>,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        // The order is saved before any stock changes, so if this save throws nothing else runs. A
        // null completeItem also throws here and ends in the error snackbar. tglSelesai keeps the
        // first ten characters of the date-time string.
        spkRepo.save(
            completeItem.value!!.copy(
                qtySelesai = totalJadi, qtyGagal = totalGagal,
                status = "COMPLETED",
                tglSelesai = DateTimeUtils.getCurrentDateTimeString().take(10)
            )
        )
        val db = DatabaseHelper.database
        resultItems.value.forEach { r ->
            if ((r.qtySelesai.toDoubleOrNull() ?: 0.0) > 0) {
                // The order's lokasi is used, falling back to the session location only when it is
                // null.
                snr.keikopos.shared.repository.StockRepository(db).move(r.kodeProduk, completeItem.value!!.lokasi ?: sessionManager.lokasi, r.qtySelesai.toDouble(), r.varianId)
                db.productionResultDao().upsert(
                    ProductionResultEntity(
                        id = UUID.randomUUID().toString(),
                        noSpk = completeItem.value!!.noSpk,
                        kodeProduk = r.kodeProduk,
                        qtySelesai = r.qtySelesai.toDoubleOrNull() ?: 0.0,
                        qtyGagal = r.qtyGagal.toDoubleOrNull() ?: 0.0,
                        namaLokasi = completeItem.value!!.lokasi ?: sessionManager.lokasi,
                        tglProduksi = DateTimeUtils.getCurrentDateTimeString().take(10),
                        namaUser = sessionManager.userId,
                        varianId = r.varianId,
                        upLast = Clock.System.now().toEpochMilliseconds()
                    )
                )
            }
        }
        // Captured before completeItem is cleared, so the notification still receives the order as
        // it was read, without the COMPLETED copy.
        val savedItem = completeItem.value
        showCompleteDialog.value = false
        completeItem.value = null
        qtySelesai.value = ""; qtyGagal.value = ""
        loadData()
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("${labels.menuProduksi} selesai")

        // showSnackbar suspends until dismissed, so this starts only afterwards. Being launched,
        // its failures escape this try.
        scope.launch {
            notifySpkCompleted(
                spk = savedItem,
                sessionManager = sessionManager,
                totalJadi = totalJadi,
                totalGagal = totalGagal
            )
        }
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger; snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
