/*
 * Hosts SPKScreen as a Voyager Screen inside ResponsiveScaleBox and CommonGradientBackground,
 * layered the same way as RekananFullScreenBinding.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class SPKFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // The back action pops this screen and returns to the entry below it on the
                // navigator stack.
                SPKScreen(onBack = { navigator.pop() })
            }
        }
    }
}
