/*
 * Holds the full state of a purchase-entry screen as one immutable data class, which lets any
 * caller derive an altered snapshot with copy. It covers paged purchase history and its filters,
 * the cart lines with their units keyed by integer, the flags for dialogs and sheets, the text
 * inputs for cart and OCR line edits, the OCR and unit import data, and the payment inputs. Many
 * index fields default to -1, which is outside any valid list position. The totals declared in the
 * class body are getters recomputed on every read from cartItems, beliHead and ppnRate. The stored
 * fields totalSum, bayarSum and sisaSum are separate values, and those getters do not read them.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.transaksi.pembelian.ocr.OcrItemResult
import snr.keikopos.feature.transaksi.pembelian.unit.UnitImportData
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel

// ==================== Pembelian State ====================

data class PembelianState(
    val showList: Boolean = false,
    val isSaving: Boolean = false,
    val isLoading: Boolean = false,
    val isCardPayment: Boolean = false,

    val historyResult: PagedResultModel<BeliHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 1,

    val beliHead: BeliHeadModel = BeliHeadModel(""),
    val cartItems: List<BeliDetailModel> = emptyList(),
    val cartUnits: Map<Int, List<BarangUnitEntity>> = emptyMap(),
    val expandedCartIndex: Int = -1,
    val unitInputBarcode: String = "",
    val unitInputNama: String = "",
    val unitInputHargaJual: String = "",
    val unitInputQty: String = "",
    val unitFocusBarcodeTrigger: Int = 0,
    val listSupplier: List<SupplierModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",
    val inputKodeBrg: String = "",
    val inputNoDo: String = "",
    val inputKodeProduksi: String = "",
    val inputBiayaPerolehan: Double = 0.0,
    val inputQty: Double = 1.0,
    val inputHPP: Double = 0.0,
    val inputDiscount: Double = 0.0,

    // Batch Dialog
    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = -1,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),

    // Selected Barang
    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,

    // Messaging
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,

    // Detail view
    val showDetailModal: Boolean = false,
    val selectedDetail: BeliHeadModel? = null,
    val listDetailItems: List<BeliDetailModel> = emptyList(),
    val historyDetails: Map<String, List<BeliDetailModel>> = emptyMap(),

    // Transaction state
    val isSupplierInfoExpanded: Boolean = true,
    val isExtraInfoExpanded: Boolean = false,

    // Modal visibility flags
    val showFindBarangModal: Boolean = false,
    val showFindSupplierModal: Boolean = false,
    val showAddBarangModal: Boolean = false,
    val showEditBarangModal: Boolean = false,
    val showDeleteModal: Boolean = false,
    val itemToDelete: BeliHeadModel? = null,
    val showCancelModal: Boolean = false,
    val showPriceUpdateModal: Boolean = false,
    val focusRequesterTarget: FocusTarget? = null,

    // Price update inputs
    val newHargaJual: Double = 0.0,
    val newHargaCustomerMap: Map<String, Double> = emptyMap(),

    // Cart edit state
    val initialHPP: Double = 0.0,
    val isEditItemVisible: Boolean = false,
    val editItemIndex: Int = -1,
    val editQtyInput: String = "1",
    val editHPPInput: String = "0",
    val editDiscountInput: String = "0",
    val editSatuanInput: String = "",
    val editLokasiInput: String = "",
    val isEditingPriceUpdate: Boolean = false,
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",
    val showUnitSheet: Boolean = false,

    // Auth & Pending Updates
    val authState: AuthState = AuthState(),
    val pendingBarangUpdates: List<BarangModel> = emptyList(),
    val pendingBarangMultiPriceUpdates: List<BarangMultiPriceModel> = emptyList(),
    val pendingBarangHargaCustomerUpdates: List<BarangHargaCustomerEntity> = emptyList(),

    val inputJatuhTempoDays: Int = 0,
    val totalSum: Double = 0.0,
    val bayarSum: Double = 0.0,
    val sisaSum: Double = 0.0,

    // PPN rate in percent (0 = no PPN)
    val ppnRate: Double = 0.0, // e.g. 11.0 = 11%

    // Filter
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",

    val pendingAddBarangKode: String? = null,

    val showBarcodeAfterSave: Boolean = false,
    val lastSavedItems: List<BeliDetailModel> = emptyList(),

    val isOcrScanning: Boolean = false,
    val ocrItems: List<OcrItemResult> = emptyList(),
    val showOcrPreview: Boolean = false,

    val ocrApiKey: String = "",
    val ocrModel: String = "mimo-v2.5-free",
    val ocrProviders: List<String> = listOf("Opencode ZEN", "Opencode GO"),
    val ocrBaseUrl: String = "https://opencode.ai/zen/go/v1/chat/completions",

    // OCR Picker sheet
    val showOcrPicker: Boolean = false,

    val showExcelImportPicker: Boolean = false,

    val showUnitImportPicker: Boolean = false,
    val showUnitImportPreview: Boolean = false,
    val textileImportData: UnitImportData? = null,
    val templateExportedPath: String? = null,

    val textileUnits: List<BarangUnitEntity> = emptyList(),

    // OCR item editing
    val ocrFindIndex: Int = -1,
    val ocrSearchTerm: String = "",
    val ocrEditIndex: Int = -1,
    val ocrEditQty: String = "1",
    val ocrEditHpp: String = "0",
    val ocrEditDiscount: String = "0",
    val ocrEditSatuan: String = "",
    val ocrEditBarcode: String = "",
    val ocrEditNama: String = "",
    val ocrShowPriceUpdate: Boolean = false,
    val ocrPendingHppChange: Triple<Int, Double, Double>? = null,

    // Kodes that could not be auto-matched to a barang
    val ocrUnmatchedKodes: Set<String> = emptySet(),

    // OCR — add new barang from unmatched kode
    val showOcrAddBarang: Boolean = false,
    val ocrAddBarangIndex: Int = -1,
    val ocrAddBarangNama: String = "",
    val ocrAddBarangBarcode: String = "",
    val ocrAddBarangHpp: Double = 0.0,
    val ocrAddBarangSatuan: String = "PCS",
    val ocrAddBarangQty: Double = 0.0,

    // Cart item — update harga jual
    val showCartUpdateHarga: Boolean = false,
    val cartUpdateHargaIndex: Int = -1,
    val cartUpdateHargaBarang: v_BarangModel? = null,
    val cartUpdateHargaJualInput: String = "",
    val cartUpdateMultiPrices: List<BarangMultiPriceModel> = emptyList(),

    // Canonical screen: barcode field, supplier or lokasi, payment inputs
    val barcodeQuery: String = "",
    val selectedSupplier: SupplierModel? = null,
    val isLokasi: Boolean = false,
    val tunaiAmount: String = "",
    val payNAmount: String = "",
    val efektifDate: String = "",
    val jatuhTempo: String = "",
    val errorSync: String? = null,
    val isPPN: Boolean = false,
    val systemMessage: String = "",
    // History being edited (its lines were loaded back into the cart)
    val editingNoTrx: String? = null
) {
    // Lists the inputs that focusRequesterTarget can point at. None is one of its values, so there
    // are two ways to express "no target": the enum value None and the default null of
    // focusRequesterTarget.
    enum class FocusTarget { None, Barcode, Qty, HPP, DiscAkhir, Tunai, NonTunai, HargaJual, JatuhTempo, Satuan }

    // Adds up each cart line's subTotal and counts a null as 0, so an empty cart gives 0. The
    // result feeds grandTotal = subtotalAll - discountAll - beliHead.diskon, which totalBayar,
    // sisa and getTotalAmount build on. For example, lines with subTotal 100000 and 50000,
    // subDiscount 5000 and 0, and a head diskon of 10000 give subtotalAll 150000, discountAll 5000
    // and grandTotal 135000. The head diskon is taken off the grand total only; it is never spread
    // over the lines.
    val subtotalAll: Double
        get() = cartItems.sumOf { it.subTotal ?: 0.0 }

    // Adds up the line discounts of every cart line and treats null as 0. The PPN base dpp works
    // differently: it takes only lines with bkp == 1, uses subTotal minus subDiscount for each,
    // and does not subtract the head diskon. Continuing the example where only the first line has
    // bkp 1, dpp is 95000. With ppnRate 11 that gives ppnAmount 10450 and totalBayar 145450, and a
    // ppnRate of 0 or below gives no PPN. sisa subtracts beliHead.tunai and nonTunai, with nulls
    // as 0, so tunai 100000 leaves 45450, and overpaying makes it negative. getPayAmount instead
    // parses the tunaiAmount and payNAmount strings, and any text that is not a number counts as
    // 0.
    val discountAll: Double
        get() = cartItems.sumOf { it.subDiscount ?: 0.0 }

    /** Subtotal dari item ber-PPN saja. Dipakai sebagai basis perhitungan PPN. */
    val dpp: Double
        get() = cartItems.filter { it.bkp == 1 }.sumOf { (it.subTotal ?: 0.0) - (it.subDiscount ?: 0.0) }

    /** Total PPN = DPP × ppn%. Hanya item ber-PPN yang dihitung. */
    val ppnAmount: Double
        get() = if (ppnRate > 0) dpp * ppnRate / 100.0 else 0.0

    /** Grand total tanpa PPN (subtotal - diskon akhir). */
    val grandTotal: Double
        get() = subtotalAll - discountAll - beliHead.diskon

    /** Total bayar = grandTotal + ppnAmount. */
    val totalBayar: Double
        get() = grandTotal + ppnAmount

    /** Sisa = totalBayar - tunai - nonTunai. */
    val sisa: Double
        get() = totalBayar - (beliHead.tunai ?: 0.0) - (beliHead.nonTunai ?: 0.0)

    /** Total after the line and closing discounts, before PPN. */
    fun getTotalAmount(): Double = grandTotal

    /** The amount due: total plus PPN. */
    fun getNetAmount(): Double = totalBayar

    /** Paid now: tunai plus non-tunai. */
    fun getPayAmount(): Double = (tunaiAmount.toDoubleOrNull() ?: 0.0) + (payNAmount.toDoubleOrNull() ?: 0.0)
}
