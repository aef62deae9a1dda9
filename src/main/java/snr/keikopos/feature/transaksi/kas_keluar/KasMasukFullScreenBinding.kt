/*
 * Shows KasMasukScreen as a full-screen Voyager screen, scaled by ResponsiveScaleBox over a
 * gradient background; its back action pops this screen.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class KasMasukFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // The navigator is read here, during composition, so the back lambda below can return to
        // the screen beneath this one.
        val navigator = LocalNavigator.currentOrThrow
        
        ResponsiveScaleBox {
            CommonGradientBackground {
                KasMasukScreen(onBackClick = { navigator.pop() })
            }
        }
    }
}
