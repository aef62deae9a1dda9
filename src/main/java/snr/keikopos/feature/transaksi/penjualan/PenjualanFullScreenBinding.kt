package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PenjualanFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // At the root of the sales window there is nothing to pop: back closes the window.
                PenjualanScreen(onBack = { if (navigator.canPop) navigator.pop() else PenjualanWindowLauncher.closeWindow() })
            }
        }
    }
}

/** Kas Keluar / Kas Masuk over the sales screen. */
internal fun openKas(navigator: Navigator?, keluar: Boolean) {
    navigator?.push(if (keluar) KasKeluarFullScreenBinding() else KasMasukFullScreenBinding())
}
