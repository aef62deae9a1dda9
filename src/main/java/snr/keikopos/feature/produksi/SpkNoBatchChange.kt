package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

private class SpkNoBatchChange(
    private val addMatNoBatchDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        // The batch number is stored as typed, with no filtering or trimming.
        addMatNoBatchDelegate.value = value
    }
}
