package snr.keikopos.global

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/***
 * flecha izquierda para ir a boton de confirm o 'ok'
 *
 * @param focusRequesterConfirm: FocusRequester del botón de confirm
 * */
class DialogKeyLeftToConfirm(
    private val focusRequesterConfirm: FocusRequester
) : (KeyEvent) -> Boolean {
    /**
     * Only a left-arrow key down is consumed; everything else returns false and propagates.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // confirm
        val resp =
            keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionLeft
        // Focus moves on key down only, so holding or releasing the key does not request focus a
        // second time.
        if (resp) { focusRequesterConfirm.requestFocus() }
        return resp
    }
}
