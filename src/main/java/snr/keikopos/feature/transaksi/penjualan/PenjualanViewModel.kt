/*
 * Keeps the whole sales form as one immutable PenjualanState held in Compose state, and every
 * action replaces it with copy(), so the UI redraws from a single value. Items enter by kode or
 * barcode, stop to ask for a variant when the barang has variants, and are priced by priceFor
 * whenever a line is added or its quantity grows by scan, and for every line when the customer
 * changes. save() builds a JualHeadModel from the state's derived payment split and hands it, with
 * the cart, to the sales repository. History, receipt printing, edit, delete and undelete work
 * against the same repository by noTrx.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.hardware.ReceiptPrinter
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

enum class MetodeBayar(val label: String) { TUNAI("Tunai"), NON_TUNAI("Non Tunai"), KREDIT("Kredit") }

/**
 * editIndex and batchIndex use -1 for no line; editingNoTrx is non-null only while a stored sale
 * is loaded for editing, and is passed as the head's noTrx on save.
 */
data class PenjualanState(
    val customer: CustomerModel? = null,
    val showCustomerPicker: Boolean = false,
    val customerQuery: String = "",
    val customerResults: List<CustomerModel> = emptyList(),
    val showAddCustomer: Boolean = false,
    val inputKode: String = "",
    val cart: List<JualDetailModel> = emptyList(),
    val editIndex: Int = -1,
    val metode: MetodeBayar = MetodeBayar.TUNAI,
    /** Cash received (Tunai) or the down payment (Kredit). */
    val bayar: String = "",
    val editingNoTrx: String? = null,
    val showFindBarang: Boolean = false,
    val showScanner: Boolean = false,
    val varianBarang: v_BarangModel? = null,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val batchIndex: Int = -1,
    val batchOptions: List<BatchStockEntity> = emptyList(),
    val showHistory: Boolean = false,
    val historySearch: String = "",
    val withDeleted: Boolean = false,
    val history: List<JualHeadModel> = emptyList(),
    val expandedNoTrx: String? = null,
    val expandedDetails: List<JualDetailModel> = emptyList(),
    val isSaving: Boolean = false,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info
) {
    val total: Double get() = cart.sumOf { it.subtotal }
    private val dibayar: Double get() = bayar.toDoubleLocale()
    /**
     * Under Tunai the whole total counts as cash whatever bayar holds, so bayar only drives the
     * change. Under Kredit bayar is the down payment, clamped to 0..total. With total 100000 and
     * bayar 30000, tunai is 30000 and kredit is 70000. A bayar of 150000 gives tunai 100000 and
     * kredit 0.
     */
    val tunai: Double get() = when (metode) {
        MetodeBayar.TUNAI -> total
        MetodeBayar.NON_TUNAI -> 0.0
        MetodeBayar.KREDIT -> dibayar.coerceIn(0.0, total)
    }
    val nonTunai: Double get() = if (metode == MetodeBayar.NON_TUNAI) total else 0.0
    val kredit: Double get() = if (metode == MetodeBayar.KREDIT) total - tunai else 0.0
    /**
     * Change exists only under Tunai and is never negative: bayar 120000 on total 100000 gives
     * 20000, and any bayar below the total gives 0.
     */
    val kembalian: Double get() = if (metode == MetodeBayar.TUNAI) (dibayar - total).coerceAtLeast(0.0) else 0.0
}

/** Batches are kept only by these business types (as the transfer screen's Ctrl+B rule). */
internal fun usesBatch(tipeUsaha: String?) = tipeUsaha?.uppercase() in setOf("APOTEK", "MANUFAKTUR", "RETAIL")

