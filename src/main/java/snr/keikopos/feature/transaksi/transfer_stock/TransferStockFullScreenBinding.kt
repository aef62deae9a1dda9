/*
 * Hosts the transfer stock screen as a navigator destination, wrapping it in responsive scaling
 * and a gradient background, and pops the navigator when the screen requests back.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class TransferStockFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws unless this screen runs inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                TransferStockScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
