/*
 * A Voyager screen that shows BiayaOperasionalScreen full screen, inside the scaling box and
 * gradient background, where going back pops this screen.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

// Screen ini jadi navigasi ke BiayaOperasionalScreen di mode fullscreen
class BiayaOperasionalFullScreenBinding( ) : Screen {

    /**
     * Returns the default key from Screen.
     */
    override val key: String
        get() = super.key

    @Composable
    override fun Content() {

        // Throws if no Voyager Navigator is provided, so this screen must be opened through one.
        val nav = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {

            CommonGradientBackground {

                // Menampilkan halaman Biaya Operasional dalam full screen
                BiayaOperasionalScreen(
                    onBack = { nav.pop() }
                )
            }
        }
    }
}
