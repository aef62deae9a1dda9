/*
 * Checks stock transfer from UTAMA to a second location, CABANG, on a test database with 10 of
 * item B1 at UTAMA. Three tests drive TransferStockScreen by typing and key presses, and one calls
 * TransferStockViewModel directly. Most then read stock per location, and the batch test also
 * checks batch stock.
 */
@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package snr.keikopos.stok

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.withKeyDown
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockScreen
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockViewModel
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher

class TransferStockTest {
    @get:Rule
    val rule = createComposeRule()

    private lateinit var db: AppDatabase
    private lateinit var session: SessionManager
    private lateinit var switcher: RepositorySwitcher

    @Before
    fun setUp() {
        db = openTestDatabase()
        // The added location CABANG, named Toko Cabang, is the destination the screen shows.
        db.execute("INSERT INTO lokasi (kode, nama) VALUES (?, ?)", "CABANG", "Toko Cabang")
        db.barangDao().upsert(BarangEntity("B1", "899001", "Gula"))
        db.stockDao().setStock("B1", "UTAMA", 10.0)
        session = SessionManager(db).also { it.login("admin") }
        switcher = RepositorySwitcher(db)
    }

    private fun stock(lokasi: String) = db.stockDao().getStock("B1", lokasi)

    private fun showScreen() = rule.setContent {
        CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides switcher) {
            TransferStockScreen(onBack = {})
        }
    }

    /**
     * Enter on the code field looks the item up; Enter on Qty adds the line.
     */
    private fun enterItem(kode: String, qty: String) {
        rule.onNodeWithText("Kode / Barcode (Enter)").performTextInput(kode)
        rule.onNodeWithText("Kode / Barcode (Enter)").performKeyInput { pressKey(Key.Enter) }
        rule.onNodeWithText("Qty (Enter)").performTextInput(qty)
        rule.onNodeWithText("Qty (Enter)").performKeyInput { pressKey(Key.Enter) }
    }

    @Test
    fun transferMovesStockToTheOtherLokasiAndKeepsTheTotal() {
        showScreen()
        rule.onNodeWithText("Ke: Toko Cabang").assertExists()
        enterItem("899001", "4")
        rule.onNodeWithText("1 barang · total qty 4").assertExists()
        rule.onNodeWithText("Simpan").performClick()
        rule.waitForIdle()

        assertEquals(6.0, stock("UTAMA"), 0.0)
        assertEquals(4.0, stock("CABANG"), 0.0)
        // The total across locations stays 10: 6 left at UTAMA plus 4 at CABANG.
        assertEquals(10.0, db.stockDao().getTotalStock("B1"), 0.0)

        rule.onNodeWithText("Riwayat").performClick()
        rule.onNodeWithContentDescription("Detail").performClick()
        // The history detail lists the moved line as code, name and qty.
        rule.onNodeWithText("B1 Gula: 4").assertExists()
    }

    @Test
    fun deleteKeyRemovesTheLastItemAfterConfirmation() {
        showScreen()
        enterItem("B1", "2")
        // Delete in the code field targets the last item added and asks before removing it.
        rule.onNodeWithText("Kode / Barcode (Enter)").performKeyInput { pressKey(Key.Delete) }
        rule.onNodeWithText("Hapus item?").assertExists()
        rule.onNodeWithText("Ya").performClick()
        // With its only line removed, the summary is back to zero.
        rule.onNodeWithText("0 barang · total qty 0").assertExists()
    }

    @Test
    fun moreThanTheSourceHoldsIsNotMoved() {
        val vm = TransferStockViewModel(switcher, session)
        vm.onKodeChange("B1"); vm.onQtyEnter()
        // 11 asks for one more than the 10 held at UTAMA.
        vm.onQtyChange("11"); vm.onQtyEnter()
        vm.save()
        assertEquals(10.0, stock("UTAMA"), 0.0)
        assertEquals(0.0, stock("CABANG"), 0.0)
        // Saving is refused with the source stock, 10, named in the message, and neither location
        // changes.
        assertEquals("Stok Gula di UTAMA hanya 10", vm.state.toastMessage)
    }

    @Test
    fun batchChosenByCtrlBMovesWithTheItem() {
        // Batch A1 holds 5 of the 10 at UTAMA and carries an expiry date.
        db.batchStockDao().addStok("B1", "A1", "UTAMA", 5.0, "2027-01-31")
        showScreen()
        enterItem("B1", "3")
        // Ctrl+B opens the batch picker for the entered line; SIMPAN in the picker confirms A1.
        rule.onNodeWithText("Kode / Barcode (Enter)").performKeyInput { withKeyDown(Key.CtrlLeft) { pressKey(Key.B) } }
        rule.onNodeWithText("A1").performClick()
        rule.onNodeWithText("SIMPAN").performClick()
        // The line now shows the source stock, its batch and that batch's expiry.
        rule.onNodeWithText("Stok asal 10 · Batch A1 · Exp 2027-01-31").assertExists()
        rule.onNodeWithText("Simpan").performClick()
        rule.waitForIdle()

        val batches = db.batchStockDao().selectByBarang("B1").associate { it.lokasi to it.stok }
        // Batch A1 drops to 5 − 3 = 2 at UTAMA and gains a row of 3 at CABANG, besides the 3 in
        // plain stock there.
        assertEquals(mapOf("UTAMA" to 2.0, "CABANG" to 3.0), batches)
        assertEquals(3.0, stock("CABANG"), 0.0)
    }
}
