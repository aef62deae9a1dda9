/*
 * Tests the purchase view model's three import paths against a freshly seeded database: invoice
 * images sent to an OCR endpoint, Excel sheets of lines, and a unit template that is exported,
 * filled in and read back. setUp builds a new database, an admin session and a view model with
 * supplier S01 already chosen for every test. OCR runs in the background, so the image tests poll
 * the scanning flag through waitOcr, while the Excel and template results are checked as soon as
 * the call returns. The successful OCR test starts a separate Java process that answers
 * chat-completions requests on a free local port.
 */
package snr.keikopos.pembelian.importing

import org.apache.poi.ss.usermodel.WorkbookFactory
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.SupplierModel
import snr.keikopos.openTestDatabase
import snr.keikopos.pembelian.seed
import snr.keikopos.shared.repository.RepositorySwitcher
import java.awt.Color
import java.awt.Font
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import javax.imageio.ImageIO

/** OCR invoice, Excel lines and the textile unit template, through the purchase view model. */
class PembelianImportTest {
    /**
     * Assigned in setUp before each test, so no state carries over between tests.
     */
    private lateinit var db: AppDatabase
    private lateinit var session: SessionManager
    private lateinit var vm: PembelianViewModel

    @Before fun setUp() {
        db = openTestDatabase()
        seed(db)
        session = SessionManager(db).apply { login("admin") }
        vm = PembelianViewModel(RepositorySwitcher(db), session)
        vm.onFindSupplierSelected(SupplierModel("S01", "PT Sumber Jaya"))
    }

