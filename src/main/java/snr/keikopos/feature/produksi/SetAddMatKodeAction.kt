/*
 * Callback taking a String that writes it into the add-material code state.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

class SetAddMatKodeAction(
    private val addMatKode: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        addMatKode.value = it
    }
}
