/*
 * Edits the batch number and expiry date of a line in a dialog, optionally filled in from a list
 * of stock batches. BatchDialog keeps the typed number, the expiry text, a selected index and a
 * picked flag, and hands the number, index and flag states to the row content. When the flag is
 * raised, an effect copies that batch's expiry into the date field. BatchRowContent draws one
 * batch. BatchDialogClickAction is a click handler that sets those same three states and moves
 * focus to the expiry field.
 */
package snr.keikopos.feature.transaksi.batch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.global.formatThousandSeparator

/**
 * No batch and expiry date of a line: type them, or pick one of [availableBatches] (rows are
 * [BatchItemContent]; a pick fills the number and the batch's expiry). With [isRequired] the
 * number may not be blank. The expiry is yyyy-MM-dd or blank.
 */
@Composable
fun BatchDialog(
    isOpen: Boolean,
    isRequired: Boolean,
    currentNoBatch: String,
    currentTglExpired: String,
    availableBatches: List<BatchStockEntity>,
    onSave: (noBatch: String, tglExpired: String) -> Unit,
    onDismiss: () -> Unit
) {
    // Returning before the remember calls drops their state while the dialog is closed. Each
    // opening therefore starts again from currentNoBatch and currentTglExpired.
    if (!isOpen) return
    val noBatch = remember { mutableStateOf(currentNoBatch) }
    val expired = remember { mutableStateOf(currentTglExpired) }
    val picked = remember { mutableStateOf(false) }
    // A value of -1 means no batch has been picked; getOrNull(-1) below then gives a blank expiry.
    val selectedIndex = remember { mutableIntStateOf(-1) }
    val expiredFocus = remember { FocusRequester() }
    val rowContent = BatchItemContent(availableBatches, selectedIndex, expiredFocus, noBatch, picked)
    // This effect is keyed on the flag and the index, and acts only when the flag is raised. The
    // picked batch's tglExpired overwrites the typed expiry; it becomes "" when the batch has none
    // or the index is out of range. Lowering the flag again lets the next pick, even of the same
    // row, fire the effect.
    LaunchedEffect(picked.value, selectedIndex.intValue) {
        if (picked.value) {
            expired.value = availableBatches.getOrNull(selectedIndex.intValue)?.tglExpired ?: ""
            picked.value = false
        }
    }
    // Only the trimmed 4-2-2 digit shape is checked, not calendar validity. A blank expiry is
    // accepted.
    val dateOk = expired.value.isBlank() || Regex("\\d{4}-\\d{2}-\\d{2}").matches(expired.value.trim())
    // A malformed expiry always blocks saving. With isRequired set, a blank number blocks it as
    // well.
    val canSave = dateOk && (!isRequired || noBatch.value.isNotBlank())
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("📦 Batch / Expired") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(noBatch.value, { noBatch.value = it }, label = { Text("No Batch") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(
                    expired.value, { expired.value = it }, label = { Text("Tgl Expired (yyyy-MM-dd)") }, singleLine = true,
                    isError = !dateOk, modifier = Modifier.fillMaxWidth().focusRequester(expiredFocus)
                )
                if (availableBatches.isNotEmpty()) {
                    Text("Batch tersedia", style = MaterialTheme.typography.labelMedium)
                    // The height is capped, so a long batch list scrolls inside the dialog instead
                    // of stretching it.
                    LazyColumn(Modifier.heightIn(max = 240.dp).fillMaxWidth()) {
                        // rowContent is called with the lazy item scope as its receiver and the
                        // row index.
                        items(availableBatches.size) { index -> rowContent.invoke(this, index) }
                    }
                }
            }
        },
        confirmButton = { TextButton(enabled = canSave, onClick = { onSave(noBatch.value.trim(), expired.value.trim()) }) { Text("SIMPAN") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("BATAL") } }
    )
}

/** One batch row: number, lokasi, stock and expiry. */
@Composable
fun BatchRowContent(isSelected: Boolean, batch: BatchStockEntity, expText: String) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The selected batch's number is shown in bold.
        Text(batch.noBatch, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal, modifier = Modifier.weight(1f))
        Text(batch.lokasi ?: "", style = MaterialTheme.typography.bodySmall)
        Text("Stok ${formatThousandSeparator(batch.stok)}", style = MaterialTheme.typography.bodySmall)
        Text("Exp $expText", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.tertiary)
    }
}

/** Click on a batch row: selects it, puts its number in the field and its expiry (via [tglExpired]) in the date field. */
class BatchDialogClickAction(
    private val index: Int,
    private val batch: BatchStockEntity,
    private val tglExpiredFocus: FocusRequester,
    private val selectedIndex: MutableIntState,
    private val searchText: MutableState<String>,
    private val tglExpired: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedIndex.intValue = index
        searchText.value = batch.noBatch
        // This raises the Boolean flag. When that flag is BatchDialog's picked state, the dialog's
        // effect copies this batch's expiry into the date field and lowers the flag again.
        tglExpired.value = true
        // requestFocus throws when the requester is not yet attached to a focusable node.
        // runCatching drops that error, and the selection made above still stands.
        runCatching { tglExpiredFocus.requestFocus() }
    }
}
