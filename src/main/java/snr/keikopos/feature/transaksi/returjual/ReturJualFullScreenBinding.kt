/*
 * A Voyager screen that shows the sales-return screen inside the app's scaled box and gradient
 * background; going back pops this screen off the navigator.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class ReturJualFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox { CommonGradientBackground { ReturJualScreen(onBack = { navigator.pop() }) } }
    }
}