    /**
     * Renders the lines as black 30 pt text on a white PNG, one line every 50 px from a baseline
     * at y = 60. For six lines the image is 900 × 380 and the last baseline sits at y = 310,
     * leaving a margin below it.
     */
    private fun invoicePng(vararg lines: String): ByteArray {
        val img = BufferedImage(900, 80 + 50 * lines.size, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply {
            color = Color.WHITE; fillRect(0, 0, img.width, img.height)
            color = Color.BLACK; font = Font(Font.SANS_SERIF, Font.PLAIN, 30)
            setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
            lines.forEachIndexed { i, l -> drawString(l, 30, 60 + 50 * i) }
            // Releases the Graphics before the image is encoded.
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /**
     * Polls isOcrScanning every 100 ms and throws an IllegalStateException after 60 seconds, since
     * the OCR call completes off the test thread.
     */
    private fun waitOcr() {
        val deadline = System.currentTimeMillis() + 60_000
        while (vm.state.isOcrScanning) { check(System.currentTimeMillis() < deadline) { "OCR did not finish" }; Thread.sleep(100) }
    }

    @Test fun invoiceImageItemsReachTheCartAndTheUnknownOneIsRegistered() {
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the child
        // process can bind that port itself.
        val port = ServerSocket(0).use { it.localPort }
        // Uses the same JVM that runs the tests; the java launcher can run a single .java source
        // file directly, and that file's path is resolved against the working directory.
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Output goes to a temp log file rather than an unread pipe, which could fill and stall
        // the child process.
        val stub = ProcessBuilder(java, "stubs/KeikoServerStub.java", port.toString()).redirectErrorStream(true)
            .redirectOutput(File.createTempFile("stub", ".log")).start()
        try {
            val deadline = System.currentTimeMillis() + 60_000
            // Retries a TCP connect every 200 ms until one succeeds, failing early if the process
            // has exited or 60 seconds have passed.
            while (runCatching { Socket("localhost", port).close() }.isFailure) {
                check(stub.isAlive && System.currentTimeMillis() < deadline) { "stub did not start" }
                Thread.sleep(200)
            }
            // The view model reads the endpoint URL and model name from the session when it sends
            // the image.
            session.ocrBaseUrl = "http://localhost:$port/v1/chat/completions"
            session.ocrModel = "stub"
            // Prices use a dot as the thousands separator, so "2.900" must come back as 2900.0,
            // not 2.9.
            vm.onOcrImageSelected(invoicePng("FAKTUR PEMBELIAN", "Nama Barang Qty Harga Jumlah",
                "Indomie Goreng 10 2.900 29.000", "Teh Botol 5 3.800 19.000", "Kopi Susu 4 7.500 30.000", "TOTAL 78.000"))
            waitOcr()
            val cart = vm.state.cartItems
            // The first argument is the failure message; it dumps every cart line, so a wrong
            // count shows what the OCR produced.
            assertEquals(cart.joinToString { "${it.kodeBarang} ${it.namaBarang} ${it.qty} ${it.hpp}" }, 3, cart.size)
            assertEquals(listOf("B001", "B002"), cart.take(2).map { it.kodeBarang })
            assertEquals(listOf(10.0, 5.0, 4.0), cart.map { it.qty })
            assertEquals(listOf(2900.0, 3800.0, 7500.0), cart.map { it.hpp })
            // The unmatched third line still gets a kode in the cart, and the unmatched set holds
            // exactly that kode.
            assertEquals(setOf(cart[2].kodeBarang), vm.state.ocrUnmatchedKodes)

            vm.openOcrAddBarang(2)
            vm.onOcrAddBarangCreated(7500.0, 9000.0)
            val kode = vm.state.cartItems[2].kodeBarang!!
            assertTrue(vm.state.ocrUnmatchedKodes.isEmpty())
            assertEquals("Kopi Susu", db.queryOne("SELECT nama FROM barang WHERE kode = ?", kode) { it.getString(1) })
            assertEquals(9000.0, db.queryOne("SELECT harga FROM barang WHERE kode = ?", kode) { it.getDouble(1) })
        } finally {
            // Runs even when an assertion fails, so the child process never outlives the test.
            stub.destroy()
        }
    }

    @Test fun unreachableOcrServiceIsReported() {
        // Nothing listens on a port that was free a moment ago, so the connection is refused; the
        // path does not matter.
        session.ocrBaseUrl = "http://localhost:${ServerSocket(0).use { it.localPort }}/v1"
        vm.onOcrImageSelected(invoicePng("Teh Botol 1 3.800"))
        waitOcr()
        // A failed OCR call must leave the cart empty and raise an error toast saying the service
        // cannot be reached; the message doubles as the assertion text.
        assertTrue(vm.state.cartItems.isEmpty())
        assertEquals(ToastLevel.Error, vm.state.toastLevel)
        assertTrue(vm.state.toastMessage!!, vm.state.toastMessage!!.contains("tidak dapat dihubungi"))
    }

    @Test fun excelLinesReachTheCart() {
        // deleteOnExit removes the workbook when the JVM exits.
        val file = File.createTempFile("beli", ".xlsx").apply { deleteOnExit() }
        XSSFWorkbook().use { wb ->
            val sh = wb.createSheet("Beli")
            // Row 0 is the header. Row 1 gives only a code with a 10 % discount and row 2 only a
            // name, so one line is matched by code and the other by name.
            listOf(listOf("Kode", "Nama", "Qty", "HPP", "Diskon"), listOf("8991002", "", 12.0, 3900.0, 10.0), listOf("", "Indomie Goreng", 24.0, 2950.0, 0.0))
                .forEachIndexed { r, cells -> sh.createRow(r).apply { cells.forEachIndexed { c, v -> if (v is String) createCell(c).setCellValue(v) else createCell(c).setCellValue(v as Double) } } }
            file.outputStream().use { wb.write(it) }
        }
        vm.onExcelFileSelected(file.path)
        val cart = vm.state.cartItems
        // Lines keep sheet order: 8991002 resolves to B002 and "Indomie Goreng" to B001.
        assertEquals(listOf("B002", "B001"), cart.map { it.kodeBarang })
        assertEquals(listOf(12.0, 24.0), cart.map { it.qty })
        // The Diskon column is a percentage of qty × HPP: 12 × 3900 × 0.1 = 4680.
        assertEquals(12 * 3900 * 0.1, cart[0].subDiscount!!, 1e-6)
        assertTrue(vm.state.ocrUnmatchedKodes.isEmpty())
    }

    @Test fun unitTemplateExportedFilledAndImported() {
        // A temp file is created and then deleted only to obtain a unique path that does not yet
        // exist, which becomes the export folder.
        System.setProperty("keikopos.export.dir", File.createTempFile("export", "").apply { delete() }.path)
        // Choosing S02 first lets the test see that the supplier named in the file replaces the
        // one on screen.
        vm.onFindSupplierSelected(SupplierModel("S02", "Lain"))
        vm.exportUnitTemplate()
        val path = vm.state.templateExportedPath!!
        WorkbookFactory.create(File(path)).use { wb ->
            val sh = wb.getSheet("Unit")
            // Fills column B of the header rows, all as text: row 0 the invoice number, row 1 the
            // supplier name, row 3 the barang kode and row 5 the HPP.
            mapOf(0 to "DO-77", 1 to "PT Sumber Jaya", 3 to "B003", 5 to "30000").forEach { (r, v) -> sh.getRow(r).createCell(1).setCellValue(v) }
            // Unit rows start at row 10 and hold the name, a barcode RL-i and the length in
            // columns A to C.
            listOf("Roll 1" to 25.5, "Roll 2" to 30.0).forEachIndexed { i, (n, q) ->
                sh.createRow(10 + i).apply { createCell(0).setCellValue(n); createCell(1).setCellValue("RL-$i"); createCell(2).setCellValue(q) }
            }
            // The filled workbook is written to a separate file next to the template, so the
            // opened template file is left as it was.
            File(path).parentFile.resolve("isi.xlsx").outputStream().use { wb.write(it) }
        }
        vm.onUnitFileSelected(File(path).parentFile.resolve("isi.xlsx").path)
        // Selecting the file only shows a preview; nothing reaches the cart until the import is
        // confirmed.
        assertTrue(vm.state.showUnitImportPreview)
        assertEquals(listOf("Roll 1", "Roll 2"), vm.state.textileImportData!!.units.map { it.namaUnit })
        vm.onUnitImportConfirm()
        val s = vm.state
        // The supplier follows the file's PT Sumber Jaya, which is S01, not the S02 chosen before
        // export.
        assertEquals("S01", s.selectedSupplier?.kode)
        assertEquals("DO-77", s.beliHead.noFaktur)
        // Both units merge into one cart line whose qty is their sum, 25.5 + 30.0 = 55.5.
        assertEquals(55.5, s.cartItems.single().qty, 0.0)
        assertEquals(30000.0, s.cartItems.single().hpp)
        assertEquals(listOf("RL-0", "RL-1"), s.cartUnits[0]!!.map { it.barcode })
    }
}
