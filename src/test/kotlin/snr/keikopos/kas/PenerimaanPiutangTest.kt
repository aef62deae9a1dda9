/*
 * Tests receipts against customer credit, once through PenerimaanPiutangScreen and once straight
 * through piutangRepository. seed gives customer C1 a saldo equal to the kredit left on its two
 * sales. sisa and saldo read the remainder per sale and the customer balance. The second test pins
 * the repository's rules: a payment above a sale's remainder throws IllegalArgumentException,
 * delete gives the amount back, and undelete reapplies it only while it still fits.
 */
package snr.keikopos.kas

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangScreen

class PenerimaanPiutangTest {
    @get:Rule val rule = createComposeRule()

    /** Customer C1 owes 400.000: sale J1 left 300.000 as kredit, sale J2 100.000. */
    private fun seed(env: KasTestEnv) {
        env.db.execute("INSERT INTO customer (kode, nama, saldo) VALUES ('C1', 'Budi', 400000)")
        env.db.execute("INSERT INTO jual_head (noTrx, tanggal, kodeCustomer, namaCustomer, total, kredit) VALUES ('J1', '2026-12-01 10:00:00', 'C1', 'Budi', 300000, 300000)")
        // J2's total is 150000 but only its 100000 kredit counts toward what is owed, which is why
        // its sisa reads 100000.
        env.db.execute("INSERT INTO jual_head (noTrx, tanggal, kodeCustomer, namaCustomer, total, kredit) VALUES ('J2', '2026-12-02 10:00:00', 'C1', 'Budi', 150000, 100000)")
    }

    private fun sisa(env: KasTestEnv, noJual: String) = env.repos.piutangRepository.searchSisa(noJual).sumOf { it.sisa }
    private fun saldo(env: KasTestEnv) = env.dbl("SELECT saldo FROM customer WHERE kode = 'C1'")

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aReceiptScannedByInvoiceLowersOnlyThatSaleAndTheCustomerSaldo() {
        val env = KasTestEnv().also(::seed)
        rule.setContent { env.Provide { PenerimaanPiutangScreen(onBack = {}) } }

        rule.onNodeWithText("Scan / cari no. jual atau customer").performTextInput("J1")
        // After typing, the field's text is "J1", so the field is found by that text and Enter is
        // sent to it.
        rule.onNodeWithText("J1").performKeyInput { pressKey(Key.Enter) } // the scanner's Enter
        rule.onNodeWithText("Terima dari Budi untuk J1, sisa Rp 300.000").assertExists()
        rule.onNodeWithText("Jumlah Bayar").performTextClearance()
        rule.onNodeWithText("Jumlah Bayar").performTextInput("120000")
        rule.onNodeWithText("Simpan").performClick()

        rule.onNodeWithText("Rp 120.000").assertExists()
        // 300000 − 120000 = 180000 for J1; J2 is untouched and the saldo falls from 400000 to
        // 280000.
        assertEquals(180000.0, sisa(env, "J1"), 0.0)
        assertEquals(100000.0, sisa(env, "J2"), 0.0)
        assertEquals(280000.0, saldo(env), 0.0)
        // The receipt row records the chosen sale and its customer.
        assertEquals(120000.0, env.dbl("SELECT bayar FROM piutang_bayar WHERE noJual = 'J1' AND kodeCustomer = 'C1' AND isDeleted = 0"), 0.0)
    }

    @Test
    fun deleteGivesAReceiptBackUndeleteTakesItAgainAndNoneMayExceedTheRemainder() {
        val env = KasTestEnv().also(::seed)
        val repo = env.repos.piutangRepository
        // 100001 is one above J2's 100000 remainder, the smallest amount that must be refused.
        assertThrows(IllegalArgumentException::class.java) { repo.bayar("J2", 100001.0, "2026-12-03 10:00:00", "admin") }

        // The returned key is what delete and undelete take, and it matches piutang_bayar.noTrx
        // below.
        val first = repo.bayar("J1", 200000.0, "2026-12-03 10:00:00", "admin")
        repo.delete(first)
        assertEquals(300000.0, sisa(env, "J1"), 0.0)
        assertEquals(400000.0, saldo(env), 0.0)

        repo.undelete(first)
        // Reapplied: J1 300000 − 200000 = 100000 and saldo 400000 − 200000 = 200000.
        assertEquals(100000.0, sisa(env, "J1"), 0.0)
        assertEquals(200000.0, saldo(env), 0.0)

        // Once deleted and the sale paid off otherwise, restoring it would pay the sale twice.
        repo.delete(first)
        // With the receipt deleted, J1 owes 300000; paying all of it leaves J1 at 0 and the saldo
        // at 100000, so the 200000 receipt no longer fits.
        repo.bayar("J1", 300000.0, "2026-12-04 10:00:00", "admin")
        assertThrows(IllegalArgumentException::class.java) { repo.undelete(first) }
        // The refused undelete leaves the saldo unchanged and the receipt still flagged as
        // deleted.
        assertEquals(100000.0, saldo(env), 0.0)
        assertEquals(1, env.dbl("SELECT isDeleted FROM piutang_bayar WHERE noTrx = ?", first).toInt())
    }
}
