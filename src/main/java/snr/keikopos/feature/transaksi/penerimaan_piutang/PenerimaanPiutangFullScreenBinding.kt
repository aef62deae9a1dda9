/*
 * Wraps PenerimaanPiutangScreen as a Voyager Screen inside a scaling box and a gradient
 * background, and its back action pops the navigator.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PenerimaanPiutangFullScreenBinding : Screen {
    /**
     * Returns the interface's default key, so this override does not change the screen's identity.
     */
    override val key: ScreenKey
        get() = super.key

    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is provided above this composition.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Going back pops this screen off the navigator's stack.
                PenerimaanPiutangScreen(onBack = { navigator.pop() })
            }
        }
    }
}
