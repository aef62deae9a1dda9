package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatDecimal
import snr.keikopos.global.formatNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangMultiPriceModel

// DIALOG UPDATE HARGA JUAL

@Composable
private fun UpdateHargaJualDialogContent(
    state: PembelianState,
    multiPriceList: SnapshotStateList<BarangMultiPriceModel>,
    mainHargaJual: MutableState<String>,
    hargaJualFocus: FocusRequester,
    multiFocusRequesters: List<FocusRequester>,
    viewModel: PembelianViewModel,
    initialized: MutableState<Boolean>
) {
    // Margin is measured against the cost per unit (HPP divided by the conversion factor)
    val hargaUtamaVal = mainHargaJual.value.toDoubleLocale()
    // Dividing by the conversion factor gives the cost per selling unit, for example 12000 / 12 =
    // 1000. A zero factor gives a cost of 0 instead of dividing by zero.
    val hppVal = if (state.konversi != 0.0) state.inputHPP / state.konversi else 0.0
    // Margin is a fraction of cost, so a price of 1250 on a cost of 1000 gives 0.25. With zero
    // cost it stays 0, which is why the label shows "-" in that case.
    val marginVal = if (hppVal != 0.0) ((hargaUtamaVal - hppVal) / hppVal) else 0.0

    Column(modifier = Modifier.padding(20.dp).wrapContentHeight()) {
        Text("Update Harga Jual?", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(CommonUiDimens.spacingMd))
        Text(
            "Harga beli berubah. Apakah Anda ingin memperbarui Harga Jual untuk " + state.selectedBarang.nama + "?",
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(Modifier.height(CommonUiDimens.spacingMd))

        // Row: Harga Jual Utama + Margin
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The IME action is Next only when multi-unit fields exist to move to. Otherwise Done
            // finishes from this field.
            CommonCompactOutlinedInput(
                value = mainHargaJual.value,
                onValueChange = { onMainHargaJualChange(mainHargaJual, it) },
                label = "Harga Jual (" + state.selectedBarang.satuan + ")",
                modifier = Modifier.weight(1f).focusRequester(hargaJualFocus)
                    .onPreviewKeyEvent(hargaJualKeyHandler(multiFocusRequesters, viewModel, multiPriceList, initialized, mainHargaJual)),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = if (multiFocusRequesters.isNotEmpty()) ImeAction.Next else ImeAction.Done
                ),
                keyboardActions = KeyboardActions(
                    onDone = { onMainHargaJualDone(viewModel, multiPriceList, initialized, mainHargaJual, this) },
                    onNext = { onMultiFocusNext(multiFocusRequesters, this) }
                ),
                visualTransformation = ThousandSeparatorTransformation(),
                textAlign = TextAlign.End
            )
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.width(120.dp), horizontalAlignment = Alignment.End) {
                Text("Margin", style = MaterialTheme.typography.labelSmall)
                // The fraction is shown as a percent rounded to two decimals: 0.123456 * 10000 =
                // 1234.56, rint gives 1235, and / 100 gives "12.35%". A negative margin is drawn
                // in the error colour.
                Text(
                    text = if (hppVal == 0.0) "-" else ((Math.rint(marginVal * 10000) / 100).toString() + "%"),
                    color = if (marginVal < 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(Modifier.height(CommonUiDimens.spacingMd))

        // Harga per Tipe Customer
        val hargaCustomerInputs = remember { mutableStateOf(mapOf<String, String>()) }
        // This effect runs on first composition and again whenever the map changes, so new
        // customer-type prices refresh the inputs.
        LaunchedEffect(state.newHargaCustomerMap) {
            hargaCustomerEffect(state, hargaCustomerInputs)
        }

        // The customer-type section and its SIMPAN HARGA button appear only when there is at least
        // one customer type.
        if (state.newHargaCustomerMap.isNotEmpty()) {
            Text("Harga per Tipe Customer:", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(6.dp))
            Column(modifier = Modifier.wrapContentHeight()) {
                // Rows follow the map's key order. A type with no entry in the inputs shows an
                // empty field.
                state.newHargaCustomerMap.keys.forEach { tipeName ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(tipeName, modifier = Modifier.width(120.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                        CommonCompactOutlinedInput(
                            value = hargaCustomerInputsMap(hargaCustomerInputs)[tipeName] ?: "",
                            onValueChange = { onHargaCustomerChange(tipeName, hargaCustomerInputs, it) },
                            label = tipeName,
                            modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                            visualTransformation = ThousandSeparatorTransformation(),
                            textAlign = TextAlign.End
                        )
                    }
                }
                // Saving here passes the customer-type inputs along with the main and multi-unit
                // prices.
                Spacer(Modifier.height(8.dp))
                CommonCompactButton(text = "SIMPAN HARGA", modifier = Modifier.fillMaxWidth(), onClick = { onSimpanHarga(viewModel, multiPriceList, initialized, mainHargaJual, hargaCustomerInputs) })
            }
        }

        // Multi Satuan Section
        if (multiPriceList.isNotEmpty()) {
            Spacer(Modifier.height(CommonUiDimens.spacingMd))
            Text("Harga Jual Multi Satuan:", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
            Spacer(Modifier.height(6.dp))
            Column(modifier = Modifier.wrapContentHeight()) {
                // Each row uses the focus requester at its own index. multiFocusRequesters must
                // have at least as many entries as multiPriceList, or the lookup below throws.
                multiPriceList.forEachIndexed { idx, item ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(0.5f)) {
                            Text(item.satuan ?: "-", fontWeight = FontWeight.Bold)
                            Text("Isi: " + formatNumber(item.qty), style = MaterialTheme.typography.labelSmall)
                        }
                        CommonCompactOutlinedInput(
                            value = if (item.harga == 0.0) "" else (item.harga ?: 0.0).formatDecimal(2),
                            onValueChange = { onHargaPcsChange(item, multiPriceList, idx, it) },
                            label = "Harga/Pcs",
                            modifier = Modifier.weight(1f),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            visualTransformation = ThousandSeparatorTransformation(),
                            textAlign = TextAlign.End
                        )
                        // Only the Harga Satuan field takes part in keyboard focus movement.
                        // Harga/Pcs has no requester or key handler.
                        CommonCompactOutlinedInput(
                            value = if (item.hargaGab == 0.0) "" else (item.hargaGab ?: 0.0).formatDecimal(2),
                            onValueChange = { onHargaSatuanChange(item, multiPriceList, idx, it) },
                            label = "Harga Satuan",
                            modifier = Modifier.weight(1f).focusRequester(multiFocusRequesters[idx])
                                .onPreviewKeyEvent(multiPriceKeyHandler(idx, multiFocusRequesters, viewModel, multiPriceList, initialized, mainHargaJual)),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = if (idx < multiFocusRequesters.size - 1) ImeAction.Next else ImeAction.Done
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = { onMultiDoneAction(viewModel, multiPriceList, initialized, mainHargaJual, this) },
                                onNext = { onMultiNext(idx, multiFocusRequesters, this) }
                            ),
                            visualTransformation = ThousandSeparatorTransformation(),
                            textAlign = TextAlign.End
                        )
                    }
                }
            }
        }

        Spacer(Modifier.height(CommonUiDimens.spacingMd))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This path passes the customer-type inputs as well, so typed customer prices are
            // included without pressing SIMPAN HARGA first.
            CommonCompactButton(
                text = "UPDATE & LANJUT",
                modifier = Modifier.weight(1f),
                onClick = { onUpdateLanjut(viewModel, multiPriceList, initialized, mainHargaJual, hargaCustomerInputs) }
            )
            Spacer(Modifier.width(12.dp))
            // This button adds the item without any price update and then clears initialized, the
            // same flag the update paths receive.
            CommonCompactButton(
                text = "TIDAK, LANGSUNG TAMBAH",
                modifier = Modifier.weight(1f),
                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                onClick = { addWithoutUpdate(viewModel); initialized.value = false }
            )
        }
    }
}
