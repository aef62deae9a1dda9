/*
 * Compose UI for manual journal entry and the journal list, driven by JurnalUmumViewModel, which
 * owns all state and saving. The form edits state.lines by index through updateLine, removeLine
 * and addLine, shows running debit and credit totals, and hands Simpan to the view model. Below it
 * the list renders state.jurnalList. Each card's delete icon stores a target, and a confirmation
 * dialog then calls confirmDelete or cancelDelete. AkuntansiTopBar and JurnalCard are public and
 * are also used by the Proses Jurnal screen.
 */
package snr.keikopos.feature.akuntansi.jurnal_umum

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopBarGradient
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.AkunModel
import snr.keikopos.models.JurnalModel
import snr.keikopos.theme.errorSoft
import snr.keikopos.theme.successSoft
import snr.keikopos.util.BackHandler
import kotlin.math.abs

/** Jurnal Umum: a manual double-entry journal, saved only when debit equals credit; the list of journals with delete. */
@Composable
fun JurnalUmumScreen(onBack: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // A new repository switcher builds a fresh view model, so entered lines and the list are
    // reloaded from that one.
    val viewModel = remember(repositorySwitcher) { JurnalUmumViewModel(repositorySwitcher, sessionManager) }
    val state = viewModel.state
    val snackbarHostState = remember { SnackbarHostState() }

    BackHandler(enabled = true) { onBack() }
    // Shows each toast once and then clears it, so the same text can be shown again later.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { snackbarHostState.showSnackbar(it); viewModel.toastShown() }
    }

    Scaffold(
        topBar = { AkuntansiTopBar("Jurnal Umum", onBack) },
        snackbarHost = { SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, state.toastLevel) } },
        containerColor = Color.Transparent
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The form is a single lazy item, so it scrolls away together with the list.
            item { JurnalForm(state, viewModel) }
            item { Text("Daftar Jurnal", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold) }
            if (state.jurnalList.isEmpty()) item { Text("Belum ada jurnal") }
            // noJurnal serves as the item key. Deleting only records the target through askDelete;
            // nothing is removed until the dialog is confirmed.
            items(state.jurnalList, key = { it.noJurnal }) { JurnalCard(it, onDelete = { viewModel.askDelete(it) }) }
        }
    }

    // The dialog stays on screen as long as deleteTarget is set; both buttons hand control back to
    // the view model.
    state.deleteTarget?.let {
        CommonDialog(
            type = DialogType.QUESTION, title = "Hapus Jurnal", message = "Hapus jurnal ${it.noJurnal}?",
            onConfirm = viewModel::confirmDelete, onDismiss = viewModel::cancelDelete
        )
    }
}

/** The top bar of the accounting screens: back, title, help. */
@Composable
fun AkuntansiTopBar(title: String, onBack: () -> Unit) {
    // The help button receives the title string, and the transparent bar lets the gradient show
    // through.
    CommonTopBarGradient {
        TopAppBar(
            title = { Text(title, color = Color.White) },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali", tint = Color.White) } },
            actions = { HelpButton(title) },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
        )
    }
}

/**
 * The entry form: the date and note, one row per line, then the totals with the balance indicator
 * and Simpan.
 */
