package snr.keikopos.db.entities

/**
 * A production order (SPK). The field names follow the code that reads and writes them: SaveSpk
 * builds it with positional arguments, so each field keeps its position.
 */
data class ProductionOrderEntity(
    val id: String,
    val noSpk: String,
    val Tanggal: String,
    val kodeProduk: String,
    val qtyRencana: Double,
    val JmlProduksi: Double = 0.0,
    val NilaiBeban: Double = 0.0,
    val status: String = "OPEN",
    val UserName: String = "",
    val lokasi: String? = null,
    val KeteranganProduksi: String? = null,
    val tanggalMulai: String? = null,
    val tglSelesai: String? = null,
    val upLast: Long = 0L,
    val HppSatuan: Double = 0.0,
    val TipeProduksi: String = "IN_HOUSE",
    val RekananId: String? = null,
    val TglKirim: String? = null,
    val TglTerima: String? = null,
    val KodeProduksi: String? = null,
    val qtySelesai: Double = 0.0,
    val qtyGagal: Double = 0.0
)

/** A material used by an SPK; status 1 marks a removed line. */
data class ProductionMaterialUseEntity(
    val id: String,
    val noSpk: String,
    val kodeBarang: String,
    val qty: Double,
    val kodeLokasi: String? = null,
    val tanggalPerubahan: String = "",
    val urutan: Int = 0,
    val barangVarianId: String? = null,
    val noBatch: String? = null,
    val barangUnitId: String? = null,
    val createdAt: Long = 0L,
    val status: Int = 0
)

/** An overhead cost of an SPK. */
data class ProductionOverheadCostEntity(
    val OverheadId: String,
    val NoSpk: String,
    val NamaBiaya: String,
    val Biaya: Double,
    val KodeAkunBayar: String? = null,
    val CreatedAt: Long = 0L,
    val Urutan: Int = 0,
    val IsDeleted: Int = 0
)

/** A product planned by an SPK, with its variant and BOM code. */
data class ProductionPlanEntity(
    val PlanId: String,
    val NoSpk: String,
    val IdProduksi: String,
    val QtyRencana: Double,
    val VarianId: String? = null,
    val KodeBom: String? = null
)

/** A result (finished and failed quantity) of a completed SPK. */
data class ProductionResultEntity(
    val id: String,
    val noSpk: String,
    val kodeProduk: String,
    val qtySelesai: Double,
    val qtyGagal: Double,
    val namaLokasi: String?,
    val tglProduksi: String,
    val namaUser: String,
    val varianId: String? = null,
    val upLast: Long = 0L
)

/** An outside-processing partner (rekanan). */
data class RekananEntity(
    val id: String,
    val nama: String,
    val alamat: String? = null,
    val jenisProses: String? = null,
    val telepon: String? = null,
    val modifiedDate: Long = 0L,
    val isDeleted: Int = 0
)

/** One line of a product's bill of materials; a product may have several BOMs (kodeBom). */
data class BomEntity(
    val id: String,
    val kodeProduk: String,
    val kodeBom: String,
    val kodeBahan: String,
    val qty: Double,
    val isDeleted: Int = 0
)
