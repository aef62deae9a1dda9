/*
 * No-argument callback that sets the material-search flag to true, never false.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

class ShowCariBahanAction(
    private val showCariBahan: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showCariBahan.value = true
    }
}
