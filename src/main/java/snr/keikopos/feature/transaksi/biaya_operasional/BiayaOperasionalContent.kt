/*
 * Shows the operating-expense page: a form on the left records one expense, and a searchable list
 * with a total sits on the right. All data and actions live in a BiayaOperasionalViewModel. The
 * screen reads its state on each composition and forwards every edit, save, search, delete and
 * undelete to it. A message the view model puts in state.toastMessage is shown in the snackbar,
 * coloured by state.toastLevel, and then cleared through the view model.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.util.BackHandler
import snr.keikopos.feature.transaksi.biaya_operasional.`ComposableSingletons$BiayaOperasionalScreenKt` as BiayaIcons

/** Operating expenses: record one (date, kind, note, amount), list with search, delete and undelete. */
@Composable
fun BiayaOperasionalScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // A new view model is built only when the repository switcher changes. The session manager is
    // not a key, so a different session manager alone keeps the old instance.
    val viewModel = remember(repositorySwitcher) { BiayaOperasionalViewModel(repositorySwitcher, sessionManager) }
    val state = viewModel.state
    val snackbarHostState = remember { SnackbarHostState() }

    BackHandler { onBack() }
    // The effect is keyed on the message text. showSnackbar suspends until the snackbar is gone,
    // and clearToast is called afterwards. A different message arriving first cancels this effect,
    // which dismisses the old snackbar and skips its clearToast.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { snackbarHostState.showSnackbar(it); viewModel.clearToast() }
    }

    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text("Biaya Operasional") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") } },
                actions = BiayaIcons.`lambda$-393386023`
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, state.toastLevel) } }
    ) { padding ->
        Row(Modifier.padding(padding).fillMaxSize().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            CommonSurfaceCard(Modifier.width(360.dp)) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Catat Biaya", style = MaterialTheme.typography.titleMedium)
                    // Each form field writes through the view model, which also holds the value
                    // the field shows.
                    CommonCompactOutlinedInput(state.tanggal, viewModel::onTanggalChange, "Tanggal", Modifier.fillMaxWidth())
                    CommonCompactOutlinedInput(state.namaBiaya, viewModel::onNamaBiayaChange, "Jenis Biaya", Modifier.fillMaxWidth())
                    CommonCompactOutlinedInput(state.keterangan, viewModel::onKeteranganChange, "Keterangan", Modifier.fillMaxWidth())
                    // ThousandSeparatorTransformation changes only how the amount is displayed;
                    // state.jumlah keeps what was typed. Pressing Done on the keyboard saves, just
                    // like the Simpan button.
                    CommonCompactOutlinedInput(
                        state.jumlah, viewModel::onJumlahChange, "Jumlah", Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { viewModel.save() }),
                        visualTransformation = ThousandSeparatorTransformation()
                    )
                    CommonCompactButton("Simpan", viewModel::save, Modifier.fillMaxWidth())
                }
            }
            CommonSurfaceCard(Modifier.weight(1f).fillMaxHeight()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The list is fetched by load, which the keyboard search action, the Cari
                        // button and the icon button beside it all call. The clear icon appears
                        // only while the search term is non-empty.
                        OutlinedTextField(
                            value = state.searchTerm,
                            onValueChange = viewModel::onSearchChange,
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("Cari no / jenis / keterangan") },
                            singleLine = true,
                            leadingIcon = BiayaIcons.`lambda$-2070544341`,
                            trailingIcon = if (state.searchTerm.isEmpty()) null else {
                                { IconButton(onClick = viewModel::clearSearch) { BiayaIcons.`lambda$-990208293`() } }
                            },
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { viewModel.load() })
                        )
                        Button(onClick = viewModel::load) { BiayaIcons.`lambda$957946025`(); Text("Cari") }
                        IconButton(onClick = viewModel::load) { BiayaIcons.`lambda$1441569666`() }
                    }
                    LazyColumn(Modifier.weight(1f)) {
                        // Rows are keyed by noTrx. LazyColumn keys must be distinct, and every
                        // null noTrx maps to the same empty key. The delete and undelete buttons
                        // also use noTrx!!, so each listed row is expected to carry a noTrx.
                        items(state.list, key = { it.noTrx ?: "" }) { b ->
                            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                        Text(b.namaBiaya ?: "-", fontWeight = FontWeight.Bold)
                                        // An isDeleted value of 1 marks a deleted expense. It
                                        // stays listed with a badge and offers undelete instead of
                                        // delete.
                                        if (b.isDeleted == 1) BadgeBox("Dihapus", ErrorSoft)
                                    }
                                    // Null parts and a blank keterangan are dropped before
                                    // joining. For example, a noTrx and tanggal with a blank
                                    // keterangan give "noTrx · tanggal".
                                    Text(listOfNotNull(b.noTrx, b.tanggal, b.keterangan?.ifBlank { null }).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                                }
                                Text(formatCurrency(b.jumlah))
                                if (b.isDeleted == 1) IconButton(onClick = { viewModel.undelete(b.noTrx!!) }) { BiayaIcons.`lambda$63824726`() }
                                else IconButton(onClick = { viewModel.delete(b.noTrx!!) }) { BiayaIcons.`lambda$-165812577`() }
                            }
                            HorizontalDivider()
                        }
                    }
                    // The total comes from the view model's state and is not summed here.
                    Text("Total: ${formatCurrency(state.total)}", fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.End))
                }
            }
        }
    }
}
