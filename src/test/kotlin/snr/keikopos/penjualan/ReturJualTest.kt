/*
 * Tests ReturJualViewModel, which records customer returns, against sales made through
 * PenjualanViewModel on a Shop database, and also tests the return screen through Compose UI
 * input. A return picked against a sale is priced from that sale and capped by what was sold less
 * earlier returns. It lowers the sale's kredit and the customer's saldo, while a return without a
 * sale is refunded in cash. Deleting a return reverses its effects on stock and piutang, and
 * undeleting applies them again.
 */
package snr.keikopos.penjualan

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.transaksi.penjualan.MetodeBayar
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.returjual.ReturJualScreen
import snr.keikopos.feature.transaksi.returjual.ReturJualViewModel
import snr.keikopos.feature.transaksi.returjual.undeleteAndReload

@OptIn(ExperimentalTestApi::class)
class ReturJualTest {
    @get:Rule
    val rule = createComposeRule()
    private val shop = Shop()
    private val vm = ReturJualViewModel(shop.repos, shop.session)

    /** A credit sale of 2 Sabun and 1 Sampo (22.000) to Budi. */
    private fun creditSale(): String = PenjualanViewModel(shop.repos, shop.session).run {
        // The sale leaves B1 at 98 and B2 at 49, and puts 22.000 on both the sale's kredit and
        // Budi's saldo; its number is returned.
        selectCustomer(shop.repos.customerRepository.search("Budi").single())
        addByKode("B1"); addByKode("B1"); addByKode("B2")
        setMetode(MetodeBayar.KREDIT)
        save()!!
    }

    /**
     * Loads the sale head by number; !! fails the test if the head is missing.
     */
    private fun pick(noJual: String) = vm.pickSale(shop.repos.penjualanRepository.head(noJual)!!)

    @Test
    fun aReturnAgainstACreditSaleLowersItsPiutangAndPutsStockBack() {
        val no = creditSale()
        pick(no)
        vm.addByKode("B1")
        // One Sabun comes back: stock 98 → 99, and its 5.000 comes off the sale's kredit and
        // Budi's saldo, 22.000 → 17.000.
        val rj = vm.save()!!
        assertEquals(99.0, shop.stok("B1"), 0.0)
        assertEquals(17000.0, shop.kreditJual(no), 0.0)
        assertEquals(17000.0, shop.saldoCustomer(), 0.0)
        val head = vm.state.history.single { it.noTrx == rj }
        // The refund is recorded as piutang reduction, not cash.
        assertEquals(5000.0, head.potongPiutang, 0.0)
        assertEquals(0.0, head.tunai, 0.0)
    }

    @Test
    fun aReturnCannotExceedWhatWasSold() {
        val no = creditSale()
        pick(no)
        vm.addByKode("B2"); vm.addByKode("B2")
        // The second scan is capped at the 1 Sampo sold.
        assertEquals(1.0, vm.state.cartItems.single().qty, 0.0)
        vm.setQty(0, 2.0)
        // Setting 2 by hand gets past the cap at scan time, but save refuses it and stock stays at
        // 49.
        assertNull(vm.save())
        assertEquals(49.0, shop.stok("B2"), 0.0)
        vm.setQty(0, 1.0)
        vm.save()!!
        // Once the full quantity has been returned, picking the sale again lets no more Sampo into
        // the cart.
        pick(no)
        vm.addByKode("B2")
        assertTrue(vm.state.cartItems.isEmpty())
    }

    @Test
    fun deleteReversesAndUndeleteRestoresTheReturn() {
        val no = creditSale()
        pick(no)
        vm.addByKode("B2")
        val rj = vm.save()!!
        // Deleting the return takes the Sampo out of stock again (50 → 49) and restores the sale's
        // full 22.000 kredit.
        vm.delete(vm.state.history.single { it.noTrx == rj })
        assertEquals(49.0, shop.stok("B2"), 0.0)
        assertEquals(22000.0, shop.kreditJual(no), 0.0)
        // undeleteAndReload has to be called from a coroutine, so runBlocking is used.
        runBlocking { vm.undeleteAndReload(vm.state.history.single { it.noTrx == rj }) }
        assertEquals(0, vm.state.history.single { it.noTrx == rj }.isDeleted)
        assertEquals(50.0, shop.stok("B2"), 0.0)
        // The return is applied again: stock back to 50 and Budi's saldo at 22.000 − 12.000 =
        // 10.000.
        assertEquals(10000.0, shop.saldoCustomer(), 0.0)
    }

    @Test
    fun theScreenSavesAReturnWithoutASaleAsACashRefund() {
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides shop.session, LocalRepositorySwitcher provides shop.repos) { ReturJualScreen(onBack = {}) }
        }
        val kode = rule.onNodeWithText("Kode / Barcode (Enter)")
        kode.performTextInput("8992")
        kode.performKeyInput { pressKey(Key.Enter) }
        kode.performTextInput("8991")
        kode.performKeyInput { pressKey(Key.Enter) }
        rule.onNodeWithText("Sabun").assertExists()
        // Delete icons follow row order, so index 1 is the second scanned row, Sabun, which is
        // removed before saving.
        rule.onAllNodesWithContentDescription("Delete")[1].performClick()
        rule.onNodeWithText("Simpan Retur").performClick()
        rule.waitForIdle()
        // Only Sampo is returned: B1 stays at 100 and B2 rises 50 → 51.
        assertEquals(100.0, shop.stok("B1"), 0.0)
        assertEquals(51.0, shop.stok("B2"), 0.0)
        // With no sale picked, the 12.000 is paid back as cash.
        assertEquals(12000.0, shop.db.queryOne("SELECT tunai FROM retur_jual_head") { it.getDouble(1) }!!, 0.0)
    }
}
