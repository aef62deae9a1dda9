/*
 * A supplier picker. Every change of the query reruns `dao.search` on the trimmed text and moves
 * the highlight back to the first row. The focused search field turns Up, Down and Enter into
 * moving and picking the highlighted row, and a click picks any row directly. Each row shows the
 * name, a debt badge when the supplier owes something, and a line with kode, address and phone.
 * Closing happens only through the sheet's own dismissal.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.requestFocusWhenReady
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.SupplierModel
import snr.keikopos.theme.ErrorSoft

/** Picker of a supplier by kode or name; Up/Down move, Enter or a click picks. */
@Composable
fun FindSupplierModal(show: Boolean, onDismiss: () -> Unit, onSupplierSelected: (SupplierModel) -> Unit) {
    // Returning before any state is remembered means a reopened picker starts with an empty query.
    if (!show) return
    // The search DAO comes from the database of the current repository switcher.
    val dao = LocalRepositorySwitcher.current.db.supplierSearchDao()
    var query by remember { mutableStateOf("") }
    var items by remember { mutableStateOf(emptyList<SupplierModel>()) }
    var selected by remember { mutableIntStateOf(0) }
    val focus = remember { FocusRequester() }
    // The query is trimmed before searching. Any edit, even to spaces only, reruns the search and
    // resets the highlight to 0.
    LaunchedEffect(query) { items = dao.search(query.trim()); selected = 0 }
    // Focuses the search field on open, so typing and the arrow keys work at once.
    LaunchedEffect(Unit) { focus.requestFocusWhenReady() }
    CommonResponsiveSheet(showDialog = true, onDismiss = onDismiss, widthFraction = 0.5f) {
        Text("🏭 Pilih Supplier", style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            value = query, onValueChange = { query = it }, label = { Text("Kode / Nama Supplier") }, singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).focusRequester(focus).onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (e.key) {
                    // Down stops at the last row, and on an empty list `size - 1` is -1, so
                    // `coerceAtLeast(0)` keeps 0. Example: with 4 rows, pressing Down on row 3
                    // stays at 3.
                    Key.DirectionDown -> { selected = (selected + 1).coerceAtMost(items.size - 1).coerceAtLeast(0); true }
                    // Up stops at the first row.
                    Key.DirectionUp -> { selected = (selected - 1).coerceAtLeast(0); true }
                    // Enter picks the highlighted supplier if one exists; the key is consumed
                    // either way.
                    Key.Enter -> { items.getOrNull(selected)?.let(onSupplierSelected); true }
                    else -> false
                }
            }
        )
        // The message sits above the list, which is then empty.
        if (items.isEmpty()) Text("Supplier tidak ditemukan", color = MaterialTheme.colorScheme.outline)
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            // Rows are addressed by position, and the highlight is compared by that same index.
            items(items.size) { i ->
                val s = items[i]
                Column(
                    Modifier.fillMaxWidth()
                        .background(if (i == selected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f) else Color.Transparent)
                        .clickable { onSupplierSelected(s) }.padding(10.dp)
                ) {
                    Row {
                        Text(s.nama, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // A null debt counts as 0, so the badge appears only when the debt is
                        // above zero.
                        if ((s.hutang_jumlah ?: 0.0) > 0) BadgeBox("Hutang ${formatThousandSeparator(s.hutang_jumlah)}", ErrorSoft)
                    }
                    // A missing address or phone prints as empty text, so the spacing between the
                    // fields stays.
                    Text("${s.kode}  ${s.alamat ?: ""}  ${s.telepon ?: ""}", style = MaterialTheme.typography.bodySmall)
                }
                // A divider follows every row, including the last.
                HorizontalDivider()
            }
        }
    }
}
