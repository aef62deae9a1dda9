/*
 * Builds the Material 3 light colour scheme from the palette, setting only primary and error, and
 * keeps success and orange, which have no Material slot, in KeikoTheme.extraColors.
 */
package snr.keikopos.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class ExtraColors(val success: Color, val orangeMaterial: Color)

object KeikoTheme {
    val extraColors = ExtraColors(success = SuccessSoft, orangeMaterial = OrangeMaterial)
}

@Composable
fun KeikoTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = lightColorScheme(primary = Primary, error = ErrorSoft), content = content)
}
