package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale

/** A calculator's body: its fields, the result line, and Batal / Pakai (Pakai gives the result). */
@Composable
private fun CalculatorBody(title: String, fields: List<Triple<String, String, (String) -> Unit>>, result: String, onCancel: () -> Unit, onUse: (() -> Unit)?) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        // Each triple is unpacked into label, text and setter; the field shows the raw string, and
        // parsing is left to the screens.
        fields.forEach { (label, value, onChange) ->
            CommonCompactOutlinedInput(value, onChange, label = label, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
        }
        Text(result, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CommonCompactOutlinedButton("BATAL", onCancel, Modifier.weight(1f))
            // A null `onUse` disables the button, and `?.invoke` keeps a click from doing anything
            // in that case.
            CommonCompactButton("PAKAI", { onUse?.invoke() }, Modifier.weight(1f), enabled = onUse != null)
        }
    }
}

/** Price per unit from a total: total price over the qty bought ([selectUnitHarga] gets price per unit and qty). */
@Composable
fun CalculatorHargaScreen(onCancel: () -> Unit, selectUnitHarga: (hargaSatuan: Double, qty: Double) -> Unit) {
    // Inputs stay as text, so the field shows exactly what was typed; the numbers are parsed
    // below.
    var total by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("") }
    val q = qty.toDoubleLocale()
    // Example: a total of 120000 and a qty of 3 give 40000. A qty of 0 or less gives 0.0 instead
    // of dividing.
    val satuan = if (q > 0) total.toDoubleLocale() / q else 0.0
    // Passing null for `onUse` when qty is not above zero disables Pakai.
    CalculatorBody(
        "🧮 Kalkulator Harga Satuan",
        listOf(Triple("Harga Total", total) { total = it }, Triple("Qty", qty) { qty = it }),
        "Harga satuan: ${formatThousandSeparator(satuan)}",
        onCancel, if (q > 0) ({ selectUnitHarga(satuan, q) }) else null
    )
}

/** Price per unit before PPN from a total that includes PPN at [ppnPercent]. */
@Composable
fun CalculatorPPNScreen(onCancel: () -> Unit, selectUnitHarga: (hargaSatuan: Double, qty: Double) -> Unit, ppnPercent: Double = 12.0) {
    var total by remember { mutableStateOf("") }
    // Qty starts at "1", so a single item needs only the total.
    var qty by remember { mutableStateOf("1") }
    // The PPN field is prefilled with `ppnPercent`, 12 by default, and can be edited.
    var ppn by remember { mutableStateOf(formatThousandSeparator(ppnPercent)) }
    val q = qty.toDoubleLocale()
    // The PPN is removed first, then the result is divided by qty. Example: a total of 112000 at
    // 12 % is 112000 / 1.12 = 100000, and with a qty of 2 that gives 50000.
    val satuan = if (q > 0) total.toDoubleLocale() / (1 + ppn.toDoubleLocale() / 100.0) / q else 0.0
    CalculatorBody(
        "🧾 Kalkulator PPN",
        listOf(Triple("Harga Total (termasuk PPN)", total) { total = it }, Triple("PPN %", ppn) { ppn = it }, Triple("Qty", qty) { qty = it }),
        "Harga satuan sebelum PPN: ${formatThousandSeparator(satuan)}",
        onCancel, if (q > 0) ({ selectUnitHarga(satuan, q) }) else null
    )
}
