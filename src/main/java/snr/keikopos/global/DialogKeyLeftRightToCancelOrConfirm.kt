package snr.keikopos.global

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/***
 * flecha derecha para ir a boton de cancelar, flecha izquierda para ir a boton de confirm
 *
 * @param focusRequesterCancel: FocusRequester del botón de cancelar
 * @param focusRequesterConfirm: FocusRequester del botón de confirm
 * */
class DialogKeyLeftRightToCancelOrConfirm(
    private val focusRequesterCancel: FocusRequester,
    private val focusRequesterConfirm: FocusRequester
) : (KeyEvent) -> Boolean {
    /**
     * Only key down is handled, so a single press moves focus once rather than again on release.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // derecha: cancel, izquierda: confirm
        val resp =
            when {
                keyEvent.type != KeyEventType.KeyDown -> false
                // The let turns the requestFocus call into true, marking the event as consumed
                // once focus has been requested.
                keyEvent.key == Key.DirectionRight -> focusRequesterCancel.requestFocus().let { true }
                keyEvent.key == Key.DirectionLeft -> focusRequesterConfirm.requestFocus().let { true }
                else -> false
            }
        return resp
    }
}
