package snr.keikopos.feature.produksi

/**
 * This ignores every string it gets. Callbacks that use it leave no state changed.
 */
private object SpkIgnoredStringOne : (String) -> Unit {
    override fun invoke(value: String) {}
}
