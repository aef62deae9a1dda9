package snr.keikopos.models

/** A barang as the search lists show it: the master row with its total stock and its flags. */
data class v_BarangModel(
    val kode: String,
    val nama: String? = null,
    val barcode: String? = null,
    val satuan: String? = null,
    val hpp: Double? = 0.0,
    val harga: Double? = 0.0,
    val jenis: String? = null,
    val stok: Double = 0.0,
    val isVarian: Int = 0,
    val isUnit: Int = 0,
    val isMulti: Int = 0,
    val isPPN: Int = 0
)

/** The master barang row as it is edited (barang plus its barang_info flags). */
data class BarangModel(
    val id: Int? = null,
    val kode: String,
    val nama: String? = null,
    val hpp: Double? = 0.0,
    val harga: Double? = 0.0,
    val isPPN: Int = 0,
    val satuan: String? = null,
    val isMulti: Int = 0,
    val isUnit: Int = 0,
    val isVarian: Int = 0,
    val isDigit: Int = 0,
    val idKategori: String? = null,
    val stokMinimalist: Double? = 0.0,
    val jenis: String? = null,
    val gridcolor: String? = null,
    val text: String? = null,
    val insertDate: String? = null,
    val updateDate: String? = null,
    val usrupd: String? = null,
    val barcode: String? = null
)

/** A further selling unit of a barang: [qty] base units sold as one [satuan] at [harga] each base unit, [hargaGab] the whole. */
data class BarangMultiPriceModel(
    val kodeBarang: String = "",
    val satuan: String? = null,
    val qty: Double? = 1.0,
    val harga: Double? = 0.0,
    val hargaGab: Double? = 0.0
)

/** A page of a list. */
data class PagedResultModel<T>(val items: List<T>, val page: Int = 1, val total: Int = items.size)
