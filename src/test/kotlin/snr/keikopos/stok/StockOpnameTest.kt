/*
 * Checks stock opname against a test database holding item B1, found by 899001 and named Gula,
 * with 10 at UTAMA. The first test drives the screen by typing and pressing Enter. The second
 * calls StockOpnameViewModel directly in the screen's order of code, count and save, then deletes
 * and restores the saved opname from the history view.
 */
@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package snr.keikopos.stok

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameViewModel
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher

class StockOpnameTest {
    @get:Rule
    val rule = createComposeRule()

    private lateinit var db: AppDatabase
    private lateinit var session: SessionManager
    private lateinit var switcher: RepositorySwitcher

    @Before
    fun setUp() {
        db = openTestDatabase()
        db.barangDao().upsert(BarangEntity("B1", "899001", "Gula"))
        // The 10 at UTAMA is the system stock that each count is compared with.
        db.stockDao().setStock("B1", "UTAMA", 10.0)
        session = SessionManager(db).also { it.login("admin") }
        switcher = RepositorySwitcher(db)
    }

    @Test
    fun countingAnItemSetsItsStockToTheCount() {
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides switcher) {
                StockOpnameScreen(onBack = {})
            }
        }
        rule.onNodeWithText("Kode / Barcode").performTextInput("899001")
        // Enter looks the item up and shows its name with the system stock at UTAMA.
        rule.onNodeWithText("Kode / Barcode").performKeyInput { pressKey(Key.Enter) }
        rule.onNodeWithText("Gula — stok sistem di UTAMA: 10").assertExists()
        rule.onNodeWithText("Stok Fisik").performTextInput("7")
        rule.onNodeWithText("Stok Fisik").performKeyInput { pressKey(Key.Enter) }
        // The difference is the count minus the system stock, 7 − 10 = −3.
        rule.onNodeWithText("-3").assertExists()
        rule.onNodeWithText("Simpan").performClick()
        rule.waitForIdle()

        assertEquals(7.0, db.stockDao().getStock("B1", "UTAMA"), 0.0)
        // The detail row keeps that −3 after saving, while the stock is set to the count.
        assertEquals(-3.0, db.queryOne("SELECT selisih FROM opname_detail WHERE kode = 'B1'") { it.getDouble(1) })
    }

    @Test
    fun deleteTakesTheDifferenceBackAndUndeleteMovesItAgain() {
        val vm = StockOpnameViewModel(switcher, session)
        // The calls follow the screen's order: code, Enter, count, Enter, save.
        vm.onKodeChange("B1"); vm.onKodeEnter()
        vm.onFisikChange("14"); vm.onFisikEnter()
        vm.save()
        // Counting 14 sets the stock to 14, a difference of +4.
        assertEquals(14.0, db.stockDao().getStock("B1", "UTAMA"), 0.0)

        // Switches to the history list, where the saved opname is the only entry.
        vm.toggleView()
        val head = vm.state.history.single()
        vm.delete(head)
        // Deleting takes the +4 back out, from 14 to 10, and flags the entry instead of removing
        // it.
        assertEquals(10.0, db.stockDao().getStock("B1", "UTAMA"), 0.0)
        assertEquals(1, vm.state.history.single().isDeleted)

        vm.undelete(vm.state.history.single())
        // Restoring applies the +4 again and clears the flag.
        assertEquals(14.0, db.stockDao().getStock("B1", "UTAMA"), 0.0)
        assertEquals(0, vm.state.history.single().isDeleted)
    }
}
