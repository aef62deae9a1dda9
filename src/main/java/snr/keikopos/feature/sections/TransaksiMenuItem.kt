package snr.keikopos.feature.sections

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** A tile of the Transaksi menu; only tiles the user [hasAccess] to are shown. */
data class TransaksiMenuItem(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val badges: List<String>,
    val accentColor: Color,
    val hasAccess: Boolean
)
