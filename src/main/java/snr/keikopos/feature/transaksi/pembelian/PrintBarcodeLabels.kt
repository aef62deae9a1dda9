/*
 * Turns purchase detail items into (code, name, price) label jobs, looking up each price in the
 * barang repository. It sends the jobs to BarcodeLabelPrinter, then confirms with a snackbar.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.material3.SnackbarHostState
import snr.keikopos.hardware.BarcodeLabelPrinter
import snr.keikopos.hardware.LabelSize
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Builds print jobs from barcode items and prints them via BarcodeLabelPrinter.
 */
suspend fun PrintBarcodeLabels(
    barcodeItems: List<BeliDetailModel>,
    showPrice: Boolean,
    labelSize: LabelSize,
    snackbarHostState: SnackbarHostState,
    rs: RepositorySwitcher
) {
    val jobItems = mutableListOf<Triple<String, String, Double>>()
    barcodeItems.forEach { item ->
        val kode = item.kodeBarang ?: return@forEach
        // Items without a code were skipped above; a missing name falls back to the code.
        val nama = item.namaBarang ?: kode
        // A missing barang or any lookup exception gives a price of 0.0 instead of stopping the
        // batch.
        val harga = try {
            rs.barangRepository.getBarangByKode(kode)?.harga ?: 0.0
        } catch (e: Exception) { 0.0 }
        jobItems.add(Triple(kode, nama, harga))
    }
    // The printer is created only when at least one item has a code, but the snackbar below shows
    // either way.
    if (jobItems.isNotEmpty()) {
        val barcodePrinter = BarcodeLabelPrinter()
        barcodePrinter.printLabelsFromBarangList(jobItems, showPrice, labelSize = labelSize)
    }
    snackbarHostState.showSnackbar("Label barcode dikirim ke printer")
}
