package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.feature.shared.CalculatorHargaScreen
import snr.keikopos.feature.shared.CalculatorPPNScreen
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangMultiPriceModel

@Composable
fun ColumnScope.CalculatorHargaSheet(viewModel: PembelianViewModel, showCalcHarga: MutableState<Boolean>) {
    CommonSurfaceCard(Modifier.fillMaxWidth().wrapContentHeight()) {
            // Price and qty are set before the sheet closes, and focus then returns to the HPP
            // field.
            CalculatorHargaScreen(
                onCancel        = { showCalcHarga.value = false },
                selectUnitHarga = { hargaSatuan, qty ->
                    viewModel.onHPPChange(hargaSatuan)
                    viewModel.onQtyChange(qty)
                    showCalcHarga.value = false

                    if (AppState.isHardwareKeyboardAvailable()) {
                        viewModel.updateFocusTarget(PembelianState.FocusTarget.HPP)
                    }
                }
            )
        }
}

@Composable
fun ColumnScope.CalculatorPPNSheet(viewModel: PembelianViewModel, showCalcPPN: MutableState<Boolean>) {
    CommonSurfaceCard(Modifier.fillMaxWidth().wrapContentHeight()) {
        CalculatorPPNScreen(
                onCancel        = { showCalcPPN.value = false },
                selectUnitHarga = { hargaSatuan, qty ->
                    viewModel.onHPPChange(hargaSatuan)
                    viewModel.onQtyChange(qty)
                    showCalcPPN.value = false

                    if (AppState.isHardwareKeyboardAvailable()) {
                        viewModel.updateFocusTarget(PembelianState.FocusTarget.HPP)
                    }
                }
            )
        }
}

// ── Helpers ──────────────────────────────────────────────────────

internal fun onMainHargaJualChange(
    mainHargaJual: MutableState<String>,
    value: String,
) {
    mainHargaJual.value = value
}

internal fun KeyboardActionScope.executeMainHargaJualUpdate(
    viewModel: PembelianViewModel,
    multiPriceList: SnapshotStateList<BarangMultiPriceModel>,
    initialized: MutableState<Boolean>,
    mainHargaJual: String,
) {
    val hargaUtama = mainHargaJual.toDoubleLocale()
    // toList() passes a plain copy, so later edits to the state list do not change what was
    // submitted.
    viewModel.executeUpdateBarang(hargaUtama, multiPriceList.toList())
    initialized.value = false
}

internal fun focusFirstMultiField(multiFocusRequesters: List<FocusRequester>) {
    // With no multi-price fields there is nothing to focus.
    if (multiFocusRequesters.isNotEmpty()) {
        multiFocusRequesters[0].requestFocus()
    }
}

internal fun onHargaCustomerChange(
    tipeName: String,
    hargaCustomerInputs: MutableState<Map<String, String>>,
    value: String,
) {
    // Assigns a new map rather than editing the held one. An entry already stored for tipeName is
    // replaced, so each customer type keeps only its latest text.
    hargaCustomerInputs.value = hargaCustomerInputs.value + (tipeName to value)
}

internal fun submitCustomerHargaUpdate(
    viewModel: PembelianViewModel,
    multiPriceList: SnapshotStateList<BarangMultiPriceModel>,
    initialized: MutableState<Boolean>,
    mainHargaJual: MutableState<String>,
    hargaCustomerInputs: MutableState<Map<String, String>>,
) {
    val hargaUtama = mainHargaJual.value.toDoubleLocale()
    val hargaMap   = hargaCustomerInputs.value.mapValues { it.value.toDoubleLocale() }
    // Customer prices are sent together with the main price and a copy of the multi-price rows.
    viewModel.executeUpdateBarang(hargaUtama, multiPriceList.toList(), hargaMap)
    initialized.value = false
}

internal fun updateMultiHarga(
    item: BarangMultiPriceModel,
    multiPriceList: SnapshotStateList<BarangMultiPriceModel>,
    idx: Int,
    newVal: String,
) {
    val newHarga = newVal.toDoubleLocale()
    // Replaces the row at idx with a copy so the snapshot list records a change. The total follows
    // the unit price, with a null qty counting as 1. Example: 2500 at qty 4 gives totalHargaJual
    // 10000.
    multiPriceList[idx] = item.copy(
        hargaJual       = newHarga,
        totalHargaJual  = newHarga * (item.qty ?: 1.0)
    )
}

internal fun updateMultiHargaGab(
    item: BarangMultiPriceModel,
    multiPriceList: SnapshotStateList<BarangMultiPriceModel>,
    idx: Int,
    newVal: String,
) {
    val newHargaGab = newVal.toDoubleLocale()
    val qty         = item.qty ?: 1.0
    // A null qty counts as 1, and a qty of 0 gives a unit price of 0 instead of dividing by zero.
    // Example: a total of 12000 with qty 3 gives hargaJual 4000, and totalHargaJual keeps the
    // 12000 as typed.
    val newHarga    = if (qty != 0.0) newHargaGab / qty else 0.0
    multiPriceList[idx] = item.copy(
        hargaJual       = newHarga,
        totalHargaJual  = newHargaGab
    )
}

internal fun KeyboardActionScope.executeMultiHargaJualUpdate(
    viewModel: PembelianViewModel,
    multiPriceList: SnapshotStateList<BarangMultiPriceModel>,
    initialized: MutableState<Boolean>,
    mainHargaJual: String,
) {
    val hargaUtama = mainHargaJual.toDoubleLocale()
    viewModel.executeUpdateBarang(hargaUtama, multiPriceList.toList())
    initialized.value = false
}

internal fun KeyboardActionScope.focusNextMultiField(
    idx: Int,
    multiFocusRequesters: List<FocusRequester>,
) {
    // The last field has no next field, so focus stays where it is.
    if (idx < multiFocusRequesters.size - 1) {
        multiFocusRequesters[idx + 1].requestFocus()
    }
}

internal fun submitCustomerHargaUpdateOnDone(
    viewModel: PembelianViewModel,
    multiPriceList: SnapshotStateList<BarangMultiPriceModel>,
    initialized: MutableState<Boolean>,
    mainHargaJual: String,
    hargaCustomerInputs: Map<String, String>,
) {
    val hargaUtama = mainHargaJual.toDoubleLocale()
    val hargaMap   = hargaCustomerInputs.mapValues { it.value.toDoubleLocale() }
    viewModel.executeUpdateBarang(hargaUtama, multiPriceList.toList(), hargaMap)
    initialized.value = false
}
