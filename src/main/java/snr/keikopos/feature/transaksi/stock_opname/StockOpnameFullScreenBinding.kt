/*
 * Hosts the stock opname screen as a navigator destination, scaling it responsively over a
 * gradient background and popping the navigator when the screen requests back.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class StockOpnameFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws unless this screen runs inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                StockOpnameScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
