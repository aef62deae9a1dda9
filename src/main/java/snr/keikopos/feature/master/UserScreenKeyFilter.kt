/*
 * Keyboard handler that opens the list dialog when F5 is pressed and reports that event as
 * consumed.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class UserScreenKeyFilter(
    private val showListDialog: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        // Only F5 key-down is handled; its key-up and all other keys return false and pass on.
        return if (it.type == KeyEventType.KeyDown && it.key == Key.F5) {
            showListDialog.value = true
            true
        } else false
    }
}
