package snr.keikopos.feature.transaksi.pembelian.ocr

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DataFormatter
import org.apache.poi.ss.usermodel.WorkbookFactory
import snr.keikopos.global.ButtonType
import snr.keikopos.global.CommonButton
import snr.keikopos.global.CommonNumberField
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.shared.repository.BarangRepository
import java.awt.FileDialog
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.io.File
import java.util.UUID

/** One line read from an invoice (OCR) or a purchase Excel file. */
data class OcrItemResult(val kode: String = "", val nama: String = "", val qty: Double = 0.0, val satuan: String = "", val hpp: Double = 0.0, val discount: Double = 0.0)

/** The desktop file dialog; null when cancelled or when there is no display. */
private fun pickFile(title: String, extensions: List<String>): File? {
    if (GraphicsEnvironment.isHeadless()) return null
    val dialog = FileDialog(null as Frame?, title, FileDialog.LOAD).apply {
        setFilenameFilter { _, name -> extensions.any { name.lowercase().endsWith(".$it") } }
        isVisible = true
    }
    return dialog.file?.let { File(dialog.directory, it) }
}

@Composable
fun OcrImagePickerDialog(isOpen: Boolean, onImageSelected: (ByteArray) -> Unit, onDismiss: () -> Unit) {
    if (isOpen) LaunchedEffect(Unit) {
        pickFile("Pilih gambar faktur", listOf("png", "jpg", "jpeg"))?.let { onImageSelected(it.readBytes()) } ?: onDismiss()
    }
}

@Composable
fun ExcelImportPickerDialog(isOpen: Boolean, onFileSelected: (String) -> Unit, onDismiss: () -> Unit) {
    if (isOpen) LaunchedEffect(Unit) {
        pickFile("Pilih file Excel", listOf("xlsx", "xls"))?.let { onFileSelected(it.path) } ?: onDismiss()
    }
}

/** Cart lines made from read rows; [unmatched] holds the placeholder kodes of rows without a barang. */
data class ImportedLines(val lines: List<BeliDetailModel>, val unmatched: Set<String>)

object PurchaseImport {
    /**
     * Matches each row to a barang (by kode or barcode, else by the same name) and makes it a cart
     * line in [lokasi]; a row without a barang gets a placeholder kode "OCR-…" and stays unmatched.
     */
    fun toCart(rows: List<OcrItemResult>, repo: BarangRepository, lokasi: String): ImportedLines {
        val unmatched = mutableSetOf<String>()
        val lines = rows.filter { it.qty > 0 && (it.nama.isNotBlank() || it.kode.isNotBlank()) }.map { r ->
            val barang = match(r, repo)
            val kode = barang?.kode ?: ("OCR-" + UUID.randomUUID().toString().take(8)).also { unmatched += it }
            val hpp = r.hpp.takeIf { it > 0 } ?: barang?.hpp ?: 0.0
            val sat = barang?.satuan ?: r.satuan.ifBlank { "PCS" }
            val sub = r.qty * hpp
            BeliDetailModel(kode, barang?.nama ?: r.nama, sat, sat, r.qty, hpp, 1.0, sub, sub * r.discount / 100.0, r.discount, barang?.isPPN ?: 0, lokasi)
        }
        return ImportedLines(lines, unmatched)
    }

    private fun norm(s: String?) = s.orEmpty().lowercase().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")

    private fun match(r: OcrItemResult, repo: BarangRepository): BarangModel? {
        if (r.kode.isNotBlank()) {
            repo.getBarangByKode(r.kode)?.let { return it }
            repo.searchBarang(r.kode).firstOrNull { it.barcode == r.kode.trim() }?.let { return repo.getBarangByKode(it.kode) }
        }
        if (r.nama.isBlank()) return null
        return repo.searchBarang(r.nama.trim()).firstOrNull { norm(it.nama) == norm(r.nama) }?.let { repo.getBarangByKode(it.kode) }
    }

    /** Registers the barang of an unmatched [row] under a new kode with [hpp] and sale price [harga]. */
    fun register(row: BeliDetailModel, hpp: Double, harga: Double, repo: BarangRepository): BarangModel {
        var n = System.currentTimeMillis() % 100_000_000
        while (repo.getBarangByKode("BRG$n") != null) n++
        return BarangModel(kode = "BRG$n", nama = row.namaBarang, hpp = hpp, harga = harga, satuan = row.satuan ?: "PCS").also { repo.saveBarang(it) }
    }

    /** Purchase lines from the first sheet: a header row naming Kode, Nama, Qty, Satuan, HPP (or Harga), Diskon. */
    fun readExcel(path: String): List<OcrItemResult> = WorkbookFactory.create(File(path)).use { wb ->
        val sheet = wb.getSheetAt(0)
        val fmt = DataFormatter()
        val head = sheet.getRow(sheet.firstRowNum) ?: return@use emptyList()
        val cols = head.associate { fmt.formatCellValue(it).trim().lowercase() to it.columnIndex }
        fun col(vararg names: String) = names.firstNotNullOfOrNull { cols[it] }
        val cKode = col("kode", "barcode", "kode barang")
        val cNama = col("nama", "nama barang")
        val cQty = col("qty", "jumlah") ?: throw IllegalArgumentException("Kolom Qty tidak ada")
        val cSat = col("satuan")
        val cHpp = col("hpp", "harga", "harga beli")
        val cDisc = col("diskon", "disc", "diskon %")
        (sheet.firstRowNum + 1..sheet.lastRowNum).mapNotNull { i ->
            val row = sheet.getRow(i) ?: return@mapNotNull null
            fun text(c: Int?) = c?.let { fmt.formatCellValue(row.getCell(it)).trim() } ?: ""
            fun num(c: Int?): Double = c?.let { row.getCell(it) }?.let { if (it.cellType == CellType.NUMERIC) it.numericCellValue else text(c).toDoubleLocale() } ?: 0.0
            OcrItemResult(text(cKode), text(cNama), num(cQty), text(cSat), num(cHpp), num(cDisc))
        }
    }
}

/** An OCR row without a barang: register it as a new barang (HPP and sale price), or pick one from all barang. */
@Composable
fun OcrAddBarangPopupContent(ocrSearchTerm: String, cartItem: BeliDetailModel?, onCreated: (hpp: Double, hargaJual: Double) -> Unit, onViewAll: () -> Unit, onCancel: () -> Unit) {
    var hpp by remember(cartItem) { mutableStateOf(formatInputNumber(cartItem?.hpp ?: 0.0)) }
    var harga by remember(cartItem) { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Barang belum terdaftar: ${cartItem?.namaBarang ?: ocrSearchTerm}", fontWeight = FontWeight.Bold)
        CommonNumberField(hpp, { hpp = it }, Modifier.fillMaxWidth(), label = { Text("HPP") })
        CommonNumberField(harga, { harga = it }, Modifier.fillMaxWidth(), label = { Text("Harga Jual") })
        CommonButton("DAFTARKAN BARANG BARU", { onCreated(hpp.toDoubleLocale(), harga.toDoubleLocale()) }, ButtonType.Primary, Modifier.fillMaxWidth(),
            enabled = hpp.toDoubleLocale() > 0 && harga.toDoubleLocale() > 0)
        CommonButton("PILIH DARI SEMUA BARANG", onViewAll, ButtonType.Secondary, Modifier.fillMaxWidth())
        CommonButton("BATAL", onCancel, ButtonType.Secondary, Modifier.fillMaxWidth())
    }
}
