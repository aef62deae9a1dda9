/*
 * Restores a deleted sales-return transaction by its transaction number through the repository,
 * shows the outcome as a toast in the view model state, and reloads the history only on success.
 */
package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.global.ToastLevel
import snr.keikopos.models.ReturJualHeadModel

internal suspend fun ReturJualViewModel.undeleteAndReload(item: ReturJualHeadModel) {
    try {
        val success = returJualRepository.undeleteTransaction(item.noTrx)
        if (success) {
            state = state.copy(
                toastMessage = "Transaksi berhasil dipulihkan",
                toastLevel = ToastLevel.Success
            )
            // Reloads only after a successful restore, so a failed restore leaves the list
            // unchanged.
            loadHistory()
        } else {
            state = state.copy(
                toastMessage = "Gagal memulihkan transaksi",
                toastLevel = ToastLevel.Danger
            )
        }
    } catch (e: Exception) {
        state = state.copy(
            toastMessage = "Error: ${e.message}",
            toastLevel = ToastLevel.Danger
        )
    } finally {
        // Runs on success, failure and exception alike, so the loading flag is cleared once this
        // call ends.
        state = state.copy(isLoading = false)
    }
}
