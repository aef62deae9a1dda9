/*
 * A view model for paying off what is left of credit transactions, made generic over the payment
 * record type `T` so one class serves any `TagihanRepository<T>`. All screen data lives in one
 * immutable `TagihanState`, held in Compose state and replaced by `copy` on every change. There
 * are two lists: remaining balances, loaded from `searchSisa(sisaSearch)`, and recorded payments,
 * loaded from `search(searchTerm)`. The search-change handlers only store the text, and the lists
 * reload on `loadSisa`, `load`, `onSisaEnter`, `save`, `delete` and `undelete`.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.SisaTagihanModel
import snr.keikopos.shared.repository.TagihanRepository
import snr.keikopos.util.DateTimeUtils

/**
 * `T` is the repository's payment record type; only `list` holds it.
 */
data class TagihanState<T>(
    /** Credit transactions with something left to pay. */
    val sisaList: List<SisaTagihanModel> = emptyList(),
    val sisaSearch: String = "",
    val selected: SisaTagihanModel? = null,
    val jumlah: String = "",
    /** Payments recorded (deleted ones too). */
    val list: List<T> = emptyList(),
    val searchTerm: String = "",
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info
)

/**
 * Paying what is left of credit transactions (the debt of purchases, the credit of sales):
 * [pembayaran] names a payment in messages, [tagihan] what is owed, [transaksi] the transaction.
 */
open class TagihanViewModel<T>(
    private val repository: TagihanRepository<T>,
    private val sessionManager: SessionManager,
    private val pembayaran: String,
    private val tagihan: String,
    private val transaksi: String
) {
    /**
     * The whole state object is replaced rather than mutated, so Compose notices each change.
     */
    var state by mutableStateOf(TagihanState<T>())

    /**
     * Both lists are fetched as soon as the object is built.
     */
    init { loadSisa(); load() }

    fun loadSisa() { state = state.copy(sisaList = repository.searchSisa(state.sisaSearch)) }
    fun load() { state = state.copy(list = repository.search(state.searchTerm)) }

    fun onSisaSearchChange(value: String) { state = state.copy(sisaSearch = value) }
    fun clearSisaSearch() { state = state.copy(sisaSearch = ""); loadSisa() }
    fun onSearchChange(value: String) { state = state.copy(searchTerm = value) }
    fun onJumlahChange(value: String) { state = state.copy(jumlah = value.filter { it.isDigit() || it == ',' || it == '.' }) }
    fun clearToast() { state = state.copy(toastMessage = null) }

    private fun toast(message: String, level: ToastLevel) { state = state.copy(toastMessage = message, toastLevel = level) }

    /** A scanned or typed transaction or party: searches, and picks the transaction when only one matches. */
    fun onSisaEnter() {
        loadSisa()
        // Exactly one match is selected at once; several matches are left for the user to choose;
        // none gives a warning.
        if (state.sisaList.size == 1) select(state.sisaList.first())
        else if (state.sisaList.isEmpty()) toast("$tagihan '${state.sisaSearch}' tidak ditemukan", ToastLevel.Warning)
    }

    /**
     * The amount is prefilled with the full remaining balance.
     */
    fun select(sisa: SisaTagihanModel) { state = state.copy(selected = sisa, jumlah = formatInputNumber(sisa.sisa)) }

    fun save() {
        // Without a selection this only warns and returns, so nothing is saved or reloaded.
        val selected = state.selected ?: return toast("Pilih $transaksi kredit dulu", ToastLevel.Warning)
        try {
            // `bayar` receives the transaction number, the parsed amount, the current timestamp
            // and the session user, and returns the new payment's number.
            val noTrx = repository.bayar(selected.noTrx, state.jumlah.toDoubleLocale(), DateTimeUtils.getCurrentDateTimeString(), sessionManager.userId)
            state = state.copy(selected = null, jumlah = "")
            toast("$pembayaran $noTrx disimpan", ToastLevel.Success)
        } catch (e: IllegalArgumentException) {
            toast(e.message ?: "Gagal menyimpan", ToastLevel.Error)
        }
        // Both lists reload whether the save succeeded or failed.
        loadSisa(); load()
    }

    fun delete(noTrx: String) = change(noTrx, "dihapus") { repository.delete(noTrx) }
    fun undelete(noTrx: String) = change(noTrx, "dikembalikan") { repository.undelete(noTrx) }

    /**
     * Shared by `delete` and `undelete`. The selection and amount are cleared and both lists
     * reload, whichever way the action ends.
     */
    private fun change(noTrx: String, what: String, action: () -> Unit) {
        try {
            action()
            toast("$pembayaran $noTrx $what", ToastLevel.Success)
        } catch (e: IllegalArgumentException) {
            toast(e.message ?: "Gagal", ToastLevel.Error)
        }
        state = state.copy(selected = null, jumlah = "")
        loadSisa(); load()
    }
}
