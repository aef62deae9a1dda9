/*
 * Makes the debt payment screen a Voyager destination, drawing it on a gradient background inside
 * a responsive scaling box.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PembayaranHutangFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // Throws if no Navigator is provided above this composable.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {

            CommonGradientBackground {
                            // Going back pops this screen off the navigator's stack.
                            PembayaranHutangScreen(
                                onBack = { navigator.pop() }
                            )
                        }
        }
    }
}
