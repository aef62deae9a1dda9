/*
 * Shows a button labelled with the selected lokasi's name and a menu listing every lokasi in list,
 * the selected one included. Picking an entry closes the menu and reports its kode; the caller
 * owns the selection.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import snr.keikopos.models.LokasiModel

/** A lokasi picker (core lokasi table): the chosen one on a button, the others in its menu. */
@Composable
internal fun LokasiDropdown(label: String, list: List<LokasiModel>, selected: String, onSelect: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        // A selected kode with no match in list is shown as the kode itself.
        OutlinedButton(onClick = { expanded = true }) { Text("$label: ${list.firstOrNull { it.kode == selected }?.nama ?: selected}") }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            list.forEach {
                DropdownMenuItem(text = { Text("${it.kode} — ${it.nama}") }, onClick = { expanded = false; onSelect(it.kode) })
            }
        }
    }
}
