/*
 * Holds the state of the retur jual screen and the actions that change it. Each action replaces
 * the immutable ReturJualState held in a Compose mutableStateOf, so whatever reads it recomposes
 * after every assignment. A return is tied either to a picked sale or to a customer. With a sale,
 * its returnable lines limit which barang can be added, how many and at what price. With a
 * customer, any barang may be added at its own price. save builds the header from the current
 * state and the session, hands it with the cart to the repository and then resets the form;
 * history and delete work on saved returns through the same repository.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.feature.transaksi.penjualan.usesBatch
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

data class ReturJualState(
    val noJual: String? = null,
    val customer: CustomerModel? = null,
    /** What can still be returned of the picked sale. */
    val returnable: List<JualDetailModel> = emptyList(),
    val showSalePicker: Boolean = false,
    val saleQuery: String = "",
    val saleResults: List<JualHeadModel> = emptyList(),
    val showCustomerPicker: Boolean = false,
    val customerQuery: String = "",
    val customerResults: List<CustomerModel> = emptyList(),
    val inputKode: String = "",
    val cartItems: List<ReturJualModel> = emptyList(),
    val showFindBarang: Boolean = false,
    val showScanner: Boolean = false,
    val batchIndex: Int = -1,
    val batchOptions: List<BatchStockEntity> = emptyList(),
    val showHistory: Boolean = false,
    val historySearch: String = "",
    val history: List<ReturJualHeadModel> = emptyList(),
    val isLoading: Boolean = false,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info
) {
    /**
     * Recomputed from the cart on every read; an empty cart gives 0.0.
     */
    val total: Double get() = cartItems.sumOf { it.subtotal }
}

