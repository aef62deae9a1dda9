package snr.keikopos.util

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Dates are stored as text: "yyyy-MM-dd HH:mm:ss" (date-time) and "yyyy-MM-dd" (date). */
object DateTimeUtils {
    private val dateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    fun getCurrentDateTimeString(): String = LocalDateTime.now().format(dateTime)

    fun getCurrentDateString(): String = LocalDate.now().toString()

    /** "yyyy-MM-dd HH:mm:ss" as typed, or a bare "yyyy-MM-dd" at the current time; null when neither. */
    fun normalTanggal(text: String): String? {
        val t = text.trim()
        runCatching { return LocalDateTime.parse(t, dateTime).format(dateTime) }
        return runCatching { LocalDate.parse(t).atTime(LocalDateTime.now().toLocalTime()).format(dateTime) }.getOrNull()
    }
}
