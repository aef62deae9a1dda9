/*
 * Shows UserScreen as a Voyager screen, scaled and drawn on the shared gradient background, and
 * closes it by popping it off the navigator stack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class UserFullScreenBinding : Screen {
    override val key: String
        get() = super.key

    @Composable
    override fun Content() {
        // currentOrThrow throws if this screen is composed outside a Navigator.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox() {
            CommonGradientBackground {
                UserScreen(
                    onClose = {
                        navigator.pop()
                    }
                )
            }
        }
    }
}
