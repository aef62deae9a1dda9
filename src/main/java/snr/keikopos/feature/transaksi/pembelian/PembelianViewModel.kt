/*
 * Holds the whole purchase screen in one PembelianState inside a Compose state, and every change
 * replaces it with a copy so the screen recomposes. Items reach the cart from a barcode, the
 * search, the variant picker, or an OCR, Excel or unit-template import, and recalc derives each
 * line's totals. A line whose HPP differs from the barang's opens the sell-price dialog, and the
 * prices confirmed there are only queued until the save. requestSaveTransaction writes the head,
 * lines, stock, units, prices and supplier debt inside db.transaction, and editing, deleting or
 * restoring a saved purchase moves stock and debt back the same way. Actions that need a
 * permission go through guarded, which holds them until confirmAuth succeeds.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.shared.VarianBaruData
import snr.keikopos.feature.transaksi.pembelian.ocr.OcrClient
import snr.keikopos.feature.transaksi.pembelian.ocr.OcrItemResult
import snr.keikopos.feature.transaksi.pembelian.ocr.PurchaseImport
import snr.keikopos.feature.transaksi.pembelian.unit.UnitTemplate
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The purchase screen's logic over the local database; [state] is what the screen shows. */
class PembelianViewModel(private val repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    /**
     * db and barangRepository are taken from the switcher once, when the view model is built;
     * pembelianDao reads and writes the purchase heads and lines.
     */
    private val db = repositorySwitcher.db
    private val barangRepository = repositorySwitcher.barangRepository
    private val dao = db.pembelianDao()

    /**
     * Every method replaces the whole state with a copy, and the private setter keeps those writes
     * inside this class, so each change is one snapshot the screen observes.
     */
    var state by mutableStateOf(PembelianState())
        private set

    /**
     * toastMessage and toastLevel read and write through state, so setting either one also
     * produces a new state copy.
     */
    var toastMessage: String?
        get() = state.toastMessage
        set(value) { state = state.copy(toastMessage = value) }
    var toastLevel: ToastLevel
        get() = state.toastLevel
        set(value) { state = state.copy(toastLevel = value) }

    /** Set by the cart's 📷 and the mobile "Bayar" button; the screen opens the scanner / payment sheet and clears them. */
    var scannerRequested by mutableStateOf(false)
    /**
     * These flags are separate Compose states, not part of PembelianState, so replacing the state
     * after a save or a cancel does not clear them.
     */
    var paymentSheetRequested by mutableStateOf(false)
    /** The master barang list (BarangScreen) is open. */
    var showBarangList by mutableStateOf(false)

    /** The action waiting for an authorization. */
    private var pendingAuthAction: (() -> Unit)? = null

    /**
     * Loads the lokasi that are not deleted once, ordered by kode. A non-blank session lokasi is
     * selected first, then the first listed kode, and blank when the table has no rows.
     */
    init {
        val lokasi = db.query("SELECT kode, nama FROM lokasi WHERE isDeleted = 0 ORDER BY kode") { LokasiModel(it.getString(1), it.getString(2)) }
        state = state.copy(listLokasi = lokasi, selectedLokasi = sessionManager.lokasi.ifBlank { lokasi.firstOrNull()?.kode ?: "" })
    }

    /**
     * With no level given, a toast is Info.
     */
    private fun toast(msg: String, level: ToastLevel = ToastLevel.Info) { state = state.copy(toastMessage = msg, toastLevel = level) }
    fun consumeToast() { state = state.copy(toastMessage = null) }
    fun clearError() { state = state.copy(errorSync = null) }
    /**
     * None means no input field should take focus.
     */
    fun resetFocus() { state = state.copy(focusRequesterTarget = PembelianState.FocusTarget.None) }
    fun updateFocusTarget(target: PembelianState.FocusTarget) { state = state.copy(focusRequesterTarget = target) }

    // ── Supplier / lokasi ──
    fun openFindSupplier() { state = state.copy(showFindSupplierModal = true) }
    fun closeFindSupplier() { state = state.copy(showFindSupplierModal = false) }
    /**
     * Picking a supplier clears isLokasi, copies the supplier's kode and name into the head and
     * sends focus to the barcode field.
     */
    fun onFindSupplierSelected(supplier: SupplierModel) {
        state = state.copy(selectedSupplier = supplier, isLokasi = false, showFindSupplierModal = false, beliHead = state.beliHead.copy(kodeSupplier = supplier.kode, namaSupplier = supplier.nama),
            focusRequesterTarget = PembelianState.FocusTarget.Barcode)
    }
    /** The lokasi the purchase goes into. */
    fun onLokasiSelected(kode: String) { state = state.copy(selectedLokasi = kode) }
    fun updateNoFaktur(v: String) { state = state.copy(beliHead = state.beliHead.copy(noFaktur = v)) }
    fun updateDiscAkhir(v: String) { state = state.copy(beliHead = state.beliHead.copy(diskon = v.toDoubleLocale())) }

    // ── Adding items ──
    fun onBarcodeQueryChange(query: String) { state = state.copy(barcodeQuery = query) }
    fun onScannerClick() { scannerRequested = true }
    /**
     * A scanned code takes the same path as a typed one.
     */
    fun onScannerCapture(barcode: String) { onBarcodeQueryChange(barcode); submitBarcode() }

    /** Looks the typed kode / barcode up (a variant's barcode too) and puts it in the cart. */
    fun submitBarcode() {
        // Blank or whitespace-only input returns here, before the field is cleared.
        val q = state.barcodeQuery.trim()
        if (q.isEmpty()) return
        // The field is cleared before the lookup, so it is empty afterwards whether or not the
        // code is found.
        state = state.copy(barcodeQuery = "")
        // A variant barcode is tried first and its kodeBarang selects the barang; otherwise the
        // text is used as the barang's kode. Scanning a variant's barcode therefore adds that
        // variant straight away, without the selector.
        val varian = barangRepository.varianByBarcode(q)
        val barang = barangRepository.getBarangByKode(varian?.kodeBarang ?: q)
        when {
            // Order of cases: unknown code → warning; known variant → its line; plain barang →
            // pickOrAdd, which can open the variant selector or the unit sheet.
            barang == null -> toast("Barang '$q' tidak ditemukan", ToastLevel.Warning)
            varian != null -> addLine(barang, varian)
            else -> pickOrAdd(barang)
        }
        // Focus goes back to the barcode field only when this lookup has not opened the variant
        // selector or the price dialog.
        if (!state.showVarianSelector && !state.showPriceUpdateModal) updateFocusTarget(PembelianState.FocusTarget.Barcode)
    }

    private fun pickOrAdd(barang: BarangModel) {
        // A barang with variants is never added directly and waits for a choice in the selector. A
        // unit barang is added first, and then the unit sheet opens for its units.
        if (barang.isVarian == 1) { openVarianSelectorFor(barang); return }
        addLine(barang)
        if (barang.isUnit == 1) state = state.copy(showUnitSheet = true)
    }

    fun openFindBarang() { state = state.copy(showFindBarangModal = true) }
    /**
     * Closing the search also clears the OCR row index and search term, so the next selection adds
     * a line instead of binding a row.
     */
    fun closeFindBarang() { state = state.copy(showFindBarangModal = false, ocrFindIndex = -1, ocrSearchTerm = "") }
    fun onFindBarangSelected(barang: v_BarangModel) {
        val model = barangRepository.getBarangByKode(barang.kode) ?: return
        state = state.copy(showFindBarangModal = false)
        // When the search was opened for an OCR row (ocrFindIndex of 0 or more), the chosen barang
        // fills that row and no new line is added.
        if (state.ocrFindIndex >= 0) { bindRow(state.ocrFindIndex, model); closeFindBarang(); return }
        pickOrAdd(model)
    }
    fun openVarianSelector(barang: v_BarangModel) {
        // While the selector is showing, a second open is ignored, so selectedBarang is not
        // replaced under it.
        if (!state.showVarianSelector) barangRepository.getBarangByKode(barang.kode)?.let { openVarianSelectorFor(it) }
    }
    private fun openVarianSelectorFor(barang: BarangModel) {
        state = state.copy(selectedBarang = barang, varianOptions = db.barangVarianDao().selectByBarang(barang.kode), showVarianSelector = true)
    }
    fun openUnitSheet(barang: v_BarangModel) {
        // The barang is loaded again only when its kode differs from selectedBarang; an unknown
        // kode leaves selectedBarang null.
        if (state.selectedBarang?.kode != barang.kode) state = state.copy(selectedBarang = barangRepository.getBarangByKode(barang.kode))
        state = state.copy(showUnitSheet = true)
    }
    fun dismissUnitSheet() { state = state.copy(showUnitSheet = false) }
    fun dismissVarian() { state = state.copy(showVarianSelector = false, focusRequesterTarget = PembelianState.FocusTarget.Barcode) }
    fun onVarianSelected(varian: BarangVarianEntity) {
        // selectedBarang is used first, then the barang looked up by the variant's kodeBarang; if
        // neither is found, nothing happens.
        val barang = state.selectedBarang ?: barangRepository.getBarangByKode(varian.kodeBarang) ?: return
        state = state.copy(showVarianSelector = false)
        addLine(barang, varian)
    }
    fun onAddVarianConfirmed(data: VarianBaruData) {
        val barang = state.selectedBarang ?: return
        // A new barcode must not match any variant barcode or any barang kode, because
        // submitBarcode resolves both kinds of code.
        if (data.barcode.isNotBlank() && (barangRepository.varianByBarcode(data.barcode) != null || barangRepository.getBarangByKode(data.barcode) != null)) {
            toast("Barcode ${data.barcode} sudah dipakai", ToastLevel.Warning); return
        }
        // The new variant gets a random UUID, and a blank second value or barcode is stored as
        // null.
        val v = BarangVarianEntity(UUID.randomUUID().toString(), barang.kode, data.nilai1, data.nilai2.ifBlank { null }, data.barcode.ifBlank { null }, 0.0, data.harga)
        db.barangVarianDao().upsert(v)
        toast("Varian ${data.nilai1} ditambahkan", ToastLevel.Success)
        // The new variant goes straight into the cart through the normal variant path.
        onVarianSelected(v)
    }

    /**
     * Puts [barang] (its [varian]) in the cart: one more of an equal line, else a new line at the
     * barang's HPP (or the calculator's). A new HPP asks for the sell prices.
     */
    private fun addLine(barang: BarangModel, varian: BarangVarianEntity? = null) {
        // A calculator HPP above 0 overrides the barang's HPP, and a qty of 0 or less counts as 1.
        val hpp = if (state.inputHPP > 0) state.inputHPP else barang.hpp ?: 0.0
        val qty = state.inputQty.takeIf { it > 0 } ?: 1.0
        // A line is merged only when it has the same barang, variant and HPP, no batch and
        // konversi 1. Scanning the same barcode twice at HPP 5000 gives one line with qty 2, but a
        // line edited to 5500 or given a batch stays separate.
        val same = state.cartItems.indexOfFirst { it.kodeBarang == barang.kode && it.varianId == varian?.id && it.hpp == hpp && it.noBatch == null && (it.konversi ?: 1.0) == 1.0 }
        val items = state.cartItems.toMutableList()
        if (same >= 0) items[same] = recalc(items[same].copy(qty = items[same].qty + qty))
        else items += recalc(BeliDetailModel(
            kodeBarang = barang.kode, namaBarang = barang.nama + (varian?.let { " (" + listOfNotNull(it.nilai1, it.nilai2).joinToString(" / ") + ")" } ?: ""),
            satuan = barang.satuan, satuan2 = barang.satuan, qty = qty, hpp = hpp, konversi = 1.0,
            discount = state.inputDiscount, bkp = barang.isPPN, lokasi = state.selectedLokasi,
            varianId = varian?.id, varianLabel = varian?.let { listOfNotNull(it.nilai1, it.nilai2).joinToString(" / ") }
        ))
        // The calculator's sell price is read before the inputs are reset, because openPriceUpdate
        // overwrites newHargaJual with the queued or stored price.
        val calcHarga = if (state.inputHPP > 0) state.newHargaJual else 0.0
        // The HPP, qty and discount inputs are reset, so a calculator value applies to one line
        // only.
        state = state.copy(cartItems = items, selectedBarang = barang, inputHPP = 0.0, inputQty = 1.0, inputDiscount = 0.0)
        // An HPP different from the barang's stored HPP asks for sell prices. With a stored HPP of
        // 5000 and a calculator HPP of 5500, the dialog opens and shows the calculator's sell
        // price when it is above 0.
        if (hpp != (barang.hpp ?: 0.0)) {
            openPriceUpdate(barang)
            if (calcHarga > 0) state = state.copy(newHargaJual = calcHarga)
        }
    }

    /**
     * subTotal is qty × HPP, and subDiscount is the line's percent of it. For qty 3, HPP 2000 and
     * discount 10, subTotal is 6000 and subDiscount is 600.
     */
    private fun recalc(d: BeliDetailModel): BeliDetailModel {
        val sub = d.qty * (d.hpp ?: 0.0)
        return d.copy(subTotal = sub, subDiscount = sub * d.discount / 100.0)
    }

    /** Puts [barang] on cart row [index] (an OCR row that had no barang). */
    private fun bindRow(index: Int, barang: BarangModel) {
        // An index outside the cart leaves everything unchanged.
        val row = state.cartItems.getOrNull(index) ?: return
        val items = state.cartItems.toMutableList()
        items[index] = row.copy(kodeBarang = barang.kode, namaBarang = barang.nama, satuan = barang.satuan)
        // The row's previous kode leaves ocrUnmatchedKodes, so this row no longer blocks the save.
        state = state.copy(cartItems = items, ocrUnmatchedKodes = state.ocrUnmatchedKodes - (row.kodeBarang ?: ""))
    }

    // ── Sell prices ──
    private fun openPriceUpdate(barang: BarangModel) {
        // The last queued update for this barang takes priority over its stored harga, so
        // reopening the dialog shows the price already confirmed. Queued multi prices likewise
        // replace the repository's list.
        val pending = state.pendingBarangUpdates.lastOrNull { it.kode == barang.kode }
        state = state.copy(
            showPriceUpdateModal = true, selectedBarang = barang, newHargaJual = pending?.harga ?: barang.harga ?: 0.0,
            listMultiPrice = state.pendingBarangMultiPriceUpdates.filter { it.kodeBarang == barang.kode }.ifEmpty { barangRepository.getMultiPrices(barang.kode) }
        )
    }
    fun onNewHargaJualChange(value: Double) { state = state.copy(newHargaJual = value) }
    /**
     * hargaGab is harga × the tier's qty, with 1 used when qty is null. A harga of 1200 at qty 12
     * gives 14400.
     */
    fun updateMultiPrice(index: Int, harga: Double) {
        val list = state.listMultiPrice.toMutableList()
        val mp = list.getOrNull(index) ?: return
        list[index] = mp.copy(harga = harga, hargaGab = harga * (mp.qty ?: 1.0))
        state = state.copy(listMultiPrice = list)
    }
    /**
     * When the cart-row price dialog closes, the HPP it loaded into inputHPP is dropped so it does
     * not carry over to the next scanned item; konversi returns to 1 either way.
     */
    fun closePriceUpdateModal() {
        state = state.copy(showPriceUpdateModal = false, showCartUpdateHarga = false, focusRequesterTarget = PembelianState.FocusTarget.Barcode,
            inputHPP = if (state.showCartUpdateHarga) 0.0 else state.inputHPP, konversi = 1.0)
    }

    /** Queues the new main and multi sell prices of the barang; they are written with the purchase. */
    fun confirmHargaJual() {
        val barang = state.selectedBarang ?: return
        // Filtering and then appending keeps at most one queued entry per barang kode. The
        // multi-price rows are stamped with the barang's kode so the save can group them.
        state = state.copy(
            pendingBarangUpdates = state.pendingBarangUpdates.filter { it.kode != barang.kode } + barang.copy(harga = state.newHargaJual),
            pendingBarangMultiPriceUpdates = state.pendingBarangMultiPriceUpdates.filter { it.kodeBarang != barang.kode } + state.listMultiPrice.map { it.copy(kodeBarang = barang.kode) }
        )
        toast("Harga jual ${barang.nama} diperbarui saat disimpan", ToastLevel.Success)
        closePriceUpdateModal()
    }
    /**
     * The given prices replace the dialog's values before they are queued. The customer map is
     * only kept in state here.
     */
    fun executeUpdateBarang(hargaUtama: Double, multiPrices: List<BarangMultiPriceModel>, hargaCustomer: Map<String, Double> = emptyMap()) {
        state = state.copy(newHargaJual = hargaUtama, listMultiPrice = multiPrices, newHargaCustomerMap = hargaCustomer)
        confirmHargaJual()
    }
    /** Ctrl+H / the row's price icon: the sell prices of the barang on cart row [index]. */
    fun showCartUpdateHargaDialog(index: Int) {
        // A row with no kode, or whose barang is not found, does nothing.
        val row = state.cartItems.getOrNull(index) ?: return
        val barang = barangRepository.getBarangByKode(row.kodeBarang ?: return) ?: return
        // openPriceUpdate loads the queued or stored prices; the copy below then hides the normal
        // dialog in favour of the cart-row version.
        openPriceUpdate(barang)
        // Lines store HPP per base unit, so the dialog shows HPP × konversi. A line at 1000 with
        // konversi 12 shows 12000.
        state = state.copy(showPriceUpdateModal = false, showCartUpdateHarga = true, cartUpdateHargaIndex = index, konversi = row.konversi ?: 1.0,
            inputHPP = (row.hpp ?: 0.0) * (row.konversi ?: 1.0), cartUpdateMultiPrices = state.listMultiPrice, cartUpdateHargaBarang = barangRepository.getVBarang(barang.kode))
    }

    // ── Calculators ──
    /** The calculator's HPP (after discount and PPN) and sell price (with laba) apply to the next item. */
    fun applyCalculatorPrices(hpp: Double, disc: Double, ppn: Double, laba: Double) {
        // HPP 10000 with disc 10 and ppn 11 gives 10000 × 0.9 × 1.11 = 9990 as the net HPP, and
        // laba 20 then gives a sell price of 11988.
        val net = hpp * (1 - disc / 100.0) * (1 + ppn / 100.0)
        state = state.copy(inputHPP = net, newHargaJual = net * (1 + laba / 100.0))
        toast("HPP ${snr.keikopos.global.formatThousandSeparator(net)} dipakai untuk barang berikutnya")
    }
    fun applyPPNCalculation(basePrice: Double, finalPrice: Double, discount: Double) {
        // The sell price is cleared, so addLine carries no calculator price and the dialog shows
        // the queued or stored one.
        state = state.copy(inputHPP = finalPrice, inputDiscount = discount, newHargaJual = 0.0)
        toast("HPP ${snr.keikopos.global.formatThousandSeparator(finalPrice)} (dasar ${snr.keikopos.global.formatThousandSeparator(basePrice)}) dipakai untuk barang berikutnya")
    }
    fun onHPPChange(v: Double) { state = state.copy(inputHPP = v) }
    fun onQtyChange(v: Double) { state = state.copy(inputQty = v) }

    // ── Editing / removing lines ──
    fun requestEditItem(index: Int) = guarded("Pembelian", "Otorisasi Edit Item") { openEditItem(index) }
    fun openEditItem(index: Int) {
        val row = state.cartItems.getOrNull(index) ?: return
        // Lines hold qty and HPP in the base unit, and the editor shows them in the chosen satuan.
        // With qty 24 and HPP 1000 at konversi 12, the editor shows qty 2 and HPP 12000.
        val k = row.konversi ?: 1.0
        val barang = row.kodeBarang?.let { barangRepository.getBarangByKode(it) }
        state = state.copy(
            editItemIndex = index, isEditItemVisible = true, selectedBarang = barang ?: state.selectedBarang,
            listMultiPrice = barang?.let { barangRepository.getMultiPrices(it.kode) } ?: emptyList(), initialHPP = barang?.hpp ?: 0.0,
            editQtyInput = fmt(row.qty / k), editHPPInput = fmt((row.hpp ?: 0.0) * k), editDiscountInput = fmt(row.discount),
            editSatuanInput = row.satuan2 ?: row.satuan ?: "", editLokasiInput = row.lokasi ?: state.selectedLokasi,
            cartItems = state.cartItems.mapIndexed { i, d -> d.copy(isEdit = i == index) }
        )
    }
    private fun fmt(v: Double) = snr.keikopos.global.formatInputNumber(v)
    fun onEditQtyChange(v: String) { state = state.copy(editQtyInput = v) }
    fun onEditHPPChange(v: String) { state = state.copy(editHPPInput = v) }
    fun onEditDiscountChange(v: String) { state = state.copy(editDiscountInput = v) }
    fun onEditSatuanChange(v: String) { state = state.copy(editSatuanInput = v) }
    fun onEditLokasiChange(v: String) { state = state.copy(editLokasiInput = v) }
    fun closeEditItem() {
        state = state.copy(isEditItemVisible = false, editItemIndex = -1, cartItems = state.cartItems.map { it.copy(isEdit = false) }, focusRequesterTarget = PembelianState.FocusTarget.Barcode)
    }
    fun cancelCartItemEdit() = closeEditItem()

    /** Writes the edit into the line (qty and HPP in the chosen satuan); a new HPP asks for the sell prices. */
    fun saveEditItem() {
        val index = state.editItemIndex
        // A stale editItemIndex just closes the editor.
        val row = state.cartItems.getOrNull(index) ?: return closeEditItem()
        val qty = state.editQtyInput.toDoubleLocale()
        if (qty <= 0) { toast("Qty harus lebih dari 0", ToastLevel.Warning); return }
        val sat = state.editSatuanInput.ifBlank { row.satuan ?: "" }
        // The konversi comes from the multi-price row whose satuan matches the chosen one, and
        // only when that satuan differs from the line's base satuan and its qty is above 0;
        // otherwise it is 1. Choosing a "DUS" tier of qty 12 with qty 2 and HPP 12000 stores qty
        // 24 at HPP 1000.
        val k = state.listMultiPrice.firstOrNull { it.satuan == sat }?.qty?.takeIf { sat != row.satuan && it > 0 } ?: 1.0
        val hpp = state.editHPPInput.toDoubleLocale() / k
        val items = state.cartItems.toMutableList()
        items[index] = recalc(row.copy(qty = qty * k, hpp = hpp, konversi = k, satuan2 = sat, discount = state.editDiscountInput.toDoubleLocale(), lokasi = state.editLokasiInput.ifBlank { row.lokasi }))
        state = state.copy(cartItems = items)
        closeEditItem()
        val barang = row.kodeBarang?.let { barangRepository.getBarangByKode(it) }
        // The price dialog opens only when the per-base-unit HPP differs by more than 1e-9 from
        // both the barang's stored HPP and the line's previous HPP, so re-saving an unchanged line
        // does not ask again.
        if (barang != null && kotlin.math.abs(hpp - (barang.hpp ?: 0.0)) > 1e-9 && kotlin.math.abs(hpp - (row.hpp ?: 0.0)) > 1e-9) openPriceUpdate(barang)
    }
    fun removeItem(index: Int) {
        if (index !in state.cartItems.indices) return
        // Units are keyed by cart index, so keys above the removed row shift down by one to stay
        // with their lines. Removing row 1 moves the units of row 2 to key 1.
        val units = state.cartUnits.filterKeys { it != index }.mapKeys { (k, _) -> if (k > index) k - 1 else k }
        state = state.copy(cartItems = state.cartItems.filterIndexed { i, _ -> i != index }, cartUnits = units, expandedCartIndex = -1)
    }
    fun deleteCartItem(index: Int) = removeItem(index)

    // ── Batch ──
    fun openBatchDialog(index: Int) {
        val row = state.cartItems.getOrNull(index) ?: return
        // Batches are offered only when the company's tipeUsaha is one of BATCH_TYPES; with no
        // current perusahaan the check fails.
        if (sessionManager.currentPerusahaan?.tipeUsaha !in BATCH_TYPES) { toast("Batch hanya untuk APOTEK, MANUFAKTUR, RETAIL", ToastLevel.Warning); return }
        // The barang's existing batches are loaded so one can be picked.
        state = state.copy(showBatchDialog = true, batchDialogIndex = index, batchDialogNoBatch = row.noBatch ?: "", batchDialogTglExpired = row.tglExpired ?: "",
            batchDialogAvailable = db.batchStockDao().selectByBarang(row.kodeBarang ?: ""))
    }
    fun onBatchSave(noBatch: String, tglExpired: String) {
        val i = state.batchDialogIndex
        state.cartItems.getOrNull(i)?.let { row ->
            state = state.copy(cartItems = state.cartItems.toMutableList().also { it[i] = row.copy(noBatch = noBatch.ifBlank { null }, tglExpired = tglExpired.ifBlank { null }) })
        }
        closeBatchDialog()
    }
    fun closeBatchDialog() { state = state.copy(showBatchDialog = false, batchDialogIndex = -1) }

    // ── Textile units per cart row ──
    fun toggleUnitExpand(index: Int) { state = state.copy(expandedCartIndex = if (state.expandedCartIndex == index) -1 else index) }
    fun onUnitInputBarcodeChange(v: String) { state = state.copy(unitInputBarcode = v) }
    fun onUnitInputNamaChange(v: String) { state = state.copy(unitInputNama = v) }
    fun onUnitInputHargaJualChange(v: String) { state = state.copy(unitInputHargaJual = v) }
    fun onUnitInputQtyChange(v: String) { state = state.copy(unitInputQty = v) }
    /** Adds the typed unit to cart row [index]; the row's qty becomes the units' total. */
    fun addCartUnit(index: Int) {
        val row = state.cartItems.getOrNull(index) ?: return
        val qty = state.unitInputQty.toDoubleLocale()
        val bc = state.unitInputBarcode.trim()
        if (qty <= 0) { toast("Qty unit harus lebih dari 0", ToastLevel.Warning); return }
        // A unit barcode must be new both in the database and among the units of every cart row.
        if (bc.isNotEmpty() && (db.barangUnitDao().selectByBarcode(bc) != null || state.cartUnits.values.flatten().any { it.barcode == bc })) { toast("Barcode $bc sudah dipakai", ToastLevel.Warning); return }
        val units = state.cartUnits[index].orEmpty() + BarangUnitEntity(UUID.randomUUID().toString(), row.kodeBarang ?: "", state.unitInputNama.ifBlank { null }, bc.ifBlank { null }, qty, lokasi = row.lokasi)
        // The line's qty becomes the sum of its units' stok, so units of 25.5 and 30 give qty
        // 55.5.
        val items = state.cartItems.toMutableList().also { it[index] = recalc(row.copy(qty = units.sumOf { u -> u.stok })) }
        // The inputs are cleared, and incrementing the trigger lets the screen refocus the unit
        // barcode field for the next unit.
        state = state.copy(cartUnits = state.cartUnits + (index to units), cartItems = items, unitInputBarcode = "", unitInputNama = "", unitInputHargaJual = "", unitInputQty = "",
            unitFocusBarcodeTrigger = state.unitFocusBarcodeTrigger + 1)
    }
    fun removeCartUnit(index: Int, unitIndex: Int) {
        val units = state.cartUnits[index].orEmpty().filterIndexed { i, _ -> i != unitIndex }
        val row = state.cartItems.getOrNull(index) ?: return
        // The line's qty is recomputed from the remaining units only when at least one unit is
        // left.
        val items = state.cartItems.toMutableList().also { if (units.isNotEmpty()) it[index] = recalc(row.copy(qty = units.sumOf { u -> u.stok })) }
        state = state.copy(cartUnits = state.cartUnits + (index to units), cartItems = items)
    }

    // ── Master barang ──
    fun openAddBarang(kode: String?) { state = state.copy(showAddBarangModal = true, pendingAddBarangKode = kode) }
    fun closeAddBarang() { state = state.copy(showAddBarangModal = false, pendingAddBarangKode = null) }
    fun onAddBarangSuccess(barang: BarangModel) {
        closeAddBarang()
        // A barang created from an OCR row's search is bound to that row; otherwise it is added
        // the same way a scanned barang is.
        if (state.ocrFindIndex >= 0) { bindRow(state.ocrFindIndex, barang); closeFindBarang() } else pickOrAdd(barang)
    }
    fun openEditBarang() {
        // The barang to edit is the last cart line's barang, else selectedBarang; when neither
        // exists, only a warning is shown.
        val kode = state.cartItems.lastOrNull()?.kodeBarang ?: state.selectedBarang?.kode
        val barang = kode?.let { barangRepository.getBarangByKode(it) } ?: return toast("Belum ada barang untuk diedit", ToastLevel.Warning)
        state = state.copy(selectedBarang = barang, showEditBarangModal = true)
    }
    fun closeEditBarang() { state = state.copy(showEditBarangModal = false) }
    /** Saves the barang (and its multi prices when given) and refreshes its cart lines' names. */
    fun updateBarang(barang: BarangModel, multiPrices: List<BarangMultiPriceModel>?) {
        barangRepository.saveBarang(barang, multiPrices)
        // Only lines without a variant are renamed, because variant lines carry the variant label
        // in their name.
        state = state.copy(selectedBarang = barang, cartItems = state.cartItems.map { if (it.kodeBarang == barang.kode && it.varianId == null) it.copy(namaBarang = barang.nama, satuan = barang.satuan) else it })
    }
    fun saveEditBarang(nama: String, satuan: String, hpp: Double, harga: Double, jenis: String?) {
        val b = state.selectedBarang ?: return
        updateBarang(b.copy(nama = nama, satuan = satuan, hpp = hpp, harga = harga, jenis = jenis), null)
        toast("Barang berhasil diupdate!", ToastLevel.Success)
        closeEditBarang()
    }

    // ── Authorization ──
    /** Runs [action] now when the user holds [key], else after a user holding it authorizes. */
    private fun guarded(key: String, title: String, action: () -> Unit) {
        // A missing hak akses is checked as an empty string.
        if (hasPermission(sessionManager.currentHakAkses ?: "", key)) { action(); return }
        // Only one action can wait, so a later guarded call replaces an earlier pending one.
        pendingAuthAction = action
        state = state.copy(authState = AuthState.open(db, key, title))
    }
    fun onAuthUserSelected(user: UserEntity) { state = state.copy(authState = state.authState.copy(selectedUser = user, error = null)) }
    fun onAuthPasswordChange(password: String) { state = state.copy(authState = state.authState.copy(password = password, error = null)) }
    fun confirmAuth() {
        // A failed check keeps the dialog open and the action pending, and shows the error.
        if (!state.authState.isAuthorized()) { state = state.copy(authState = state.authState.copy(error = "Password salah atau tidak berhak")); return }
        // The action is read before closeAuth clears it, and runs only after the dialog has
        // closed.
        val action = pendingAuthAction
        closeAuth()
        action?.invoke()
    }
    fun closeAuth() { pendingAuthAction = null; state = state.copy(authState = AuthState()) }

    // ── Payment ──
    fun updateTunaiAmount(v: String) { state = state.copy(tunaiAmount = v, beliHead = state.beliHead.copy(tunai = v.toDoubleLocale())) }
    fun updatePayNAmount(v: String) { state = state.copy(payNAmount = v, beliHead = state.beliHead.copy(nonTunai = v.toDoubleLocale())) }
    fun updateEfektifDate(v: String) { state = state.copy(efektifDate = v) }
    fun updateJatuhTempo(v: String) { state = state.copy(jatuhTempo = v) }
    fun openPaymentSheet() { paymentSheetRequested = true }

    // ── Save / cancel ──
    /**
     * Writes the purchase: head and lines, stock (with variant and batch) into each line's lokasi,
     * the units, the barang's new HPP and queued sell prices. The unpaid part stays as the
     * supplier's debt (kredit, added to his saldo). Then the cart is cleared.
     */
    fun requestSaveTransaction() {
        val s = state
        // Checks run in this order: empty cart, rows with no barang or still unmatched, neither
        // supplier nor lokasi chosen, and an unpaid rest with no supplier.
        if (s.cartItems.isEmpty()) return toast("Keranjang kosong", ToastLevel.Warning)
        if (s.cartItems.any { it.kodeBarang.isNullOrBlank() || it.kodeBarang in s.ocrUnmatchedKodes }) return toast("Ada item tanpa barang", ToastLevel.Warning)
        if (s.selectedSupplier == null && s.selectedLokasi.isBlank()) return toast("Pilih supplier atau lokasi", ToastLevel.Warning)
        val net = s.getNetAmount()
        // kredit is net minus paid and never below 0. A net of 1,000,000 with 600,000 paid leaves
        // 400,000 of debt, and overpaying leaves 0. Amounts of 0.005 or less do not count as
        // credit.
        val kredit = (net - s.getPayAmount()).coerceAtLeast(0.0)
        if (kredit > 0.005 && s.selectedSupplier == null) return toast("Pilih supplier untuk pembelian kredit (sisa ${snr.keikopos.global.formatThousandSeparator(kredit)})", ToastLevel.Warning)
        // The snapshot s is used for everything below, so the values written all come from the
        // moment the save started.
        state = s.copy(isSaving = true)
        try {
            // When editing, the old head keeps its noTrx and tanggal. A new purchase gets its
            // number from today's date in yyyyMMdd form, made by removing the dashes from
            // LocalDate's yyyy-MM-dd text.
            val old = s.editingNoTrx?.let { dao.selectHead(it) }
            val noTrx = old?.noTrx ?: dao.nextNoTrx(LocalDate.now().toString().replace("-", ""))
            val head = BeliHeadModel(
                noTrx, s.beliHead.noFaktur?.ifBlank { null }, old?.tanggal ?: DateTimeUtils.getCurrentDateTimeString(), s.selectedSupplier?.kode, s.selectedSupplier?.nama,
                s.selectedLokasi, sessionManager.userId, s.getTotalAmount(), s.beliHead.diskon, s.ppnAmount,
                s.beliHead.tunai ?: 0.0, s.beliHead.nonTunai ?: 0.0, kredit, s.efektifDate.ifBlank { null }, s.jatuhTempo.ifBlank { null }
            )
            // All writes of the save are grouped in one db.transaction block.
            db.transaction {
                // An edit first reverses the old purchase: its stock leaves the old lokasi, its
                // lines are deleted and its kredit is taken off the supplier's saldo, all before
                // the new values are written.
                if (old != null) { moveStock(dao.selectDetails(noTrx), old.lokasi, -1.0); dao.deleteDetails(noTrx); db.hutangBayarDao().addSaldoSupplier(old.kodeSupplier, -old.kredit) }
                dao.upsertHead(head)
                db.hutangBayarDao().addSaldoSupplier(head.kodeSupplier, kredit)
                s.cartItems.forEachIndexed { i, d ->
                    dao.insertDetail(noTrx, d)
                    // The units are keyed by the line's cart index i and take that line's kode and
                    // lokasi, or the selected lokasi when the line has none.
                    s.cartUnits[i].orEmpty().forEach { db.barangUnitDao().upsert(it.copy(kodeBarang = d.kodeBarang!!, lokasi = d.lokasi ?: s.selectedLokasi)) }
                    // Each line's HPP is written as the barang's new HPP.
                    db.barangViewDao().updatePrices(d.kodeBarang!!, d.hpp, null)
                }
                // Stock goes in after all lines are written, into each line's lokasi, with the
                // selected lokasi as the fallback.
                moveStock(s.cartItems, s.selectedLokasi, 1.0)
                // Queued sell prices are written only now, together with the purchase; the multi
                // prices are saved grouped per barang kode.
                s.pendingBarangUpdates.forEach { db.barangViewDao().updatePrices(it.kode, null, it.harga) }
                s.pendingBarangMultiPriceUpdates.groupBy { it.kodeBarang }.forEach { (k, l) -> db.barangViewDao().saveMultiPrices(k, l) }
            }
            // The fresh state keeps the lokasi list and selection, and keeps the saved lines in
            // lastSavedItems with showBarcodeAfterSave set.
            state = PembelianState(
                listLokasi = s.listLokasi, selectedLokasi = s.selectedLokasi, lastSavedItems = s.cartItems, showBarcodeAfterSave = true,
                toastMessage = "Pembelian $noTrx disimpan" + if (kredit > 0) " (hutang ${snr.keikopos.global.formatThousandSeparator(kredit)})" else "",
                toastLevel = ToastLevel.Success, focusRequesterTarget = PembelianState.FocusTarget.Barcode
            )
        } catch (e: Exception) {
            // On failure the cart is kept, isSaving is cleared, and the exception's message goes
            // into errorSync.
            state = state.copy(isSaving = false, errorSync = "Gagal menyimpan: ${e.message}", toastMessage = "Gagal menyimpan", toastLevel = ToastLevel.Error)
        }
    }

    /** Moves each line's qty × [sign] into its lokasi (else [lokasi]). */
    private fun moveStock(lines: List<BeliDetailModel>, lokasi: String?, sign: Double) {
        // Lines without a kode are skipped. The lokasi used is the line's own, then the one passed
        // in, then the currently selected one.
        lines.forEach { d -> repositorySwitcher.stockRepository.move(d.kodeBarang ?: return@forEach, d.lokasi ?: lokasi ?: state.selectedLokasi, sign * d.qty, d.varianId, d.noBatch, d.tglExpired) }
    }

    fun showCancelConfirm() { state = state.copy(showCancelModal = true) }
    fun dismissCancelConfirm() { state = state.copy(showCancelModal = false) }
    /**
     * Cancelling keeps only the lokasi list and the selected lokasi.
     */
    fun confirmCancel() { state = PembelianState(listLokasi = state.listLokasi, selectedLokasi = state.selectedLokasi) }
    fun showBarcodeAfterSaveDone() { state = state.copy(showBarcodeAfterSave = false) }

    // ── History ──
    fun toggleView() {
        state = state.copy(showList = !state.showList)
        // The history is reloaded only when switching to the list view.
        if (state.showList) refreshHistory()
    }
    fun onHistoryDateFilterChange(f: String) { state = state.copy(historyDateFilter = f); refreshHistory() }
    fun onHistoryStartDateChange(d: String) { state = state.copy(historyStartDate = d); refreshHistory() }
    fun onHistoryEndDateChange(d: String) { state = state.copy(historyEndDate = d); refreshHistory() }
    fun onSearchTermChange(t: String) { state = state.copy(searchTerm = t); refreshHistory() }

    /** The date range of the history filter (yyyy-MM-dd). */
    fun historyRange(): Pair<String, String> {
        // "Minggu Ini" runs from this week's Monday to today, and "Bulan Ini" from the 1st to
        // today. Blank custom bounds are open-ended, and any other filter means today only.
        val today = LocalDate.now()
        return when (state.historyDateFilter) {
            "Minggu Ini" -> today.with(DayOfWeek.MONDAY).toString() to today.toString()
            "Bulan Ini" -> today.withDayOfMonth(1).toString() to today.toString()
            "Custom" -> state.historyStartDate.ifBlank { "0000-01-01" } to state.historyEndDate.ifBlank { "9999-12-31" }
            else -> today.toString() to today.toString()
        }
    }
    /** Reloads the history and its totals (deleted purchases are listed, not counted). */
    fun refreshHistory() {
        val (start, end) = historyRange()
        val list = dao.selectHistory(start, end, state.searchTerm.trim())
        // The totals count only rows with isDeleted 0, and totalSum adds each row's ppn to its
        // total.
        val live = list.filter { it.isDeleted == 0 }
        state = state.copy(
            historyResult = PagedResultModel(list), totalSum = live.sumOf { it.total + it.ppn },
            bayarSum = live.sumOf { (it.tunai ?: 0.0) + (it.nonTunai ?: 0.0) }, sisaSum = live.sumOf { it.kredit }
        )
    }
    fun selectHistory(h: BeliHeadModel) {
        val no = h.noTrx ?: return
        // The lines are cached in a map keyed by noTrx, so rows opened earlier stay loaded.
        state = state.copy(historyDetails = state.historyDetails + (no to dao.selectDetails(no)))
    }
    fun openDetail(h: BeliHeadModel) { state = state.copy(showDetailModal = true, selectedDetail = h, listDetailItems = dao.selectDetails(h.noTrx ?: "")) }
    fun closeDetail() { state = state.copy(showDetailModal = false, selectedDetail = null, listDetailItems = emptyList()) }

    /** Loads a saved purchase back into the cart; saving then replaces it. */
    fun editHistory(h: BeliHeadModel) {
        // A deleted purchase is refused before any authorization is asked for.
        if (h.isDeleted == 1) return toast("Pembelian terhapus tidak bisa diedit", ToastLevel.Warning)
        guarded("Pembelian", "Otorisasi Edit Pembelian") {
            // The supplier is found by searching its kode and taking the exact match; it is null
            // when none is found.
            val supplier = h.kodeSupplier?.let { k -> db.supplierSearchDao().search(k).firstOrNull { it.kode == k } }
            // Setting editingNoTrx makes the next save replace this purchase. cartUnits starts
            // empty because saved units are not loaded back.
            state = state.copy(
                showList = false, showDetailModal = false, editingNoTrx = h.noTrx, cartItems = dao.selectDetails(h.noTrx ?: ""), cartUnits = emptyMap(),
                selectedSupplier = supplier, selectedLokasi = h.lokasi ?: state.selectedLokasi,
                beliHead = BeliHeadModel(h.noTrx, h.noFaktur, diskon = h.diskon, tunai = h.tunai, nonTunai = h.nonTunai),
                tunaiAmount = fmt(h.tunai ?: 0.0), payNAmount = fmt(h.nonTunai ?: 0.0), efektifDate = h.tglEfektif ?: "", jatuhTempo = h.jatuhTempo ?: ""
            )
            toast("Edit pembelian ${h.noTrx}")
        }
    }
    /** Soft-deletes a purchase: flagged, its stock taken back out. */
    fun deleteHistory(h: BeliHeadModel) = guarded("Pembelian", "Otorisasi Hapus Pembelian") { setDeleted(h, true) }
    fun undeleteHistory(h: BeliHeadModel) = guarded("Pembelian", "Otorisasi Batal Hapus") { setDeleted(h, false) }
    /**
     * The head is read again from the database, and the method returns when it is already in the
     * requested state, so stock and debt move only once even from a stale list row.
     */
    private fun setDeleted(h: BeliHeadModel, deleted: Boolean) {
        val no = h.noTrx ?: return
        val cur = dao.selectHead(no) ?: return
        if ((cur.isDeleted == 1) == deleted) return
        db.transaction {
            dao.setDeleted(no, deleted)
            // Deleting takes the stock out and subtracts the kredit from the supplier's saldo;
            // restoring puts both back.
            moveStock(dao.selectDetails(no), cur.lokasi, if (deleted) -1.0 else 1.0)
            db.hutangBayarDao().addSaldoSupplier(cur.kodeSupplier, if (deleted) -cur.kredit else cur.kredit)
        }
        toast(if (deleted) "Pembelian $no dihapus" else "Pembelian $no dikembalikan", ToastLevel.Success)
        refreshHistory()
    }

    // ── OCR / Excel / unit import and template (issue 6): the pickers open and close here ──
    fun openOcrPicker() { state = state.copy(showOcrPicker = true) }
    fun closeOcrPicker() { state = state.copy(showOcrPicker = false) }
    /** The OCR call runs off the screen's thread; its result lands back on Main. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    fun onOcrImageSelected(bytes: ByteArray) {
        state = state.copy(showOcrPicker = false, isOcrScanning = true, systemMessage = "Membaca faktur…")
        val sm = sessionManager
        // Non-blank session settings for the OCR url, model and providers take priority over the
        // state's defaults.
        val client = OcrClient(sm.ocrBaseUrl?.ifBlank { null } ?: state.ocrBaseUrl, sm.ocrApiKey.orEmpty())
        scope.launch {
            // runCatching turns any exception from the scan into the failure toast below.
            val r = runCatching { client.scanInvoice(bytes, sm.ocrModel?.ifBlank { null } ?: state.ocrModel, sm.ocrProviders?.split(',')?.filter { it.isNotBlank() } ?: state.ocrProviders) }
            state = state.copy(isOcrScanning = false, systemMessage = "")
            r.onSuccess { addImported(it, "faktur") }.onFailure { toast("OCR gagal: ${it.message}", ToastLevel.Error) }
        }
    }
    /** Read rows into the cart; rows without a barang are marked to register. */
    private fun addImported(rows: List<OcrItemResult>, from: String) {
        // The rows are appended to the cart. Their unmatched codes join ocrUnmatchedKodes, which
        // blocks the save until each row is bound or registered.
        val r = PurchaseImport.toCart(rows, barangRepository, state.selectedLokasi)
        state = state.copy(cartItems = state.cartItems + r.lines, ocrUnmatchedKodes = state.ocrUnmatchedKodes + r.unmatched, ocrItems = rows)
        toast("${r.lines.size} baris dari $from" + if (r.unmatched.isEmpty()) "" else ", ${r.unmatched.size} belum terdaftar", if (r.unmatched.isEmpty()) ToastLevel.Success else ToastLevel.Warning)
    }
    /**
     * This only leaves the OCR row's edit mode.
     */
    fun confirmOcrInput() { if (state.ocrEditIndex >= 0) state = state.copy(ocrEditIndex = -1) }
    fun openOcrAddBarang(index: Int) { state = state.copy(showOcrAddBarang = true, ocrAddBarangIndex = index, ocrAddBarangNama = state.cartItems.getOrNull(index)?.namaBarang ?: "") }
    fun onOcrAddBarangCancel() { state = state.copy(showOcrAddBarang = false, ocrAddBarangIndex = -1) }
    fun onOcrAddBarangCreated(hpp: Double, hargaJual: Double) {
        val i = state.ocrAddBarangIndex
        // If the row is gone, the dialog just closes.
        val row = state.cartItems.getOrNull(i) ?: return onOcrAddBarangCancel()
        val barang = PurchaseImport.register(row, hpp, hargaJual, barangRepository)
        bindRow(i, barang)
        // After binding, the row takes the entered HPP and its totals are recomputed.
        state = state.copy(cartItems = state.cartItems.toMutableList().also { it[i] = recalc(it[i].copy(hpp = hpp)) })
        toast("Barang ${barang.kode} ${barang.nama} didaftarkan", ToastLevel.Success)
        onOcrAddBarangCancel()
    }
    fun onOcrAddBarangViewAll() {
        // The full search opens prefilled with the row's name and carries the row index, so the
        // selection binds that row.
        state = state.copy(showOcrAddBarang = false, ocrFindIndex = state.ocrAddBarangIndex, ocrSearchTerm = state.ocrAddBarangNama, showFindBarangModal = true)
    }
    fun onOcrAddBarangFromScreen(barang: v_BarangModel) {
        barangRepository.getBarangByKode(barang.kode)?.let { bindRow(state.ocrAddBarangIndex, it) }
        onOcrAddBarangCancel()
    }
    fun openExcelImportPicker() { state = state.copy(showExcelImportPicker = true) }
    fun closeExcelImportPicker() { state = state.copy(showExcelImportPicker = false) }
    fun onExcelFileSelected(path: String) {
        closeExcelImportPicker()
        // Excel rows go through the same import path as OCR rows.
        runCatching { PurchaseImport.readExcel(path) }.onSuccess { addImported(it, "Excel") }.onFailure { toast("Excel gagal dibaca: ${it.message}", ToastLevel.Error) }
    }
    fun openUnitImportPicker() { state = state.copy(showUnitImportPicker = true) }
    fun closeUnitImportPicker() { state = state.copy(showUnitImportPicker = false) }
    fun onUnitFileSelected(path: String) {
        closeUnitImportPicker()
        // Reading the file only fills the preview; the cart changes when the import is confirmed.
        runCatching { UnitTemplate.read(path) }.onSuccess { state = state.copy(textileImportData = it, showUnitImportPreview = true) }
            .onFailure { toast("File unit gagal dibaca: ${it.message}", ToastLevel.Error) }
    }
    fun closeUnitImportPreview() { state = state.copy(showUnitImportPreview = false, textileImportData = null) }
    /** The imported delivery: its supplier and DO into the header, the barang's line and units into the cart. */
    fun onUnitImportConfirm() {
        val d = state.textileImportData ?: return
        val barang = barangRepository.getBarangByKode(d.kodeBarang) ?: return toast("Barang ${d.kodeBarang} tidak ditemukan", ToastLevel.Warning)
        // The supplier is matched by kode or by name, ignoring case; a match is applied the same
        // way as choosing one by hand.
        val supplier = d.supplier.takeIf { it.isNotBlank() }?.let { s -> db.supplierSearchDao().search(s).firstOrNull { it.kode.equals(s, true) || it.nama.equals(s, true) } }
        supplier?.let { onFindSupplierSelected(it) }
        val (line, units) = UnitTemplate.toCart(d, barang, state.selectedLokasi)
        // The units are keyed by the new line's index, which equals the cart size before the line
        // is appended.
        state = state.copy(cartItems = state.cartItems + line, cartUnits = state.cartUnits + (state.cartItems.size to units), textileUnits = units,
            inputNoDo = d.noDo, inputKodeProduksi = d.kodeProduksi, beliHead = state.beliHead.copy(noFaktur = d.noDo.ifBlank { state.beliHead.noFaktur }))
        closeUnitImportPreview()
        // A supplier named in the file but not found turns the toast into a warning.
        toast("${units.size} unit ${barang.nama} diimpor" + if (d.supplier.isNotBlank() && supplier == null) " (supplier ${d.supplier} tidak ditemukan)" else "",
            if (d.supplier.isNotBlank() && supplier == null) ToastLevel.Warning else ToastLevel.Success)
    }
    fun exportUnitTemplate() {
        runCatching { UnitTemplate.export() }.onSuccess { state = state.copy(templateExportedPath = it.path); toast("Template disimpan di ${it.path}", ToastLevel.Success) }
            .onFailure { toast("Gagal membuat template: ${it.message}", ToastLevel.Error) }
    }
    fun clearTemplateExportedPath() { state = state.copy(templateExportedPath = null) }

    /**
     * BATCH_TYPES is compared exactly against the company's tipeUsaha in openBatchDialog.
     */
    companion object {
        /** The business types that keep batches. */
        val BATCH_TYPES = listOf("APOTEK", "MANUFAKTUR", "RETAIL")
    }
}
