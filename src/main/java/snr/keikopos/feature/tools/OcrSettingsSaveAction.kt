/*
 * Saves OCR settings locally in the session manager, then sends them with the base URL to the
 * server through an OcrClient whose auth token is the session's muEmail. The outcome becomes the
 * server status message and is shown as a success or danger toast through
 * SettingScreen.contentWithBackShowToast. The suspend block must run in a coroutine. It only
 * clears isOcrServerSaving and never sets it.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.pembelian.ocr.OcrClient
import snr.keikopos.global.ToastLevel
import snr.keikopos.services.BaseUrl

class OcrSettingsSaveAction(
    private val settingScreen: SettingScreen,
    private val ocrApiKey: MutableState<String>,
    private val ocrModel: MutableState<String>,
    private val ocrProviders: MutableState<String>,
    private val ocrBaseUrl: MutableState<String>,
    private val ocrServerMsg: MutableState<String>,
    private val scope: CoroutineScope,
    private val toastLevel: MutableState<ToastLevel>,
    private val snackbarHostState: SnackbarHostState,
    private val isOcrServerSaving: MutableState<Boolean>
) {
    suspend fun suspendBlock() {
        // Simpan lokal di session manager
        settingScreen.sessionManager.ocrApiKey = ocrApiKey.value
        // The base URL is not kept in the session manager; it is only sent to the server below.
        settingScreen.sessionManager.ocrModel = ocrModel.value
        settingScreen.sessionManager.ocrProviders = ocrProviders.value

        // Simpan ke server juga
        val client = OcrClient(
            baseUrl = BaseUrl.ROOT_URL,
            authToken = settingScreen.sessionManager.muEmail.orEmpty()
        )
        try {
            val ok = client.saveConfigToServer(
                ocrApiKey = ocrApiKey.value,
                ocrModel = ocrModel.value,
                ocrProviders = ocrProviders.value,
                ocrBaseUrl = ocrBaseUrl.value
            )
            client.close()
            // A false result gives a connection-hint message, and either way the toast shows the
            // text stored in ocrServerMsg.
            ocrServerMsg.value = if (ok) "Config OCR disimpan ke server. Device lain di tenant ini bisa pakai." else "Gagal menyimpan ke server. Periksa koneksi."
            SettingScreen.contentWithBackShowToast(
                scope = scope,
                toastLevel = toastLevel,
                snackbarHostState = snackbarHostState,
                message = ocrServerMsg.value,
                level = if (ok) ToastLevel.Success else ToastLevel.Danger
            )
        } catch (e: Exception) {
            client.close()
            ocrServerMsg.value = "Gagal: ${e.message}"
            SettingScreen.contentWithBackShowToast(
                scope = scope,
                toastLevel = toastLevel,
                snackbarHostState = snackbarHostState,
                message = ocrServerMsg.value,
                level = ToastLevel.Danger
            )
        } finally {
            // Runs whether the save succeeds, returns false or throws, so the saving indicator is
            // always released.
            isOcrServerSaving.value = false
        }
    }
}
