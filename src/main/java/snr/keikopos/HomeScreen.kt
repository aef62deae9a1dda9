package snr.keikopos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.feature.master.UserFullScreenBinding
import snr.keikopos.feature.produksi.RekananFullScreenBinding
import snr.keikopos.feature.sections.DashboardSection
import snr.keikopos.feature.sections.TransaksiSection
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.ResponsiveScaleBox

/** The screens that only the home opens, by their button text. */
val homeEntries: List<Pair<String, () -> Screen>> = listOf(
    "Pengguna" to { UserFullScreenBinding() },
    "Rekanan" to { RekananFullScreenBinding() },
    "Pengaturan" to { SettingScreen() },
)

/**
 * The home: buttons for the screens it hands on, and the sections of the logged-in session —
 * the Dashboard beside the Transaksi menu (one above the other on a narrow window).
 */
class HomeScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val sessionManager = LocalSessionManager.current
        ResponsiveScaleBox {
            CommonGradientBackground {
                Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        homeEntries.forEach { (title, screen) ->
                            OutlinedButton(onClick = { navigator.push(screen()) }) { Text(title) }
                        }
                    }
                    // The Transaksi menu gets the larger share: its screens open inside it on a wide window.
                    if (CommonUiDimens.isWideScreen()) {
                        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            Box(Modifier.weight(1f)) { DashboardSection() }
                            Box(Modifier.weight(1.6f)) { TransaksiSection(sessionManager) }
                        }
                    } else {
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            Box(Modifier.weight(1f)) { DashboardSection() }
                            Box(Modifier.weight(1f)) { TransaksiSection(sessionManager) }
                        }
                    }
                }
            }
        }
    }
}
