/*
 * Draws the parts of the sales screen as composables that read PenjualanViewModel state and send
 * every user action back as a view-model call, without holding sale data of their own.
 * PenjualanScreen lays out the customer, item, cart and payment panels. The customer picker and
 * cart-line edit dialogs take plain values and callbacks instead of the view model, so the caller
 * decides what a pick, add or save does. Cart rows pass their list position to the view model, and
 * history rows pass their noTrx. The view model owns those lists and the expanded, editing and
 * saving flags. Small private icon composables keep repeated Icon settings in one place.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import snr.keikopos.feature.transaksi.penjualan.ui.CartItemBatchButton
import snr.keikopos.feature.transaksi.penjualan.ui.ComposableSingletonsComponents
import snr.keikopos.feature.transaksi.penjualan.ui.PenjualanVisibilityIcon
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualDetailModel
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ElectricalServices
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.MoneyOff
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable private fun PersonIcon() { Icon(Icons.Default.Person, null, tint = MaterialTheme.colorScheme.primary) }
@Composable private fun AddCustomerIcon() { Icon(Icons.Default.PersonAdd, "Tambah Pelanggan", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary) }

@Composable private fun QrCodeIcon() { Icon(Icons.Default.QrCode, null, tint = MaterialTheme.colorScheme.primary) }
@Composable private fun SearchIcon() { Icon(Icons.Default.Search, null, tint = MaterialTheme.colorScheme.primary) }

@Composable private fun ElectricalServicesIcon() { Icon(androidx.compose.material.icons.Icons.Default.ElectricalServices, null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary) }

@Composable private fun HourglassIcon() { Icon(Icons.Default.HourglassEmpty, null, Modifier.size(24.dp)) }

/**
 * Uses a fixed orange tint rather than a theme color, so Kas Keluar looks the same in every color
 * scheme; CashInIcon below does the same with green.
 */
@Composable
private fun CashOutIcon() {
    Icon(
        Icons.Default.MoneyOff,
        "Kas Keluar",
        Modifier.size(24.dp),
        tint = Color(0xFFFF9800)
    )
}

@Composable
private fun CashInIcon() {
    Icon(
        Icons.Default.AttachMoney,
        "Kas Masuk",
        Modifier.size(24.dp),
        tint = Color(0xFF4CAF50)
    )
}

@Composable private fun AddCustomerIconAlt() { Icon(Icons.Default.PersonAdd, "Tambah Pelanggan", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary) }

@Composable private fun QrCodeIconAlt() { Icon(Icons.Default.QrCode, null, tint = MaterialTheme.colorScheme.primary) }

@Composable private fun SearchIconAlt() { Icon(Icons.Default.Search, null, tint = MaterialTheme.colorScheme.primary) }

@Composable private fun SearchIconNoTint() { Icon(Icons.Default.Search, null) }

/**
 * The RowScope receiver lets this be passed straight as a TextButton's content, which lays its
 * children out in a row.
 */
@Composable
private fun RowScope.CopyButtonContent() {
    Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text("Copy", style = MaterialTheme.typography.labelSmall)
}

@Composable private fun RowScope.ResetButtonContent() { Text("Reset", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall) }

/**
 * The start padding keeps the icon off the left edge of the payment amount field, where it is used
 * as the leading icon.
 */
