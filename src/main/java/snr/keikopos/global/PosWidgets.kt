/*
 * Point-of-sale form widgets and helpers. They include a number field that filters its input,
 * plain text and date fields, buttons in four styles, and an OK/cancel row for dialogs. There is
 * also an error banner and two small objects: one formats numbers and one reads the company record
 * from the database.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.OrangeSoft
import snr.keikopos.theme.Primary

/** A number field: digits, '.' and ',' only; [onNumberImeAction] runs on Enter / the IME action. */
@Composable
fun CommonNumberField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: @Composable () -> Unit = {},
    imeAction: ImeAction = ImeAction.Done,
    onNumberImeAction: () -> Unit = {},
    singleLine: Boolean = true
) {
    OutlinedTextField(
        value = value,
        onValueChange = { v -> onValueChange(v.filter { it.isDigit() || it == '.' || it == ',' }) },
        modifier = modifier,
        label = label,
        singleLine = singleLine,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = imeAction),
        keyboardActions = KeyboardActions { onNumberImeAction() }
    )
}

@Composable
fun CommonTextField(value: String, onValueChange: (String) -> Unit, enabled: Boolean = true, placeholder: String = "", modifier: Modifier = Modifier) {
    // The placeholder shows while the field is empty. enabled=false greys the field and blocks
    // input.
    OutlinedTextField(value, onValueChange, modifier, enabled = enabled, singleLine = true, placeholder = { Text(placeholder) })
}

enum class ButtonType { Primary, Secondary, Amber, Danger }

@Composable
fun CommonButton(text: String, onClick: () -> Unit, type: ButtonType = ButtonType.Primary, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // Secondary is outlined with theme colours. The other types are filled: Amber with OrangeSoft,
    // Danger with ErrorSoft, and Primary with Primary.
    if (type == ButtonType.Secondary) OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) { Text(text) }
    else Button(
        onClick = onClick, modifier = modifier, enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = when (type) { ButtonType.Amber -> OrangeSoft; ButtonType.Danger -> ErrorSoft; else -> Primary })
    ) { Text(text) }
}

/** A date field, text yyyy-MM-dd. */
@Composable
fun CommonDateField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    // A blank value is accepted. Otherwise only the four-two-two digit shape with dashes is
    // checked, not whether the month or day exists. A mismatch only marks the field red, and the
    // text still reaches onValueChange.
    val ok = value.isBlank() || Regex("\\d{4}-\\d{2}-\\d{2}").matches(value)
    OutlinedTextField(value, onValueChange, modifier, singleLine = true, isError = !ok, placeholder = { Text("yyyy-MM-dd") })
}

@Composable
fun DialogButtonRow(onConfirm: () -> Unit, onDismiss: () -> Unit, confirmText: String = "OK", dismissText: String = "BATAL") {
    // The buttons sit at the right end with dismiss before confirm, so confirm is the rightmost.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
        OutlinedButton(onClick = onDismiss) { Text(dismissText) }
        Button(onClick = onConfirm) { Text(confirmText) }
    }
}

/** A red banner with the last sync error, while there is one. */
@Composable
fun ErrorBanner(errorSync: String?, onDismiss: () -> Unit) {
    // A null error composes nothing. The banner stays as long as the caller keeps passing a
    // non-null error.
    if (errorSync == null) return
    Surface(color = ErrorSoft.copy(alpha = 0.12f), modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The message takes whatever width the close button leaves.
            Text(errorSync, color = ErrorSoft, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
            TextButton(onClick = onDismiss) { Text("Tutup") }
        }
    }
}

/**
 * angka delegates to formatThousandSeparator, so angka(1500.0) gives 1.500.
 */
object Format {
    /** A number grouped by thousands, Indonesian style. */
    fun angka(value: Double): String = formatThousandSeparator(value)
}

object AppPermissions {
    /** The company's data (type of business, tax percent). */
    fun getPerusahaanData(): PerusahaanModel? =
        DatabaseHelper.database.queryOne("SELECT * FROM perusahaan ORDER BY id LIMIT 1") {
            // Reads the row with the lowest id. The column names used here must match those of the
            // perusahaan table.
            PerusahaanModel(it.getInt("id"), it.getString("nama"), it.getString("alamat"), it.getString("telepon"), it.getString("tipeUsaha"), it.getDouble("taxPercent"))
        }
}

