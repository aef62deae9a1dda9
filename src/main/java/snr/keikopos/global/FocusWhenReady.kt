package snr.keikopos.global

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/**
 * Requests focus once the target is on screen: a field in a dialog or sheet is attached a frame
 * or two after the effect that asks for it starts. Gives up after about half a second.
 */
suspend fun FocusRequester.requestFocusWhenReady() {
    repeat(20) {
        if (runCatching { requestFocus() }.isSuccess) return
        delay(25)
    }
}
