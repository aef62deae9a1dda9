/*
 * Keeps the state of the stock opname screen and performs its actions through the stock opname
 * repository. The lokasi list and the starting lokasi are set once at construction. After that the
 * flow is: choose a lokasi, look up a barang to get its system stock there, and enter the physical
 * count, which adds a line or adds to an existing one. save then sends all lines in one call. Only
 * this class assigns state, and history loading, delete and undelete reload the list after each
 * change.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.OpnameDetailModel
import snr.keikopos.models.OpnameHeadModel
import snr.keikopos.shared.repository.RepositorySwitcher

data class StockOpnameState(
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",
    // Item input: kode/barcode + Enter finds the barang, then the physical count + Enter adds it.
    val inputKode: String = "",
    val inputFisik: String = "",
    val selectedBarang: BarangEntity? = null,
    val stokSistem: Double = 0.0,
    val items: List<OpnameDetailModel> = emptyList(),
    val isSaving: Boolean = false,
    val showFindBarangModal: Boolean = false,
    val showScanner: Boolean = false,
    // History
    val showList: Boolean = false,
    val searchTerm: String = "",
    val history: List<OpnameHeadModel> = emptyList(),
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info
)

class StockOpnameViewModel(repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    /**
     * Read once at construction rather than through a getter, so a later change in
     * repositorySwitcher is not seen by this view model.
     */
    private val repository = repositorySwitcher.stockOpnameRepository

    var state by mutableStateOf(StockOpnameState())
        private set

    init {
        val lokasi = repository.getLokasi()
        // The session's lokasi wins unless it is blank; otherwise the first listed lokasi is used,
        // or an empty string when there are none.
        state = state.copy(listLokasi = lokasi, selectedLokasi = sessionManager.lokasi.ifBlank { lokasi.firstOrNull()?.kode ?: "" })
    }

    private fun toast(message: String, level: ToastLevel) {
        state = state.copy(toastMessage = message, toastLevel = level)
    }

    fun clearToast() { state = state.copy(toastMessage = null) }

    /** Another lokasi counts other stock: the lines entered so far are dropped. */
    fun onLokasiSelected(kode: String) {
        // Picking the lokasi already selected keeps the lines. Otherwise inputKode is kept, but
        // the earlier lookup is dropped because its system stock belonged to the other lokasi.
        if (kode != state.selectedLokasi) state = state.copy(selectedLokasi = kode, items = emptyList(), selectedBarang = null, inputFisik = "")
    }

    /**
     * Any edit drops the looked-up barang, so a count is only added after the edited kode has been
     * looked up again.
     */
    fun onKodeChange(value: String) { state = state.copy(inputKode = value, selectedBarang = null) }

    fun onFisikChange(value: String) { state = state.copy(inputFisik = value) }

    /** Finds the barang by the typed kode or barcode and shows its system stock at the lokasi. */
    fun onKodeEnter() = selectBarang(state.inputKode.trim())

    fun selectBarang(kode: String) {
        // Blank input does nothing. A kode that finds no barang only warns and leaves the rest of
        // the state unchanged, open dialogs included.
        if (kode.isEmpty()) return
        val barang = repository.findBarang(kode)
        if (barang == null) {
            toast("Barang '$kode' tidak ditemukan", ToastLevel.Warning)
            return
        }
        // The field is rewritten to the barang's own kode, so a scanned barcode is replaced by it.
        // The system stock is read for the current lokasi, and earlier count text is cleared.
        state = state.copy(
            inputKode = barang.kode, selectedBarang = barang, showFindBarangModal = false, showScanner = false,
            stokSistem = repository.getStock(barang.kode, state.selectedLokasi), inputFisik = ""
        )
    }

    /** Adds the count of the selected barang; a barang counted again adds to its line. */
    fun onFisikEnter() {
        // Without a selected barang, Enter in the count field acts as a lookup instead.
        val barang = state.selectedBarang ?: return onKodeEnter()
        if (state.inputFisik.isBlank()) return toast("Isi stok fisik", ToastLevel.Warning)
        val fisik = state.inputFisik.toDoubleLocale()
        if (fisik < 0) return toast("Stok fisik tidak boleh negatif", ToastLevel.Warning)
        // A barang already listed keeps its first system stock and has the new count added. For
        // example, sistem 10 counted 4 and then 3 gives fisik 7 and selisih -3.
        val index = state.items.indexOfFirst { it.kode == barang.kode }
        val items = if (index >= 0) state.items.toMutableList().also {
            val old = it[index]
            it[index] = old.copy(stokFisik = old.stokFisik + fisik, selisih = old.stokFisik + fisik - old.stokSistem)
        } else state.items + OpnameDetailModel(barang.kode, barang.nama, state.stokSistem, fisik)
        // Clearing selectedBarang sends focus back to the kode field on the screen.
        state = state.copy(items = items, inputKode = "", inputFisik = "", selectedBarang = null)
    }

    /**
     * An index outside the list removes nothing.
     */
    fun removeItem(index: Int) { state = state.copy(items = state.items.filterIndexed { i, _ -> i != index }) }

    fun openFindBarang() { state = state.copy(showFindBarangModal = true) }
    fun closeFindBarang() { state = state.copy(showFindBarangModal = false) }
    fun openScanner() { state = state.copy(showScanner = true) }
    fun closeScanner() { state = state.copy(showScanner = false) }

    /** Saves the count: the stock of every line becomes its physical count. */
    fun save() {
        if (state.items.isEmpty()) return toast("Belum ada barang yang dihitung", ToastLevel.Warning)
        state = state.copy(isSaving = true)
        try {
            val noTrx = repository.save(state.selectedLokasi, sessionManager.userId, state.items)
            // Only the lines are cleared, so the next count starts at the same lokasi. On failure
            // the lines stay for another try.
            state = state.copy(items = emptyList(), isSaving = false)
            toast("Stock opname $noTrx disimpan", ToastLevel.Success)
        } catch (e: Exception) {
            state = state.copy(isSaving = false)
            toast("Gagal menyimpan: ${e.message}", ToastLevel.Error)
        }
    }

    fun toggleView() {
        state = state.copy(showList = !state.showList)
        // History loads only when switching into the list, using the current search term.
        if (state.showList) loadHistory()
    }

    fun onSearchChange(value: String) { state = state.copy(searchTerm = value); loadHistory() }

    /**
     * The term is trimmed for the query, while the state keeps it as typed.
     */
    fun loadHistory() { state = state.copy(history = repository.getHistory(state.searchTerm.trim())) }

    fun delete(head: OpnameHeadModel) {
        // After the repository call the list is reloaded so that the head shows its new isDeleted
        // state.
        repository.delete(head.noTrx)
        loadHistory()
        toast("${head.noTrx} dihapus, stok dikembalikan", ToastLevel.Success)
    }

    fun undelete(head: OpnameHeadModel) {
        repository.undelete(head.noTrx)
        loadHistory()
        toast("${head.noTrx} dipulihkan, stok disesuaikan lagi", ToastLevel.Success)
    }
}
