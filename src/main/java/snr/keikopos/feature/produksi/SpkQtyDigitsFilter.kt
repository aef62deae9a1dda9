/*
 * Stores typed quantity text, keeping only digits and dots.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class QtyChanged(
    private val addMatQtyDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        // For example, "1a2.5x" becomes "12.5", but "1..2" stays unchanged.
        addMatQtyDelegate.value = input.filter { it.isDigit() || it == '.' }
    }
}
