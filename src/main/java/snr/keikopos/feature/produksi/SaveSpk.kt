/*
 * Saves a production order from form state: it checks the planned products, builds a new order or
 * updates the one being edited, then replaces that order's plan items and overhead costs. It reads
 * the form from MutableState holders passed in by the caller. After a successful save it writes
 * those holders back to clear the form, reloads the data and announces the save. Any exception
 * along the way is caught and shown as an error snackbar instead.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionPlanEntity
import snr.keikopos.global.AppState
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

internal suspend fun saveSpk(
    snackbarHostState: SnackbarHostState,
    generateNoSpk: suspend () -> String,
    sessionManager: SessionManager,
    spkRepo: ProductionOrderRepository,
    overheadDao: ProductionOverheadCostDao,
    scope: CoroutineScope,
    loadData: suspend () -> Unit,
    focusKodeProduk: FocusRequester,
    plannedProducts: MutableState<List<PlannedProduct>>,
    toastLevel: MutableState<ToastLevel>,
    overheadItems: MutableState<List<OverheadItem>>,
    editItem: MutableState<ProductionOrderEntity?>,
    keterangan: MutableState<String>,
    tipeProduksi: MutableState<String>,
    selectedRekananId: MutableState<String>,
    tglKirim: MutableState<String>,
    tglTerima: MutableState<String>,
    kodeProduksi: MutableState<String>,
    selectedLokasi: MutableState<String>,
    labels: ProductionLabels,
    showForm: MutableState<Boolean>,
    kodeProduk: MutableState<String>,
    qtyRencana: MutableState<String>,
    selectedRekananNama: MutableState<String>
) {
    try {
        // A plan row counts only if its code is non-blank and its qty parses to a number above
        // zero, so qty "0" or "abc" is dropped and "2.5" is kept.
        val validPlans = plannedProducts.value.filter { it.kode.isNotBlank() && (it.qty.toDoubleOrNull() ?: 0.0) > 0.0 }
        // Returns with a warning before anything is written.
        if (validPlans.isEmpty()) {
            toastLevel.value = ToastLevel.Warning
            snackbarHostState.showSnackbar("Tambahkan minimal 1 produk rencana")
            return
        }

        // The sum of all valid quantities becomes the order's qtyRencana, for example 2 and 3.5
        // give 5.5, while the first valid plan supplies kodeProduk.
        val totalQty = validPlans.sumOf { it.qty.toDoubleOrNull() ?: 0.0 }
        val firstPlan = validPlans.first()

        val now = DateTimeUtils.getCurrentDateTimeString()
        // This is called on both paths, but its result is used only for a new order; an edit keeps
        // the existing noSpk.
        val noSpk = generateNoSpk()

        // Unparseable costs add 0 here; only a new order stores this sum, as HppSatuan.
        val totalOverhead = overheadItems.value.sumOf { it.biaya.toDoubleOrNull() ?: 0.0 }

        // An edit copies the stored order, so its id, noSpk, date, status, lokasi and HppSatuan
        // stay as they were and only the listed fields change.
        val entity = if (editItem.value != null) {
            editItem.value!!.copy(
                kodeProduk = firstPlan.kode, qtyRencana = totalQty,
                KeteranganProduksi = keterangan.value.ifBlank { null },
                TipeProduksi = tipeProduksi.value,
                RekananId = selectedRekananId.value.ifBlank { null },
                TglKirim = tglKirim.value.ifBlank { null },
                TglTerima = tglTerima.value.ifBlank { null },
                KodeProduksi = kodeProduksi.value.ifBlank { null }
            )
        } else {
            // A new order starts OPEN with zero produced quantity and zero NilaiBeban, Tanggal
            // takes the first 10 characters of now, and a blank selected location falls back to
            // the session's.
            ProductionOrderEntity(
                UUID.randomUUID().toString(),
                noSpk = noSpk, Tanggal = now.take(10), kodeProduk = firstPlan.kode,
                qtyRencana = totalQty, JmlProduksi = 0.0, NilaiBeban = 0.0, status = "OPEN",
                UserName = sessionManager.userId,
                lokasi = selectedLokasi.value.ifBlank { null } ?: sessionManager.lokasi,
                KeteranganProduksi = keterangan.value.ifBlank { null },
                null, null, 0L,
                HppSatuan = totalOverhead,
                TipeProduksi = tipeProduksi.value,
                RekananId = selectedRekananId.value.ifBlank { null },
                TglKirim = tglKirim.value.ifBlank { null },
                TglTerima = tglTerima.value.ifBlank { null },
                KodeProduksi = kodeProduksi.value.ifBlank { null }
            )
        }
        // The order is saved before its children, which are all keyed by entity.noSpk.
        spkRepo.save(entity)

        // Save Plan Items
        val planDao = DatabaseHelper.database.productionPlanDao()
        // Plan rows are replaced wholesale: every row for this noSpk is deleted, then the valid
        // plans are inserted with fresh ids, so saving again does not duplicate rows and removed
        // rows disappear.
        planDao.deleteByNoSpk(entity.noSpk)
        validPlans.forEach { p ->
            val planId = UUID.randomUUID().toString()
            // A blank BOM code is stored as null.
            val kodeBom = p.kodeBom.ifBlank { null }
            planDao.upsert(
                ProductionPlanEntity(
                    PlanId = planId,
                    NoSpk = entity.noSpk,
                    IdProduksi = p.kode,
                    QtyRencana = p.qty.toDoubleOrNull() ?: 0.0,
                    VarianId = p.varianId,
                    KodeBom = kodeBom
                )
            )
        }

        // Save overheads
        overheadDao.deleteByNoSpk(entity.noSpk)
        // Overheads are replaced the same way, keeping only items with a name and a cost that
        // parses as a number.
        overheadItems.value.filter { it.nama.isNotBlank() && it.biaya.toDoubleOrNull() != null }.forEach { item ->
            overheadDao.upsert(
                ProductionOverheadCostEntity(
                    OverheadId = UUID.randomUUID().toString(),
                    NoSpk = entity.noSpk,
                    NamaBiaya = item.nama,
                    Biaya = item.biaya.toDouble(),
                    KodeAkunBayar = item.kodeAkunBayar,
                    CreatedAt = System.currentTimeMillis(),
                    0,
                    0
                )
            )
        }

        toastLevel.value = ToastLevel.Success
        // The message is picked before editItem is cleared on the next line; launching the
        // snackbar in scope lets the reset go ahead without waiting for it.
        val savedMessage = if (editItem.value != null) labels.dataUpdatedSuccess else labels.dataSavedSuccess; scope.launch { snackbarHostState.showSnackbar(savedMessage) }
        // The form resets to a single empty plan row and the IN_HOUSE type.
        showForm.value = false; editItem.value = null; kodeProduk.value = ""; qtyRencana.value = ""; plannedProducts.value = listOf(PlannedProduct())
        keterangan.value = ""; overheadItems.value = emptyList(); tipeProduksi.value = "IN_HOUSE"; selectedRekananId.value = ""; selectedRekananNama.value = ""
        tglKirim.value = ""; tglTerima.value = ""; kodeProduksi.value = ""
        loadData()
        // Focus returns to the product code field only when a hardware keyboard is present.
        if (AppState.isHardwareKeyboardAvailable()) { focusKodeProduk.requestFocus() }
        scope.launch { announceSaved() }
    } catch (e: Exception) {
        // The form fields are left unchanged here, because the reset runs only after every write
        // succeeds.
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
