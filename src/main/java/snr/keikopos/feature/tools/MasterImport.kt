package snr.keikopos.feature.tools

import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory
import snr.keikopos.db.AppDatabase
import java.awt.FileDialog
import java.awt.Frame
import java.io.File

data class JenisPreviewItem(val kode: String, val nama: String, val isNew: Boolean)

data class SupplierPreviewItem(val kode: String, val nama: String, val isNew: Boolean)

/** A typed number as plain text for toDoubleOrNull(): '.' groups thousands, ',' marks decimals. */
fun String.unformatNumber(): String {
    val t = trim().replace(" ", "")
    return if (t.contains(',')) t.replace(".", "").replace(',', '.')
    else if (t.count { it == '.' } == 1 && t.substringAfter('.').length != 3) t else t.replace(".", "")
}

/**
 * Reads the sheets "Jenis" and "Supplier" of an Excel file (column A kode, B nama, row 1 a header).
 * A jenis is known (ADA) when its name is in the store, a supplier when its kode is; the rest is BARU.
 * A jenis without a kode gets its name in capitals as kode, to be edited in the preview.
 */
fun readMasterExcel(file: File, db: AppDatabase): Pair<List<JenisPreviewItem>, List<SupplierPreviewItem>> {
    val fmt = DataFormatter()
    WorkbookFactory.create(file, null, true).use { wb ->
        fun rows(sheet: String): List<Pair<String, String>> =
            wb.firstOrNull { it.sheetName.equals(sheet, ignoreCase = true) }?.drop(1)
                ?.map { fmt.formatCellValue(it.getCell(0)).trim() to fmt.formatCellValue(it.getCell(1)).trim() }
                ?.filter { it.second.isNotEmpty() } ?: emptyList()
        val dao = db.masterImportDao()
        val jenisKnown = dao.jenisNames()
        val supplierKnown = dao.supplierKodes()
        val jenis = rows("Jenis").distinctBy { it.second.uppercase() }
            .map { (kode, nama) -> JenisPreviewItem(kode.ifEmpty { nama.uppercase() }, nama, nama.uppercase() !in jenisKnown) }
        val suppliers = rows("Supplier").map { (kode, nama) -> kode.ifEmpty { nama.uppercase() } to nama }
            .distinctBy { it.first.uppercase() }
            .map { (kode, nama) -> SupplierPreviewItem(kode, nama, kode.uppercase() !in supplierKnown) }
        return jenis to suppliers
    }
}

/** Writes the new (BARU) jenis and suppliers in one transaction; returns how many. */
fun saveMasterImport(jenis: List<JenisPreviewItem>, suppliers: List<SupplierPreviewItem>, db: AppDatabase): Int = db.transaction {
    val dao = db.masterImportDao()
    val newJenis = jenis.filter { it.isNew && it.kode.isNotBlank() }
    val newSuppliers = suppliers.filter { it.isNew }
    newJenis.forEach { dao.insertJenis(it.kode.trim(), it.nama) }
    newSuppliers.forEach { dao.insertSupplier(it.kode, it.nama) }
    newJenis.size + newSuppliers.size
}

/** The desktop file dialog for an Excel file; null when cancelled. */
fun chooseExcelFile(): File? {
    val dialog = FileDialog(null as Frame?, "Pilih file Excel", FileDialog.LOAD)
    dialog.setFilenameFilter { _, name -> name.endsWith(".xlsx", true) || name.endsWith(".xls", true) }
    dialog.isVisible = true
    return dialog.file?.let { File(dialog.directory, it) }
}
