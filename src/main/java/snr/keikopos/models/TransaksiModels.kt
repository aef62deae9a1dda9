/*
 * Plain data rows for sale and purchase heads, supplier debt payments, customer credit receipts
 * and operating costs; none computes anything itself. Sale and purchase heads split the amount
 * paid into tunai, nonTunai and kredit. Every row carries an isDeleted flag, so a deleted record
 * stays stored and is only marked.
 */
package snr.keikopos.models

/** A sale's head row. */
data class JualHeadModel(
    val noTrx: String,
    val tanggal: String = "",
    val kodeCustomer: String? = null,
    val namaCustomer: String? = null,
    val lokasi: String? = null,
    val userId: String? = null,
    val total: Double = 0.0,
    val diskon: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val kredit: Double = 0.0,
    val penukaranPoint: Double = 0.0,
    val isDeleted: Int = 0
)

/** A purchase's head row. */
data class BeliHeadModel(
    val noTrx: String? = null,
    val noFaktur: String? = null,
    val tanggal: String = "",
    val kodeSupplier: String? = null,
    val namaSupplier: String? = null,
    val lokasi: String? = null,
    val userId: String? = null,
    val total: Double = 0.0,
    val diskon: Double = 0.0,
    val ppn: Double = 0.0,
    val tunai: Double? = 0.0,
    val nonTunai: Double? = 0.0,
    val kredit: Double = 0.0,
    val tglEfektif: String? = null,
    val jatuhTempo: String? = null,
    val isDeleted: Int = 0
)

/** A payment of a supplier's debt. */
data class HutangModel(
    val noTrx: String,
    val tanggal: String = "",
    val noBeli: String? = null,
    val kodeSupplier: String? = null,
    val namaSupplier: String? = null,
    val bayar: Double = 0.0,
    val isDeleted: Int = 0
)

/** A receipt of a customer's credit. */
data class PiutangModel(
    val noTrx: String,
    val tanggal: String = "",
    val noJual: String? = null,
    val kodeCustomer: String? = null,
    val namaCustomer: String? = null,
    val bayar: Double = 0.0,
    val isDeleted: Int = 0
)

/**
 * An operating cost. Its noTrx stays null until BiayaOperasionalRepository.save copies in the next
 * number, and isDeleted set to 1 marks it deleted.
 */
data class BiayaOperasionalModel(
    val noTrx: String? = null,
    val tanggal: String = "",
    val namaBiaya: String? = null,
    val keterangan: String? = null,
    val jumlah: Double = 0.0,
    val userId: String? = null,
    val lokasi: String? = null,
    val isDeleted: Int = 0
)
