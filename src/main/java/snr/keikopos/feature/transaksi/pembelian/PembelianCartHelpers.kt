package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.feature.shared.UnitLabelHelper
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.formatThousandSeparator

// Pieces of the cart row (PembelianCartListItem): the batch and unit icons, the unit rows and the
// Enter handlers of the unit entry fields.

@Composable
fun BatchIcon(onBatch: (Int) -> Unit, originalIndex: Int) {
    IconButton(onClick = { OnBatchClick(onBatch, originalIndex) }, modifier = Modifier.size(28.dp)) {
        `ComposableSingletons$PembelianModalsKt`.`lambda$-415007751`()
    }
}

@Composable
fun TooltipScope.UnitCountTooltip(count: Int, curTipe: String?) {
    PlainTooltip { Text("$count ${UnitLabelHelper.getUnitLabel(curTipe ?: "")}") }
}

@Composable
fun ToggleUnitsIcon(onToggleUnitExpand: (Int) -> Unit, originalIndex: Int, expandedCartIndex: Int, count: Int) {
    IconButton(onClick = { onToggleUnitExpand(originalIndex) }, modifier = Modifier.size(28.dp)) {
        Icon(if (expandedCartIndex == originalIndex) Icons.Default.ExpandLess else Icons.Default.ViewList, "Unit ($count)", Modifier.size(16.dp), MaterialTheme.colorScheme.primary)
    }
}

/** Focus on the unit barcode field once the panel has been drawn. */
suspend fun RequestUnitBarcodeFocus(f: FocusRequester) {
    delay(100)
    runCatching { f.requestFocus() }
}

/** Focus back on the unit barcode field after a unit was added (trigger > 0). */
suspend fun RequestUnitBarcodeFocusOnTrigger(trigger: Int, f: FocusRequester) {
    if (trigger > 0) RequestUnitBarcodeFocus(f)
}

@Composable
fun UnitRowContent(unit: BarangUnitEntity, onRemoveUnit: (Int, Int) -> Unit, originalIndex: Int, uIdx: Int, statusColor: Color, baseUnit: String) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("${uIdx + 1}. ${unit.nama ?: ""}", fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
        if (!unit.barcode.isNullOrBlank()) BadgeBox(unit.barcode, MaterialTheme.colorScheme.outline)
        BadgeBox("${formatThousandSeparator(unit.stok)} $baseUnit", MaterialTheme.colorScheme.primary)
        BadgeBox(unit.status, statusColor)
        IconButton(onClick = { onRemoveUnit(originalIndex, uIdx) }, modifier = Modifier.size(24.dp)) {
            `ComposableSingletons$PembelianModalsKt`.`lambda$-1879390319`()
        }
    }
}

private fun onEnter(action: () -> Boolean): (KeyEvent) -> Boolean = { e ->
    e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter) && action()
}

fun barcodeKeyHandler(unitInputBarcode: String, namaFocus: FocusRequester) = onEnter { unitInputBarcode.isNotBlank() && runCatching { namaFocus.requestFocus() }.isSuccess }
fun namaKeyHandler(hargaFocus: FocusRequester) = onEnter { runCatching { hargaFocus.requestFocus() }.isSuccess }
fun hargaJualKeyHandler(qtyUnitFocus: FocusRequester) = onEnter { runCatching { qtyUnitFocus.requestFocus() }.isSuccess }
fun qtyKeyHandler(unitInputQty: String, onAddUnit: (Int) -> Unit, originalIndex: Int) = onEnter { unitInputQty.isNotBlank().also { if (it) onAddUnit(originalIndex) } }

@Composable
fun AddUnitIcon(curTipe: String?) {
    Icon(Icons.Default.Add, "Tambah ${UnitLabelHelper.getUnitLabel(curTipe ?: "")}", tint = MaterialTheme.colorScheme.primary)
}

/**
 * A ComposableLambda reports arity 2 to Kotlin's function-type casts, so it cannot be cast to a
 * TooltipScope content (arity 3); this wraps it as one. Its block is the compiler's own
 * ComposableLambda of the `fun TooltipScope.()`, which it would cast the same way: that one is called.
 */
internal fun asTooltipLambda(l: androidx.compose.runtime.internal.ComposableLambda): @Composable TooltipScope.() -> Unit {
    val inner = l.javaClass.getDeclaredField("_block").apply { isAccessible = true }.get(l) as? androidx.compose.runtime.internal.ComposableLambda ?: l
    return { inner.invoke(this, androidx.compose.runtime.currentComposer, 0) }
}
