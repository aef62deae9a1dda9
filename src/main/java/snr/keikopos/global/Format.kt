package snr.keikopos.global

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

// Indonesian number style: '.' groups thousands, ',' marks decimals.
private val idSymbols = DecimalFormatSymbols(Locale.ROOT).apply { groupingSeparator = '.'; decimalSeparator = ',' }

/**
 * Shows up to two decimals, drops trailing zeros and shows null as 0. For example, 1234567.891
 * gives 1.234.567,89 and 2.0 gives 2.
 */
fun formatThousandSeparator(value: Double?): String = DecimalFormat("#,##0.##", idSymbols).format(value ?: 0.0)

fun formatNumber(value: Double?): String = formatThousandSeparator(value)

/**
 * Rounds to whole rupiah, so 1500.4 gives Rp 1.500.
 */
fun formatCurrency(value: Double?): String = "Rp " + DecimalFormat("#,##0", idSymbols).format(value ?: 0.0)

/**
 * Locale.ROOT keeps '.' as the decimal mark here, unlike the formatters above. For example, 2.5
 * with 2 decimals gives 2.50.
 */
fun Double.formatDecimal(decimals: Int): String = String.format(Locale.ROOT, "%.${decimals}f", this)

/** Plain digits for an input field ("1234.5", no grouping), read back by toDoubleOrNull(). */
fun formatInputNumber(value: Double): String =
    if (value == Math.floor(value) && !value.isInfinite()) value.toLong().toString() else value.toString()

/** Reads a typed number: '.' groups thousands and ',' marks decimals, as the fields show them. */
fun String.toDoubleLocale(): Double {
    val t = trim().replace(" ", "")
    if (t.isEmpty()) return 0.0
    // A comma marks Indonesian style. Without a comma, a single dot followed by something other
    // than three digits is a decimal point, and any other dot groups thousands. So 1,5 and 1.5
    // both give 1.5, 1.234 gives 1234, 1.234.567 gives 1234567, and 1.234,5 gives 1234.5.
    val normal = if (t.contains(',')) t.replace(".", "").replace(',', '.')
    else if (t.count { it == '.' } == 1 && t.substringAfter('.').length != 3) t else t.replace(".", "")
    // Text that still cannot be read becomes 0.0 instead of throwing.
    return normal.toDoubleOrNull() ?: 0.0
}

/** Shows the digits of a field grouped by thousands while the text itself stays plain. */
class ThousandSeparatorTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val intPart = raw.substringBefore('.').substringBefore(',')
        val rest = raw.substring(intPart.length)
        val grouped = intPart.reversed().chunked(3).joinToString(".").reversed()
        val out = grouped + rest
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                if (offset > intPart.length) return offset + (grouped.length - intPart.length)
                val digitsAfter = intPart.length - offset
                // Counts the digits to the right of the cursor and the dots among them. In 12345,
                // offset 2 has 3 digits after it and no dot between them, so it maps to 6 − 3 = 3,
                // just after the dot in 12.345.
                return grouped.length - (digitsAfter + (digitsAfter - 1).coerceAtLeast(0) / 3)
            }
            override fun transformedToOriginal(offset: Int): Int {
                if (offset > grouped.length) return offset - (grouped.length - intPart.length)
                // A transformed offset counts only the digits before it, so offset 3 in 12.345
                // maps back to 2.
                return grouped.take(offset).count { it != '.' }
            }
        }
        return TransformedText(AnnotatedString(out), mapping)
    }
}
