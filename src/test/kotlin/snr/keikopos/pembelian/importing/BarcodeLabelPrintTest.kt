/*
 * Drives the purchase screen end to end through Compose test input. It picks a supplier, scans two
 * barcodes, saves and confirms the label dialog. It then checks both the print_history table and
 * the PNG files written to the folder named by the keikopos.printer.dir system property. The
 * images are decoded back with ZXing's Code128 reader, so the test proves the bars themselves
 * carry each barang's kode, not only that files exist.
 */
@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package snr.keikopos.pembelian.importing

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.oned.Code128Reader
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.openTestDatabase
import snr.keikopos.pembelian.seed
import snr.keikopos.shared.repository.RepositorySwitcher
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/** After a save, the label dialog prints one label per saved barang to the printer stand-in and logs it. */
class BarcodeLabelPrintTest {
    @get:Rule val rule = createComposeRule()

    @Test fun labelsOfTheSavedItemsArePrintedAndLogged() {
        // A fresh temporary directory, so the two-file count in the wait below sees only this
        // run's labels.
        val dir = Files.createTempDirectory("labels").toFile()
        // Set before the screen is composed, so the printing code finds the folder through this
        // property.
        System.setProperty("keikopos.printer.dir", dir.path)
        val db = openTestDatabase()
        seed(db)
        val session = SessionManager(db).apply { login("admin") }
        // The screen takes its session and repositories from composition locals, so both must be
        // provided around it.
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides RepositorySwitcher(db)) {
                PembelianScreen(onBack = {})
            }
        }
        rule.onNodeWithText("Pilih supplier…").performClick()
        rule.onNodeWithText("PT Sumber Jaya").performClick()
        // Each code is typed into the search field and submitted with Enter; once typed, the
        // field's text equals the code, which is how the node is found again for the key press.
        for (code in listOf("8991001", "8991002")) {
            rule.onNodeWithText("Barcode / Cari...").performTextInput(code)
            rule.onNodeWithText(code).performKeyInput { pressKey(Key.Enter) }
            rule.waitForIdle()
        }
        // The cart row's first-commit tooltips show on hover (they once failed a lambda cast).
        rule.onAllNodes(androidx.compose.ui.test.hasContentDescription("Edit item"))[0].performMouseInput { moveTo(center) }
        // The test clock does not run on its own here, so it is advanced to give the hover tooltip
        // time to appear before the assertion.
        rule.mainClock.advanceTimeBy(3000)
        rule.onNodeWithText("Edit item (F3)").assertExists()
        rule.onNodeWithText("💾 SIMPAN (F12)").performClick()
        // The dialog title counts the saved lines, here the two scanned barang.
        rule.onNodeWithText("Cetak Label Barcode (2 item)").assertExists()
        rule.onNodeWithText("CETAK").performClick()
        // Printing can finish after the click returns, so this waits up to 20 seconds for both the
        // two log rows and the two files.
        rule.waitUntil(20_000) { db.queryOne("SELECT COUNT(*) FROM print_history") { it.getInt(1) } == 2 && dir.listFiles()!!.size == 2 }

        // Files are sorted by name so their decoded order can be compared with a fixed list; this
        // relies on the label file names sorting in kode order.
        val read = dir.listFiles()!!.sortedBy { it.name }.map { f ->
            val img = ImageIO.read(f)
            // getRGB fills an ARGB int array row by row, the layout RGBLuminanceSource takes;
            // HybridBinarizer turns it black and white, and Code128Reader throws if it finds no
            // barcode.
            val px = img.getRGB(0, 0, img.width, img.height, null, 0, img.width)
            Code128Reader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(img.width, img.height, px)))).text
        }
        assertEquals(listOf("B001", "B002"), read)
        // Each log row also records the label size, which for B002 must be DIETIX_50x40MM.
        assertEquals("DIETIX_50x40MM", db.queryOne("SELECT size FROM print_history WHERE kodeBarang = 'B002'") { it.getString(1) })
    }
}