@Composable
private fun JurnalForm(state: JurnalUmumState, viewModel: JurnalUmumViewModel) {
    CommonSurfaceCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CommonCompactOutlinedInput(state.tanggal, viewModel::setTanggal, "Tanggal (yyyy-MM-dd)", Modifier.width(190.dp))
                CommonCompactOutlinedInput(state.keterangan, viewModel::setKeterangan, "Keterangan", Modifier.weight(1f))
            }
            // Rows are addressed by list index. updateLine receives the index and a copy of the
            // line with one field changed. The rows have no keys, so removing a row shifts the
            // remembered picker state of the rows below it.
            state.lines.forEachIndexed { i, line ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    AkunPicker(state.akunList, line.kodeAkun, { viewModel.updateLine(i, line.copy(kodeAkun = it)) }, Modifier.weight(1f))
                    AmountInput(line.debit, { viewModel.updateLine(i, line.copy(debit = it)) }, "Debit")
                    AmountInput(line.kredit, { viewModel.updateLine(i, line.copy(kredit = it)) }, "Kredit")
                    IconButton(onClick = { viewModel.removeLine(i) }) { Icon(Icons.Filled.Delete, "Hapus baris") }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                CommonCompactOutlinedButton("Tambah Baris", viewModel::addLine)
                Spacer(Modifier.weight(1f))
                Text("Debit ${formatCurrency(state.totalDebit)} · Kredit ${formatCurrency(state.totalKredit)}")
                val selisih = state.totalDebit - state.totalKredit
                // Any difference of at least 0.005 counts as unbalanced. For example, debit 100
                // against kredit 99.99 shows "Selisih 0,01" or similar. "Seimbang" also needs a
                // positive total debit, so an empty form with both totals at zero shows neither
                // label.
                if (abs(selisih) >= 0.005) Text("Selisih ${formatCurrency(abs(selisih))}", color = errorSoft)
                else if (state.totalDebit > 0) Text("Seimbang", color = successSoft)
                // Simpan is always enabled; any check of the lines is left to viewModel.simpan.
                CommonCompactButton("Simpan", viewModel::simpan)
            }
        }
    }
}

@Composable
private fun AmountInput(value: String, onValueChange: (String) -> Unit, label: String) {
    // Only digits and commas survive typing. Pasted "1.500,5" becomes "1500,5", and a minus sign
    // is dropped. Grouping is added only in the display, by ThousandSeparatorTransformation.
    CommonCompactOutlinedInput(
        value, { v -> onValueChange(v.filter { it.isDigit() || it == ',' }) }, label, Modifier.width(170.dp),
        visualTransformation = ThousandSeparatorTransformation(), textAlign = TextAlign.End
    )
}

/** A button showing the chosen account; it opens the chart of accounts to pick from. */
@Composable
private fun AkunPicker(akunList: List<AkunModel>, kode: String, onPick: (String) -> Unit, modifier: Modifier) {
    // Each picker remembers its own open flag, which is tied to its position in the form.
    var open by remember { mutableStateOf(false) }
    Box(modifier) {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            // Shows the code and name of the chosen account, or "Pilih akun" when kode matches no
            // account in the list.
            Text(akunList.find { it.kode == kode }?.let { "${it.kode} ${it.nama}" } ?: "Pilih akun")
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            akunList.forEach { akun ->
                DropdownMenuItem(text = { Text("${akun.kode} ${akun.nama}") }, onClick = { onPick(akun.kode); open = false })
            }
        }
    }
}

/** One journal: number, date, note and its lines; a delete button when [onDelete] is given. */
@Composable
fun JurnalCard(jurnal: JurnalModel, onDelete: (() -> Unit)? = null) {
    // Read-only unless onDelete is given; both journal screens use this card.
    CommonSurfaceCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(jurnal.noJurnal, fontWeight = FontWeight.Bold)
                Text(jurnal.tanggal)
                Text(jurnal.keterangan.orEmpty(), Modifier.weight(1f))
                if (onDelete != null) IconButton(onClick = onDelete) { Icon(Icons.Filled.Delete, "Hapus jurnal", tint = errorSoft) }
            }
            jurnal.details.forEach { d ->
                Row {
                    // Lines with a credit amount are indented by 24dp, which sets them off from
                    // the debit lines.
                    Text("${d.kodeAkun} ${d.namaAkun.orEmpty()}", Modifier.weight(1f).padding(start = if (d.kredit > 0) 24.dp else 0.dp))
                    // A zero amount is shown as an empty cell rather than 0.
                    Text(if (d.debit > 0) formatThousandSeparator(d.debit) else "", Modifier.width(140.dp), textAlign = TextAlign.End)
                    Text(if (d.kredit > 0) formatThousandSeparator(d.kredit) else "", Modifier.width(140.dp), textAlign = TextAlign.End)
                }
            }
        }
    }
}
