/*
 * Saves the settings screen's connection, OCR and per-category upsell fields into sessionManager
 * on a coroutine launched in the given scope, reporting progress only through the passed-in
 * Compose states. The saving flag brackets all the work. Text fields are copied as-is, while each
 * upsell field is parsed to a number and keeps its previous stored value when nothing parses. A
 * status message then reports success or the exception's message.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun SettingScreen.handleSaveIAK(
        scope: CoroutineScope,
        isIAKSavingState: MutableState<Boolean>,
        iakPhoneState: MutableState<String>,
        iakApiKeyState: MutableState<String>,
        ocrApiKeyState: MutableState<String>,
        ocrModelState: MutableState<String>,
        ocrProvidersState: MutableState<String>,
        ocrBaseUrlState: MutableState<String>,
        pulsaUpsellState: MutableState<String>,
        postpaidUpsellState: MutableState<String>,
        plnUpsellState: MutableState<String>,
        etollUpsellState: MutableState<String>,
        dataUpsellState: MutableState<String>,
        gameUpsellState: MutableState<String>,
        voucherUpsellState: MutableState<String>,
        pgnUpsellState: MutableState<String>,
        emeteraiUpsellState: MutableState<String>,
        otherUpsellState: MutableState<String>,
        iakStatusMsgState: MutableState<String>
    ) {
        // The work runs inside the launched coroutine, so this function returns at once and
        // callers see the outcome only through the state objects.
        scope.launch {
            // Parses the UI value; when it isn't a number, falls back to the stored value if that parses.
            fun toDoubleOrNullPrefer(uiValue: String, persisted: String?): Double? =
                uiValue.unformatNumber().toDoubleOrNull()
                    ?: if (persisted.isNullOrBlank()) null else persisted.toDoubleOrNull()

            // This flag is set before any write and cleared in finally, so it returns to false on
            // both success and failure.
            isIAKSavingState.value = true
            try {
                // Credentials and OCR settings are stored verbatim, with no parsing or blank
                // check.
                sessionManager.iakPhone = iakPhoneState.value
                sessionManager.iakApiKey = iakApiKeyState.value
                sessionManager.ocrApiKey = ocrApiKeyState.value
                sessionManager.ocrModel = ocrModelState.value
                sessionManager.ocrProviders = ocrProvidersState.value
                sessionManager.ocrBaseUrl = ocrBaseUrlState.value
                // For example, UI text "abc" with stored "1500" yields 1500.0, which is stored as
                // "1500.0". If neither value parses, the elvis keeps the stored string unchanged.
                // The same pattern repeats for each category below.
                sessionManager.pulsaUpsell = toDoubleOrNullPrefer(pulsaUpsellState.value, sessionManager.pulsaUpsell)?.toString() ?: sessionManager.pulsaUpsell
                sessionManager.postpaidUpsell = toDoubleOrNullPrefer(postpaidUpsellState.value, sessionManager.postpaidUpsell)?.toString() ?: sessionManager.postpaidUpsell
                sessionManager.plnUpsell = toDoubleOrNullPrefer(plnUpsellState.value, sessionManager.plnUpsell)?.toString() ?: sessionManager.plnUpsell
                sessionManager.etollUpsell = toDoubleOrNullPrefer(etollUpsellState.value, sessionManager.etollUpsell)?.toString() ?: sessionManager.etollUpsell
                sessionManager.dataUpsell = toDoubleOrNullPrefer(dataUpsellState.value, sessionManager.dataUpsell)?.toString() ?: sessionManager.dataUpsell
                sessionManager.gameUpsell = toDoubleOrNullPrefer(gameUpsellState.value, sessionManager.gameUpsell)?.toString() ?: sessionManager.gameUpsell
                sessionManager.voucherUpsell = toDoubleOrNullPrefer(voucherUpsellState.value, sessionManager.voucherUpsell)?.toString() ?: sessionManager.voucherUpsell
                sessionManager.pgnUpsell = toDoubleOrNullPrefer(pgnUpsellState.value, sessionManager.pgnUpsell)?.toString() ?: sessionManager.pgnUpsell
                sessionManager.emeteraiUpsell = toDoubleOrNullPrefer(emeteraiUpsellState.value, sessionManager.emeteraiUpsell)?.toString() ?: sessionManager.emeteraiUpsell
                sessionManager.otherUpsell = toDoubleOrNullPrefer(otherUpsellState.value, sessionManager.otherUpsell)?.toString() ?: sessionManager.otherUpsell
                
                // This line is reached only when every assignment above completes without
                // throwing.
                iakStatusMsgState.value = "IAK berhasil disimpan."
            } catch (e: Exception) {
                // Assignments made before the failing one are not undone here.
                iakStatusMsgState.value = "Gagal menyimpan IAK: ${e.message}"
            } finally {
                isIAKSavingState.value = false
            }
        }
    }
