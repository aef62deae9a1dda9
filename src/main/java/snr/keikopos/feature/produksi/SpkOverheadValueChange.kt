package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

// Updates the value of the overhead row at idx, keeping only digits and dots.
internal class SpkOverheadValueChange(
    private val overheadItems: MutableState<List<SPKScreen.OverheadItem>>,
    private val idx: Int,
    private val ovhItem: SPKScreen.OverheadItem
) : (String) -> Unit {
    override fun invoke(v: String) {
        // Only digits and dots are kept, so "1,500.5" becomes "1500.5"; more than one dot can
        // still get through, for example "1.2.3".
        val digits = v.filter { c -> c.isDigit() || c == '.' }
        overheadItems.value = overheadItems.value.toMutableList().also { it[idx] = ovhItem.copy(biaya = digits) }
    }
}
