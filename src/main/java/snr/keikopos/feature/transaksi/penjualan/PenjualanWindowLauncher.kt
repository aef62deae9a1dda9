package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.util.BackDispatcher

/**
 * Opens the sales screen in a second window of the application: [openWindow] sets [isOpen], which
 * the application block (Main.kt) reads to show [PenjualanWindow]; back at its root closes it.
 */
object PenjualanWindowLauncher {
    var isOpen by mutableStateOf(false)
        private set

    fun isSupported(): Boolean = true

    fun openWindow() { isOpen = true }

    fun closeWindow() { isOpen = false }
}

/** The second window's content: its own navigator with the sales screen at the root. */
@Composable
fun PenjualanWindowContent() {
    KeikoTheme { Navigator(PenjualanFullScreenBinding()) }
}

@Composable
fun PenjualanWindow() {
    Window(
        onCloseRequest = PenjualanWindowLauncher::closeWindow,
        title = "Penjualan",
        state = rememberWindowState(width = 1200.dp, height = 800.dp),
        onKeyEvent = { it.type == KeyEventType.KeyDown && it.key == Key.Escape && BackDispatcher.onBack() }
    ) { PenjualanWindowContent() }
}
