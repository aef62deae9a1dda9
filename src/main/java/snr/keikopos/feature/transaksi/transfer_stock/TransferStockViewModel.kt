/*
 * Drives the stock transfer screen. Every handler replaces the one immutable TransferStockState
 * held in Compose state, so the screen recomposes on each change. Items reach the cart through a
 * two-step Enter: first the barang is looked up, then it is added with a qty. A batch can be set
 * on each line through a dialog. save checks the cart against the source lokasi's stock before
 * handing it to the repository. A second view lists saved transfers filtered by a search term,
 * with one entry expandable at a time.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.TransferDetailModel
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Repository calls return their results directly on the calling thread, including the ones made in
 * init.
 */
class TransferStockViewModel(repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    private val repository = repositorySwitcher.transferStockRepository

    var state by mutableStateOf(TransferStockState())
        private set

    init {
        val lokasi = repository.getLokasi()
        // The source is the session's lokasi, or else the first listed one. The target is the
        // first lokasi whose kode differs from the source. With lokasi A and B and a blank session
        // lokasi, the source is A and the target is B. With only one lokasi the target stays
        // blank, which save refuses.
        val asal = sessionManager.lokasi.ifBlank { lokasi.firstOrNull()?.kode ?: "" }
        state = state.copy(listLokasi = lokasi, lokasiAsal = asal, lokasiTujuan = lokasi.firstOrNull { it.kode != asal }?.kode ?: "")
    }

    private fun toast(message: String, level: ToastLevel) {
        state = state.copy(toastMessage = message, toastLevel = level)
    }

    fun clearToast() { state = state.copy(toastMessage = null) }

    /** Another source holds other stock and batches: the cart is emptied. */
    fun onLokasiAsalSelected(kode: String) {
        // Picking the same lokasi again keeps the cart. The target is not touched, so it may now
        // equal the source until save refuses it.
        if (kode != state.lokasiAsal) state = state.copy(lokasiAsal = kode, cartItems = emptyList(), selectedBarang = null, inputQty = "")
    }

    fun onLokasiTujuanSelected(kode: String) { state = state.copy(lokasiTujuan = kode) }

    /**
     * Editing the kode drops the chosen barang, so the next Enter looks the typed text up again.
     */
    fun onKodeChange(value: String) { state = state.copy(inputKode = value, selectedBarang = null) }

    fun onQtyChange(value: String) { state = state.copy(inputQty = value) }

    /**
     * Enter: with no barang chosen yet, finds the one typed (kode or barcode) and shows its stock at
     * the source; with one chosen, adds it with the typed qty (1 when empty).
     */
    fun onQtyEnter() {
        // With no barang chosen, this Enter only runs the lookup and the typed qty is not used
        // yet.
        val barang = state.selectedBarang ?: return selectBarang(state.inputKode.trim())
        val qty = if (state.inputQty.isBlank()) 1.0 else state.inputQty.toDoubleLocale()
        if (qty <= 0) return toast("Qty harus lebih dari 0", ToastLevel.Warning)
        // Only a line without a batch takes the added qty. With a line of 2 for the same kode and
        // no batch, entering 3 leaves one line of 5. If that line already has a batch, the entry
        // becomes a new line beside it.
        val index = state.cartItems.indexOfFirst { it.kode == barang.kode && it.noBatch == null }
        val cart = if (index >= 0) state.cartItems.toMutableList().also { it[index] = it[index].copy(qty = it[index].qty + qty) }
        else state.cartItems + TransferDetailModel(barang.kode, barang.nama, qty, stokAsal = state.stokAsal)
        state = state.copy(cartItems = cart, inputKode = "", inputQty = "", selectedBarang = null)
    }

    fun selectBarang(kode: String) {
        if (kode.isEmpty()) return
        // An unknown kode only warns; the typed text and the current selection stay as they are.
        val barang = repository.findBarang(kode) ?: return toast("Barang '$kode' tidak ditemukan", ToastLevel.Warning)
        // Selecting closes the finder and the scanner, and replaces the typed text with the
        // barang's own kode, so a scanned barcode is replaced too. It also reads the stock at the
        // current source lokasi.
        state = state.copy(
            inputKode = barang.kode, selectedBarang = barang, inputQty = "", showFindBarangModal = false, showScanner = false,
            stokAsal = repository.getStock(barang.kode, state.lokasiAsal)
        )
    }

    fun openFindBarang() { state = state.copy(showFindBarangModal = true) }
    fun closeFindBarang() { state = state.copy(showFindBarangModal = false) }
    fun openScanner() { state = state.copy(showScanner = true) }
    fun closeScanner() { state = state.copy(showScanner = false) }

    /** Opens the batch dialog for cart line [index] with the batches of the source lokasi. */
    fun openBatchDialog(index: Int) {
        // An index outside the cart opens nothing.
        val item = state.cartItems.getOrNull(index) ?: return
        state = state.copy(
            showBatchDialog = true, batchDialogIndex = index,
            batchDialogNoBatch = item.noBatch ?: "", batchDialogTglExpired = item.tglExpired ?: "",
            batchDialogAvailable = repository.getBatches(item.kode, state.lokasiAsal)
        )
    }

    /** Sets the batch of the line the dialog was opened for. */
    fun onBatchSave(noBatch: String, tglExpired: String) {
        val index = state.batchDialogIndex
        val cart = state.cartItems.toMutableList()
        // Blank fields store null, which clears the line's batch and lets later entries merge into
        // it again. An index no longer in the cart changes nothing, but the dialog still closes.
        if (index in cart.indices) cart[index] = cart[index].copy(noBatch = noBatch.ifBlank { null }, tglExpired = tglExpired.ifBlank { null })
        state = state.copy(cartItems = cart, showBatchDialog = false, batchDialogIndex = -1)
    }

    fun closeBatchDialog() { state = state.copy(showBatchDialog = false, batchDialogIndex = -1) }

    /** Asks whether cart line [index] goes (Del). */
    fun confirmDelete(index: Int) {
        // Out-of-range indexes are ignored, so deleteConfirmed only acts on a line that existed
        // when the question was asked.
        if (index in state.cartItems.indices) state = state.copy(showDeleteConfirm = true, deleteIndex = index)
    }

    fun deleteConfirmed() {
        // The filter runs with the old deleteIndex before the copy resets it to -1. With -1 no
        // line matches, and the cart is unchanged.
        state = state.copy(cartItems = state.cartItems.filterIndexed { i, _ -> i != state.deleteIndex }, showDeleteConfirm = false, deleteIndex = -1)
    }

    fun cancelDelete() { state = state.copy(showDeleteConfirm = false, deleteIndex = -1) }

    /**
     * Saves the transfer. The two lokasi must differ, and the source must hold each line's qty
     * (of its batch, when one is chosen).
     */
    fun save() {
        // The state is read once, so every check and the save itself use the same cart and lokasi.
        val s = state
        if (s.cartItems.isEmpty()) return toast("Keranjang masih kosong", ToastLevel.Warning)
        if (s.lokasiTujuan.isBlank() || s.lokasiAsal == s.lokasiTujuan) return toast("Lokasi asal dan tujuan harus berbeda", ToastLevel.Warning)
        // The first failing check shows a toast and leaves save through a non-local return from
        // the inline forEach. Stock is read fresh from the repository, not taken from the stokAsal
        // shown earlier. Lines of one kode are summed whatever their batch: lines of 3 and 4
        // against a stock of 6 fail, because 7 > 6.
        s.cartItems.groupBy { it.kode }.forEach { (kode, lines) ->
            val stok = repository.getStock(kode, s.lokasiAsal)
            if (lines.sumOf { it.qty } > stok) return toast("Stok ${lines[0].nama} di ${s.lokasiAsal} hanya ${formatThousandSeparator(stok)}", ToastLevel.Warning)
        }
        s.cartItems.filter { it.noBatch != null }.forEach { line ->
            val batch = repository.getBatches(line.kode, s.lokasiAsal).firstOrNull { it.noBatch == line.noBatch }?.stok ?: 0.0
            if (line.qty > batch) return toast("Stok batch ${line.noBatch} di ${s.lokasiAsal} hanya ${formatThousandSeparator(batch)}", ToastLevel.Warning)
        }
        state = s.copy(isSaving = true)
        try {
            // On success the cart empties but both lokasi stay set. On failure the cart is kept as
            // it was.
            val noTrx = repository.save(s.lokasiAsal, s.lokasiTujuan, sessionManager.userId, s.cartItems)
            state = state.copy(cartItems = emptyList(), isSaving = false)
            toast("Transfer $noTrx disimpan", ToastLevel.Success)
        } catch (e: Exception) {
            state = state.copy(isSaving = false)
            toast("Gagal menyimpan: ${e.message}", ToastLevel.Error)
        }
    }

    fun toggleView() {
        // History is loaded only when switching to the list, and any expanded entry is closed.
        state = state.copy(showList = !state.showList, expandedNoTrx = null)
        if (state.showList) loadHistory()
    }

    /**
     * Each change of the term reloads the history with the trimmed text.
     */
    fun onSearchChange(value: String) { state = state.copy(searchTerm = value); loadHistory() }

    fun loadHistory() { state = state.copy(history = repository.getHistory(state.searchTerm.trim())) }

    /** Shows or hides the lines of one history entry. */
    fun toggleExpand(noTrx: String) {
        // Choosing the open entry closes it. Choosing another entry replaces it and loads that
        // entry's lines.
        state = if (state.expandedNoTrx == noTrx) state.copy(expandedNoTrx = null, expandedDetails = emptyList())
        else state.copy(expandedNoTrx = noTrx, expandedDetails = repository.getDetails(noTrx))
    }
}
