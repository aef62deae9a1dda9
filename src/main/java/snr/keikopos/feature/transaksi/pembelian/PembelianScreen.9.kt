package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.feature.shared.UnitLabelHelper
import snr.keikopos.feature.transaksi.pembelian.unit.UnitImportData
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.formatCurrency

// Content of the unit import preview sheet: summary rows, the list of units
// and the two action buttons at its foot.
@Composable
private fun ColumnScope.PembelianSheetContent(
    data: UnitImportData,
    pembelianViewModel: PembelianViewModel
) {
    CommonSurfaceCard(modifier = Modifier.fillMaxWidth().wrapContentHeight()) {
        Column(modifier = Modifier.padding(20.dp)) {
            Text(
                text = "Preview Import ${UnitLabelHelper.unitLabel}",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(12.dp))

            // ── Header info ───────────────────────────────────────────────────
            if (!data.noDo.isBlank())       SummaryRow("No DO",        data.noDo)
            if (!data.supplier.isBlank())   SummaryRow("Supplier",     data.supplier)
            if (!data.keterangan.isBlank()) SummaryRow("Keterangan",   data.keterangan)
            if (!data.kodeBarang.isBlank()) SummaryRow("Kode Barang",  data.kodeBarang)
            if (!data.namaBarang.isBlank()) SummaryRow("Nama Barang",  data.namaBarang)
            // Price and discount rows appear only when positive; zero or negative values are
            // hidden.
            if (data.harga > 0.0)           SummaryRow("Harga",        formatCurrency(data.harga))
            if (data.diskon > 0.0)          SummaryRow("Diskon",       formatCurrency(data.diskon))
            if (!data.kodeProduksi.isBlank()) SummaryRow("Kode Produksi", data.kodeProduksi)

            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

            // ── Units table ───────────────────────────────────────────────────
            Text(
                text = "Units (${data.units.size})",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(topStart = 6.dp, topEnd = 6.dp)
                    )
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // These weights (0.4, 2, 0.6, 0.8) must match the ones in each unit row, or the
                // columns drift apart. Of the 3.8 total, "No" gets about 10%.
                Text("No",         Modifier.weight(0.4f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text("Barcode / Nama", Modifier.weight(2f),   fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Text("Qty",        Modifier.weight(0.6f), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
                Text("Harga",      Modifier.weight(0.8f), fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
            }

            // Capped at 250dp and scrolled on its own, so a long unit list cannot push the action
            // buttons out of the card. The header row sits outside this scroll and stays in view.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 250.dp)
                    .verticalScroll(rememberScrollState())
                    .border(
                        1.dp,
                        MaterialTheme.colorScheme.outlineVariant,
                        RoundedCornerShape(bottomStart = 6.dp, bottomEnd = 6.dp)
                    )
            ) {
                // Even indexes (the 1st, 3rd, … rows) get the tinted background for striping.
                data.units.forEachIndexed { idx, unit ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (idx % 2 == 0) MaterialTheme.colorScheme.surface.copy(alpha = 0.5f) else Color.Transparent)
                            .padding(horizontal = 8.dp, vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Numbering starts at 1 for display, while idx starts at 0.
                        Text("${idx + 1}",
                            Modifier.weight(0.4f), fontSize = 11.sp)
                        Column(Modifier.weight(2f)) {
                            // Falls back to the barcode when the unit has no name, so the first
                            // line is never blank unless both are.
                            Text(unit.namaUnit.ifBlank { unit.barcode },
                                fontSize = 12.sp, fontWeight = FontWeight.Medium,
                                maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The barcode gets its own line only when the name took the first
                            // line; otherwise it would show twice.
                            if (unit.namaUnit.isNotBlank() && unit.barcode.isNotBlank()) {
                                Text(unit.barcode,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp,
                                    maxLines = 1)
                            }
                        }
                        // Shown as a whole number; if qty carries a fraction it is cut toward
                        // zero, so 2.7 reads as 2.
                        Text("${unit.qty.toLong()}",
                            Modifier.weight(0.6f), fontSize = 12.sp,
                            textAlign = TextAlign.End)
                        // A unit with no price shows as zero, so it looks the same as one priced
                        // at zero.
                        Text(formatCurrency(unit.harga ?: 0.0),
                            Modifier.weight(0.8f),
                            textAlign = TextAlign.End, color = MaterialTheme.colorScheme.primary, fontSize = 11.sp)
                    }
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // ── Action buttons ────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Both buttons weigh 1f, so they split the row evenly.
                CommonCompactOutlinedButton(text = "BATAL", onClick = { closeUnitImportPreview(pembelianViewModel) }, modifier = Modifier.weight(1f))
                CommonCompactButton(text = "TERAPKAN ke CART", onClick = { applyUnitImport(pembelianViewModel) }, modifier = Modifier.weight(1f))
            }
        }
    }
}
