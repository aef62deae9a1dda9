/*
 * Renders the material-usage editor for one production order inside its detail area: a header with
 * the order number, the materials already attached (each with a remove button), and an entry row
 * for adding a material by code and quantity. Every input reads and writes a MutableState holder
 * passed in from outside, so the values are shared with sheets, dialogs and actions that live
 * elsewhere. Typing a code starts a lookup effect keyed on that code, which receives the name,
 * unit, variant, batch and focus holders. The quantity field's Done key and the add button both
 * receive the addMatTambahBlock holder. A one-time effect started on first composition receives
 * that holder together with the snackbar host, the toast level and all the form states.
 */
package snr.keikopos.feature.produksi

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.ToastLevel

/**
 * Takes the order and every piece of form state as constructor properties so that invoke() can be
 * called like a composable. The class keeps no state of its own, and recomposition follows reads
 * of the MutableState values.
 */
internal class SpkItemDetailContent(
    private val item: ProductionOrderEntity,
    private val scope: CoroutineScope,
    private val materialItems: MutableState<List<ProductionMaterialUseEntity>>,
    private val focusQty: FocusRequester,
    private val addMatKode: MutableState<String>,
    private val showCariBahan: MutableState<Boolean>,
    private val addMatNamaBarang: MutableState<String>,
    private val addMatSatuanBarang: MutableState<String>,
    private val addMatQty: MutableState<String>,
    private val addMatTambahBlock: MutableState<() -> Unit>,
    private val addMatHasBatchStock: MutableState<Boolean>,
    private val addMatNoBatch: MutableState<String>,
    private val addMatVarianList: MutableState<List<BarangVarianEntity>>,
    private val addMatUnitList: MutableState<List<BarangUnitEntity>>,
    private val addMatSelectedUnit: MutableState<BarangUnitEntity?>,
    private val showMatUnitSheet: MutableState<Boolean>,
    private val addMatVarianLabel: MutableState<String>,
    private val showMatVarian: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
    private val editMaterialItem: MutableState<ProductionOrderEntity?>,
    private val addMatVarianId: MutableState<String?>,
    private val toastLevel: MutableState<ToastLevel>
) {
    /**
     * Being an operator lets an instance be called directly, as in content(scope). The whole UI is
     * rebuilt from the current holder values on each recomposition.
     */
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedVisibilityScope
    ) {
        // The 22dp start padding indents the editor under its parent row, and the end padding is
        // zero so the add button reaches the edge.
        Column(
            modifier = Modifier.padding(start = 22.dp, top = 4.dp, end = 0.dp, bottom = 8.dp)
        ) {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The header is "Atur Bahan: " followed by the order number; for example, noSpk
            // "SPK-7" gives "Atur Bahan: SPK-7".
            Text(
                text = item.noSpk.let {
                    "Atur Bahan: " +
                            it
                },
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The placeholder shows only for an empty list, in which case the loop below draws no
            // rows.
            if (materialItems.value.isEmpty()) {
                Text(
                    text = "Belum ada bahan.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp
                )
            }
            for (m in materialItems.value) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Each summary takes at most the first 10 characters of the code, then " x"
                    // and the quantity, then the batch in brackets when noBatch is set, then "
                    // [v]" when a variant id is set. For example, code "ABCDEFGHIJKL" with batch
                    // "B1" and a variant becomes "ABCDEFGHIJ x… [B1] [v]".
                    Text(
                        text = m.kodeBarang.take(10) + " x" + m.qty +
                                (if (m.noBatch != null) " [" + m.noBatch + "]" else "") +
                                (if (m.barangVarianId != null) " [v]" else ""),
                        modifier = Modifier.weight(1f),
                        fontSize = 11.sp
                    )
                    // Each row's remove action is built for that row's material m and also gets
                    // the coroutine scope and the shared list holder.
                    IconButton(
                        onClick = MaterialRemoveAction(
                            m = m,
                            scope = scope,
                            materialItems = materialItems
                        ),
                        content = {
                            `ComposableSingletons$SPKScreenKt`.`lambda$588176987`()
                        }
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            HorizontalDivider(
                color = MaterialTheme
                    .colorScheme.outlineVariant
                    .copy(alpha = 0.3f)
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The weights 0.4, 0.8, 0.3 and 0.3 split the width left after the fixed 40dp add
            // button, giving the name field the most room.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The code is the only free-text field that drives the lookup. Its trailing icon
                // is built from the showCariBahan flag.
                CommonCompactOutlinedInput(value =
                    addMatKode.value,
                    onValueChange =
                        SetAddMatKodeAction(addMatKode),
                    label = "Kode",
                    modifier = Modifier.weight(0.4f),
                    trailingIcon = { KodeTrailingIcon(
                        showCariBahan = showCariBahan
                    )() }
                )
                // Name and unit are read-only, so the user cannot type into them. Their values
                // appear only through the holders that the lookup and form effects receive, and
                // their change handlers take no state.
                CommonCompactOutlinedInput(value =
                    addMatNamaBarang.value,
                    onValueChange = NamaChanged(),
                    label = "Nama",
                    modifier = Modifier.weight(0.8f),
                    readOnly = true
                )
                CommonCompactOutlinedInput(value =
                    addMatSatuanBarang.value,
                    onValueChange = SatuanChanged(),
                    label = "Satuan",
                    modifier = Modifier.weight(0.3f),
                    readOnly = true
                )
                // The same focusQty requester is handed to both effects below, which lets them
                // move focus to this field. The Done key action gets the quantity, code and
                // add-block holders.
                CommonCompactOutlinedInput(value =
                    addMatQty.value,
                    onValueChange =
                        QtyChanged(addMatQty),
                    label = "Qty",
                    modifier = Modifier.weight(0.3f).focusRequester(focusQty),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = SpkAddMatKeyboardAction(
                            addMatQtyDelegate = addMatQty,
                            addMatKodeDelegate = addMatKode,
                            addMatTambahBlockDelegate = addMatTambahBlock
                        )
                    )
                )
                // The button runs through the same addMatTambahBlock holder as the keyboard Done
                // action, so both triggers share whatever action is stored there at click time.
                IconButton(
                    onClick = AddMaterialAction(
                        addMatTambahBlock = addMatTambahBlock
                    ),
                    modifier = Modifier.size(40.dp),
                    content = {
                        Icon(Icons.Default.Add, contentDescription = null)
                    }
                )
            }
            // The batch field appears only while addMatHasBatchStock is true. That flag is one of
            // the holders the lookup effect receives.
            if (addMatHasBatchStock.value) {
                CommonCompactOutlinedInput(value =
                    addMatNoBatch.value,
                    onValueChange = NoBatchChanged(
                        addMatNoBatch = addMatNoBatch
                    ),
                    label = "No Batch (opsional)",
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The lookup effect and the variant/unit row are composed only while the code is
            // non-blank. Clearing the code removes them, and removing the effect from composition
            // cancels its coroutine if it is still running.
            if (addMatKode.value.isNotBlank()) {
                // The code is captured once and used as the effect key. A recomposition with the
                // same code keeps the running lookup, while a different code cancels it and starts
                // a new one.
                val kodeForEffect = addMatKode.value
                // Reloads the material details whenever the entered code changes
                LaunchedEffect(
                    key1 = kodeForEffect,
                    block = MaterialLookupEffect(
                        focusQty = focusQty,
                        addMatHasBatchStock = addMatHasBatchStock,
                        addMatNamaBarang = addMatNamaBarang,
                        addMatSatuanBarang = addMatSatuanBarang,
                        addMatKode = addMatKode,
                        addMatVarianList = addMatVarianList,
                        addMatUnitList = addMatUnitList,
                        addMatSelectedUnit = addMatSelectedUnit,
                        showMatUnitSheet = showMatUnitSheet
                    )
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The variant button shows only when the looked-up item has variants. Its
                    // label falls back to "Pilih Varian" while no variant label is set.
                    if (addMatVarianList.value.isNotEmpty()) {
                        val varianLabel = addMatVarianLabel.value
                        val shownLabel = if (varianLabel.isBlank())
                            "Pilih Varian" else varianLabel
                        CommonCompactButton(text = shownLabel,
                            onClick = OpenVarianAction(
                                showMatVarian = showMatVarian
                            ),
                            containerColor = MaterialTheme
                                .colorScheme.secondaryContainer
                        )
                    }
                    // The unit text uses the selected unit's name, else its barcode, else "Unit".
                    // For example, nama null and barcode "899" shows "899" in the primary color.
                    // With no unit selected, "(pilih unit)" shows in the error color.
                    if (addMatUnitList.value.isNotEmpty()) {
                        Spacer(modifier = Modifier.width(4.dp))
                        val selectedUnit = addMatSelectedUnit.value
                        val unitInfo = selectedUnit?.let {
                            it.nama ?: it.barcode ?: "Unit"
                        }
                        val unitText = unitInfo ?: "(pilih unit)"
                        val unitColor = addMatSelectedUnit.value
                            ?.let {
                                MaterialTheme.colorScheme.primary
                            } ?: MaterialTheme.colorScheme.error
                        Text(
                            text = unitText,
                            color = unitColor,
                            fontSize = 12.sp
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            // Because the key is Unit, this effect starts once when the column first enters
            // composition and is not restarted by later recompositions. It is cancelled only when
            // the column leaves composition.
            LaunchedEffect(
                key1 = Unit,
                block = ToastEffect(
                    scope = scope,
                    addMatQty = addMatQty,
                    addMatKode = addMatKode,
                    addMatUnitList = addMatUnitList,
                    addMatSelectedUnit = addMatSelectedUnit,
                    showMatUnitSheet = showMatUnitSheet,
                    snackbarHostState = snackbarHostState,
                    focusQty = focusQty,
                    addMatNoBatch = addMatNoBatch,
                    editMaterialItem = editMaterialItem,
                    addMatVarianId = addMatVarianId,
                    materialItems = materialItems,
                    addMatVarianLabel = addMatVarianLabel,
                    addMatNamaBarang = addMatNamaBarang,
                    addMatSatuanBarang = addMatSatuanBarang,
                    toastLevel = toastLevel,
                    addMatTambahBlock = addMatTambahBlock
                )
            )
        }
    }
}
