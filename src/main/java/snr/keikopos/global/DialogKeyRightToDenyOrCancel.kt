package snr.keikopos.global

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/***
 * flecha derecha para ir a boton de deny o, si no se muestra, al de cancelar
 *
 * @param showDeny: Mostrar opción de deny o no
 * @param focusRequesterDeny: FocusRequester del botón de deny
 * @param showCancel: Mostrar opción de cancelar o no
 * @param focusRequesterCancel: FocusRequester del botón de cancelar
 * */
class DialogKeyRightToDenyOrCancel(
    private val showDeny: Boolean,
    private val focusRequesterDeny: FocusRequester,
    private val showCancel: Boolean,
    private val focusRequesterCancel: FocusRequester
) : (KeyEvent) -> Boolean {
    /**
     * Only a right-arrow key down is consumed; key up and every other key return false so they
     * keep propagating to other handlers.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // deny si se muestra, si no cancel
        val resp =
            keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionRight
        if (resp) {
            // With both buttons hidden the arrow is still consumed but focus does not move; deny
            // takes priority over cancel when both are shown.
            if (showDeny) focusRequesterDeny.requestFocus() else if (showCancel) focusRequesterCancel.requestFocus()
        }
        return resp
    }
}
