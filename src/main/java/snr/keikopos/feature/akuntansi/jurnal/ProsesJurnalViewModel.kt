/*
 * Holds the Proses Jurnal form state and runs the processing. The period strings are parsed, the
 * repository's proses runs on the IO dispatcher, and its outcome lands back in state. State is a
 * single immutable ProsesJurnalState, replaced by a copy on every change; it is held in Compose
 * snapshot state, so each replacement recomposes the screen.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.ProsesJurnalResult
import snr.keikopos.shared.repository.RepositorySwitcher
import java.time.LocalDate

/**
 * By default the period runs from the first day of the current month to today.
 */
data class ProsesJurnalState(
    val dari: String = LocalDate.now().withDayOfMonth(1).toString(),
    val sampai: String = LocalDate.now().toString(),
    val isProcessing: Boolean = false,
    val result: ProsesJurnalResult? = null,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info
)

class ProsesJurnalViewModel(repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    private val repository = repositorySwitcher.prosesJurnalRepository

    var state by mutableStateOf(ProsesJurnalState())
        private set

    fun setDari(value: String) { state = state.copy(dari = value) }
    fun setSampai(value: String) { state = state.copy(sampai = value) }

    /** Journals the period's transactions that have no journal yet and keeps what it made. */
    suspend fun proses() {
        // The text is trimmed and parsed as an ISO date; a malformed or blank value gives null
        // instead of throwing.
        val dari = runCatching { LocalDate.parse(state.dari.trim()) }.getOrNull()
        val sampai = runCatching { LocalDate.parse(state.sampai.trim()) }.getOrNull()
        // A missing date, or dari after sampai, shows an error toast and never reaches the
        // repository. dari equal to sampai, a single day, is accepted.
        if (dari == null || sampai == null || dari > sampai) {
            state = state.copy(toastMessage = "Periode tidak valid (yyyy-MM-dd, dari ≤ sampai)", toastLevel = ToastLevel.Error)
            return
        }
        // Clearing result hides the previous run's journals while this one is running.
        state = state.copy(isProcessing = true, result = null)
        val result = runCatching {
            // The parsed dates are passed back in their ISO form, so surrounding spaces from the
            // inputs never reach the repository.
            withContext(Dispatchers.IO) { repository.proses(dari.toString(), sampai.toString(), sessionManager.userId) }
        }
        // On success the result is kept and the toast counts the new journals. On failure result
        // stays null and the exception message goes into the error toast.
        state = result.fold(
            { state.copy(isProcessing = false, result = it, toastMessage = "${it.dibuat.size} jurnal dibuat", toastLevel = ToastLevel.Success) },
            { state.copy(isProcessing = false, toastMessage = "Proses jurnal gagal: ${it.message}", toastLevel = ToastLevel.Error) }
        )
    }

    fun toastShown() { state = state.copy(toastMessage = null) }
}
