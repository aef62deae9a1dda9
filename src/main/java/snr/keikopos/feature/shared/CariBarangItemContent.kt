/*
 * Renders one row of the product search list: it reads the product at the given index and looks up
 * its extra data in several shared maps keyed by item.kode, covering stock per location, variants,
 * batches, units and customer prices. The class only holds references to state passed in from
 * outside. Because the composable reads each map's .value, a change to any of them recomposes the
 * visible rows. A row works in one of two ways. It is a single click target that calls
 * onItemClick, or, in multi-select mode for items without units or variants, it shows a checkbox
 * and a quantity editor that write straight into selectedItems as kode → (kode, qty).
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi

/**
 * Isi tiap item LazyColumn di CariBarang.
 */
internal class CariBarangItemContent(
    private val items: List<v_BarangModel>,
    private val selectedItems: SnapshotStateMap<String, Pair<String, Double>>,
    private val multiSelect: Boolean,
    private val onItemClick: (v_BarangModel) -> Unit,
    private val selectedIndexState: androidx.compose.runtime.MutableIntState,
    private val unitStockMapState: MutableState<Map<String, Pair<Int, Double>>>,
    private val varianStockMapState: MutableState<Map<String, List<Pair<String, Double>>>>,
    private val showHPP: Boolean,
    private val stockMapState: MutableState<Map<String, List<snr.keikopos.shared.repository.StockPerLokasi>>>,
    private val currentLokasi: String,
    private val batchStockMapState: MutableState<Map<String, List<Triple<String, String?, Double>>>>,
    private val hargaCustomerMapState: MutableState<Map<String, List<Pair<String, Double>>>>
) {
    /**
     * Operator extension on LazyItemScope, so inside an item block an instance can be called like
     * a function with the row index. The index must be inside items, because items[index] throws
     * for anything else.
     */
    @Composable
    operator fun androidx.compose.foundation.lazy.LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // The single-row highlight comes from a shared index. Only the row whose index equals it
        // is tinted, so a value outside the list's range, such as -1, tints no row.
        val isSelected = index == selectedIndexState.intValue
        val isMultiSelected = selectedItems.containsKey(item.kode)
        // A missing unit entry counts as zero units. An entry like (3, 150.0) makes hasUnits true,
        // while (0, 0.0) or no entry keeps it false.
        val hasUnits = (unitStockMapState.value[item.kode]?.first ?: 0) > 0
        val varianList = varianStockMapState.value[item.kode]
        val hasVariants = varianList?.isNotEmpty() ?: false
        // Items with units or variants never get a checkbox, even when multiSelect is on. For
        // example, with multiSelect true and a variant list of one entry, canMultiSelect is false
        // and the row becomes clickable instead.
        val canMultiSelect = multiSelect && !hasUnits && !hasVariants

        // Both tint branches use the same colour, so a checked row and the highlighted row look
        // alike. The clickable modifier is added only when canMultiSelect is false. In
        // multi-select mode the checkbox is therefore the only way to select the item, and tapping
        // the row body does nothing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    if (canMultiSelect && isMultiSelected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                    else if (isSelected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
                    else Color.Transparent
                )
                .then(if (canMultiSelect) Modifier else Modifier.clickable { onItemClick(item) })
                .padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingSm)
        ) {
            // Baris utama: checkbox + nama + harga
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checkbox toggles from the isMultiSelected value read during this
                // composition. It removes the entry if present; otherwise it adds one with
                // quantity 1.0, using an empty string in the pair when kode is null.
                if (canMultiSelect) {
                    Checkbox(
                        checked = isMultiSelected,
                        onCheckedChange = {
                            if (isMultiSelected) selectedItems.remove(item.kode)
                            else selectedItems[item.kode] = (item.kode ?: "") to 1.0
                        }
                    )
                    // Spacer width plus checkbox width is what the 36dp spacers in the rows below
                    // line up with.
                    Spacer(Modifier.width(4.dp))
                }
                // Weight 1f lets the name take the space left after the price, and a long name is
                // cut to one line with an ellipsis.
                Text(
                    text = item.nama ?: "",
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A null price is shown as the formatted value of 0.0.
                Text(
                    text = formatThousandSeparator(item.harga ?: 0.0),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            // Baris kedua: kode + satuan + hpp
            Row(
                modifier = Modifier.padding(top = 4.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // In multi-select mode this indent keeps the second row aligned past the checkbox
                // column. The later rows repeat the same 36dp spacer for the same reason.
                if (canMultiSelect) Spacer(Modifier.width(36.dp))
                BadgeBox(item.kode, MaterialTheme.colorScheme.outline)
                // The unit badge appears only when satuan has non-blank text.
                if (!item.satuan.isNullOrBlank()) BadgeBox(item.satuan ?: "", MaterialTheme.colorScheme.secondary)
                Spacer(Modifier.weight(1f))
                // Cost price is shown only when showHPP is true, and null is formatted as 0.0.
                if (showHPP) BadgeBox("H: ${formatThousandSeparator(item.hpp ?: 0.0)}", MaterialTheme.colorScheme.outline, fontSize = 11.sp)
            }
            // Baris: stok per lokasi (dari stockMap)
            val stokList = stockMapState.value[item.kode] ?: emptyList()
            // Builds the stock row from the location list. An item with no entry gets an empty
            // list, so this row renders with no badges.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Total semua lok (>1 lokasi)
                val totalStok = stokList.sumOf { it.stok }
                // The total badge appears only with two or more location entries. For example, A:5
                // and B:-2 give "Σ3", while a single entry shows no total.
                if (stokList.size > 1) {
                    BadgeBox("Σ" + formatThousandSeparator(totalStok), MaterialTheme.colorScheme.outline, fontSize = 10.sp)
                }
                // Stok lokasi lain (termasuk minus), lokasi aktif bold di akhir
                stokList.filter { it.lokasi != currentLokasi }.forEach { ls ->
                    val label = "${ls.lokasi}:${formatThousandSeparator(ls.stok)}"
                    // Zero or negative stock uses the error colour. Only a positive amount gets
                    // the tertiary colour.
                    val color = if (ls.stok <= 0.0) MaterialTheme.colorScheme.error 
                                else MaterialTheme.colorScheme.tertiary
                    BadgeBox(label, color, fontSize = 10.sp)
                }
                // The active location is drawn last and in extra bold. The filter above dropped
                // every entry for currentLokasi, and firstOrNull picks only the first one back, so
                // any further entries for the active location are not shown.
                val currentLokStok = stokList.firstOrNull { it.lokasi == currentLokasi }
                if (currentLokStok != null) {
                    val label = "${currentLokStok.lokasi}:${formatThousandSeparator(currentLokStok.stok)}"
                    val color = if (currentLokStok.stok <= 0.0) MaterialTheme.colorScheme.error 
                                else MaterialTheme.colorScheme.tertiary
                    BadgeBox(label, color, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
                        // Baris: varian stock (selalu tampilkan jika ada)
                        if (!varianList.isNullOrEmpty()) {
                            // The variant row is shown whenever the item has a non-empty variant
                            // list, in either mode. Each badge shows a label and its stock.
                            Row(
                                modifier = Modifier.padding(top = 2.dp).fillMaxWidth(),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                if (canMultiSelect) Spacer(Modifier.width(36.dp))
                                Text("Varian:", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                                varianList.forEach { (label, stok) ->
                                    BadgeBox("$label: ${formatThousandSeparator(stok)}", MaterialTheme.colorScheme.tertiary.copy(alpha = 0.7f), fontSize = 9.sp)
                                }
                            }
                        }
                        // Baris: stok per-batch
                        val batchList = batchStockMapState.value[item.kode]
                        if (!batchList.isNullOrEmpty()) {
                            Row(
                                modifier = Modifier.padding(top = 2.dp).fillMaxWidth(),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                if (canMultiSelect) Spacer(Modifier.width(36.dp))
                                Text("Batch:", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                                // Each batch label is the batch number, followed by " @" and the
                                // location only when the location is not null, then the stock.
                                batchList.forEach { (noBatch, lokasi, stok) ->
                                    val label = noBatch + if (lokasi != null) " @$lokasi" else ""
                                    BadgeBox("$label: ${formatThousandSeparator(stok)}", 
                                        MaterialTheme.colorScheme.secondary.copy(alpha = 0.7f), fontSize = 9.sp)
                                }
                            }
                        }
                        // Baris: stok per-unit
                        val unitInfo = unitStockMapState.value[item.kode]
                        // The unit row needs an entry with a count above zero. It shows the count
                        // and the formatted second value, e.g. (3, 150.0) → "3 unit (150)" if the
                        // formatter drops trailing decimals.
                        if (unitInfo != null && unitInfo.first > 0) {
                            Row(
                                modifier = Modifier.padding(top = 2.dp).fillMaxWidth(),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                if (canMultiSelect) Spacer(Modifier.width(36.dp))
                                Text("Unit:", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.outline)
                                BadgeBox(
                                    "${unitInfo.first} unit (${formatThousandSeparator(unitInfo.second)})",
                                    MaterialTheme.colorScheme.tertiary.copy(alpha = 0.7f), fontSize = 9.sp
                                )
                            }
                        }
                        // Baris: harga khusus customer (hanya yang > 0 dan beda dari harga barang)
                        val hargaCustomer = hargaCustomerMapState.value[item.kode]
                        // The row is laid out whenever the customer price list is non-empty, even
                        // if every entry is filtered out below.
                        if (!hargaCustomer.isNullOrEmpty()) {
                            Row(
                                modifier = Modifier.padding(top = 2.dp).fillMaxWidth(),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                if (canMultiSelect) Spacer(Modifier.width(36.dp))
                                // A badge is drawn only for a price above zero that differs from
                                // the item's own price, with a null item price compared as 0.0.
                                // For example, with item price 10000, entries (A, 10000) and (B,
                                // 0) are hidden and (C, 9500) is shown.
                                hargaCustomer.forEach { (tipe, harga) ->
                                    if (harga > 0 && harga != (item.harga ?: 0.0)) {
                                        BadgeBox("$tipe: ${formatThousandSeparator(harga)}", 
                                            MaterialTheme.colorScheme.tertiary.copy(alpha = 0.7f), fontSize = 9.sp)
                                    }
                                }
                            }
                        }
                        // Input qty untuk multi-select
                        if (canMultiSelect && isMultiSelected) {
                            // The initial quantity comes from the selection map, falling back to
                            // 1.0.
                            val currentQty = selectedItems[item.kode]?.second ?: 1.0
                            // The text state is remembered per kode, so it resets when this slot
                            // shows a different item. The start value is cut to a whole number by
                            // toLong, so a stored 2.5 is shown as "2".
                            var qtyStr by remember(item.kode) { mutableStateOf(currentQty.toLong().toString()) }
                            // This row holds the quantity field and the preset buttons 1, 2 and 5.
                            // Each preset sets both the text and the map entry, so the field and
                            // the selection stay in step.
                            Row(
                                modifier = Modifier.padding(top = 6.dp).fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Spacer(Modifier.width(36.dp))
                                CommonCompactOutlinedInput(
                                    value = qtyStr,
                                    onValueChange = { newVal ->
                                        qtyStr = newVal
                                        val qty = newVal.toDoubleOrNull()
                                        if (qty != null && qty > 0) {
                                            // Only text that parses to a positive number reaches
                                            // selectedItems. Typing "", "0" or "abc" changes the
                                            // displayed text but keeps the previously stored
                                            // quantity.
                                            selectedItems[item.kode] = (item.kode ?: "") to qty
                                        }
                                    },
                                    label = "Qty",
                                    modifier = Modifier.width(100.dp),
                                    13,
                                    textAlign = TextAlign.End
                                )
                                // Preset qty buttons
                                listOf(1.0, 2.0, 5.0).forEach { preset ->
                                    Surface(
                                        onClick = {
                                            qtyStr = preset.toLong().toString()
                                            selectedItems[item.kode] = (item.kode ?: "") to preset
                                        },
                                        modifier = Modifier.height(28.dp),
                                        shape = RoundedCornerShape(6.dp),
                                        color = MaterialTheme.colorScheme.secondaryContainer
                                    ) {
                                        // The button caption is the preset as a whole number, so
                                        // 5.0 shows as "5".
                                        Text(
                                            preset.toLong().toString(),
                                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                            style = MaterialTheme.typography.labelSmall
                                        )
                                    }
                                }
                            }
                        }
                        // Divider
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth().padding(top = CommonUiDimens.spacingSm),
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f)
            )
        }
    }
}
