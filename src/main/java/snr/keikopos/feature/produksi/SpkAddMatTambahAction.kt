/*
 * Runs whichever add-material callback the state holds when it is invoked.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class AddMaterialAction(
    private val addMatTambahBlock: MutableState<() -> Unit>
) : () -> Unit {
    override fun invoke() {
        addMatTambahBlock.value()
    }
}
