/*
 * A function object that sets the variant-picker visibility state to true when invoked.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

// Opens the material variant picker.
internal class OpenVarianAction(
    private val showMatVarian: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showMatVarian.value = true }
}
