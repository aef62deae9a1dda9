package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight

// Content of the modal bottom sheet that shows the mobile payment form.
@Composable
private fun ColumnScope.PembelianSheetContent(
    state: PembelianState,
    viewModel: PembelianViewModel,
    discFocus: FocusRequester,
    bayarFocus: FocusRequester,
    nonTunaiFocus: FocusRequester,
    jatuhTempoFocus: FocusRequester,
) {
    // Focus requesters are passed by position; all share one type, so a reordered argument still
    // compiles but moves focus to the wrong field.
    PembelianMobilePaymentSheet(
        state, viewModel, discFocus, bayarFocus, nonTunaiFocus, jatuhTempoFocus
    )
}

@Composable
private fun PembelianTitle(state: PembelianState) {
    Column {
        // One header serves both views: "Riwayat" while state.showList is true, otherwise
        // "Pembelian", so toggling showList alone retitles the screen.
        Text(if (state.showList) "Riwayat" else "Pembelian", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun PembelianBackButton(handleBack: () -> Unit) {
    // What back does is decided by the caller through handleBack.
    IconButton(onClick = handleBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
