/*
 * Keeps the window width in shared state and derives from it whether the layout is wide, so
 * composables anywhere can ask without passing sizes down. ResponsiveScaleBox publishes the width,
 * and the background helper paints the app gradient behind the content.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import snr.keikopos.theme.GradientBottom
import snr.keikopos.theme.GradientTop

/** Window facts the layouts ask for; the width is set by ResponsiveScaleBox. */
object AppState {
    /**
     * The width starts at 1280 dp, so every layout reads as wide until ResponsiveScaleBox reports
     * the real width.
     */
    val windowWidth = mutableStateOf(1280.dp)
    /**
     * The layout is wide from 840 dp up. Readers in composition recompose when this flag flips,
     * not on every change of width.
     */
    private val wide = derivedStateOf { windowWidth.value >= 840.dp }

    fun isWideScreenState(): State<Boolean> = wide

    /** A desktop always has a keyboard. */
    fun isHardwareKeyboardAvailable(): Boolean = true
}

object CommonUiDimens {
    val spacingXXs: Dp = 2.dp
    val spacingSm: Dp = 8.dp
    val spacingMd: Dp = 12.dp

    fun isWideScreen(): Boolean = AppState.isWideScreenState().value
}

@Composable
fun ResponsiveScaleBox(content: @Composable () -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val width = maxWidth
        // The width is written after each successful composition of this box, not during it.
        SideEffect { AppState.windowWidth.value = width }
        content()
    }
}

@Composable
fun CommonGradientBackground(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(GradientTop, GradientBottom)))) {
        content()
    }
}
