/*
 * Draws one cart line of a lazy list. It shows a numbered name row, then a badge row with code,
 * unit, discount, quantity times cost and subtotal, then an action row. When this line is the
 * expanded one, it also shows a panel of its unit entries with a total and an input row for adding
 * another. All values and text inputs come from the caller, and every callback is given the line's
 * original cart index rather than its list position. In the panel, focus moves from barcode to
 * nama to harga jual to qty, and the last step can call onAddUnit.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.IndexedValue
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.feature.shared.UnitLabelHelper
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.LocalSessionManager
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.theme.KeikoTheme

/**
 * Holds one snapshot of cart state plus the callbacks that change it. Input texts are hoisted:
 * each field shows the passed value and reports edits through its change callback. Any nullable
 * callback that is null hides its action. items pairs each model with its original cart position,
 * so a filtered or reordered list still reports the right index.
 */
class PembelianCartListItem(
    private val items: List<IndexedValue<BeliDetailModel>>,
    private val ocrUnmatchedKodes: Set<String>,
    private val expandedCartIndex: Int,
    private val onAddUnit: ((Int) -> Unit)?,
    private val cartUnits: Map<Int, List<BarangUnitEntity>>,
    private val unitFocusBarcodeTrigger: Int,
    private val onAddNew: ((Int) -> Unit)?,
    private val onUpdateHarga: ((Int) -> Unit)?,
    private val onBatch: ((Int) -> Unit)?,
    private val onToggleUnitExpand: ((Int) -> Unit)?,
    private val onEdit: (Int) -> Unit,
    private val onRemove: (Int) -> Unit,
    private val onRemoveUnit: (Int, Int) -> Unit,
    private val unitInputBarcode: String,
    private val onUnitInputBarcodeChange: (String) -> Unit,
    private val unitInputNama: String,
    private val onUnitInputNamaChange: (String) -> Unit,
    private val unitInputHargaJual: String,
    private val onUnitInputHargaJualChange: (String) -> Unit,
    private val unitInputQty: String,
    private val onUnitInputQtyChange: (String) -> Unit
) {
    /**
     * Draws the entry at position index of items, so index must lie within items or the lookup
     * throws. The whole line, panel and trailing divider are emitted on every call.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // originalIndex drives the shown number, every callback, the key into cartUnits and the
        // comparison with expandedCartIndex.
        val (originalIndex, item) = items[index]
        // curTipe is null when the session has no current perusahaan. Then the batch action stays
        // hidden and the unit label helpers receive an empty string.
        val curTipe = LocalSessionManager.current.currentPerusahaan?.tipeUsaha
        // Unmatched lines are drawn in the error color and offer add-new instead of the harga,
        // batch and unit actions.
        val isUnmatched = item.kodeBarang in ocrUnmatchedKodes
        // Color.Unspecified lets Text keep the color from its style for matched lines.
        val itemColor = if (isUnmatched) MaterialTheme.colorScheme.error else Color.Unspecified

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
        ) {
            // Row 1: Number & Name
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Numbering is one-based from the original position, so original index 0 shows
                // "1.".
                Text(
                    text = "${originalIndex + 1}.",
                    color = itemColor,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
                        // A null name shows as blank, and weight(1f) gives the name all width left
                        // after the number.
                        Text(
                    text = item.namaBarang ?: "",
                    modifier = Modifier.weight(1f),
                    color = itemColor,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Row 2: Kode, Satuan, Disc, Qty x HPP and SubTotal badges
            Row(
                        modifier = Modifier
                            .padding(top = 2.dp)
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                // A 16dp indent lines the badges up under the name rather than the number.
                Spacer(modifier = Modifier.width(16.dp))
                val kd = item.kodeBarang ?: ""
                // Codes longer than 12 characters are cut. A 15-character code shows its first 12
                // characters plus "...", while a 12-character code shows whole.
                val kdPendek = if (kd.length > 12) kd.take(12) + "..." else kd
                BadgeBox(
                            kdPendek,
                    if (isUnmatched) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline
                )
                // A null satuan2 yields an empty badge rather than skipping it.
                BadgeBox(item.satuan2 ?: "", MaterialTheme.colorScheme.secondary)

                // The discount badge appears only for a positive subDiscount, and null counts as
                // zero.
                if ((item.subDiscount ?: 0.0) > 0.0) {
                    BadgeBox("Disc: ${formatThousandSeparator(item.subDiscount)}", MaterialTheme.colorScheme.error)
                }

                // A null konversi is taken as 1, so qty and hpp then show unchanged.
                val convVal = item.konversi ?: 1.0
                // qty is divided and hpp multiplied by the same factor, so the product of the two
                // shown numbers still equals qty times hpp. For example, konversi 12, qty 24 and
                // hpp 1,000 show as 2 x 12,000.
                val unitQty = (item.qty ?: 0.0) / convVal
                val unitHPP = (item.hpp ?: 0.0) * convVal

                // This weighted spacer pushes the quantity and subtotal badges to the right end of
                // the row.
                Spacer(modifier = Modifier.weight(1f))
                
                BadgeBox(
                    "${formatThousandSeparator(unitQty)} x ${formatThousandSeparator(unitHPP)}",
                    MaterialTheme.colorScheme.outline,
                    fontSize = 13.sp
                )
                
                // subTotal is shown as stored, not recomputed from the quantity and cost above.
                BadgeBox(
                    formatThousandSeparator(item.subTotal),
                    MaterialTheme.colorScheme.primary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Row 3: Actions
            Row(
                        modifier = Modifier
                            .padding(start = 16.dp, top = 2.dp)
                            .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalAlignment = Alignment.CenterVertically
            ) {
                
                // Each action sits in its own TooltipBox with its own remembered tooltip state.
                // Edit and remove are always offered.
                TooltipBox(
                    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                    tooltip = `ComposableSingletons$PembelianModalsKt`.`lambda$-1195164384`,
                    state = rememberTooltipState()
                ) {
                    EditItemIcon(onEdit = onEdit, originalIndex = originalIndex)
                }

                TooltipBox(
                    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                    tooltip = `ComposableSingletons$PembelianModalsKt`.`lambda$-450493225`,
                    state = rememberTooltipState()
                ) {
                    RemoveItemIcon(onRemove = onRemove, originalIndex = originalIndex)
                }

                // Add-new is offered only for unmatched codes and only when the caller supplies
                // onAddNew.
                if (isUnmatched && onAddNew != null) {
                    TooltipBox(
                        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                        tooltip = `ComposableSingletons$PembelianModalsKt`.`lambda$252400891`,
                        state = rememberTooltipState()
                    ) {
                        AddNewItemIcon(onAddNew = onAddNew, originalIndex = originalIndex)
                    }
                }

                // Harga update is offered only for matched lines that have a callback.
                if (!isUnmatched && onUpdateHarga != null) {
                    TooltipBox(
                        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                        tooltip = `ComposableSingletons$PembelianModalsKt`.`lambda$-909667854`,
                        state = rememberTooltipState()
                    ) {
                        UpdateHargaIcon(onUpdateHarga = onUpdateHarga, originalIndex = originalIndex)
                    }
                }

                if (!isUnmatched && onBatch != null) {
                    // Batch also requires curTipe to be one of the three listed values, so a null
                    // curTipe hides it.
                    if (curTipe in listOf("APOTEK", "MANUFAKTUR", "RETAIL")) {
                        TooltipBox(
                            positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                            tooltip = `ComposableSingletons$PembelianModalsKt`.`lambda$-2026926989`,
                            state = rememberTooltipState()
                        ) {
                            BatchIcon(onBatch = onBatch, originalIndex = originalIndex)
                        }
                    }
                }

                if (!isUnmatched && onToggleUnitExpand != null) {
                    // A line with no entry in cartUnits counts as zero units. The same count feeds
                    // the tooltip text and the toggle icon.
                    val count = cartUnits[originalIndex]?.size ?: 0
                    TooltipBox(
                        positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                        tooltip = { UnitCountTooltip(count, curTipe) },
                        state = rememberTooltipState()
                    ) {
                        ToggleUnitsIcon(onToggleUnitExpand = onToggleUnitExpand, originalIndex = originalIndex, expandedCartIndex = expandedCartIndex, count = count)
                    }
                }
            }

            // ── Expanded Panel ──
            if (expandedCartIndex == originalIndex && onAddUnit != null) {
                // This panel runs only when this line's originalIndex equals expandedCartIndex and
                // onAddUnit is supplied. A missing unit list shows as empty.
                val units = cartUnits[originalIndex] ?: emptyList()
                // baseUnit falls back to "mtr" when satuan is null. It labels the unit rows, the
                // stock total and the qty field.
                val baseUnit = item.satuan ?: "mtr"

                // These requesters link the four inputs into a focus chain. They survive
                // recomposition while the panel stays shown and are new each time it reappears.
                val barcodeFocus = remember { FocusRequester() }
                val namaFocus = remember { FocusRequester() }
                val hargaFocus = remember { FocusRequester() }
                val qtyUnitFocus = remember { FocusRequester() }

                // Keyed on originalIndex, this runs when the panel first enters composition and
                // moves focus to the barcode field.
                LaunchedEffect(originalIndex) { RequestUnitBarcodeFocus(barcodeFocus) }

                // Re-request barcode focus whenever the trigger changes
                LaunchedEffect(unitFocusBarcodeTrigger) {
                    // Any new value of unitFocusBarcodeTrigger restarts this effect. This effect
                    // also runs on first composition, alongside the one above.
                    RequestUnitBarcodeFocusOnTrigger(unitFocusBarcodeTrigger, barcodeFocus)
                }

                Column(
                    modifier = Modifier
                        .padding(start = 16.dp, top = 4.dp, bottom = 4.dp)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Status matching ignores case through uppercase(). Any status outside the
                    // four listed gets onSurfaceVariant.
                    units.forEachIndexed { uIdx, unit ->
                        val statusColor = when (unit.status.uppercase()) {
                            "TERJUAL" -> MaterialTheme.colorScheme.primary
                            "TERSEDIA" -> KeikoTheme.extraColors.success
                            "WIP" -> KeikoTheme.extraColors.orangeMaterial
                            "HABIS" -> MaterialTheme.colorScheme.error
                            else -> MaterialTheme.colorScheme.onSurfaceVariant
                        }

                        // The card border uses the status color at 30% alpha, and the fill is
                        // surfaceVariant at half alpha.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(8.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                            border = BorderStroke(1.dp, statusColor.copy(alpha = 0.3f))
                        ) {
                            UnitRowContent(
                                unit = unit,
                                onRemoveUnit = onRemoveUnit,
                                originalIndex = originalIndex,
                                uIdx = uIdx,
                                statusColor = statusColor,
                                baseUnit = baseUnit
                            )
                        }
                        // Gaps go only between cards, never after the last one.
                        if (uIdx < units.lastIndex) Spacer(Modifier.height(4.dp))
                    }

                    // ── Summary ──
                if (units.isNotEmpty()) {
                    // The summary shows only when at least one unit exists, so an empty list shows
                    // just the input row.
                    HorizontalDivider(modifier = Modifier.graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen })
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                            // The count label comes from UnitLabelHelper for the current curTipe,
                            // or for an empty string when there is none.
                            Text(
                                "Total ${units.size} ${UnitLabelHelper.getUnitLabel(curTipe ?: "")}",
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodySmall
                            )
                            // Stock is summed over every unit. For example, stok values 10, 20 and
                            // 5.5 give 35.5 followed by baseUnit.
                            Text(
                                "${formatThousandSeparator(units.sumOf { it.stok })} $baseUnit",
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }

                    // ── Input Row ──
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The barcode handler gets the current barcode text and namaFocus as the
                        // next field in the chain.
                        CommonCompactOutlinedInput(
                            value = unitInputBarcode,
                            onValueChange = onUnitInputBarcodeChange,
                            label = "Barcode ${UnitLabelHelper.getUnitLabel(curTipe ?: "")}",
                            modifier = Modifier
                                .weight(0.8f)
                                .focusRequester(barcodeFocus)
                                .onPreviewKeyEvent(barcodeKeyHandler(unitInputBarcode, namaFocus))
                        )
                        // The nama handler only needs the next target, hargaFocus.
                        CommonCompactOutlinedInput(
                            value = unitInputNama,
                            onValueChange = onUnitInputNamaChange,
                            label = "Nama",
                            modifier = Modifier
                                .weight(0.8f)
                                .focusRequester(namaFocus)
                                .onPreviewKeyEvent(namaKeyHandler(hargaFocus))
                        )
                        // The harga jual handler passes focus on to the qty field.
                        CommonCompactOutlinedInput(
                            value = unitInputHargaJual,
                            onValueChange = onUnitInputHargaJualChange,
                            label = "Hrg Jual",
                            modifier = Modifier
                                .weight(0.6f)
                                .focusRequester(hargaFocus)
                                .onPreviewKeyEvent(hargaJualKeyHandler(qtyUnitFocus))
                        )
                        // The qty handler gets the qty text, onAddUnit and originalIndex, so
                        // adding can start from the keyboard as well as the button.
                        CommonCompactOutlinedInput(
                            value = unitInputQty,
                            onValueChange = onUnitInputQtyChange,
                            label = "Qty ($baseUnit)",
                            modifier = Modifier
                                .weight(0.5f)
                                .focusRequester(qtyUnitFocus)
                                .onPreviewKeyEvent(qtyKeyHandler(unitInputQty, onAddUnit, originalIndex))
                        )
                        // The button calls onAddUnit with this line's index directly. Any check of
                        // the four inputs is left to that callback.
                        IconButton(onClick = { onAddUnit(originalIndex) }, modifier = Modifier.size(32.dp)) {
                            AddUnitIcon(curTipe)
                        }
                    }
                }
            }
        }

        // The divider sits outside the line's Column, so it follows every cart line whether or not
        // its panel is expanded.
        HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp).graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen })
    }
}
