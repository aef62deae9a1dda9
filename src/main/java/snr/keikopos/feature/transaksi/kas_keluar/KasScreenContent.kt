package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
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
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatCurrency
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.util.BackHandler
import snr.keikopos.feature.transaksi.kas_keluar.`ComposableSingletons$KasKeluarScreenKt` as KeluarIcons
import snr.keikopos.feature.transaksi.kas_keluar.`ComposableSingletons$KasMasukScreenKt` as MasukIcons

/** Cash out: record, list with search and refresh, edit, delete and undelete. */
@Composable
fun KasKeluarScreen(onBackClick: () -> Unit) = KasContent(
    "Kas Keluar", "KELUAR",
    KasIcons(
        KeluarIcons.`lambda$487474947`, KeluarIcons.`lambda$_490021007`, KeluarIcons.`lambda$1908044481`,
        KeluarIcons.`lambda$_1485975850`, KeluarIcons.`lambda$_535556305`, KeluarIcons.`lambda$_171529971`,
        KeluarIcons.`lambda$_1619343306`, KeluarIcons.`lambda$_966093427`
    ),
    onBackClick
)

/** Cash in: the twin of [KasKeluarScreen] in the other direction. */
@Composable
fun KasMasukScreen(onBackClick: () -> Unit) = KasContent(
    "Kas Masuk", "MASUK",
    KasIcons(
        MasukIcons.`lambda$_222064533`, MasukIcons.`lambda$2047306841`, MasukIcons.`lambda$_278686807`,
        MasukIcons.`lambda$_1885798181`, MasukIcons.`lambda$1211596322`, MasukIcons.`lambda$_1548331133`,
        MasukIcons.`lambda$42544172`, MasukIcons.`lambda$_1116142589`
    ),
    onBackClick
)

/** The first-commit icons of one Kas screen. */
private class KasIcons(
    val help: @Composable RowScope.() -> Unit,
    val search: @Composable () -> Unit,
    val cancel: @Composable () -> Unit,
    val searchSmall: @Composable () -> Unit,
    val refresh: @Composable () -> Unit,
    val edit: @Composable () -> Unit,
    val undelete: @Composable () -> Unit,
    val delete: @Composable () -> Unit
)

@Composable
private fun KasContent(title: String, jenis: String, icons: KasIcons, onBackClick: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    val viewModel = remember(repositorySwitcher, jenis) { KasViewModel(repositorySwitcher, sessionManager, jenis) }
    val state = viewModel.state
    val snackbarHostState = remember { SnackbarHostState() }

    BackHandler { onBackClick() }
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { snackbarHostState.showSnackbar(it); viewModel.clearToast() }
    }

    Scaffold(
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = { IconButton(onClick = onBackClick) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") } },
                actions = icons.help
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, state.toastLevel) } }
    ) { padding ->
        Row(Modifier.padding(padding).fillMaxSize().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            CommonSurfaceCard(Modifier.width(360.dp)) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(if (state.editNoTrx == null) "Catat $title" else "Ubah ${state.editNoTrx}", style = MaterialTheme.typography.titleMedium)
                    CommonCompactOutlinedInput(state.tanggal, viewModel::onTanggalChange, "Tanggal", Modifier.fillMaxWidth())
                    CommonCompactOutlinedInput(state.akun, viewModel::onAkunChange, "Akun", Modifier.fillMaxWidth())
                    CommonCompactOutlinedInput(state.keterangan, viewModel::onKeteranganChange, "Keterangan", Modifier.fillMaxWidth())
                    CommonCompactOutlinedInput(
                        state.jumlah, viewModel::onJumlahChange, "Jumlah", Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { viewModel.save() }),
                        visualTransformation = ThousandSeparatorTransformation()
                    )
                    CommonCompactButton("Simpan", viewModel::save, Modifier.fillMaxWidth())
                    if (state.editNoTrx != null) CommonCompactOutlinedButton("Batal", viewModel::cancelEdit, Modifier.fillMaxWidth())
                }
            }
            CommonSurfaceCard(Modifier.weight(1f).fillMaxHeight()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedTextField(
                            value = state.searchTerm,
                            onValueChange = viewModel::onSearchChange,
                            modifier = Modifier.weight(1f),
                            placeholder = { Text("Cari no / akun / keterangan") },
                            singleLine = true,
                            leadingIcon = icons.search,
                            trailingIcon = if (state.searchTerm.isEmpty()) null else {
                                { IconButton(onClick = viewModel::clearSearch) { icons.cancel() } }
                            },
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { viewModel.load() })
                        )
                        Button(onClick = viewModel::load) { icons.searchSmall(); Text("Cari") }
                        IconButton(onClick = viewModel::load) { icons.refresh() }
                    }
                    LazyColumn(Modifier.weight(1f)) {
                        items(state.list, key = { it.noTrx }) { k ->
                            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                                Column(Modifier.weight(1f)) {
                                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                        Text(k.akun ?: "-", fontWeight = FontWeight.Bold)
                                        if (k.isDeleted == 1) BadgeBox("Dihapus", ErrorSoft)
                                    }
                                    Text(listOfNotNull(k.noTrx, k.tanggal, k.keterangan?.ifBlank { null }).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                                }
                                Text(formatCurrency(k.jumlah))
                                if (k.isDeleted == 1) IconButton(onClick = { viewModel.undelete(k.noTrx) }) { icons.undelete() }
                                else {
                                    IconButton(onClick = { viewModel.edit(k) }) { icons.edit() }
                                    IconButton(onClick = { viewModel.delete(k.noTrx) }) { icons.delete() }
                                }
                            }
                            HorizontalDivider()
                        }
                    }
                    Text("Total: ${formatCurrency(state.total)}", fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.End))
                }
            }
        }
    }
}
