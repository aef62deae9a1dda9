package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.StockVarianDiscrepancy
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatNumber
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft

/**
 * Sheet body for spreading the parent stock across variants by hand; the entered values live in
 * manualValues keyed by variant id, and saving is handed off to manualDistributionSubmit.
 */
@Composable
private fun ColumnScope.manualVarianSheetContent(
    item: StockVarianDiscrepancy,
    manualDistVarianList: MutableState<List<BarangVarianEntity>>,
    manualValues: MutableState<Map<String, String>>,
    scope: CoroutineScope,
    showManualDistDialog: MutableState<Boolean>,
    stockDiscrepancyItems: MutableState<List<StockVarianDiscrepancy>>,
    showDiscrepancyDialog: MutableState<Boolean>,
    selectedDiscrepancy: MutableState<StockVarianDiscrepancy?>
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            "Atur Stok Varian Manual",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            "${item.nama ?: item.kode} — Stok Induk: ${formatNumber(item.stokInduk)}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

        // weight(1f) lets the variant list take only the leftover height and scroll, so the total
        // and the buttons stay on screen however many variants there are.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            val varianSnapshot = manualDistVarianList.value
            for (varian in varianSnapshot) {
                val vId = varian.id
                // Variant "Merah" with "XL" shows "Merah / XL"; with nilai1 null it shows " / XL",
                // and with both null the label is empty.
                val varianLabel = "${varian.nilai1 ?: ""}${varian.nilai2?.let { " / $it" } ?: ""}"
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(varianLabel, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
                        if (varian.barcode != null) {
                            Text("Barcode: ${varian.barcode}", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    // A variant with no entry shows "0" but gets no map entry until it is edited;
                    // the total below counts it as 0 either way.
                    val currentVal = manualValues.value[vId] ?: "0"
                    CommonCompactOutlinedInput(
                        value = currentVal,
                        onValueChange = { manualValues.value = manualValues.value + (vId to it) },
                        label = "Stok",
                        modifier = Modifier.width(120.dp),
                        visualTransformation = ThousandSeparatorTransformation(),
                        textAlign = TextAlign.End
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        // Blank or unparsable text adds 0. Summing doubles can leave tiny rounding errors, hence
        // the 0.01 tolerance. For example, a parent stock of 10 with inputs 4 and 6 shows as
        // matching.
        val totalInput = manualDistVarianList.value.sumOf {
            manualValues.value[it.id]?.toDoubleOrNull() ?: 0.0
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Highlights a mismatch between the entered variant total and the parent stock
            Text(
                "Total Input: ${formatNumber(totalInput)}",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                color = if (kotlin.math.abs(totalInput - item.stokInduk) > 0.01) errorSoft else successSoft
            )
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel only closes the sheet; typed values stay in manualValues.
            TextButton(
                onClick = { showManualDistDialog.value = false }
            ) { Text("Batal") }
            Spacer(modifier = Modifier.width(8.dp))
            // The button stays enabled even when the total does not match the parent stock.
            Button(
                onClick = {
                    scope.launch {
                        manualDistributionSubmit(
                            item = item,
                            manualDistVarianList = manualDistVarianList,
                            manualValues = manualValues,
                            stockDiscrepancyItems = stockDiscrepancyItems,
                            showManualDistDialog = showManualDistDialog,
                            showDiscrepancyDialog = showDiscrepancyDialog,
                            selectedDiscrepancy = selectedDiscrepancy
                        )
                    }
                }
            ) { Text("Simpan") }
        }
    }
}
