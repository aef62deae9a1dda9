/*
 * Maps each toast level to a theme colour and shows a snackbar in that colour with white text.
 * Callers choose only the level; the snackbar's message comes from its own data.
 */
package snr.keikopos.global

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.OrangeMaterial
import snr.keikopos.theme.Primary
import snr.keikopos.theme.SuccessSoft

enum class ToastLevel { Info, Success, Warning, Error, Danger }

fun ToastLevel.color(): Color = when (this) {
    ToastLevel.Info -> Primary
    ToastLevel.Success -> SuccessSoft
    ToastLevel.Warning -> OrangeMaterial
    // Error and Danger share one colour, so the two look alike on screen.
    ToastLevel.Error, ToastLevel.Danger -> ErrorSoft
}

/** A snackbar coloured by the toast's level. */
@Composable
fun CustomToastSnackbar(data: SnackbarData, level: ToastLevel) {
    Snackbar(containerColor = level.color(), contentColor = Color.White) { Text(data.visuals.message) }
}
