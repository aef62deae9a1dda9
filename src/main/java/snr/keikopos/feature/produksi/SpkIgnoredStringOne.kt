/*
 * Receives name edits and discards them, so nothing changes.
 */
package snr.keikopos.feature.produksi

internal class NamaChanged : (String) -> Unit {
    override fun invoke(value: String) {}
}
