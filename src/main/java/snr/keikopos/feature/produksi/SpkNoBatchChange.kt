/*
 * Copies each batch-number edit into the shared state exactly as typed.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class NoBatchChanged(
    private val addMatNoBatch: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        addMatNoBatch.value = value
    }
}
