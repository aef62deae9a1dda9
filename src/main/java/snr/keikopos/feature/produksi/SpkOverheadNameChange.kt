package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

// Updates the name of the overhead row at idx.
internal class SpkOverheadNameChange(
    private val overheadItems: MutableState<List<SPKScreen.OverheadItem>>,
    private val idx: Int,
    private val ovhItem: SPKScreen.OverheadItem
) : (String) -> Unit {
    override fun invoke(v: String) {
        // Copies the list and replaces only index idx; an idx outside the current list throws.
        overheadItems.value = overheadItems.value.toMutableList().also { it[idx] = ovhItem.copy(nama = v) }
    }
}
