/*
 * Shows the settings page: IAK credentials with ten upsell amounts, the OCR fields with a save to
 * the server, and an Excel import of master data. ContentWithBack seeds each field once from the
 * session and keeps edits in remembered states. The button clicks hand those states to save and
 * delete actions. The import runs pickExcelFile, then readMasterExcel on the IO dispatcher, then a
 * preview sheet, then saveMasterImport, which writes only items still marked new. Every message
 * goes through one snackbar, coloured by a shared toastLevel state that is set just before each
 * message is shown.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.util.BackHandler
import java.io.File

/** Settings: IAK credentials and upsells, OCR config (here and on the server), master-data import from Excel. */
class SettingScreen : Screen {
    /**
     * ContentWithBack assigns this from LocalSessionManager on every composition, so reading it
     * before the first composition throws UninitializedPropertyAccessException. The IAK delete and
     * OCR save actions receive this screen as their first argument.
     */
    lateinit var sessionManager: SessionManager

    /** Picks the Excel file of the master-data import. */
    var pickExcelFile: () -> File? = ::chooseExcelFile

    companion object {
        /**
         * The level is written before the message is shown, so the snackbar content at the bottom
         * of the screen reads the right colour when it appears. showSnackbar suspends until the
         * snackbar is dismissed, so it is launched in [scope] rather than awaited here.
         */
        fun contentWithBackShowToast(
            scope: CoroutineScope,
            toastLevel: MutableState<ToastLevel>,
            snackbarHostState: SnackbarHostState,
            message: String,
            level: ToastLevel
        ) {
            toastLevel.value = level
            scope.launch { snackbarHostState.showSnackbar(message) }
        }
    }

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground { ContentWithBack(onBack = { navigator.pop() }) }
        }
    }

    @Composable
    fun ContentWithBack(onBack: () -> Unit) {
        // This is refreshed on each recomposition, so the field follows whichever session manager
        // is currently provided.
        sessionManager = LocalSessionManager.current
        val db = LocalRepositorySwitcher.current.db
        val sm = sessionManager
        val scope = rememberCoroutineScope()
        val snackbarHostState = remember { SnackbarHostState() }
        val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
        val isIAKSaving = remember { mutableStateOf(false) }
        val isOcrServerSaving = remember { mutableStateOf(false) }
        // These remember calls have no key, so each field is seeded from the session only once.
        // Later session changes do not refresh a field while the screen stays composed. A null
        // stored value starts as an empty field.
        val iakPhone = remember { mutableStateOf(sm.iakPhone.orEmpty()) }
        val iakApiKey = remember { mutableStateOf(sm.iakApiKey.orEmpty()) }
        val iakStatusMsg = remember { mutableStateOf("") }
        val ocrApiKey = remember { mutableStateOf(sm.ocrApiKey.orEmpty()) }
        val ocrModel = remember { mutableStateOf(sm.ocrModel.orEmpty()) }
        val ocrProviders = remember { mutableStateOf(sm.ocrProviders.orEmpty()) }
        val ocrBaseUrl = remember { mutableStateOf(sm.ocrBaseUrl.orEmpty()) }
        val ocrServerMsg = remember { mutableStateOf("") }
        // Each stored upsell string is parsed as a number and shown in input format. A null or
        // non-numeric stored value gives an empty field, so a stored "abc" shows blank.
        val upsells = remember {
            listOf(
                "Pulsa" to sm.pulsaUpsell, "Pascabayar" to sm.postpaidUpsell, "PLN" to sm.plnUpsell,
                "E-Toll" to sm.etollUpsell, "Data" to sm.dataUpsell, "Game" to sm.gameUpsell,
                "Voucher" to sm.voucherUpsell, "PGN" to sm.pgnUpsell, "e-Meterai" to sm.emeteraiUpsell,
                "Lainnya" to sm.otherUpsell
            ).map { (label, v) -> label to mutableStateOf(v?.toDoubleOrNull()?.let { formatInputNumber(it) } ?: "") }
        }
        // handleSaveIAK takes these states by position, u[0] for Pulsa through u[9] for Lainnya.
        // Adding or reordering an entry in the list above must be matched in that call.
        val u = upsells.map { it.second }
        val jenisItems = remember { mutableStateOf(listOf<JenisPreviewItem>()) }
        val supplierItems = remember { mutableStateOf(listOf<SupplierPreviewItem>()) }
        // This is set to true only after a read that found at least one row. The two lists above
        // hold both what the preview shows and what the save receives.
        val showImportPreview = remember { mutableStateOf(false) }
        fun toast(message: String, level: ToastLevel) =
            contentWithBackShowToast(scope = scope, toastLevel = toastLevel, snackbarHostState = snackbarHostState, message = message, level = level)

        BackHandler(onBack = onBack)
        Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali") }
                Text("Pengaturan", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                HelpButton("Pengaturan")
            }
            // This column takes the remaining height and scrolls, which keeps the header row above
            // it and the snackbar host below it in place.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                CommonSurfaceCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("IAK", style = MaterialTheme.typography.titleMedium)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            CommonCompactOutlinedInput(iakPhone.value, { iakPhone.value = it }, label = "No. HP IAK", modifier = Modifier.weight(1f))
                            CommonCompactOutlinedInput(iakApiKey.value, { iakApiKey.value = it }, label = "API Key IAK", modifier = Modifier.weight(1f))
                        }
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            upsells.forEach { (label, state) ->
                                CommonCompactOutlinedInput(state.value, { state.value = it }, label = "Upsell $label", modifier = Modifier.width(160.dp))
                            }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The button is disabled while isIAKSaving is true, so a second save
                            // cannot start. The OCR fields are passed along with the IAK ones.
                            CommonCompactButton("Simpan", enabled = !isIAKSaving.value, onClick = {
                                handleSaveIAK(
                                    scope, isIAKSaving, iakPhone, iakApiKey, ocrApiKey, ocrModel, ocrProviders, ocrBaseUrl,
                                    u[0], u[1], u[2], u[3], u[4], u[5], u[6], u[7], u[8], u[9], iakStatusMsg
                                )
                            })
                            // The delete action is invoked at once, and then all ten upsell fields
                            // are emptied on screen.
                            CommonCompactOutlinedButton("Hapus IAK", enabled = !isIAKSaving.value, onClick = {
                                DeleteIakAction(this@SettingScreen, isIAKSaving, iakPhone, iakApiKey, iakStatusMsg)()
                                u.forEach { it.value = "" }
                            })
                            Text(iakStatusMsg.value, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                CommonSurfaceCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("OCR Faktur", style = MaterialTheme.typography.titleMedium)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            CommonCompactOutlinedInput(ocrApiKey.value, { ocrApiKey.value = it }, label = "API Key OCR", modifier = Modifier.weight(1f))
                            CommonCompactOutlinedInput(ocrModel.value, { ocrModel.value = it }, label = "Model OCR", modifier = Modifier.weight(1f))
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            CommonCompactOutlinedInput(ocrProviders.value, { ocrProviders.value = it }, label = "Provider (pisah koma)", modifier = Modifier.weight(1f))
                            CommonCompactOutlinedInput(ocrBaseUrl.value, { ocrBaseUrl.value = it }, label = "Base URL OCR", modifier = Modifier.weight(1f))
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The flag is raised before the coroutine starts, so the button
                            // disables on this click. The action receives the flag together with
                            // the OCR fields and toast state, and runs suspended in the screen's
                            // scope.
                            CommonCompactButton("Simpan ke Server", enabled = !isOcrServerSaving.value, onClick = {
                                isOcrServerSaving.value = true
                                scope.launch {
                                    OcrSettingsSaveAction(
                                        this@SettingScreen, ocrApiKey, ocrModel, ocrProviders, ocrBaseUrl, ocrServerMsg,
                                        scope, toastLevel, snackbarHostState, isOcrServerSaving
                                    ).suspendBlock()
                                }
                            })
                            Text(ocrServerMsg.value, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                CommonSurfaceCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("Impor Data Master", style = MaterialTheme.typography.titleMedium)
                        Text("File Excel dengan sheet Jenis dan Supplier (kolom A kode, B nama; baris 1 judul).", style = MaterialTheme.typography.bodySmall)
                        // The file dialog opens on the click itself. Cancelling gives null, which
                        // ends the handler without any message.
                        CommonCompactOutlinedButton("Pilih File Excel", onClick = {
                            val file = pickExcelFile() ?: return@CommonCompactOutlinedButton
                            scope.launch {
                                try {
                                    // Opening the workbook and querying the known names and kodes
                                    // are blocking work, so they run on the IO dispatcher. The
                                    // result returns to the launching context, where the state
                                    // writes below happen.
                                    val (jenis, suppliers) = withContext(Dispatchers.IO) { readMasterExcel(file, db) }
                                    // If neither sheet has a usable row, the preview stays closed
                                    // and a warning names the file. return@launch yields the toast
                                    // call's Unit.
                                    if (jenis.isEmpty() && suppliers.isEmpty()) return@launch toast("Tidak ada data Jenis atau Supplier di ${file.name}", ToastLevel.Warning)
                                    jenisItems.value = jenis
                                    supplierItems.value = suppliers
                                    showImportPreview.value = true
                                } catch (e: Exception) {
                                    toast("Gagal membaca ${file.name}: ${e.message}", ToastLevel.Danger)
                                }
                            }
                        })
                    }
                }
            }
            SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, toastLevel.value) }
        }

        // Dismissing the sheet only hides it. The preview lists stay in state until the next
        // successful read replaces them.
        CommonResponsiveSheet(showDialog = showImportPreview.value, onDismiss = { showImportPreview.value = false }) {
            Text("Pratinjau Impor", style = MaterialTheme.typography.titleMedium)
            LazyColumn(Modifier.weight(1f)) {
                // The count includes only items with isNew, which are the only ones
                // saveMasterImport may write.
                item { Text("Jenis (${jenisItems.value.count { it.isNew }} baru)", fontWeight = FontWeight.Bold) }
                // Each jenis row gets its index and the list state, so it can replace its own
                // item, for example a kode that was derived from the capitalised name. Supplier
                // rows below receive only their item.
                items(jenisItems.value.size) { i -> JenisPreviewRowContent(jenisItems.value[i], i, jenisItems)() }
                item { Text("Supplier (${supplierItems.value.count { it.isNew }} baru)", fontWeight = FontWeight.Bold) }
                items(supplierItems.value.size) { i -> SupplierPreviewRowContent(supplierItems.value[i])() }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CommonCompactButton("Simpan Data Baru", onClick = {
                    try {
                        // This runs synchronously on the click, inside one database transaction.
                        // Only items with isNew are written, and a jenis with a blank kode is
                        // skipped. For example, three new jenis with one blank kode plus two new
                        // suppliers give n = 4.
                        val n = saveMasterImport(jenisItems.value, supplierItems.value, db)
                        showImportPreview.value = false
                        toast("$n data baru disimpan", ToastLevel.Success)
                    } catch (e: Exception) {
                        toast("Gagal menyimpan impor: ${e.message}", ToastLevel.Danger)
                    }
                })
                CommonCompactOutlinedButton("Batal", onClick = { showImportPreview.value = false })
            }
        }
    }
}
