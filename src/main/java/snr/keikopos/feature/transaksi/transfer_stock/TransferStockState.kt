package snr.keikopos.feature.transaksi.transfer_stock

import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.TransferDetailModel
import snr.keikopos.models.TransferHeadModel

data class TransferStockState(
    val listLokasi: List<LokasiModel> = emptyList(),
    val lokasiAsal: String = "",
    val lokasiTujuan: String = "",
    // Item input: kode/barcode + Enter finds the barang, then qty + Enter adds it to the cart.
    val inputKode: String = "",
    val inputQty: String = "",
    val selectedBarang: BarangEntity? = null,
    val stokAsal: Double = 0.0,
    val cartItems: List<TransferDetailModel> = emptyList(),
    val isSaving: Boolean = false,
    val showFindBarangModal: Boolean = false,
    val showScanner: Boolean = false,
    // Batch dialog (Ctrl+B) for one cart line: the batches the source lokasi holds.
    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = -1,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),
    // Del asks before a cart line goes.
    val showDeleteConfirm: Boolean = false,
    val deleteIndex: Int = -1,
    // History
    val showList: Boolean = false,
    val searchTerm: String = "",
    val history: List<TransferHeadModel> = emptyList(),
    val expandedNoTrx: String? = null,
    val expandedDetails: List<TransferDetailModel> = emptyList(),
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info
) {
    val totalQty: Double get() = cartItems.sumOf { it.qty }
}
