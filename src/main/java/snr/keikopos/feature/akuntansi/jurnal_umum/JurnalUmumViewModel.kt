/*
 * Holds and changes the state of the general journal entry screen. Each method swaps `state` for a
 * new immutable `JurnalUmumState`, so Compose redraws. Lines are kept as raw text and only turned
 * into numbers when totals are read or the journal is saved. Saving and deleting go through the
 * repository, and then the journal list is read again. Deleting takes two steps: `askDelete` marks
 * the target, then `confirmDelete` or `cancelDelete` settles it.
 */
package snr.keikopos.feature.akuntansi.jurnal_umum

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.AkunModel
import snr.keikopos.models.JurnalDetailModel
import snr.keikopos.models.JurnalModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

/** A journal line as typed: the account and the debit / credit texts. */
data class JurnalLineInput(val kodeAkun: String = "", val debit: String = "", val kredit: String = "")

/**
 * The form, the lookup lists and the pending toast of the journal screen; a new instance starts
 * with two blank lines.
 */
data class JurnalUmumState(
    val tanggal: String = DateTimeUtils.getCurrentDateString(),
    val keterangan: String = "",
    val lines: List<JurnalLineInput> = listOf(JurnalLineInput(), JurnalLineInput()),
    val akunList: List<AkunModel> = emptyList(),
    val jurnalList: List<JurnalModel> = emptyList(),
    val deleteTarget: JurnalModel? = null,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info
) {
    /**
     * Both totals are computed again on every read from the current line texts, so they always
     * match `lines` and are never stored.
     */
    val totalDebit: Double get() = lines.sumOf { it.debit.toDoubleLocale() }
    val totalKredit: Double get() = lines.sumOf { it.kredit.toDoubleLocale() }
}

class JurnalUmumViewModel(repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    private val repository = repositorySwitcher.jurnalRepository

    /**
     * Both lists are read from the repository once, when the view model is built.
     */
    var state by mutableStateOf(JurnalUmumState(akunList = repository.akunList(), jurnalList = repository.list()))
        private set

    fun setTanggal(value: String) { state = state.copy(tanggal = value) }
    fun setKeterangan(value: String) { state = state.copy(keterangan = value) }

    fun updateLine(index: Int, line: JurnalLineInput) {
        // Replaces one line in a copy of the list; an index outside `lines` throws
        // IndexOutOfBoundsException.
        state = state.copy(lines = state.lines.toMutableList().also { it[index] = line })
    }

    fun addLine() { state = state.copy(lines = state.lines + JurnalLineInput()) }

    fun removeLine(index: Int) {
        // Keeps at least one row: removing the only line leaves a single blank line, not an empty
        // list.
        state = state.copy(lines = state.lines.filterIndexed { i, _ -> i != index }.ifEmpty { listOf(JurnalLineInput()) })
    }

    /** Saves the journal when debit equals credit; otherwise tells why it was refused. */
    fun simpan() {
        val details = state.lines.map { JurnalDetailModel(it.kodeAkun, null, it.debit.toDoubleLocale(), it.kredit.toDoubleLocale()) }
        // Any check on the entry is the repository's: a non-null return is the refusal text, shown
        // as an error toast with the form kept.
        val error = repository.simpan(state.tanggal, state.keterangan, details, sessionManager.userId)
        // On success the form is rebuilt from defaults, which clears the description and lines,
        // but the date and account list are carried over and the journal list is read again.
        state = if (error != null) state.copy(toastMessage = error, toastLevel = ToastLevel.Error)
        else JurnalUmumState(
            tanggal = state.tanggal, akunList = state.akunList, jurnalList = repository.list(),
            toastMessage = "Jurnal disimpan", toastLevel = ToastLevel.Success
        )
    }

    fun askDelete(jurnal: JurnalModel) { state = state.copy(deleteTarget = jurnal) }
    fun cancelDelete() { state = state.copy(deleteTarget = null) }

    /**
     * Does nothing when no delete was asked for.
     */
    fun confirmDelete() {
        val target = state.deleteTarget ?: return
        repository.delete(target.noJurnal)
        state = state.copy(
            deleteTarget = null, jurnalList = repository.list(),
            toastMessage = "Jurnal ${target.noJurnal} dihapus", toastLevel = ToastLevel.Success
        )
    }

    /**
     * Only the message is cleared; the level stays until the next toast sets it.
     */
    fun toastShown() { state = state.copy(toastMessage = null) }
}
