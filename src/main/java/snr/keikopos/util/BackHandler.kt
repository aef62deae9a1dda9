package snr.keikopos.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState

/**
 * Back handling on the desktop: the window sends Esc to [BackDispatcher], which calls the most
 * recently registered enabled handler.
 */
object BackDispatcher {
    private val handlers = mutableListOf<() -> Boolean>()

    fun register(handler: () -> Boolean) { handlers.add(handler) }
    fun unregister(handler: () -> Boolean) { handlers.remove(handler) }

    /** Returns true when a handler took the back press. */
    fun onBack(): Boolean = handlers.asReversed().any { it() }
}

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val currentEnabled = rememberUpdatedState(enabled)
    val currentOnBack = rememberUpdatedState(onBack)
    DisposableEffect(Unit) {
        val handler = { if (currentEnabled.value) { currentOnBack.value(); true } else false }
        BackDispatcher.register(handler)
        onDispose { BackDispatcher.unregister(handler) }
    }
}
