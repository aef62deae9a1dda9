package snr.keikopos.feature.produksi

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

internal class SpkAddMatKeyboardAction(
    private val addMatQtyDelegate: MutableState<String>,
    private val addMatKodeDelegate: MutableState<String>,
    private val addMatTambahBlockDelegate: MutableState<() -> Unit>
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        // Only add the material when the quantity parses and a code is filled in
        val qty = addMatQtyDelegate.value.toDoubleOrNull()
        // An empty or malformed quantity, such as "" or "1.2.3", gives null here. A blank code
        // also stops the add.
        if (qty == null || addMatKodeDelegate.value.isBlank()) {
            return
        }
        // If no add block has been set yet, the keyboard action does nothing.
        addMatTambahBlockDelegate.value?.invoke()
    }
}
