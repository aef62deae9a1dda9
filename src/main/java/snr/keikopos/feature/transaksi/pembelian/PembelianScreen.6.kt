package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel

@Composable
fun PembelianScreen(
    viewModel: PembelianViewModel,
    state: PembelianState,
    // -- Edit field states (set by the change handlers) --
    editNamaDelegate: MutableState<String>,
    editJenisDelegate: MutableState<String>,
    editHppDelegate: MutableState<String>,
    editHargaDelegate: MutableState<String>,
    editSatuanDelegate: MutableState<String>
) {
    // Kept as a MutableState object instead of a delegate so it can be handed to the key handler
    // by reference.
    val initialized = remember { mutableStateOf(false) }
    val multiPriceList = remember { mutableStateListOf<MultiPriceItem>() }
    // Main harga jual: editable state
    var mainHargaJualDelegate by remember { mutableStateOf("") }
    // Remembered so focus requests keep targeting the same field across recompositions.
    val hargaJualFocus = remember { FocusRequester() }
    val multiFocusRequesters = remember { mutableStateListOf<FocusRequester>() }
    // The key handler is remembered per viewModel, so it is rebuilt only when the viewModel
    // changes. It receives the initialized state object itself, so it reads the current flag
    // rather than a copy taken when it was built.
    CommonSurfaceCard(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .onPreviewKeyEvent(remember(viewModel) { pembelianKeyEventHandler(viewModel, initialized) })
    ) {
    }
}

// ── Selection Handlers ──────────────────────────────────────────
private fun barangSelectHandler(
    state: PembelianState,
    viewModel: PembelianViewModel
): (v_BarangModel) -> Unit = { barang ->
    if (state.ocrFindIndex >= 0) onOcrBarangSelected(viewModel, barang)
    else onBarangSelected(viewModel, barang)
}

private fun supplierSelectHandler(
    viewModel: PembelianViewModel
): (SupplierModel) -> Unit = { supplier -> onSupplierSelected(viewModel, supplier) }

/**
 * A non-negative ocrFindIndex sends the item down the OCR path. Otherwise the item is selected
 * first and the add-barang view is closed afterwards.
 */
private fun barangAddHandler(
    state: PembelianState,
    viewModel: PembelianViewModel
): (v_BarangModel) -> Unit = { barang ->
    if (state.ocrFindIndex >= 0) onOcrBarangAdded(viewModel, barang)
    else {
        onBarangSelected(viewModel, barang)
        closeAddBarang(viewModel)
    }
}

// ── Edit Field Change handlers ──────────────────────────────────
private fun namaChangeHandler(editNamaDelegate: MutableState<String>): (String) -> Unit = { editNamaDelegate.value = it }
private fun satuanChangeHandler(editSatuanDelegate: MutableState<String>): (String) -> Unit = { editSatuanDelegate.value = it }

private fun jenisChangeHandler(editJenisDelegate: MutableState<String>): (String) -> Unit = {
    editJenisDelegate.value = it
}

/**
 * Drops every non-digit, so "12.500" becomes "12500". A minus sign is lost, and input with no
 * digits yields "".
 */
private fun hppChangeHandler(editHppDelegate: MutableState<String>): (String) -> Unit = { newHpp ->
    // Strip formatting, keep only digits
    editHppDelegate.value = newHpp.filter { it.isDigit() }
}

private fun hargaChangeHandler(editHargaDelegate: MutableState<String>): (String) -> Unit = { newHarga ->
    // Strip formatting, keep only digits
    editHargaDelegate.value = newHarga.filter { it.isDigit() }
}
