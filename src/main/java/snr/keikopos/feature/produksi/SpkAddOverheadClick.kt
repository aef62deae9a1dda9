package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

// Appends an empty overhead row and marks it as the one to focus.
internal class SpkAddOverheadClick(
    private val overheadItems: MutableState<List<SPKScreen.OverheadItem>>,
    private val lastAddedOverhead: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val newItem = SPKScreen.OverheadItem()
        // A new list is assigned instead of mutating the old one so the state change is observed.
        overheadItems.value = overheadItems.value + newItem
        // Recording the new row's id lets that row request focus once it is composed.
        lastAddedOverhead.value = newItem.id
    }
}
