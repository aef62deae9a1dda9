package snr.keikopos.feature.transaksi.pembelian.unit

import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BeliDetailModel
import java.awt.Desktop
import java.awt.GraphicsEnvironment
import java.io.File
import java.util.UUID

data class UnitImportRow(val namaUnit: String = "", val barcode: String = "", val qty: Double = 0.0, val harga: Double? = null)

/** One textile delivery read from the unit template: its header, the barang and its units (rolls). */
data class UnitImportData(
    val noDo: String = "", val supplier: String = "", val keterangan: String = "", val kodeBarang: String = "",
    val namaBarang: String = "", val harga: Double = 0.0, val diskon: Double = 0.0, val kodeProduksi: String = "",
    val units: List<UnitImportRow> = emptyList()
)

/**
 * The unit template: sheet "Unit", label / value rows for the header, then after a blank row the
 * units table (Nama Unit, Barcode, Qty, Harga Jual), one unit a row.
 */
object UnitTemplate {
    val HEADER = listOf("No DO", "Supplier", "Keterangan", "Kode Barang", "Nama Barang", "Harga", "Diskon", "Kode Produksi")
    val UNIT_COLUMNS = listOf("Nama Unit", "Barcode", "Qty", "Harga Jual")

    /** The folder exports go to: setting keikopos.export.dir, else ~/keikopos. */
    fun exportFolder(): File = File(System.getProperty("keikopos.export.dir") ?: System.getenv("KEIKOPOS_EXPORT_DIR") ?: File(System.getProperty("user.home"), "keikopos").path)

    /** The last template written, which [shareTemplateFile] shows. */
    var lastExported: File? = null
        private set

    fun export(): File {
        val file = File(exportFolder().apply { mkdirs() }, "template_import_unit.xlsx")
        XSSFWorkbook().use { wb ->
            val sheet = wb.createSheet("Unit")
            HEADER.forEachIndexed { i, label -> sheet.createRow(i).createCell(0).setCellValue(label) }
            val head = sheet.createRow(HEADER.size + 1)
            UNIT_COLUMNS.forEachIndexed { i, c -> head.createCell(i).setCellValue(c) }
            (0..3).forEach { sheet.setColumnWidth(it, 20 * 256) }
            file.outputStream().use { wb.write(it) }
        }
        lastExported = file
        return file
    }

    /** The cart line of [barang] in [lokasi] (qty = the units' total, [UnitImportData.diskon] an amount) and its units. */
    fun toCart(d: UnitImportData, barang: BarangModel, lokasi: String): Pair<BeliDetailModel, List<BarangUnitEntity>> {
        val units = d.units.map { BarangUnitEntity(UUID.randomUUID().toString(), barang.kode, it.namaUnit.ifBlank { null }, it.barcode.ifBlank { null }, it.qty, lokasi = lokasi) }
        val qty = units.sumOf { it.stok }
        val hpp = d.harga.takeIf { it > 0 } ?: barang.hpp ?: 0.0
        val sub = qty * hpp
        val disc = if (sub > 0) d.diskon / sub * 100.0 else 0.0
        return BeliDetailModel(barang.kode, barang.nama, barang.satuan, barang.satuan, qty, hpp, 1.0, sub, d.diskon, disc, barang.isPPN, lokasi) to units
    }

    /** Reads a filled template; throws with a readable message when it is not one. */
    fun read(path: String): UnitImportData = WorkbookFactory.create(File(path)).use { wb ->
        val sheet = wb.getSheet("Unit") ?: wb.getSheetAt(0)
        val fmt = DataFormatter()
        fun text(c: Cell?) = if (c == null) "" else fmt.formatCellValue(c).trim()
        fun num(c: Cell?): Double? = when {
            c == null -> null
            c.cellType == CellType.NUMERIC || (c.cellType == CellType.FORMULA && c.cachedFormulaResultType == CellType.NUMERIC) -> c.numericCellValue
            else -> text(c).takeIf { it.isNotEmpty() }?.replace(".", "")?.replace(',', '.')?.toDoubleOrNull()
        }
        val values = mutableMapOf<String, Cell?>()
        var row = 0
        while (row <= sheet.lastRowNum && text(sheet.getRow(row)?.getCell(0)) != UNIT_COLUMNS[0]) {
            sheet.getRow(row)?.let { r -> values[text(r.getCell(0))] = r.getCell(1) }
            row++
        }
        require(row <= sheet.lastRowNum) { "Bukan template unit: kolom '${UNIT_COLUMNS[0]}' tidak ada" }
        val units = (row + 1..sheet.lastRowNum).mapNotNull { i ->
            val r = sheet.getRow(i) ?: return@mapNotNull null
            val qty = num(r.getCell(2)) ?: return@mapNotNull null
            UnitImportRow(text(r.getCell(0)), text(r.getCell(1)), qty, num(r.getCell(3)))
        }
        fun v(label: String) = text(values[label])
        UnitImportData(v("No DO"), v("Supplier"), v("Keterangan"), v("Kode Barang"), v("Nama Barang"), num(values["Harga"]) ?: 0.0,
            num(values["Diskon"]) ?: 0.0, v("Kode Produksi"), units).also {
            require(it.kodeBarang.isNotBlank()) { "Kode Barang kosong" }
            require(it.units.isNotEmpty()) { "Tidak ada unit" }
        }
    }
}

/** Shows the exported template: opens its folder in the desktop's file manager where there is one. */
fun shareTemplateFile() {
    val dir = UnitTemplate.lastExported?.parentFile ?: return
    if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
        runCatching { Desktop.getDesktop().open(dir) }
}
