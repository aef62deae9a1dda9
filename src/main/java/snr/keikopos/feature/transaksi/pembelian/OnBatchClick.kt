/*
 * A plain helper, not a composable: it draws nothing and only passes originalIndex to onBatch.
 */
package snr.keikopos.feature.transaksi.pembelian

fun OnBatchClick(
    onBatch: (Int) -> Unit,
    originalIndex: Int,
) {
    onBatch(originalIndex)
}
