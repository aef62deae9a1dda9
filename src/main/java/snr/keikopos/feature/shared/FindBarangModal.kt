/*
 * A search sheet over barang. Each change of the query reruns a `LaunchedEffect` that fetches
 * matching items and then, keyed by their kodes, the stock per location, variant, batch and unit
 * maps. Rows are drawn by `CariBarangItemContent`, which receives these maps with the highlight
 * index and the multi-select map, so picking and ticking happen inside the rows. The text field
 * keeps focus and turns Up, Down, Enter and Escape into navigation, and a second effect scrolls
 * the list to the highlight. In multi-select mode the ticks are kept by kode, and Tambah turns
 * them back into models paired with their qty.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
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
import androidx.compose.ui.unit.dp
import snr.keikopos.global.requestFocusWhenReady
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi

/**
 * Search of the barang master: type a kode, barcode or name; Up/Down move, Enter or a click picks.
 * With [multiSelect], items without units or variants are ticked with a qty and "Tambah" hands
 * them all to [onMultiSelected]. Rows are [CariBarangItemContent].
 */
@Composable
fun FindBarangModal(
    show: Boolean,
    lokasi: String,
    ocrSearchTerm: String = "",
    onDismiss: () -> Unit,
    onBarangSelected: (v_BarangModel) -> Unit,
    showHPP: Boolean = true,
    multiSelect: Boolean = false,
    onMultiSelected: (List<Pair<v_BarangModel, Double>>) -> Unit = {}
) {
    // Returning before any `remember` discards the query, results and ticks whenever the sheet is
    // hidden; reopening starts again from `ocrSearchTerm`.
    if (!show) return
    val repo = LocalRepositorySwitcher.current.barangRepository
    // `ocrSearchTerm` seeds the query only on first composition; later changes to it while the
    // sheet is open are not picked up.
    var query by remember { mutableStateOf(ocrSearchTerm) }
    var items by remember { mutableStateOf(emptyList<v_BarangModel>()) }
    val selectedIndex = remember { mutableIntStateOf(0) }
    // Ticks are keyed by kode, and `Tambah` reads each pair's second value as the qty.
    val selectedItems = remember { mutableStateMapOf<String, Pair<String, Double>>() }
    val unitMap = remember { mutableStateOf(emptyMap<String, Pair<Int, Double>>()) }
    val varianMap = remember { mutableStateOf(emptyMap<String, List<Pair<String, Double>>>()) }
    val stockMap = remember { mutableStateOf(emptyMap<String, List<StockPerLokasi>>()) }
    val batchMap = remember { mutableStateOf(emptyMap<String, List<Triple<String, String?, Double>>>()) }
    val hargaCustomerMap = remember { mutableStateOf(emptyMap<String, List<Pair<String, Double>>>()) }
    val focus = remember { FocusRequester() }
    val listState = rememberLazyListState()

    // A new query cancels the running search and starts another. Results arrive first, then each
    // map in turn, and the highlight returns to the first row.
    LaunchedEffect(query) {
        items = repo.searchBarang(query)
        val kodes = items.map { it.kode }
        stockMap.value = repo.stockPerLokasi(kodes)
        varianMap.value = repo.varianStock(kodes)
        batchMap.value = repo.batchStock(kodes)
        unitMap.value = repo.unitStock(kodes)
        selectedIndex.intValue = 0
    }
    // Gives the search field focus on open, so typing and the arrow keys work at once.
    LaunchedEffect(Unit) { focus.requestFocusWhenReady() }
    // Keeps the highlighted row in view; nothing scrolls while the list is empty.
    LaunchedEffect(selectedIndex.intValue) { if (items.isNotEmpty()) listState.animateScrollToItem(selectedIndex.intValue) }
    // The lazy list and its key lambda read this one list, so keys and rows come from the same
    // results.
    val rowItems = items
    val rowContent = CariBarangItemContent(
        rowItems, selectedItems, multiSelect, onBarangSelected, selectedIndex, unitMap, varianMap, showHPP,
        stockMap, lokasi, batchMap, hargaCustomerMap
    )

    CommonResponsiveSheet(showDialog = true, onDismiss = onDismiss, widthFraction = 0.6f) {
        Text("🔍 Cari Barang", style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            label = { Text("Kode / Barcode / Nama") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).focusRequester(focus).onPreviewKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (e.key) {
                    // Down stops at the last row. On an empty list `size - 1` is -1, and
                    // `coerceAtLeast(0)` brings it back to 0. Example: with 3 rows and the
                    // highlight on 2, it stays at 2.
                    Key.DirectionDown -> { selectedIndex.intValue = (selectedIndex.intValue + 1).coerceAtMost(items.size - 1).coerceAtLeast(0); true }
                    Key.DirectionUp -> { selectedIndex.intValue = (selectedIndex.intValue - 1).coerceAtLeast(0); true }
                    // Enter picks the highlighted item if there is one; returning true consumes
                    // the key either way.
                    Key.Enter -> { items.getOrNull(selectedIndex.intValue)?.let(onBarangSelected); true }
                    // Escape closes the sheet from the text field, which would otherwise receive
                    // the key first.
                    Key.Escape -> { onDismiss(); true }
                    else -> false
                }
            }
        )
        if (items.isEmpty()) Text("Barang tidak ditemukan", color = MaterialTheme.colorScheme.outline)
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
            // Rows are keyed by kode, so each kode may appear only once in the results, since
            // LazyColumn rejects duplicate keys.
            items(rowItems.size, key = { rowItems[it].kode }) { index -> with(rowContent) { invoke(index) } }
        }
        // Buttons are packed to the end of the row with 8 dp between them.
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp, androidx.compose.ui.Alignment.End)) {
            CommonCompactOutlinedButton("Tutup", onDismiss)
            // Tambah resolves each ticked kode against the current results, falls back to
            // `getVBarang` for ticks made under an earlier query, drops kodes that resolve to
            // null, and clears the ticks afterwards. It does not close the sheet.
            if (multiSelect) CommonCompactButton(
                text = "Tambah (${selectedItems.size})",
                enabled = selectedItems.isNotEmpty(),
                onClick = {
                    val byKode = items.associateBy { it.kode }
                    onMultiSelected(selectedItems.mapNotNull { (kode, p) -> (byKode[kode] ?: repo.getVBarang(kode))?.let { it to p.second } })
                    selectedItems.clear()
                }
            )
        }
    }
}
