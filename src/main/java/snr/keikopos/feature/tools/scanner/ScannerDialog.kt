// STAND-IN for the camera barcode scanner (a device, not present here). It takes the code the way
// a keyboard-wedge scanner delivers it: typed characters followed by Enter. Named in the README.
package snr.keikopos.feature.tools.scanner

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import snr.keikopos.global.requestFocusWhenReady

/** Scan a barcode: the scanned code (typed by the scanner, ended by Enter) goes to [onBarcodeScanned]. */
@Composable
fun ScannerDialog(onDismiss: () -> Unit, onBarcodeScanned: (String) -> Unit) {
    var code by remember { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocusWhenReady() }
    val submit = { if (code.isNotBlank()) onBarcodeScanned(code.trim()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("📷 Scan Barcode") },
        text = {
            Column {
                Text("Arahkan scanner ke barcode…")
                OutlinedTextField(
                    value = code, onValueChange = { code = it.replace("\n", "") }, singleLine = true, label = { Text("Barcode") },
                    modifier = Modifier.fillMaxWidth().focusRequester(focus).onPreviewKeyEvent { e ->
                        if (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter)) { submit(); true } else false
                    }
                )
            }
        },
        confirmButton = { TextButton(onClick = submit) { Text("OK") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("BATAL") } }
    )
}
