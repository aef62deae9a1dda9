/*
 * Receives unit edits and discards them, so nothing changes.
 */
package snr.keikopos.feature.produksi

internal class SatuanChanged : (String) -> Unit {
    override fun invoke(value: String) {}
}
