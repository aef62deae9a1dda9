/*
 * Clears the saved IAK phone and API key from both the screen's Compose state and the session
 * manager, and empties the ten upsell values held there. Invoking the action raises the saving
 * flag, writes a success or failure message to the status state, and lowers the flag again in
 * finally.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState

class DeleteIakAction(
    private val settingScreen: SettingScreen,
    private val isIAKSaving: MutableState<Boolean>,
    private val iakPhone: MutableState<String>,
    private val iakApiKey: MutableState<String>,
    private val iakStatusMsg: MutableState<String>
) {
    operator fun invoke() {
        isIAKSaving.value = true
        try {
            iakPhone.value = ""
            iakApiKey.value = ""
            // The credentials are set to null in the session manager, while the upsell fields
            // below are set to empty strings.
            settingScreen.sessionManager.iakPhone = null
            settingScreen.sessionManager.iakApiKey = null
            settingScreen.sessionManager.pulsaUpsell = ""
            settingScreen.sessionManager.postpaidUpsell = ""
            settingScreen.sessionManager.plnUpsell = ""
            settingScreen.sessionManager.etollUpsell = ""
            settingScreen.sessionManager.dataUpsell = ""
            settingScreen.sessionManager.gameUpsell = ""
            settingScreen.sessionManager.voucherUpsell = ""
            settingScreen.sessionManager.pgnUpsell = ""
            settingScreen.sessionManager.emeteraiUpsell = ""
            settingScreen.sessionManager.otherUpsell = ""
            iakStatusMsg.value = "IAK berhasil dihapus."
        } catch (e: Exception) {
            iakStatusMsg.value = "Gagal menghapus IAK: ${e.message}"
        } finally {
            isIAKSaving.value = false
        }
    }
}
