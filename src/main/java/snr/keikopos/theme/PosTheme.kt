/*
 * Names the colours and corner shape of the cashier screens, reusing the palette values of
 * Colors.kt for the status colours so both themes show the same shades. AppTheme exposes a few of
 * them again under nested Color and Icon groups.
 */
package snr.keikopos.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Colours and shapes of the cashier screens (purchase). */
object PosTheme {
    val Success = SuccessSoft
    val OnSuccess = Color.White
    val Warning = OrangeMaterial
    val OnWarning = Color.White
    val Danger = ErrorSoft
    val OnDanger = Color.White
    val Info = Primary
    val ShapeMD: Shape = RoundedCornerShape(10.dp)
    val SurfaceLow = Color(0xFFF5F7FA)
    val OutlineSoft = Color(0xFFD0D7E2)
    val WarningContainer = Color(0xFFFFF3E0)
    val Surface = Color.White
    val PanelBorderBg = Color(0xFFF8FAFC)
    val TextPrimary = Color(0xFF1A1C1E)
    val TextSecondary = Color(0xFF5F6368)
    val DangerContainer = Color(0xFFFFEBEE)
}

object AppTheme {
    /**
     * This nested object is named Color, so inside AppTheme a bare Color means this object, not
     * the Compose class.
     */
    object Color {
        val SurfaceLow = PosTheme.SurfaceLow
    }

    object Icon {
        val Delete: ImageVector = Icons.Default.Delete
    }
}
