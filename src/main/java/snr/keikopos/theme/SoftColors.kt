package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

// Lower-case names of the amount colours used by lists and sheets (kept in their own file:
// errorSoft and ErrorSoft in one file would clash on the JVM).
val errorSoft: Color = ErrorSoft
val successSoft: Color = SuccessSoft
val dangerStrong = Color(0xFFB71C1C)
