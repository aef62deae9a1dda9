package snr.keikopos.db.entities

/** A barang's sell price for one customer type. */
data class BarangHargaCustomerEntity(val kodeBarang: String, val tipeCustomer: String, val harga: Double = 0.0)
