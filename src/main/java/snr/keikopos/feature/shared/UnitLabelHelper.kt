package snr.keikopos.feature.shared

/** The name of one physical unit of a barang by business type (a roll of cloth in a textile shop). */
object UnitLabelHelper {
    val unitLabel: String = "Unit"

    fun getUnitLabel(tipeUsaha: String): String = if (tipeUsaha.equals("TEKSTIL", ignoreCase = true)) "Roll" else unitLabel
}
