/*
 * The company profile row, with id 1 and a 12 percent tax by default.
 */
package snr.keikopos.models

data class PerusahaanModel(
    val id: Int = 1,
    val nama: String = "",
    val alamat: String? = null,
    val telepon: String? = null,
    val tipeUsaha: String? = null,
    val taxPercent: Double? = 12.0
)
