package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.v_BarangModel

/** Stock of a barang at one lokasi. */
data class StockPerLokasi(val lokasi: String, val stok: Double)

/** The barang master: search, read and write, with the stock figures the search rows show. */
class BarangRepository(private val db: AppDatabase) {
    private val dao get() = db.barangViewDao()

    fun searchBarang(query: String): List<v_BarangModel> = dao.search(query.trim())

    fun getVBarang(kode: String): v_BarangModel? = dao.selectView(kode.trim())

    fun getBarangByKode(kode: String): BarangModel? = dao.selectModel(kode.trim())

    fun getMultiPrices(kode: String): List<BarangMultiPriceModel> = dao.selectMultiPrices(kode)

    /** Saves the barang; its multi prices too when [multiPrices] is given. */
    fun saveBarang(barang: BarangModel, multiPrices: List<BarangMultiPriceModel>? = null) = db.transaction {
        dao.save(barang)
        if (multiPrices != null) dao.saveMultiPrices(barang.kode, multiPrices)
    }

    fun setDeleted(kode: String, deleted: Boolean) = dao.setDeleted(kode, deleted)

    fun stockPerLokasi(kodes: List<String>): Map<String, List<StockPerLokasi>> =
        dao.stockPerLokasi(kodes).mapValues { (_, l) -> l.map { StockPerLokasi(it.first, it.second) } }

    fun varianStock(kodes: List<String>) = dao.varianStock(kodes)
    fun batchStock(kodes: List<String>) = dao.batchStock(kodes)
    fun unitStock(kodes: List<String>) = dao.unitStock(kodes)

    /** The variant whose barcode is [barcode], if any. */
    fun varianByBarcode(barcode: String): BarangVarianEntity? =
        db.queryOne("SELECT id FROM barang_varian WHERE barcode = ? AND isDeleted = 0", barcode.trim()) { it.getString(1) }
            ?.let { db.barangVarianDao().selectById(it) }
}

