/*
 * Wraps ProsesJurnalScreen as a Voyager screen inside the responsive scaling box and the gradient
 * background. The screen's back action pops this entry off the current navigator.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/** Voyager screen that shows Proses Jurnal full screen. */
class ProsesJurnalFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                ProsesJurnalScreen(onBack = { navigator.pop() })
            }
        }
    }
}