class PenjualanViewModel(private val repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    // Each method below replaces this value whole rather than changing it in place.
    var state by mutableStateOf(PenjualanState())
    // These getters run on every access, so each call reads whatever the switcher returns at that
    // moment.
    private val db get() = repositorySwitcher.db
    private val repo get() = repositorySwitcher.penjualanRepository
    private val customers get() = repositorySwitcher.customerRepository

    private fun toast(msg: String, level: ToastLevel = ToastLevel.Info) { state = state.copy(toastMessage = msg, toastLevel = level) }
    fun clearToast() { state = state.copy(toastMessage = null) }

    // ── Customer ──
    fun openCustomerPicker() { state = state.copy(showCustomerPicker = true); searchCustomer("") }
    // The search runs synchronously on each query change; opening the picker runs it with an empty
    // query.
    fun searchCustomer(q: String) { state = state.copy(customerQuery = q, customerResults = customers.search(q)) }
    fun closeCustomerPicker() { state = state.copy(showCustomerPicker = false, showAddCustomer = false) }

    fun selectCustomer(c: CustomerModel?) {
        state = state.copy(customer = c, showCustomerPicker = false, showAddCustomer = false)
        // Prices depend on the customer, so every cart line is repriced at its current qty.
        // Passing null falls back to variant, tier or barang prices. Prices typed in through
        // updateItem are overwritten here.
        state = state.copy(cart = state.cart.map { it.copy(harga = priceFor(it.kode, it.varianId, it.qty)) })
    }

    fun addCustomer(nama: String, alamat: String, telepon: String) {
        // customers.add returns the new customer, which is selected at once, and that selection
        // reprices the cart.
        runCatching { customers.add(nama, alamat, telepon) }
            .onSuccess { selectCustomer(it); toast("Pelanggan ${it.nama} ditambahkan", ToastLevel.Success) }
            .onFailure { toast(it.message ?: "Gagal", ToastLevel.Danger) }
    }

    fun showAddCustomer(show: Boolean) { state = state.copy(showAddCustomer = show) }

    // ── Items ──
    fun onKodeChange(v: String) { state = state.copy(inputKode = v) }
    fun showFindBarang(show: Boolean) { state = state.copy(showFindBarang = show) }
    fun showScanner(show: Boolean) { state = state.copy(showScanner = show) }

    /** Adds the barang (or variant) with this kode or barcode; a barang with variants asks for one. */
    fun addByKode(kode: String = state.inputKode) {
        // Surrounding spaces are ignored; an empty code does nothing and keeps the field as typed.
        val k = kode.trim()
        if (k.isEmpty()) return
        // The field and scanner are cleared before the lookup, so a code that isn't found still
        // empties the input.
        state = state.copy(inputKode = "", showScanner = false)
        // A code matching a live variant barcode resolves to that variant and its parent barang.
        // Any other code is looked up directly as a barang kode.
        val varian = db.queryOne("SELECT id FROM barang_varian WHERE barcode = ? AND isDeleted = 0", k) { it.getString(1) }
            ?.let { db.barangVarianDao().selectById(it) }
        val barang = repositorySwitcher.barangRepository.getVBarang(varian?.kodeBarang ?: k)
            ?: return toast("Barang $k tidak ditemukan", ToastLevel.Warning)
        addBarang(barang, varian)
    }

    fun addBarang(barang: v_BarangModel, varian: BarangVarianEntity? = null) {
        state = state.copy(showFindBarang = false)
        // A barang with variants that arrives without one opens the variant list instead; nothing
        // enters the cart until addBarang is called again with a variant.
        if (varian == null && barang.isVarian == 1) {
            state = state.copy(varianBarang = barang, varianOptions = db.barangVarianDao().selectByBarang(barang.kode))
            return
        }
        state = state.copy(varianBarang = null)
        val cart = state.cart
        // Lines merge only on the same kode and variant with no batch. A line that has been given
        // a batch stays separate, and the next scan of that item starts a new line without a
        // batch.
        val i = cart.indexOfFirst { it.kode == barang.kode && it.varianId == varian?.id && it.noBatch == null }
        state = state.copy(cart = if (i >= 0) cart.toMutableList().apply {
            val q = this[i].qty + 1
            // The merged line is repriced at its new qty so a multi-price tier can take over, for
            // example once qty reaches a tier set at 3.
            this[i] = this[i].copy(qty = q, harga = priceFor(barang.kode, varian?.id, q))
        } else cart + JualDetailModel(
            kode = barang.kode,
            nama = listOfNotNull(barang.nama, varian?.let { listOfNotNull(it.nilai1, it.nilai2).joinToString(" ") }).joinToString(" "),
            qty = 1.0, harga = priceFor(barang.kode, varian?.id, 1.0), hpp = barang.hpp ?: 0.0, varianId = varian?.id
        ))
    }

    fun closeVarian() { state = state.copy(varianBarang = null) }

    /** The customer's price where set, else the variant's, else the multi-price tier for [qty], else the barang's. */
    internal fun priceFor(kode: String, varianId: String?, qty: Double): Double {
        // A customer price is taken as is, even 0, whereas the variant and tier prices below must
        // be above zero to count.
        state.customer?.let { c -> customers.harga(c.kode, kode)?.let { return it } }
        varianId?.let { db.barangVarianDao().selectById(it) }?.harga?.takeIf { it > 0 }?.let { return it }
        // A tier counts if its qty (1 when missing) is at most the requested qty and its price is
        // positive, and the largest such qty wins. With tiers at 1, 6 and 12 and qty 8, the 6 tier
        // is used.
        repositorySwitcher.barangRepository.getMultiPrices(kode).filter { (it.qty ?: 1.0) <= qty && (it.harga ?: 0.0) > 0 }
            .maxByOrNull { it.qty ?: 1.0 }?.harga?.let { return it }
        // Yields 0.0 when the barang itself can't be found.
        return repositorySwitcher.barangRepository.getVBarang(kode)?.harga ?: 0.0
    }

    fun editItem(index: Int) { state = state.copy(editIndex = index) }

    fun updateItem(index: Int, qty: Double, harga: Double) {
        // A qty of zero or less removes the line instead of storing it.
        if (qty <= 0) return removeItem(index)
        // index must be a valid cart position here, because only removeItem checks the range.
        state = state.copy(cart = state.cart.toMutableList().apply { this[index] = this[index].copy(qty = qty, harga = harga) }, editIndex = -1)
    }

    fun removeItem(index: Int) {
        // An index outside the cart, such as -1 on an empty cart, is ignored.
        if (index !in state.cart.indices) return
        state = state.copy(cart = state.cart.toMutableList().apply { removeAt(index) }, editIndex = -1)
    }

    // ── Batch ──
    fun openBatch(index: Int) {
        val item = state.cart.getOrNull(index) ?: return
        // Batches are offered only for the business types accepted by usesBatch.
        if (!usesBatch(sessionManager.currentPerusahaan?.tipeUsaha)) return toast("Batch tidak dipakai untuk jenis usaha ini")
        // Lists only batches at the session's lokasi that still have stock.
        val options = db.batchStockDao().selectByBarang(item.kode).filter { it.lokasi == sessionManager.lokasi && it.stok > 0 }
        state = state.copy(batchIndex = index, batchOptions = options)
    }

    fun saveBatch(noBatch: String, tglExpired: String) {
        val i = state.batchIndex
        state = state.copy(batchIndex = -1, cart = state.cart.toMutableList().apply {
            // Blank inputs store null, which clears the line's batch. If batchIndex no longer
            // points into the cart, the cart is left as it is, but the dialog still closes.
            if (i in indices) this[i] = this[i].copy(noBatch = noBatch.ifBlank { null }, tglExpired = tglExpired.ifBlank { null })
        })
    }

    fun closeBatch() { state = state.copy(batchIndex = -1) }

    // ── Payment and save ──
    fun setMetode(m: MetodeBayar) { state = state.copy(metode = m) }
    fun onBayarChange(v: String) { state = state.copy(bayar = v) }

    // The history panel and its loaded list survive the reset, so saving doesn't close it.
    fun reset() { state = PenjualanState(showHistory = state.showHistory, history = state.history) }

    fun save(): String? {
        val s = state
        // A blank bayar under Tunai is taken as exact cash; only a typed amount below the total is
        // refused.
        if (s.metode == MetodeBayar.TUNAI && s.bayar.isNotBlank() && s.bayar.toDoubleLocale() < s.total)
            return null.also { toast("Uang tunai kurang dari total", ToastLevel.Warning) }
        state = s.copy(isSaving = true)
        val head = JualHeadModel(
            noTrx = s.editingNoTrx ?: "", tanggal = DateTimeUtils.getCurrentDateTimeString(), kodeCustomer = s.customer?.kode,
            namaCustomer = s.customer?.nama, lokasi = sessionManager.lokasi, userId = sessionManager.userId, total = s.total,
            tunai = s.tunai, nonTunai = s.nonTunai, kredit = s.kredit
        )
        // On success reset() also clears isSaving, and history is reloaded if it is shown. On
        // failure only isSaving is cleared, so the form stays for another try. Returns the saved
        // number or null.
        return runCatching { repo.save(head, s.cart) }
            .onSuccess { reset(); toast("Penjualan $it tersimpan", ToastLevel.Success); if (state.showHistory) loadHistory() }
            .onFailure { state = state.copy(isSaving = false); toast(it.message ?: "Gagal menyimpan", ToastLevel.Danger) }
            .getOrNull()
    }

    // ── History ──
    fun showHistory(show: Boolean) { state = state.copy(showHistory = show); if (show) loadHistory() }
    fun onHistorySearch(q: String) { state = state.copy(historySearch = q); loadHistory() }
    fun setWithDeleted(b: Boolean) { state = state.copy(withDeleted = b); loadHistory() }
    // Reloads synchronously with the current search text and the deleted-rows filter.
    fun loadHistory() { state = state.copy(history = repo.history(state.historySearch, state.withDeleted)) }

    fun toggleDetail(noTrx: String) {
        // Toggling the expanded sale collapses it, and any other sale replaces it, so at most one
        // is expanded.
        state = if (state.expandedNoTrx == noTrx) state.copy(expandedNoTrx = null, expandedDetails = emptyList())
        else state.copy(expandedNoTrx = noTrx, expandedDetails = repo.details(noTrx))
    }

    fun receiptText(noTrx: String): String? {
        val head = repo.head(noTrx) ?: return null
        return penjualanReceipt(sessionManager.currentPerusahaan, head, repo.details(noTrx))
    }

    fun print(noTrx: String) {
        val text = receiptText(noTrx) ?: return
        runCatching { ReceiptPrinter.print(noTrx, text) }
            .onSuccess { toast("Struk $noTrx dicetak (${it.path})", ToastLevel.Success) }
            .onFailure { toast("Gagal mencetak: ${it.message}", ToastLevel.Danger) }
    }

    /** Loads a sale into the form; saving then replaces it. */
    fun edit(noTrx: String) {
        // A missing or deleted sale is not loaded, and no message is shown.
        val h = repo.head(noTrx)?.takeIf { it.isDeleted == 0 } ?: return
        // The method is inferred from the stored split, with Kredit taking precedence over Non
        // Tunai.
        val metode = when { h.kredit > 0 -> MetodeBayar.KREDIT; h.nonTunai > 0 -> MetodeBayar.NON_TUNAI; else -> MetodeBayar.TUNAI }
        // A fresh state is built, so any unsaved cart is dropped and the history panel closes.
        // Stored lines keep their saved prices and are not repriced.
        state = PenjualanState(
            customer = h.kodeCustomer?.let { db.customerDao().select(it) }, cart = repo.details(noTrx), metode = metode,
            bayar = if (metode == MetodeBayar.KREDIT) h.tunai.toString() else "", editingNoTrx = noTrx
        )
        toast("Mengubah $noTrx")
    }

    fun delete(noTrx: String) {
        runCatching { repo.delete(noTrx) }.onSuccess { toast("Penjualan $noTrx dihapus", ToastLevel.Success) }
            .onFailure { toast(it.message ?: "Gagal", ToastLevel.Danger) }
        // History is reloaded whether the delete succeeded or not.
        loadHistory()
    }

    fun undelete(noTrx: String) {
        runCatching { repo.undelete(noTrx) }.onSuccess { toast("Penjualan $noTrx dipulihkan", ToastLevel.Success) }
            .onFailure { toast(it.message ?: "Gagal", ToastLevel.Danger) }
        loadHistory()
    }
}