@Composable
private fun PaymentsIcon() {
    Icon(
        imageVector = Icons.Filled.Payments,
        contentDescription = null,
        modifier = Modifier
            .padding(start = 8.dp)
            .size(20.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

/** The customer of the sale: who he is and his piutang; search picks one, the add icon adds a new one. */
@Composable
internal fun PenjualanCustomerPanel(customer: CustomerModel?, wide: Boolean, onPick: () -> Unit, onAdd: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        PersonIcon()
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            // A null customer is the walk-in case: the name line falls back to the Umum label and
            // the kode / piutang line below is left out.
            Text(customer?.nama ?: "Umum (tanpa pelanggan)", fontWeight = FontWeight.Bold)
            customer?.let { Text("${it.kode} • Piutang ${formatCurrency(it.saldo)}", style = MaterialTheme.typography.bodySmall) }
        }
        IconButton(onClick = onPick) { if (wide) SearchIcon() else SearchIconAlt() }
        IconButton(onClick = onAdd) { if (wide) AddCustomerIcon() else AddCustomerIconAlt() }
    }
}

/** The kode field with the camera-scanner button beside it. */
@Composable
internal fun PenjualanItemPanel(vm: PenjualanViewModel, wide: Boolean, focusRequester: FocusRequester) {
    // Wires the input field's Enter to addByKode, Del to removeItem and the search icon to
    // showFindBarang. The remove lambda reads the cart when Del is pressed, so it targets whatever
    // line is last at that moment, not the last line at composition.
    Row(verticalAlignment = Alignment.CenterVertically) {
        PenjualanInputSection(
            vm.state.inputKode, vm::onKodeChange, { vm.addByKode() }, { vm.removeItem(vm.state.cart.lastIndex) }, { vm.showFindBarang(true) }, wide, focusRequester, Modifier.weight(1f)
        )
        // The camera button only sets the scanner flag; PenjualanScreen composes the scanner
        // dialog while that flag is on.
        IconButton(onClick = { vm.showScanner(true) }) { if (wide) QrCodeIcon() else QrCodeIconAlt() }
    }
}

/** The cart: a row per line with edit, delete (Del) and batch (Ctrl+B). */
@Composable
internal fun PenjualanCartList(vm: PenjualanViewModel, showBatch: Boolean, modifier: Modifier = Modifier) {
    // Rows are addressed by list position: edit, delete and batch send index i, so those indexes
    // refer to the same cart this list was built from.
    val cart = vm.state.cart
    LazyColumn(modifier) {
        // With an empty cart, items(0) adds no rows, so this placeholder is the only entry; it has
        // no cart index.
        if (cart.isEmpty()) item { Text("Keranjang kosong", color = MaterialTheme.colorScheme.outline, modifier = Modifier.padding(12.dp)) }
        items(cart.size) { i ->
            val item = cart[i]
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(item.nama, fontWeight = FontWeight.Bold)
                    // The subtitle is kode, then qty x harga. The Batch part is appended only when
                    // noBatch is non-null: noBatch B7 adds "  Batch B7", and null adds nothing.
                    Text(
                        "${item.kode}  ${formatThousandSeparator(item.qty)} x ${formatThousandSeparator(item.harga)}" +
                            (item.noBatch?.let { "  Batch $it" } ?: ""),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The line subtotal is shown as the model holds it, not recomputed from qty and
                // harga here.
                Text(formatThousandSeparator(item.subtotal), fontWeight = FontWeight.Bold)
                IconButton(onClick = { vm.editItem(i) }, content = ComposableSingletonsComponents.editItemIcon)
                IconButton(onClick = { vm.removeItem(i) }, content = ComposableSingletonsComponents.deleteItemIcon)
                // The batch button appears only when showBatch is true. PenjualanScreen derives
                // that flag from the company's tipeUsaha, and the same flag gates Ctrl+B there.
                if (showBatch) TooltipBox(
                    positionProvider = TooltipDefaults.rememberPlainTooltipPositionProvider(),
                    tooltip = ComposableSingletonsComponents.batchTooltip,
                    state = rememberTooltipState()
                ) { CartItemBatchButton(vm::openBatch, i)() }
            }
            HorizontalDivider()
        }
    }
}

/** Total, payment method and amount, and the save and reset buttons. */
@Composable
internal fun PenjualanPaymentPanel(vm: PenjualanViewModel, modifier: Modifier = Modifier) {
    // Reads the state once per composition; every figure and flag below comes from this snapshot.
    val s = vm.state
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Total", style = MaterialTheme.typography.labelLarge)
        Text(formatCurrency(s.total), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Builds one chip per MetodeBayar entry, selected when it equals the current metode,
            // so any entry in the enum gets a chip.
            MetodeBayar.entries.forEach { m -> FilterChip(selected = s.metode == m, onClick = { vm.setMetode(m) }, label = { Text(m.label) }) }
        }
        // There is no amount field for NON_TUNAI. For KREDIT the typed amount is labelled Uang
        // Muka, otherwise Uang Diterima.
        if (s.metode != MetodeBayar.NON_TUNAI) OutlinedTextField(
            value = s.bayar, onValueChange = vm::onBayarChange, singleLine = true, leadingIcon = { PaymentsIcon() },
            label = { Text(if (s.metode == MetodeBayar.KREDIT) "Uang Muka" else "Uang Diterima") }, modifier = Modifier.fillMaxWidth()
        )
        // Shows the figure that matches the method: kembalian for TUNAI, nonTunai for NON_TUNAI,
        // and kredit in the error color for KREDIT. All three are read from state; none is worked
        // out here.
        when (s.metode) {
            MetodeBayar.TUNAI -> Text("Kembalian ${formatCurrency(s.kembalian)}")
            MetodeBayar.NON_TUNAI -> Text("Non Tunai ${formatCurrency(s.nonTunai)}")
            MetodeBayar.KREDIT -> Text("Piutang ${formatCurrency(s.kredit)}", color = MaterialTheme.colorScheme.error)
        }
        // The button is disabled while the cart is empty or isSaving is set, so a second tap
        // cannot start another save before the first finishes. The hourglass shows during the
        // save, and the label switches to Simpan Perubahan when editingNoTrx marks an existing
        // sale.
        Button(onClick = { vm.save() }, enabled = s.cart.isNotEmpty() && !s.isSaving, modifier = Modifier.fillMaxWidth()) {
            if (s.isSaving) HourglassIcon()
            Text(if (s.editingNoTrx != null) "Simpan Perubahan" else "Simpan")
        }
        // Reset stays visible while editing even after that sale's cart is emptied, so an opened
        // sale can always be abandoned.
        if (s.cart.isNotEmpty() || s.editingNoTrx != null) TextButton(onClick = vm::reset) { ResetButtonContent() }
    }
}

