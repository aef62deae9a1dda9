package snr.keikopos.feature.produksi

/**
 * This ignores every string it gets, just as SpkIgnoredStringOne does.
 */
private object SpkIgnoredStringTwo : (String) -> Unit {
    override fun invoke(value: String) {}
}
