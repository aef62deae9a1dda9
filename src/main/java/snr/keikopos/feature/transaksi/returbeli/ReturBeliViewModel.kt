/*
 * Runs the purchase-return screen: the user picks a supplier and, optionally, one of its
 * purchases, looks up items by kode, adds them as return lines and saves them through the
 * retur-beli repository. All screen data lives in one immutable state value that each method
 * replaces with a copy, which makes Compose redraw; the supplier's purchases are held apart in
 * their own observable list. Item entry runs in order: onKodeEnter loads the barang with its
 * price, variants and units, the select methods refine that input, and addToCart turns it into a
 * cart line and resets it. Adding or removing a line and the card-payment switch call syncPayment
 * so the non-cash amount follows the total. Each history filter or page change reloads one page
 * from the repository.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.feature.transaksi.penjualan.usesBatch
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters

class ReturBeliViewModel(private val repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    /**
     * Never changed in place: every method writes back a copy, so any later read within the same
     * method must go through state again.
     */
    var state by mutableStateOf(ReturBeliState())
    /** The picked supplier's purchases, to return against one of them. */
    var purchases by mutableStateOf(emptyList<BeliHeadModel>())
    /**
     * Both are getters, so they go back to the switcher on every access instead of keeping the
     * first repository and database they saw.
     */
    private val repo get() = repositorySwitcher.returBeliRepository
    private val db get() = repositorySwitcher.db

    init {
        // ISO yyyy-MM-dd text, used as the return date and as both ends of the custom history
        // range until the user changes them.
        val today = LocalDate.now().toString()
        // The supplier list comes from a search with an empty term. The tax rate falls back to 0.0
        // when there is no current perusahaan.
        state = state.copy(
            listSupplier = db.supplierSearchDao().search(""), listLokasi = repo.lokasi(), selectedLokasi = sessionManager.lokasi,
            ppnRate = sessionManager.currentPerusahaan?.taxPercent ?: 0.0, returHead = state.returHead.copy(tglTransaksi = today),
            historyStartDate = today, historyEndDate = today
        )
    }

    /**
     * The level defaults to Info. The message stays in state until clearToast sets it back to
     * null.
     */
    private fun toast(msg: String, level: ToastLevel = ToastLevel.Info) { state = state.copy(toastMessage = msg, toastLevel = level) }
    fun clearToast() { state = state.copy(toastMessage = null) }

    // ── Supplier, purchase, lokasi ──
    fun selectSupplier(s: SupplierModel) {
        // The faktur is cleared because a purchase picked for the previous supplier does not
        // belong to the new one.
        state = state.copy(returHead = state.returHead.copy(kodeSupplier = s.kode, namaSupplier = s.nama, kodeFaktur = ""))
        purchases = repo.purchases(s.kode)
    }

    /**
     * Only barang entered after this call take their price from the new faktur. Lines already in
     * the cart keep their price.
     */
    fun selectFaktur(noBeli: String) { state = state.copy(returHead = state.returHead.copy(kodeFaktur = noBeli)) }
    fun selectLokasi(kode: String) { state = state.copy(selectedLokasi = kode) }
    fun toggleSupplierInfo() { state = state.copy(isSupplierInfoExpanded = !state.isSupplierInfoExpanded) }

    // ── Item input ──
    fun onKodeChange(v: String) { state = state.copy(inputKodeBrg = v) }
    fun onQtyChange(v: Double) { state = state.copy(inputQty = v) }
    fun onHargaChange(v: Double) { state = state.copy(inputHarga = v) }
    fun showFindBarang(show: Boolean) { state = state.copy(showFindBarangModal = show) }
    /**
     * Clears the pending focus request once the UI has acted on it.
     */
    fun focusDone() { state = state.copy(focusRequesterTarget = null) }

    /** Picks the barang with the typed kode or barcode; its variants or units are asked for when it has them. */
    fun onKodeEnter(kode: String = state.inputKodeBrg) {
        // An unknown kode only shows a warning with the trimmed kode. The earlier selection and
        // inputs stay as they were.
        val b = repositorySwitcher.barangRepository.getBarangByKode(kode) ?: return toast("Barang ${kode.trim()} tidak ditemukan", ToastLevel.Warning)
        val faktur = state.returHead.kodeFaktur
        // The price falls through in order. First comes the price on the chosen purchase, and only
        // when a faktur is set. Then the barang's hpp, then 0.0. Example: with faktur chosen but
        // no price stored for this barang on it, the hpp is used.
        val harga = faktur.takeIf { it.isNotBlank() }?.let { repo.boughtHarga(it, b.kode) } ?: b.hpp ?: 0.0
        val varian = if (b.isVarian == 1) db.barangVarianDao().selectByBarang(b.kode) else emptyList()
        // Units are offered only when the barang is unit-tracked, and only those whose status is
        // TERSEDIA.
        val units = if (b.isUnit == 1) db.barangUnitDao().selectByBarang(b.kode).filter { it.status == "TERSEDIA" } else emptyList()
        // A new barang resets qty and conversion to 1 and drops any earlier variant, unit or
        // further satuan. Each selector opens only when it has options. Focus moves to the qty
        // field.
        state = state.copy(
            inputKodeBrg = b.kode, selectedBarang = b, listMultiPrice = repositorySwitcher.barangRepository.getMultiPrices(b.kode),
            inputHarga = harga, inputQty = 1.0, konversi = 1.0, satuan2 = null, showFindBarangModal = false,
            varianOptions = varian, showVarianSelector = varian.isNotEmpty(), selectedVarianId = null, selectedVarianLabel = "",
            unitOptions = units, showUnitSelector = units.isNotEmpty(), selectedUnitId = null, selectedUnitLabel = "",
            focusRequesterTarget = ReturBeliState.FocusTarget.Qty
        )
    }

    /** Returns in a further unit (null: the base unit); the price follows its conversion. */
    fun selectMultiPrice(mp: BarangMultiPriceModel?) {
        // The price goes back to the base unit and then forward to the new one. Example: 12000 at
        // konversi 12 gives a base of 1000. Picking a unit of qty 6 then gives 6000, and null
        // gives 1000 again.
        val base = state.inputHarga / state.konversi
        val k = mp?.qty ?: 1.0
        state = state.copy(satuan2 = mp?.satuan, konversi = k, inputHarga = base * k)
    }

    fun selectVarian(v: BarangVarianEntity) {
        // The label joins the non-null values with a space. Example: "Merah" and "XL" give "Merah
        // XL"; if one is null, only the other is shown.
        state = state.copy(selectedVarianId = v.id, selectedVarianLabel = listOfNotNull(v.nilai1, v.nilai2).joinToString(" "), showVarianSelector = false)
    }

    fun selectUnit(u: BarangUnitEntity) {
        // The label falls back from nama to barcode to id. Qty becomes the whole stock of that
        // unit.
        state = state.copy(selectedUnitId = u.id, selectedUnitLabel = u.nama ?: u.barcode ?: u.id, inputQty = u.stok, showUnitSelector = false)
    }

    fun closeSelectors() { state = state.copy(showVarianSelector = false, showUnitSelector = false) }

    fun addToCart() {
        val s = state
        // Checks run in order: a barang is picked, qty is above zero, and a variant is chosen when
        // the barang has variants. A unit is never required.
        val b = s.selectedBarang ?: return toast("Pilih barang dulu", ToastLevel.Warning)
        if (s.inputQty <= 0) return toast("Qty harus lebih dari 0", ToastLevel.Warning)
        if (b.isVarian == 1 && s.selectedVarianId == null) return toast("Pilih varian dulu", ToastLevel.Warning)
        // The name joins barang name, variant label and unit label, skipping blanks. Example:
        // "Kaos" + "Merah XL" + "" gives "Kaos Merah XL". subHarga for qty 2 at 6000 is 12000. The
        // satuan falls back to the barang's own.
        val line = ReturBeliModel(
            kode = b.kode, nama = listOf(b.nama ?: "", s.selectedVarianLabel, s.selectedUnitLabel).filter { it.isNotBlank() }.joinToString(" "),
            qty = s.inputQty, harga = s.inputHarga, subHarga = s.inputQty * s.inputHarga, bkp = b.isPPN, satuan = s.satuan2 ?: b.satuan,
            konversi = s.konversi, varianId = s.selectedVarianId, varianLabel = s.selectedVarianLabel.ifBlank { null }, unitId = s.selectedUnitId
        )
        // Clears every item input and sends focus back to the barcode field for the next scan.
        // syncPayment must run after this so nonTunai sees the new line.
        state = s.copy(
            cartItems = s.cartItems + line, selectedBarang = null, inputKodeBrg = "", inputQty = 1.0, inputHarga = 0.0, listMultiPrice = emptyList(),
            konversi = 1.0, satuan2 = null, selectedVarianId = null, selectedVarianLabel = "", selectedUnitId = null, selectedUnitLabel = "",
            focusRequesterTarget = ReturBeliState.FocusTarget.Barcode
        )
        syncPayment()
    }

    fun removeFromCart(index: Int) {
        // An index outside the cart, such as -1 from an empty cart, changes nothing.
        if (index !in state.cartItems.indices) return
        state = state.copy(cartItems = state.cartItems.toMutableList().apply { removeAt(index) })
        syncPayment()
    }

    // ── Batch ──
    fun openBatchDialog(index: Int) {
        val item = state.cartItems.getOrNull(index) ?: return
        // Works only for an existing line, and only when the company's business type uses batches.
        // Otherwise it shows an info toast.
        if (!usesBatch(sessionManager.currentPerusahaan?.tipeUsaha)) return toast("Batch tidak dipakai untuk jenis usaha ini")
        // The dialog starts with the line's current batch. It offers only batch stock of the same
        // barang at the selected lokasi with stock above zero.
        state = state.copy(
            showBatchDialog = true, batchDialogIndex = index, batchDialogNoBatch = item.noBatch ?: "", batchDialogTglExpired = item.tglExpired ?: "",
            batchDialogAvailable = db.batchStockDao().selectByBarang(item.kode).filter { it.lokasi == state.selectedLokasi && it.stok > 0 }
        )
    }

    fun saveBatch(noBatch: String, tglExpired: String) {
        // The index is checked again because the cart may have changed while the dialog was open.
        // Blank inputs are stored as null.
        val i = state.batchDialogIndex
        state = state.copy(showBatchDialog = false, cartItems = state.cartItems.toMutableList().apply {
            if (i in indices) this[i] = this[i].copy(noBatch = noBatch.ifBlank { null }, tglExpired = tglExpired.ifBlank { null })
        })
    }

    fun closeBatchDialog() { state = state.copy(showBatchDialog = false) }

    // ── Payment and save ──
    fun setCardPayment(card: Boolean) { state = state.copy(isCardPayment = card); syncPayment() }

    private fun syncPayment() {
        // Card payment puts the whole totalBayar as non-cash; otherwise non-cash is 0.0.
        state = state.copy(returHead = state.returHead.copy(nonTunai = if (state.isCardPayment) state.totalBayar else 0.0))
    }

    /**
     * Returns the saved return's number, or null when saving throws. runCatching catches any
     * exception from the repository.
     */
    fun save(): String? {
        val s = state
        state = s.copy(isSaving = true)
        // Totals, lokasi and user come from the state as it was on entry. The date is replaced by
        // the current date and time rather than the one set at init.
        val head = s.returHead.copy(
            total = s.totalBayar, ppn = s.ppnAmount, lokasi = s.selectedLokasi, userId = sessionManager.userId,
            tglTransaksi = DateTimeUtils.getCurrentDateTimeString()
        )
        return runCatching { repo.save(head, s.cartItems) }
            .onSuccess {
                // Built from the state captured before isSaving was set. The supplier stays
                // selected while the cart, card flag, faktur and nonTunai are reset. The
                // supplier's purchases are reloaded afterwards.
                state = s.copy(
                    isSaving = false, cartItems = emptyList(), isCardPayment = false, toastMessage = "Retur $it tersimpan", toastLevel = ToastLevel.Success,
                    returHead = s.returHead.copy(kodeFaktur = "", nonTunai = 0.0)
                )
                s.returHead.kodeSupplier?.let { k -> purchases = repo.purchases(k) }
            }
            .onFailure { state = state.copy(isSaving = false); toast(it.message ?: "Gagal menyimpan", ToastLevel.Danger) }
            .getOrNull()
    }

    // ── History ──
    fun showList(show: Boolean) { state = state.copy(showList = show); if (show) loadHistory() }
    /**
     * Page goes back to 1 because the new filter changes which rows each page holds.
     */
    fun onSearchTerm(q: String) { state = state.copy(searchTerm = q, currentPage = 1); loadHistory() }
    /**
     * Pages below 1 are raised to 1.
     */
    fun setPage(p: Int) { state = state.copy(currentPage = p.coerceAtLeast(1)); loadHistory() }
    fun setDateFilter(f: String) { state = state.copy(historyDateFilter = f, currentPage = 1); loadHistory() }
    fun setCustomRange(start: String, end: String) { state = state.copy(historyStartDate = start, historyEndDate = end); loadHistory() }

    /** The date range of the history filter, as yyyy-MM-dd. */
    fun dateRange(): Pair<String, String> {
        val today = LocalDate.now()
        // "Minggu Ini" runs from this week's Monday to today; on a Thursday that starts three days
        // back. "Bulan Ini" starts on the 1st. "Custom" uses the stored range. Any other value,
        // including the default, covers today only.
        return when (state.historyDateFilter) {
            "Minggu Ini" -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).toString() to today.toString()
            "Bulan Ini" -> today.withDayOfMonth(1).toString() to today.toString()
            "Custom" -> state.historyStartDate to state.historyEndDate
            else -> today.toString() to today.toString()
        }
    }

    fun loadHistory() {
        val (from, to) = dateRange()
        val result = repo.page(state.searchTerm, from, to, state.currentPage)
        // totalSum adds up only the rows of the loaded page, not the whole filtered range.
        state = state.copy(historyResult = result, totalSum = result.items.sumOf { it.total }, isLoading = false)
    }

    fun toggleExpand(noTrx: String) {
        // Clicking the open row collapses it. Opening another row fetches its details again,
        // overwriting any cached entry, and closes the previous one, since only one row is
        // expanded at a time.
        state = if (state.expandedNoTrx == noTrx) state.copy(expandedNoTrx = null)
        else state.copy(expandedNoTrx = noTrx, expandedDetails = state.expandedDetails + (noTrx to repo.details(noTrx)))
    }
}
