/*
 * Holds the screen state for ReturBeliState as one immutable data class, so each change produces a
 * new copy with updated fields. Flags drive dialogs, modals and selectors, while the form fields
 * hold the header, the cart lines and the detail input being entered. Paging, search and
 * date-filter fields serve the history list. The getters at the end derive totals only from
 * cartItems, ppnRate and the header's nonTunai, so they stay in step with every copy without being
 * stored.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.models.SupplierModel

// ─── UI State ─────────────────────────────────────────────────
data class ReturBeliState(
    val showBatchDialog: Boolean      = false,
    val batchDialogIndex: Int         = -1,
    val batchDialogNoBatch: String    = "",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),
    val showList: Boolean             = false,
    val isSaving: Boolean             = false,
    val isLoading: Boolean            = false,
    val isCardPayment: Boolean        = false,  // Card payment
    
    // History logic
    val historyResult: PagedResultModel<ReturBeliHeadModel>? = null,
    val searchTerm: String            = "",
    val currentPage: Int              = 1,

    // Form state
    val returHead: ReturBeliHeadModel = ReturBeliHeadModel(
        kodeFaktur = "", 
        tglTransaksi = ""
    ),
    val cartItems: List<ReturBeliModel> = emptyList(),
    val listSupplier: List<SupplierModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",

    // Input state for detail
    val inputKodeBrg: String = "",
    val inputQty: Double = 1.0,
    val inputHarga: Double = 0.0,
    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,

    // UI Mode
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
    val showDetailModal: Boolean          = false,
    val selectedDetail: ReturBeliHeadModel? = null,
    val listDetailItems: List<ReturBeliModel> = emptyList(),
    val isSupplierInfoExpanded: Boolean = true,
    val showFindBarangModal: Boolean      = false,
    val focusRequesterTarget: FocusTarget? = null,
    val totalSum: Double                  = 0.0,
    
    // Filters
    val historyDateFilter: String       = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Custom"),
    val historyStartDate: String        = "",
    val historyEndDate: String          = "",
    val expandedNoTrx: String? = null,
    val expandedDetails: Map<String, List<ReturBeliModel>> = emptyMap(),

    // Auth state
    val authState: AuthState = AuthState(),
    // Variant / Unit selection
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",
    val showUnitSelector: Boolean = false,
    val unitOptions: List<BarangUnitEntity> = emptyList(),
    val selectedUnitId: String? = null,
    val selectedUnitLabel: String = "",
    // Edit mode
    val editUnitId: String? = null,
    // PPN Rate
    val ppnRate: Double = 0.0
) {
    // Names an input field to focus; focusRequesterTarget holds one of these or null.
    enum class FocusTarget {
        None,
        Barcode,
        Qty,
        Harga,
        Satuan
    }

    // Sums subHarga across every cart line, counting a null subHarga as 0, so an empty cart gives
    // 0.0.
    val grandTotal: Double get() = cartItems.sumOf { it.subHarga ?: 0.0 }
    // Only lines whose bkp equals 1 form the tax base; for example, lines of 200000 (bkp 1) and
    // 100000 (bkp 0) give 200000.
    val dpp: Double get() = cartItems.filter { it.bkp == 1 }.sumOf { it.subHarga ?: 0.0 }
    // Treats ppnRate as a percent: a dpp of 200000 at rate 11 gives 22000, and a rate of zero or
    // below gives 0.
    val ppnAmount: Double get() = if (ppnRate > 0.0) (dpp * ppnRate / 100.0) else 0.0
    // Tax is added on top of the full cart total, so 300000 plus 22000 gives 322000.
    val totalBayar: Double get() = grandTotal + ppnAmount
    // A null nonTunai on the header counts as 0.
    val nonTunai: Double get() = (returHead?.nonTunai ?: 0.0)
    // The cash part is whatever nonTunai leaves of totalBayar; there is no lower bound, so a
    // nonTunai above the total yields a negative value.
    val tunaiComputed: Double get() = totalBayar - nonTunai
}
