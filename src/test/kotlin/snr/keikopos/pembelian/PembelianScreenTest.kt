/*
 * setUp renders the purchase screen once per test with admin logged in on seeded data, then picks
 * supplier PT Sumber Jaya, so every test starts with a supplier and an empty cart. scan types a
 * code and presses Enter, as a barcode scanner would. Tests then check screen text and, where a
 * save happens, rows in beli_head, beli_detail, supplier, stock, batch and variant tables. backs
 * counts onBack calls, so a test can tell when a key or button left the screen.
 */
@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package snr.keikopos.pembelian

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.onRoot
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher

/** The purchase screen driven as a user would: keys, fields and buttons on a temporary database. */
class PembelianScreenTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var db: AppDatabase
    /**
     * Counts onBack calls; backStepsOutOneLayerAtATime checks it after each Escape.
     */
    private var backs = 0

    @Before fun setUp() {
        db = openTestDatabase()
        seed(db)
        val session = SessionManager(db).apply { login("admin") }
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides RepositorySwitcher(db)) {
                PembelianScreen(onBack = { backs++ })
            }
        }
        // Selecting the supplier here is what lets the partial-cash save put its unpaid part on
        // that supplier's saldo.
        rule.onNodeWithText("Pilih supplier…").performClick()
        rule.onNodeWithText("PT Sumber Jaya").performClick()
        rule.waitForIdle()
    }

    private fun scan(code: String) {
        rule.onNodeWithText("Barcode / Cari...").performTextInput(code)
        // After typing, the field shows the code, so it is found by that text and Enter goes to
        // it.
        rule.onNodeWithText(code).performKeyInput { pressKey(Key.Enter) }
        rule.waitForIdle()
    }

    @Test fun barcodeSearchVariantBatchAndPartialCashAreSaved() {
        // Cart after the next steps: Indomie 3000, Teh Botol 4000 and the KM-L variant of Kaos
        // Polos at 30000, 37000 in all.
        scan("8991001")
        rule.onNodeWithText("Indomie Goreng").assertExists()
        // F5 on the search field opens a name search, used here to pick Teh Botol.
        rule.onNodeWithText("Barcode / Cari...").performKeyInput { pressKey(Key.F5) }
        rule.onNodeWithText("Kode / Barcode / Nama").performTextInput("teh")
        rule.onNodeWithText("Teh Botol").performClick()
        scan("KM-L")
        rule.onRoot().performKeyInput { keyDown(Key.CtrlLeft); pressKey(Key.B); keyUp(Key.CtrlLeft) }
        rule.onNodeWithText("No Batch").performTextInput("BT-01")
        rule.onNodeWithText("Tgl Expired (yyyy-MM-dd)").performTextInput("2027-06-30")
        rule.onNodeWithText("SIMPAN").performClick()
        rule.onNodeWithText("Jumlah Tunai").performTextInput("25000")
        rule.onNodeWithText("SISA:", substring = true).assertExists()
        // 37000 − 25000 cash = 12000 left, which is saved as kredit and added to the supplier's
        // saldo.
        rule.onNodeWithText("12.000").assertExists()
        rule.onNodeWithText("💾 SIMPAN (F12)").performClick()
        rule.waitForIdle()

        assertEquals(12000.0, db.queryOne("SELECT kredit FROM beli_head") { it.getDouble(1) })
        assertEquals(12000.0, db.queryOne("SELECT s.saldo FROM supplier s JOIN beli_head b ON b.kodeSupplier = s.kode") { it.getDouble(1) })
        // One detail row for each of the three cart lines.
        assertEquals(3, db.queryOne("SELECT COUNT(*) FROM beli_detail") { it.getInt(1) })
        assertEquals(1.0, db.stockDao().getStock("B001", "UTAMA"), 0.0)
        assertEquals(1.0, db.queryOne("SELECT stok FROM batch_stock WHERE noBatch = 'BT-01'") { it.getDouble(1) })
        assertEquals(1.0, db.queryOne("SELECT stok FROM barang_varian WHERE id = 'V1'") { it.getDouble(1) })
        // A successful save empties the cart.
        rule.onNodeWithText("Keranjang kosong", substring = true).assertExists()
    }

    @Test fun editLineWithNewHppAsksSellPrice() {
        scan("8991001")
        // F3 opens the edit form for the scanned line, whose HPP field is found by its current
        // 3000.
        rule.onNodeWithText("Barcode / Cari...").performKeyInput { pressKey(Key.F3) }
        rule.onNodeWithText("3000").performTextReplacement("3500")
        rule.onNodeWithText("SIMPAN").performClick()
        rule.waitForIdle()
        // Changing HPP from 3000 to 3500 brings up the sell-price dialog.
        rule.onNodeWithText("📝 Update Harga").assertExists()
        rule.onNodeWithText("3500").performTextReplacement("4200")
        rule.onNodeWithText("SIMPAN & KEMBALI").performClick()
        rule.onNodeWithText("💾 SIMPAN (F12)").performClick()
        rule.waitForIdle()
        assertEquals(4200.0, db.queryOne("SELECT harga FROM barang WHERE kode = 'B001'") { it.getDouble(1) })
        // After the purchase is saved, the item has the new sell price 4200 and the new HPP 3500.
        assertEquals(3500.0, db.queryOne("SELECT hpp FROM barang WHERE kode = 'B001'") { it.getDouble(1) })
    }

    @Test fun backStepsOutOneLayerAtATime() {
        // Escape first closes the history view without leaving the screen.
        rule.onNodeWithText("📜 Riwayat").performClick()
        rule.onNodeWithText("📜 Riwayat Pembelian").assertExists()
        rule.onRoot().performKeyInput { pressKey(Key.Escape) }
        rule.onNodeWithText("📜 Riwayat Pembelian").assertDoesNotExist()
        scan("8991001")
        rule.onRoot().performKeyInput { pressKey(Key.Escape) }
        // With items in the cart, Escape asks for confirmation and does not call onBack yet.
        rule.onNodeWithText("Batalkan Transaksi?").assertExists()
        assertEquals(0, backs)
        rule.onNodeWithText("Ya, Batalkan").performClick()
        // Confirming the cancel clears the cart and calls onBack once.
        assertEquals(1, backs)
        rule.onNodeWithText("Keranjang kosong", substring = true).assertExists()
        rule.onRoot().performKeyInput { pressKey(Key.Escape) }
        // On an empty cart Escape calls onBack directly.
        assertEquals(2, backs)
    }

    @Test fun cameraButtonOpensTheScanner() {
        rule.onNodeWithText("📷").performClick()
        rule.onNodeWithText("📷 Scan Barcode").assertExists()
        rule.onNodeWithText("Barcode").performTextInput("8991002")
        rule.onNodeWithText("8991002").performKeyInput { pressKey(Key.Enter) }
        rule.waitForIdle()
        rule.onNodeWithText("Teh Botol").assertExists()
    }

    @Test fun narrowBayarButtonOpensPayment() {
        // windowWidth is global state that switches the layout; the finally block restores it so
        // other tests are not left in the narrow layout.
        snr.keikopos.global.AppState.windowWidth.value = 600.dp
        try {
            scan("8991001")
            rule.onNodeWithText("|  Bayar", substring = true).performClick()
            rule.onNodeWithText("Jumlah Tunai").assertExists()
        } finally {
            snr.keikopos.global.AppState.windowWidth.value = 1280.dp
        }
    }

    @Test fun newMasterBarangIsAddedToTheCart() {
        rule.onNodeWithText("➕").performClick()
        rule.onNodeWithText("Nama Barang").performTextInput("Gula Pasir")
        rule.onNodeWithText("HPP").performTextInput("14000")
        rule.onNodeWithText("Harga Jual").performTextInput("16000")
        rule.onNodeWithText("SIMPAN").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Gula Pasir").assertExists()
        // The test expects the new barang to be stored under kode B00001.
        assertEquals("Gula Pasir", db.queryOne("SELECT nama FROM barang WHERE kode = 'B00001'") { it.getString(1) })
    }

    @Test fun masterBarangListPicksIntoTheCart() {
        rule.onNodeWithText("📦 Master Barang").performClick()
        rule.onNodeWithText("Cari kode / barcode / nama").performTextInput("Indomie")
        rule.onNodeWithText("Indomie Goreng").performClick()
        rule.waitForIdle()
        // Picking from the master list adds the item while the list stays open.
        rule.onNodeWithText("📦 Master Barang").assertExists()
        rule.onNodeWithText("Indomie Goreng").assertExists()
    }

    @Test fun ctrlHOnEmptyCartOpensHppCalculator() {
        // Ctrl+H on an empty cart opens the calculator; 10000 less 10% gives an HPP of 9000,
        // applied to the next scanned item.
        rule.onRoot().performKeyInput { keyDown(Key.CtrlLeft); pressKey(Key.H); keyUp(Key.CtrlLeft) }
        rule.onNodeWithText("Harga beli").performTextInput("10000")
        rule.onNodeWithText("Diskon %").performTextInput("10")
        rule.onNodeWithText("PAKAI").performClick()
        scan("8991002")
        rule.onNodeWithText("1 x 9.000").assertExists()
    }

    @Test fun masterBarangIsEditedInline() {
        scan("8991001")
        rule.onNodeWithContentDescription("Edit Master Barang").performClick()
        rule.onNodeWithText("✏️ Edit Barang").assertExists()
        // The name appears twice, in the cart and in the edit form; the second match is taken as
        // the form's field.
        rule.onAllNodesWithText("Indomie Goreng")[1].performTextReplacement("Indomie Goreng Jumbo")
        rule.onNodeWithText("SIMPAN").performClick()
        rule.waitForIdle()
        assertEquals("Indomie Goreng Jumbo", db.queryOne("SELECT nama FROM barang WHERE kode = 'B001'") { it.getString(1) })
        rule.onNodeWithText("Indomie Goreng Jumbo").assertExists()
    }

    @Test fun historyDetailShowsTheLines() {
        scan("8991001")
        rule.onNodeWithText("💾 SIMPAN (F12)").performClick()
        // Dismissing the label dialog is needed before the history button can be reached.
        rule.onNodeWithText("BATAL").performClick()     // the label dialog that follows a save
        rule.onNodeWithText("📜 Riwayat").performClick()
        rule.onNodeWithText("Cari no / faktur / supplier").performTextInput("Sumber")
        rule.onNodeWithText("Detail").performClick()
        // No cash was entered, so the whole 3000 shows as supplier debt.
        rule.onNodeWithText("Sisa (hutang)").assertExists()
        rule.onNodeWithText("1 × 3.000 = 3.000").assertExists()
    }
}