/** Kas Keluar / Kas Masuk, opened from the sales screen. */
@Composable
internal fun PenjualanCashButtons(onKasKeluar: () -> Unit, onKasMasuk: () -> Unit) {
    // Emits two bare IconButtons with no layout around them, so they line up inside whatever row
    // calls this, such as the top bar actions.
    IconButton(onClick = onKasKeluar) { CashOutIcon() }
    IconButton(onClick = onKasMasuk) { CashInIcon() }
}

/** Picks a customer by kode, name or phone; with [onAdd] it also adds a new one. */
@Composable
internal fun CustomerPickerDialog(
    query: String,
    results: List<CustomerModel>,
    onQuery: (String) -> Unit,
    onPick: (CustomerModel?) -> Unit,
    onDismiss: () -> Unit,
    showAdd: Boolean = false,
    onAdd: ((String, String, String) -> Unit)? = null
) {
    // The add-form fields belong to this dialog alone. They are remembered without a key, so they
    // keep their text while the dialog stays composed and start empty the next time it is shown.
    var nama by remember { mutableStateOf("") }
    var alamat by remember { mutableStateOf("") }
    var telepon by remember { mutableStateOf("") }
    CommonResponsiveSheet(showDialog = true, onDismiss = onDismiss, widthFraction = 0.5f) {
        // The add form needs both showAdd and a non-null onAdd; otherwise the search list below is
        // drawn even when showAdd is true.
        if (showAdd && onAdd != null) {
            Text("Tambah Pelanggan", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(nama, { nama = it }, label = { Text("Nama") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(alamat, { alamat = it }, label = { Text("Alamat") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(telepon, { telepon = it }, label = { Text("Telepon") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
                TextButton(onClick = onDismiss) { Text("Batal") }
                // Only nama must be non-blank; alamat and telepon are passed on as typed, possibly
                // empty.
                Button(onClick = { onAdd(nama, alamat, telepon) }, enabled = nama.isNotBlank()) { Text("Simpan Pelanggan") }
            }
            // Returns from the sheet content so the add form replaces the search list rather than
            // stacking above it.
            return@CommonResponsiveSheet
        }
        Text("Pilih Pelanggan", style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            query, onQuery, label = { Text("Kode / Nama / Telepon") }, singleLine = true, leadingIcon = { SearchIconNoTint() },
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)
        )
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            // The first row picks no customer: onPick(null) puts the sale back in the Umum case.
            item { Text("Umum (tanpa pelanggan)", Modifier.fillMaxWidth().clickable { onPick(null) }.padding(10.dp)) }
            items(results.size) { i ->
                val c = results[i]
                Row(Modifier.fillMaxWidth().clickable { onPick(c) }.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(c.nama, fontWeight = FontWeight.Bold)
                        // A null telepon leaves only the kode.
                        Text("${c.kode}  ${c.telepon ?: ""}", style = MaterialTheme.typography.bodySmall)
                    }
                    // A null saldo counts as 0, so the piutang badge appears only for a saldo
                    // above zero.
                    if ((c.saldo ?: 0.0) > 0) BadgeBox("Piutang ${formatThousandSeparator(c.saldo)}", MaterialTheme.colorScheme.error)
                }
                HorizontalDivider()
            }
        }
        TextButton(onClick = onDismiss) { Text("Tutup") }
    }
}

/** Edits a cart line's qty and price; qty 0 removes it. */
@Composable
internal fun EditCartItemDialog(item: JualDetailModel, onSave: (Double, Double) -> Unit, onDismiss: () -> Unit) {
    // Keyed on item, so opening the dialog for another line, or for the same line after it
    // changes, reseeds both fields from that line's values.
    var qty by remember(item) { mutableStateOf(formatThousandSeparator(item.qty)) }
    var harga by remember(item) { mutableStateOf(formatThousandSeparator(item.harga)) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(item.nama) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(qty, { qty = it }, label = { Text("Qty") }, singleLine = true)
                OutlinedTextField(harga, { harga = it }, label = { Text("Harga") }, singleLine = true)
            }
        },
        confirmButton = { TextButton(onClick = { onSave(qty.toDoubleLocale(), harga.toDoubleLocale()) }) { Text("SIMPAN") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("BATAL") } }
    )
}

/** The sales history: search, detail toggle, print, edit, delete and undelete. */
@Composable
internal fun PenjualanHistoryPanel(vm: PenjualanViewModel, wide: Boolean, modifier: Modifier = Modifier) {
    val s = vm.state
    val clipboard = LocalClipboardManager.current
    Column(modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                s.historySearch, vm::onHistorySearch, label = { Text("Cari no / pelanggan") }, singleLine = true,
                leadingIcon = if (wide) ComposableSingletonsComponents.searchIconA else ComposableSingletonsComponents.searchIconB,
                modifier = Modifier.weight(1f)
            )
            // Toggling only calls setWithDeleted; the view model decides which rows come back in
            // history.
            Checkbox(checked = s.withDeleted, onCheckedChange = vm::setWithDeleted)
            Text("Tampilkan yang dihapus")
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            if (s.history.isEmpty()) item { Text("Belum ada penjualan", color = MaterialTheme.colorScheme.outline, modifier = Modifier.padding(12.dp)) }
            items(s.history.size) { i ->
                val h = s.history[i]
                // Only the row whose noTrx equals expandedNoTrx opens, so at most one sale is
                // expanded at a time and expandedDetails belongs to that row.
                val expanded = s.expandedNoTrx == h.noTrx
                // isDeleted is an integer flag and only the value 1 counts as deleted. A deleted
                // sale gets a struck-through noTrx, and undelete takes the place of edit and
                // delete.
                val deleted = h.isDeleted == 1
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(h.noTrx, fontWeight = FontWeight.Bold, textDecoration = if (deleted) TextDecoration.LineThrough else null)
                        Text("${h.tanggal}  ${h.namaCustomer ?: "Umum"}", style = MaterialTheme.typography.bodySmall)
                    }
                    // The Kredit badge shows for any positive kredit, whether the sale is deleted
                    // or not.
                    if (h.kredit > 0) BadgeBox("Kredit ${formatThousandSeparator(h.kredit)}", MaterialTheme.colorScheme.error)
                    if (deleted) BadgeBox("Dihapus", MaterialTheme.colorScheme.outline)
                    Text(formatThousandSeparator(h.total), fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp))
                    IconButton(onClick = { vm.toggleDetail(h.noTrx) }) { PenjualanVisibilityIcon(expanded)() }
                    // Print stays available on deleted sales.
                    IconButton(onClick = { vm.print(h.noTrx) }, content = if (wide) ComposableSingletonsComponents.printIcon20 else ComposableSingletonsComponents.printIcon18)
                    if (!deleted) {
                        IconButton(onClick = { vm.edit(h.noTrx) }, content = if (wide) ComposableSingletonsComponents.editIcon20 else ComposableSingletonsComponents.editIcon18)
                        IconButton(onClick = { vm.delete(h.noTrx) }, content = if (wide) ComposableSingletonsComponents.deleteIcon20 else ComposableSingletonsComponents.deleteIcon18)
                    } else {
                        IconButton(onClick = { vm.undelete(h.noTrx) }, content = if (wide) ComposableSingletonsComponents.restoreIcon20 else ComposableSingletonsComponents.restoreIcon18)
                    }
                }
                if (expanded) Column(Modifier.padding(start = 16.dp, bottom = 8.dp)) {
                    s.expandedDetails.forEach {
                        Text("${it.nama}  ${formatThousandSeparator(it.qty)} x ${formatThousandSeparator(it.harga)} = ${formatThousandSeparator(it.subtotal)}", style = MaterialTheme.typography.bodySmall)
                    }
                    Text("Tunai ${formatThousandSeparator(h.tunai)} • Non Tunai ${formatThousandSeparator(h.nonTunai)} • Kredit ${formatThousandSeparator(h.kredit)}", style = MaterialTheme.typography.bodySmall)
                    // receiptText may return null, in which case nothing is copied to the
                    // clipboard.
                    TextButton(onClick = { vm.receiptText(h.noTrx)?.let { clipboard.setText(AnnotatedString(it)) } }) { CopyButtonContent() }
                }
                HorizontalDivider()
            }
        }
    }
}
