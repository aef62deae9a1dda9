/*
 * Shows KasKeluarScreen as a full-screen Voyager screen, scaled by ResponsiveScaleBox over a
 * gradient background; its back action pops this screen.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class KasKeluarFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager Navigator is provided above this screen, so it
        // must be pushed inside one.
        val navigator = LocalNavigator.currentOrThrow
        
        ResponsiveScaleBox {
            CommonGradientBackground {
                KasKeluarScreen(onBackClick = { navigator.pop() })
            }
        }
    }
}
