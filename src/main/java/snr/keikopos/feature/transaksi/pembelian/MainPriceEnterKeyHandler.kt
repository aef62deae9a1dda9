/*
 * Builds a remembered Enter-key handler for the main selling-price field. On Enter it moves focus
 * to the first multi-price row, or, when there are no rows, submits the main price and the tier
 * list to the view model. It returns true to consume Enter key-down events and false for every
 * other event.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangMultiPriceModel

/**
 * Factory for main-page price field Enter key handler.
 */
@Composable
fun rememberMainPriceEnterKeyHandler(
    multiFocusRequesters: List<FocusRequester>,
    viewModel: PembelianViewModel,
    multiPriceList: androidx.compose.runtime.snapshots.SnapshotStateList<BarangMultiPriceModel>,
    initialized: MutableState<Boolean>,
    mainHargaJual: MutableState<String>
): (KeyEvent) -> Boolean {
    // The handler is rebuilt only when one of these keys changes, so the returned function stays
    // the same across recompositions.
    return remember(multiFocusRequesters, viewModel, multiPriceList, initialized, mainHargaJual) {
        MainPriceEnterKeyHandler(
            multiFocusRequesters = multiFocusRequesters,
            viewModel = viewModel,
            multiPriceList = multiPriceList,
            initialized = initialized,
            mainHargaJual = mainHargaJual
        )
    }
}

private class MainPriceEnterKeyHandler(
    private val multiFocusRequesters: List<FocusRequester>,
    private val viewModel: PembelianViewModel,
    private val multiPriceList: androidx.compose.runtime.snapshots.SnapshotStateList<BarangMultiPriceModel>,
    private val initialized: MutableState<Boolean>,
    private val mainHargaJual: MutableState<String>
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        // Both the main and the numeric-keypad Enter count. Key-up events return false, so one
        // press triggers only one action.
        return if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) {
            if (multiFocusRequesters.isNotEmpty()) {
                multiFocusRequesters[0].requestFocus()
            } else {
                val hargaUtama = mainHargaJual.value.toDoubleLocale()
                // toList hands the view model a copy of the rows rather than the live state list.
                viewModel.executeUpdateBarang(hargaUtama, multiPriceList.toList())
                // Clears initialized after submitting, the same steps the multi-price handler runs
                // on its last row.
                initialized.value = false
            }
            // Enter is reported as consumed in both branches.
            true
        } else false
    }
}
