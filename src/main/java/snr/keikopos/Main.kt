/*
 * Starts the desktop app. It opens the database and logs in one user by name before any window
 * exists, and exits with status 1 when that name matches no user. The session manager and
 * repository switcher are then provided to the whole Compose tree through the two composition
 * locals, so screens read these shared instances. The main window hosts a navigator rooted at the
 * home screen and passes Escape to the back dispatcher.
 */
package snr.keikopos

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindow
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindowLauncher
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.util.BackDispatcher
import kotlin.system.exitProcess

/**
 * Has no usable default: reading it outside the provider set up in main throws at once.
 */
val LocalSessionManager = staticCompositionLocalOf<SessionManager> { error("No SessionManager provided") }
val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> { error("No RepositorySwitcher provided") }

/**
 * Start: opens the database (setting keikopos.db), logs in the user named by the setting
 * keikopos.user (default admin) and shows the home window.
 */
fun main() {
    val database = DatabaseHelper.database
    // The system property wins over the environment variable, and with neither, the name admin is
    // tried.
    val userName = System.getProperty("keikopos.user") ?: System.getenv("KEIKOPOS_USER") ?: "admin"
    val sessionManager = SessionManager(database)
    // Login runs before application starts, so the window title below can already read the user
    // and company.
    if (!sessionManager.login(userName)) {
        System.err.println("Pengguna '$userName' tidak ditemukan")
        exitProcess(1)
    }
    val repositorySwitcher = RepositorySwitcher(database)
    application {
        CompositionLocalProvider(
            LocalSessionManager provides sessionManager,
            LocalRepositorySwitcher provides repositorySwitcher
        ) {
            Window(
                onCloseRequest = ::exitApplication,
                title = "KeikoPOS — ${sessionManager.currentPerusahaan?.nama ?: ""} (${sessionManager.currentUser?.nama})",
                state = rememberWindowState(width = 1280.dp, height = 800.dp),
                onKeyEvent = { it.type == KeyEventType.KeyDown && it.key == Key.Escape && BackDispatcher.onBack() }
            ) {
                KeikoTheme { Navigator(HomeScreen()) }
            }
            // This sits outside the main Window block, so the sales window is a separate top-level
            // window, composed only while the launcher reports it open.
            if (PenjualanWindowLauncher.isOpen) PenjualanWindow()
        }
    }
}
