/*
 * Compose UI for a journal-processing run. It shows a period form whose fields and button feed
 * ProsesJurnalViewModel, a progress bar while the run is busy, and, after a successful run, a
 * count line plus one JurnalCard per new journal. The view model owns all state; the screen only
 * reads state and forwards events. Toasts flow one way: the view model sets a message, the
 * LaunchedEffect shows it as a snackbar, and toastShown then clears it.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.akuntansi.jurnal_umum.AkuntansiTopBar
import snr.keikopos.feature.akuntansi.jurnal_umum.JurnalCard
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.util.BackHandler

/** Proses Jurnal: turns a period's recorded transactions into journal entries, once each, and shows what it made. */
@Composable
fun ProsesJurnalScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Keyed on repositorySwitcher: a new switcher builds a fresh view model, which drops the typed
    // period and any result. A change of sessionManager alone does not.
    val viewModel = remember(repositorySwitcher) { ProsesJurnalViewModel(repositorySwitcher, sessionManager) }
    val state = viewModel.state
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    BackHandler(enabled = true) { onBack() }
    // Because the message is cleared to null after it is shown, the key changes again next time,
    // so an identical later message is still shown.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { snackbarHostState.showSnackbar(it); viewModel.toastShown() }
    }

    Scaffold(
        topBar = { AkuntansiTopBar("Proses Jurnal", onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, state.toastLevel) } },
        containerColor = Color.Transparent
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                CommonSurfaceCard(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text(
                            "Membuat jurnal dari penjualan, pembelian, retur jual dan beli, pembayaran hutang, penerimaan piutang, biaya operasional, kas keluar dan kas masuk " +
                                "pada periode ini. Transaksi yang sudah dijurnal dilewati."
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            CommonCompactOutlinedInput(state.dari, viewModel::setDari, "Dari (yyyy-MM-dd)", Modifier.width(190.dp))
                            CommonCompactOutlinedInput(state.sampai, viewModel::setSampai, "Sampai (yyyy-MM-dd)", Modifier.width(190.dp))
                            // The run is launched in the composition's scope and is cancelled if
                            // the screen leaves composition. The button is disabled while
                            // isProcessing is true.
                            CommonCompactButton("Proses", { scope.launch { viewModel.proses() } }, enabled = !state.isProcessing)
                        }
                        if (state.isProcessing) LinearProgressIndicator(Modifier.fillMaxWidth())
                    }
                }
            }
            // proses sets result to null when a run starts and leaves it null on failure, so this
            // block only appears after a successful run.
            state.result?.let { result ->
                item {
                    Text(
                        "${result.dibuat.size} jurnal baru, ${result.sudahAda} transaksi sudah dijurnal sebelumnya",
                        style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold
                    )
                }
                // noJurnal serves as the lazy item key, so the numbers within one result must be
                // distinct. No onDelete is passed, so the cards show no delete button.
                items(result.dibuat, key = { it.noJurnal }) { JurnalCard(it) }
            }
        }
    }
}
