/*
 * Shows a help icon button that opens a small dialog about the named screen. The open or closed
 * flag lives only in this composable. Closing the dialog from outside and pressing "Tutup" both
 * clear it.
 */
package snr.keikopos.feature.help

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/** The help icon of a screen's top bar; it opens the help of the screen named [title]. */
@Composable
fun HelpButton(title: String) {
    // Remembered per call site, so each screen's button opens and closes its own dialog.
    var show by remember { mutableStateOf(false) }
    IconButton(onClick = { show = true }) { Icon(Icons.AutoMirrored.Filled.HelpOutline, contentDescription = "Bantuan $title") }
    if (show) {
        AlertDialog(
            onDismissRequest = { show = false },
            title = { Text("Bantuan: $title") },
            text = { Text("Tombol dan pintasan layar $title tampil pada tooltip masing-masing. Esc kembali ke layar sebelumnya.") },
            confirmButton = { TextButton(onClick = { show = false }) { Text("Tutup") } }
        )
    }
}
