package snr.keikopos.global

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/***
 * flecha izquierda para ir a boton de deny
 *
 * @param focusRequesterDeny: FocusRequester del botón de deny
 * */
class DialogKeyLeftToDeny(
    private val focusRequesterDeny: FocusRequester
) : (KeyEvent) -> Boolean {
    /**
     * Right arrow, key up and other keys return false and are left for other handlers.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // deny
        val resp =
            keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionLeft
        // Focus is requested only on the left-arrow key down, the same case that returns true.
        if (resp) { focusRequesterDeny.requestFocus() }
        return resp
    }
}
