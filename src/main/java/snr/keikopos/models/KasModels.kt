package snr.keikopos.models

/** A cash-out (jenis KELUAR) or cash-in (jenis MASUK) record. */
data class KasModel(
    val noTrx: String,
    val tanggal: String = "",
    val jenis: String = "",
    val akun: String? = null,
    val keterangan: String? = null,
    val jumlah: Double = 0.0,
    val userId: String? = null,
    val lokasi: String? = null,
    val isDeleted: Int = 0
)

/** A credit sale (piutang) or credit purchase (hutang) and what of its kredit is paid so far. */
data class SisaTagihanModel(
    val noTrx: String,
    val tanggal: String = "",
    val kode: String? = null,
    val nama: String? = null,
    val kredit: Double = 0.0,
    val terbayar: Double = 0.0,
    val jatuhTempo: String? = null
) {
    val sisa: Double get() = kredit - terbayar
}
