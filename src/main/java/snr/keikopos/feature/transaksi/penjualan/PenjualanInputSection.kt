/*
 * Renders the kode / barcode text field and turns hardware keys into actions, leaving all text
 * state to the caller through value and onValueChange.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

@Composable private fun QrCodeInputIcon() { Icon(Icons.Default.QrCode, null) }
@Composable private fun SearchInputIcon() { Icon(Icons.Default.Search, null) }

@Composable private fun QrCodeInputIconAlt() { Icon(Icons.Default.QrCode, null) }
@Composable private fun SearchInputIconAlt() { Icon(Icons.Default.Search, null) }

/**
 * The kode / barcode field: typed, or filled by a USB scanner that ends with Enter. Enter adds the
 * item, Del on an empty field removes the last line; the search icon opens the item search.
 */
@Composable
internal fun PenjualanInputSection(
    value: String,
    onValueChange: (String) -> Unit,
    onEnter: () -> Unit,
    onDeleteLast: () -> Unit,
    onSearch: () -> Unit,
    wide: Boolean,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier
) {
    // The caller's focusRequester is attached here, so the screen can move focus back into this
    // field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text("Kode / Barcode (Enter)") },
        singleLine = true,
        leadingIcon = { if (wide) QrCodeInputIcon() else QrCodeInputIconAlt() },
        trailingIcon = { IconButton(onClick = onSearch) { if (wide) SearchInputIcon() else SearchInputIconAlt() } },
        modifier = modifier.focusRequester(focusRequester).onPreviewKeyEvent {
            // Only KeyDown is handled, so the matching KeyUp cannot fire onEnter a second time.
            // Returning true consumes Enter and Del before the field sees them. Del removes a line
            // only while value is empty: with the text "12" it deletes characters as usual and
            // returns false. value is the one from this composition, which recomposes on every
            // change.
            if (it.type != KeyEventType.KeyDown) false
            else if (it.key == Key.Enter || it.key == Key.NumPadEnter) { onEnter(); true }
            else if (it.key == Key.Delete && value.isEmpty()) { onDeleteLast(); true } else false
        }
    )
}
