@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package snr.keikopos.pembelian

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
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

    @Before fun setUp() {
        db = openTestDatabase()
        seed(db)
        val session = SessionManager(db).apply { login("admin") }
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides RepositorySwitcher(db)) {
                PembelianScreen(onBack = {})
            }
        }
        rule.onNodeWithText("Pilih supplier…").performClick()
        rule.onNodeWithText("PT Sumber Jaya").performClick()
        rule.waitForIdle()
    }

    private fun scan(code: String) {
        rule.onNodeWithText("Barcode / Cari...").performTextInput(code)
        rule.onNodeWithText(code).performKeyInput { pressKey(Key.Enter) }
        rule.waitForIdle()
    }

    @Test fun barcodeSearchVariantBatchAndPartialCashAreSaved() {
        scan("8991001")
        rule.onNodeWithText("Indomie Goreng").assertExists()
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
        rule.onNodeWithText("12.000").assertExists()
        rule.onNodeWithText("💾 SIMPAN (F12)").performClick()
        rule.waitForIdle()

        assertEquals(12000.0, db.queryOne("SELECT kredit FROM beli_head") { it.getDouble(1) })
        assertEquals(3, db.queryOne("SELECT COUNT(*) FROM beli_detail") { it.getInt(1) })
        assertEquals(1.0, db.stockDao().getStock("B001", "UTAMA"), 0.0)
        assertEquals(1.0, db.queryOne("SELECT stok FROM batch_stock WHERE noBatch = 'BT-01'") { it.getDouble(1) })
        assertEquals(1.0, db.queryOne("SELECT stok FROM barang_varian WHERE id = 'V1'") { it.getDouble(1) })
        rule.onNodeWithText("Keranjang kosong", substring = true).assertExists()
    }

    @Test fun editLineWithNewHppAsksSellPrice() {
        scan("8991001")
        rule.onNodeWithText("Barcode / Cari...").performKeyInput { pressKey(Key.F3) }
        rule.onNodeWithText("3000").performTextReplacement("3500")
        rule.onNodeWithText("SIMPAN").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("📝 Update Harga").assertExists()
        rule.onNodeWithText("3500").performTextReplacement("4200")
        rule.onNodeWithText("SIMPAN & KEMBALI").performClick()
        rule.onNodeWithText("💾 SIMPAN (F12)").performClick()
        rule.waitForIdle()
        assertEquals(4200.0, db.queryOne("SELECT harga FROM barang WHERE kode = 'B001'") { it.getDouble(1) })
        assertEquals(3500.0, db.queryOne("SELECT hpp FROM barang WHERE kode = 'B001'") { it.getDouble(1) })
    }
}
