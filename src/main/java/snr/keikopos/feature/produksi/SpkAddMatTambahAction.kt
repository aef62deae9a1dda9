package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

private class SpkAddMatTambahAction(
    private val addMatTambahBlockDelegate: MutableState<(() -> Unit)?>
) : () -> Unit {
    override fun invoke() {
        // Unlike the keyboard action, this calls the block without checking the quantity or the
        // code.
        addMatTambahBlockDelegate.value?.invoke()
    }
}
