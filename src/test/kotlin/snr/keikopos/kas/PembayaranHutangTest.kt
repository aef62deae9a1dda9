/*
 * Checks that a supplier-debt payment made on PembayaranHutangScreen lowers the remainder of only
 * the purchase it picks, and the supplier's saldo with it. It also checks that delete and undelete
 * reverse and then reapply the payment. Rows are inserted straight into the tables: supplier S1
 * starts with saldo 700000, equal to the two purchases' kredit of 500000 and 200000.
 */
package snr.keikopos.kas

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangScreen

class PembayaranHutangTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun aPaymentLowersOnlyThePurchaseItNamesAndDeleteUndeleteReverseAndRedoIt() {
        val env = KasTestEnv()
        env.db.execute("INSERT INTO supplier (kode, nama, saldo) VALUES ('S1', 'PT Sumber', 700000)")
        env.db.execute("INSERT INTO beli_head (noTrx, noFaktur, tanggal, kodeSupplier, namaSupplier, total, kredit) VALUES ('B1', 'F-01', '2026-12-01 09:00:00', 'S1', 'PT Sumber', 500000, 500000)")
        env.db.execute("INSERT INTO beli_head (noTrx, noFaktur, tanggal, kodeSupplier, namaSupplier, total, kredit) VALUES ('B2', 'F-02', '2026-12-02 09:00:00', 'S1', 'PT Sumber', 200000, 200000)")
        // Adds up the sisa of every row searchSisa returns for the number, so the check holds even
        // if several rows come back for one purchase.
        val sisa = { no: String -> env.repos.hutangRepository.searchSisa(no).sumOf { it.sisa } }
        val saldo = { env.dbl("SELECT saldo FROM supplier WHERE kode = 'S1'") }
        rule.setContent { env.Provide { PembayaranHutangScreen(onBack = {}) } }

        // The row label joins noTrx, tanggal and the formatted kredit; clicking it selects B1 as
        // the purchase to pay.
        rule.onNodeWithText("B1 · 2026-12-01 09:00:00 · kredit Rp 500.000").performClick()
        rule.onNodeWithText("Jumlah Bayar").performTextClearance()
        rule.onNodeWithText("Jumlah Bayar").performTextInput("150000")
        rule.onNodeWithText("Simpan").performClick()

        rule.onNodeWithText("Sisa Rp 350.000").assertExists()
        assertEquals(350000.0, sisa("B1"), 0.0)
        assertEquals(200000.0, sisa("B2"), 0.0)
        // 700000 − 150000 = 550000, while B2 keeps its full 200000.
        assertEquals(550000.0, saldo(), 0.0)

        rule.onNodeWithContentDescription("Hapus").performClick()
        rule.onNodeWithText("Sisa Rp 500.000").assertExists()
        // Delete gives the 150000 back: B1 shows 500000 again and saldo returns to 700000.
        assertEquals(700000.0, saldo(), 0.0)

        rule.onNodeWithContentDescription("Undelete").performClick()
        rule.onNodeWithText("Sisa Rp 350.000").assertExists()
        // Undelete takes the 150000 again from both B1 and the saldo.
        assertEquals(550000.0, saldo(), 0.0)
    }
}