class ReturJualViewModel(private val repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    /**
     * Public and settable; each method below replaces the whole value with a modified copy rather
     * than mutating it.
     */
    var state by mutableStateOf(ReturJualState())
    /**
     * A getter, so each use reads the repository from repositorySwitcher at that moment instead of
     * caching one.
     */
    val returJualRepository get() = repositorySwitcher.returJualRepository
    private val db get() = repositorySwitcher.db

    /**
     * Returns Unit, which lets the checks below write return toast(...) to report and stop in one
     * step.
     */
    private fun toast(msg: String, level: ToastLevel = ToastLevel.Info) { state = state.copy(toastMessage = msg, toastLevel = level) }
    fun clearToast() { state = state.copy(toastMessage = null) }

    // ── Sale or customer ──
    fun openSalePicker() { state = state.copy(showSalePicker = true); searchSale("") }
    /**
     * Runs the search synchronously on every query change and stores both the query and its
     * results.
     */
    fun searchSale(q: String) { state = state.copy(saleQuery = q, saleResults = repositorySwitcher.penjualanRepository.history(q, false)) }
    fun closePickers() { state = state.copy(showSalePicker = false, showCustomerPicker = false) }

    fun pickSale(h: JualHeadModel) {
        // The customer is looked up only when the sale has a kodeCustomer. The cart is emptied
        // because lines added for another sale or customer may not belong to this one.
        state = state.copy(
            noJual = h.noTrx, customer = h.kodeCustomer?.let { db.customerDao().select(it) }, returnable = returJualRepository.returnable(h.noTrx),
            cartItems = emptyList(), showSalePicker = false
        )
    }

    fun openCustomerPicker() { state = state.copy(showCustomerPicker = true); searchCustomer("") }
    fun searchCustomer(q: String) { state = state.copy(customerQuery = q, customerResults = repositorySwitcher.customerRepository.search(q)) }
    /**
     * Picking a customer unlinks any sale. With noJual null and returnable empty, addByKode no
     * longer checks barang or quantities against a sale. The cart is kept.
     */
    fun pickCustomer(c: CustomerModel) { state = state.copy(customer = c, noJual = null, returnable = emptyList(), showCustomerPicker = false) }

    // ── Cart ──
    fun onKodeChange(v: String) { state = state.copy(inputKode = v) }
    fun showFindBarang(show: Boolean) { state = state.copy(showFindBarang = show) }
    fun showScanner(show: Boolean) { state = state.copy(showScanner = show) }

    /** Adds one of the barang: at the sale's price when a sale is picked (and only what it sold), else at the barang's price. */
    fun addByKode(kode: String = state.inputKode) {
        val k = kode.trim()
        // Input is cleared and the scanner and finder closed before validation, so a rejected kode
        // still leaves the field empty and the dialogs shut.
        state = state.copy(inputKode = "", showScanner = false, showFindBarang = false)
        if (k.isEmpty()) return
        // An unknown kode shows a warning and adds nothing.
        val barang = repositorySwitcher.barangRepository.getVBarang(k) ?: return toast("Barang $k tidak ditemukan", ToastLevel.Warning)
        // sold is null whenever no sale is picked, because returnable is then empty.
        val sold = state.returnable.firstOrNull { it.kode == barang.kode }
        if (state.noJual != null && sold == null) return toast("${barang.nama} tidak ada di ${state.noJual}", ToastLevel.Warning)
        val cart = state.cartItems
        val i = cart.indexOfFirst { it.kode == barang.kode }
        // The new quantity is the cart's quantity plus one. For example, 2 already in the cart
        // gives 3, and with sold.qty 2 the check below refuses it.
        val qty = (cart.getOrNull(i)?.qty ?: 0.0) + 1
        if (sold != null && qty > sold.qty) return toast("Retur ${barang.nama} melebihi yang terjual (${sold.qty})", ToastLevel.Warning)
        // An existing line is updated in place to keep its position. A new line starts at qty 1.0
        // with the sale's harga, else the barang's harga, else 0.0, and carries the sale line's
        // varianId and noBatch.
        state = state.copy(cartItems = if (i >= 0) cart.toMutableList().apply { this[i] = this[i].copy(qty = qty) }
        else cart + ReturJualModel(barang.kode, barang.nama ?: "", 1.0, sold?.harga ?: barang.harga ?: 0.0, sold?.varianId, sold?.noBatch))
    }

    /**
     * Out-of-range indices are ignored; the quantity is stored as given, with no check against the
     * sale.
     */
    fun setQty(index: Int, qty: Double) {
        if (index !in state.cartItems.indices) return
        state = state.copy(cartItems = state.cartItems.toMutableList().apply { this[index] = this[index].copy(qty = qty) })
    }

    /**
     * Later lines shift down by one, so an index kept in state, such as batchIndex, then points at
     * a different line.
     */
    fun removeFromCart(index: Int) {
        if (index !in state.cartItems.indices) return
        state = state.copy(cartItems = state.cartItems.toMutableList().apply { removeAt(index) })
    }

    /**
     * An index without a cart line does nothing, and when usesBatch rejects the company's
     * tipeUsaha only a toast is shown. Otherwise batchIndex marks the line being edited, and the
     * batch rows stored for the line's kode become the options.
     */
    fun openBatch(index: Int) {
        val item = state.cartItems.getOrNull(index) ?: return
        if (!usesBatch(sessionManager.currentPerusahaan?.tipeUsaha)) return toast("Batch tidak dipakai untuk jenis usaha ini")
        state = state.copy(batchIndex = index, batchOptions = db.batchStockDao().selectByBarang(item.kode))
    }

    /**
     * Blank values are stored as null. batchIndex returns to -1 in every case, and an index no
     * longer in the cart changes no line.
     */
    fun saveBatch(noBatch: String, tglExpired: String) {
        val i = state.batchIndex
        state = state.copy(batchIndex = -1, cartItems = state.cartItems.toMutableList().apply {
            if (i in indices) this[i] = this[i].copy(noBatch = noBatch.ifBlank { null }, tglExpired = tglExpired.ifBlank { null })
        })
    }

    fun closeBatch() { state = state.copy(batchIndex = -1) }

    /**
     * Returns the number given back by the repository on success, or null on failure with the
     * message shown as a Danger toast; noTrx is sent empty in the header.
     */
    fun save(): String? {
        val s = state
        val head = ReturJualHeadModel(
            noTrx = "", tanggal = DateTimeUtils.getCurrentDateTimeString(), noJual = s.noJual, kodeCustomer = s.customer?.kode,
            namaCustomer = s.customer?.nama, lokasi = sessionManager.lokasi, userId = sessionManager.userId
        )
        return runCatching { returJualRepository.save(head, s.cartItems) }
            .onSuccess {
                // The reset must come before toast, or the fresh state would drop the message.
                // Only showHistory survives, so historySearch is empty when loadHistory runs next.
                state = ReturJualState(showHistory = s.showHistory)
                toast("Retur $it tersimpan", ToastLevel.Success)
                loadHistory()
            }
            .onFailure { toast(it.message ?: "Gagal menyimpan", ToastLevel.Danger) }
            .getOrNull()
    }

    // ── History ──
    fun showHistory(show: Boolean) { state = state.copy(showHistory = show); if (show) loadHistory() }
    fun onHistorySearch(q: String) { state = state.copy(historySearch = q); loadHistory() }
    /**
     * isLoading is cleared on every load, and the search text is passed untrimmed.
     */
    fun loadHistory() { state = state.copy(history = returJualRepository.history(state.historySearch), isLoading = false) }

    fun delete(item: ReturJualHeadModel) {
        // A false result shows no toast, but history is reloaded either way.
        if (returJualRepository.deleteTransaction(item.noTrx)) toast("Retur ${item.noTrx} dihapus", ToastLevel.Success)
        loadHistory()
    }
}
