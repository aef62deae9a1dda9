/*
 * Hosts RekananScreen inside ResponsiveScaleBox and CommonGradientBackground, and gives it a back
 * callback that pops the current Voyager navigator.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/**
 * Binding untuk menampilkan RekananScreen di dalam Voyager Navigator
 */
class RekananFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws when no Navigator is provided, so this screen must be shown inside one.
        val navigator = LocalNavigator.currentOrThrow
        
        ResponsiveScaleBox {
            CommonGradientBackground {
                RekananScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
