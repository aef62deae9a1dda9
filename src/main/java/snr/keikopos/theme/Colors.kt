package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

// Plain colour values of the app's palette (usable outside composition too).
val Primary = Color(0xFF1565C0)
val SuccessSoft = Color(0xFF2E7D32)
val ErrorSoft = Color(0xFFC62828)
val OrangeMaterial = Color(0xFFEF6C00)
val OrangeSoft = Color(0xFFF9A825)
val NeonAqua = Color(0xFF00838F)
val Violet = Color(0xFF6A1B9A)
val GradientTop = Color(0xFFE3F2FD)
val GradientBottom = Color(0xFFFFFFFF)
