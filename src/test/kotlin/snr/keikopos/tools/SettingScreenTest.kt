/*
 * Drives the settings screen through Compose UI tests against a fresh test database and checks
 * what each action leaves in the database or on the server. Each test builds its state, then calls
 * show, which puts a logged-in session and a repository switcher into composition locals before
 * rendering the screen. Server tests set the keikopos.server property before showing the screen,
 * and clearServer removes it after every test. The OCR test starts KeikoServerStub as a child
 * process and reads the saved config back over HTTP; the import test swaps the file picker for a
 * ready-made workbook.
 */
package snr.keikopos.tools

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.feature.tools.SettingScreen
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

@OptIn(ExperimentalTestApi::class)
class SettingScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * One screen instance is shared, so a test must set pickExcelFile before calling show.
     */
    private val screen = SettingScreen()

    /**
     * Clearing the property after each test keeps one test's server address from reaching the
     * next.
     */
    @After
    fun clearServer() { System.clearProperty("keikopos.server") }

    private fun show(db: AppDatabase) {
        // The session is logged in as "admin" before composing, because the screen gets it only
        // through LocalSessionManager.
        val session = SessionManager(db).apply { login("admin") }
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides RepositorySwitcher(db)) {
                screen.ContentWithBack(onBack = {})
            }
        }
    }

    /**
     * Binding port 0 lets the OS pick a free port; closing the socket leaves it unused, so nothing
     * answers there unless a stub is started on it.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    @Test
    fun iakValuesAreSavedForTheNextStartAndDeleted() {
        val db = openTestDatabase()
        show(db)
        rule.onNodeWithText("No. HP IAK").performTextInput("08123")
        rule.onNodeWithText("API Key IAK").performTextInput("iak-key")
        rule.onNodeWithText("Upsell Pulsa").performTextInput("1.500")
        rule.onNodeWithText("Simpan").performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("IAK berhasil disimpan.").fetchSemanticsNodes().isNotEmpty() }
        // A new SessionManager on the same database proves the values were persisted, not just
        // held in the first instance; "1.500" is expected back as 1500.0, so the dot is read as a
        // thousands separator.
        val restarted = SessionManager(db)
        assertEquals("08123", restarted.iakPhone)
        assertEquals("iak-key", restarted.iakApiKey)
        assertEquals("1500.0", restarted.pulsaUpsell)

        rule.onNodeWithText("Hapus IAK").performClick()
        rule.waitUntil(5000) { rule.onAllNodesWithText("IAK berhasil dihapus.").fetchSemanticsNodes().isNotEmpty() }
        assertNull(SessionManager(db).iakPhone)
        // After deletion the upsell reads as an empty string, not null.
        assertEquals("", SessionManager(db).pulsaUpsell)
    }

    @Test
    fun ocrConfigReachesTheServerStandIn() {
        val port = freePort()
        // The stub is a single Java source file run by the current JDK's launcher, with its output
        // sent to a temp log.
        val java = File(System.getProperty("java.home"), "bin/java").path
        val stub = ProcessBuilder(java, "stubs/KeikoServerStub.java", port.toString()).redirectErrorStream(true)
            .redirectOutput(File.createTempFile("stub", ".log")).start()
        try {
            val deadline = System.currentTimeMillis() + 60_000
            // Polls until the stub accepts connections; check stops the test if the process died
            // or 60 seconds passed.
            while (runCatching { Socket("localhost", port).close() }.isFailure) {
                check(stub.isAlive && System.currentTimeMillis() < deadline) { "stub did not start" }
                Thread.sleep(200)
            }
            System.setProperty("keikopos.server", "http://localhost:$port")
            val db = openTestDatabase()
            // The stub keys configs by the Authorization value minus "Bearer ", and the test
            // expects this e-mail to be that tenant.
            SessionManager(db).muEmail = "toko@keiko.test"
            show(db)
            rule.onNodeWithText("API Key OCR").performTextInput("sk-ocr")
            rule.onNodeWithText("Model OCR").performTextInput("model-a")
            rule.onNodeWithText("Provider (pisah koma)").performTextInput("P1,P2")
            rule.onNodeWithText("Base URL OCR").performTextInput("http://ocr.test/v1")
            rule.onNodeWithText("Simpan ke Server").performClick()
            rule.waitUntil(15000) { rule.onAllNodes(hasText("disimpan ke server", substring = true)).fetchSemanticsNodes().isNotEmpty() }

            val answer = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI("http://localhost:$port/ocr/config")).header("Authorization", "Bearer toko@keiko.test").build(),
                HttpResponse.BodyHandlers.ofString()
            ).body()
            // The stub stores the POST body as sent, so this pins the exact JSON field order and
            // names.
            assertEquals("""{"ocrApiKey":"sk-ocr","ocrModel":"model-a","ocrProviders":"P1,P2","ocrBaseUrl":"http://ocr.test/v1"}""", answer)
            assertEquals("sk-ocr", SessionManager(db).ocrApiKey)
        } finally {
            // Destroying in finally stops the stub process even when an assertion fails.
            stub.destroy()
        }
    }

    @Test
    fun failedServerSaveShowsItsMessage() {
        // Nothing listens on the fresh port, so the save fails to connect.
        System.setProperty("keikopos.server", "http://localhost:${freePort()}")
        show(openTestDatabase())
        rule.onNodeWithText("Simpan ke Server").performClick()
        rule.waitUntil(15000) { rule.onAllNodes(hasText("Gagal: server", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rule.onAllNodes(hasText("tidak dapat dihubungi", substring = true)).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun importPreviewMarksBaruAndAdaAndWritesOnlyNewRows() {
        val db = openTestDatabase()
        db.masterImportDao().insertJenis("MNM", "Minuman")
        db.execute("INSERT INTO supplier (kode, nama) VALUES ('S01', 'PT Lama Sekali')")
        val file = File.createTempFile("master", ".xlsx").apply { deleteOnExit() }
        XSSFWorkbook().use { wb ->
            fun sheet(name: String, vararg rows: Pair<String, String>) = wb.createSheet(name).apply {
                (listOf("Kode" to "Nama") + rows).forEachIndexed { i, (k, n) ->
                    createRow(i).apply { createCell(0).setCellValue(k); createCell(1).setCellValue(n) }
                }
            }
            // The empty code makes "Makanan" a new row and "MNM" match an existing one; on the
            // Supplier sheet S01 matches and S02 is new, giving two BARU and two ADA.
            sheet("Jenis", "" to "Makanan", "MNM" to "Minuman")
            sheet("Supplier", "S01" to "PT Lama", "S02" to "PT Baru")
            file.outputStream().use { wb.write(it) }
        }
        screen.pickExcelFile = { file }
        show(db)
        rule.onNodeWithText("Pilih File Excel").performClick()
        rule.waitUntil(10000) { rule.onAllNodesWithText("Pratinjau Impor").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("BARU").assertCountEquals(2)
        rule.onAllNodesWithText("ADA").assertCountEquals(2)
        // The test expects the codeless row to be given "MAKANAN" as its code, which it replaces
        // with "MKN".
        rule.onNodeWithText("MAKANAN").performTextReplacement("MKN")
        rule.onNodeWithText("Simpan Data Baru").performClick()
        rule.waitForIdle()

        assertEquals(listOf("MKN=Makanan", "MNM=Minuman"), db.query("SELECT kode, nama FROM jenis ORDER BY kode") { "${it.getString(1)}=${it.getString(2)}" })
        // S01 keeps its stored name "PT Lama Sekali", so rows marked ADA are not overwritten.
        assertEquals(listOf("S01=PT Lama Sekali", "S02=PT Baru"), db.query("SELECT kode, nama FROM supplier ORDER BY kode") { "${it.getString(1)}=${it.getString(2)}" })
    }
}
