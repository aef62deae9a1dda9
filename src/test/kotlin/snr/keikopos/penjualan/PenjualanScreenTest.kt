/*
 * Exercises the sales screen and the sales window through Compose UI input against a Shop
 * database. The tests cover scanning by barcode or kode, removing a cart row with a key, saving,
 * deleting from history, and opening the batch and cash-in/out dialogs. Each test composes its
 * content inside the session and repository locals through show, and scan types into the kode
 * field and presses Enter. PenjualanWindowLauncher keeps its open flag outside any one
 * composition, so the window tests open it first and the last test closes it at the end.
 */
package snr.keikopos.penjualan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindowContent
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindowLauncher

@OptIn(ExperimentalTestApi::class)
class PenjualanScreenTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * JUnit creates a new instance for each test, so each test gets its own seeded database.
     */
    private val shop = Shop()
    /**
     * A getter, so the node is looked up again on every use instead of being held from an older
     * tree.
     */
    private val kode get() = rule.onNodeWithText("Kode / Barcode (Enter)")

    private fun show(content: @Composable () -> Unit) = rule.setContent {
        CompositionLocalProvider(LocalSessionManager provides shop.session, LocalRepositorySwitcher provides shop.repos) { content() }
    }

    private fun scan(code: String) {
        kode.performTextInput(code)
        kode.performKeyInput { pressKey(Key.Enter) }
        // Lets the effects of Enter reach the tree before any assertion.
        rule.waitForIdle()
    }

    @Test
    fun aScannedItemIsSoldDeletedFromHistoryAndItsDetailShown() {
        show { PenjualanScreen(onBack = {}) }
        // 8991 is Sabun's barcode.
        scan("8991")
        rule.onNodeWithText("Sabun").assertExists()
        // Delete pressed in the kode field removes the cart row and leaves the empty-cart text.
        kode.performKeyInput { pressKey(Key.Delete) }
        rule.onNodeWithText("Keranjang kosong").assertExists()

        scan("8991"); scan("8991")
        rule.onNodeWithText("Simpan").performClick()
        rule.waitForIdle()
        // Two scans of the same barcode sell 2 of the 100 in stock.
        assertEquals(98.0, shop.stok("B1"), 0.0)

        rule.onNodeWithText("Riwayat").performClick()
        rule.onNodeWithContentDescription("Detail").performClick()
        // The detail line joins name, qty and price with dot thousands separators; the two spaces
        // after the name are part of the text.
        rule.onNodeWithText("Sabun  2 x 5.000 = 10.000").assertExists()
        rule.onNodeWithContentDescription("Hapus").performClick()
        rule.waitForIdle()
        // Deleting the sale from history returns the 2 units to stock.
        assertEquals(100.0, shop.stok("B1"), 0.0)
    }

    @Test
    fun theCartRowBatchButtonOpensTheBatchDialog() {
        show { PenjualanScreen(onBack = {}) }
        // A kode is accepted in the same field as a barcode.
        scan("B2")
        rule.onNodeWithContentDescription("Batch").performClick()
        rule.onNodeWithText("📦 Batch / Expired").assertExists()
    }

    @Test
    fun theSalesWindowOpensAndBackClosesIt() {
        PenjualanWindowLauncher.openWindow()
        assertTrue(PenjualanWindowLauncher.isOpen)
        show { PenjualanWindowContent() }
        scan("B1")
        rule.onNodeWithText("Sabun").assertExists()
        // Escape in the kode field acts as back and clears the launcher's open flag.
        kode.performKeyInput { pressKey(Key.Escape) }
        rule.waitForIdle()
        assertFalse(PenjualanWindowLauncher.isOpen)
    }

    @Test
    fun theKasButtonsOpenKasKeluarAndKasMasukAndTheCartStays() {
        PenjualanWindowLauncher.openWindow()
        show { PenjualanWindowContent() }
        scan("B2")
        rule.onNodeWithContentDescription("Kas Keluar").performClick()
        rule.onNodeWithText("Catat Kas Keluar").assertExists()
        // Coming back from the cash dialog must leave the scanned Sampo in the cart.
        rule.onNodeWithContentDescription("Kembali").performClick()
        rule.onNodeWithText("Sampo").assertExists()
        rule.onNodeWithContentDescription("Kas Masuk").performClick()
        rule.onNodeWithText("Catat Kas Masuk").assertExists()
        // Resets the shared launcher flag for later tests.
        PenjualanWindowLauncher.closeWindow()
    }
}
