/*
 * Shows the purchase screen as a Voyager screen, sized by ResponsiveScaleBox and drawn over
 * CommonGradientBackground.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/** The purchase screen as a Voyager screen. */
class PembelianFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Going back pops this screen off the current navigator, which returns to the
                // screen that pushed it.
                PembelianScreen(onBack = { navigator.pop() })
            }
        }
    }
}
