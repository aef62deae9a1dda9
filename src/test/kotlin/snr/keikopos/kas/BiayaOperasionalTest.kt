/*
 * Drives the operational-expense screen through its form inside a KasTestEnv, then checks both the
 * rendered list and the biaya_operasional table directly. One test saves an entry and toggles its
 * soft-delete flag back and forth, re-running the same active-sum query after each toggle. The
 * other checks that a save with no amount shows a message and writes nothing. Each test builds its
 * own environment, so no rows carry over between them.
 */
package snr.keikopos.kas

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen

class BiayaOperasionalTest {
    /**
     * Hosts the composable without an activity; setContent is called once per test.
     */
    @get:Rule val rule = createComposeRule()

    @Test
    fun recordsAnExpenseThenDeleteAndUndeleteFlipItsFlag() {
        val env = KasTestEnv()
        rule.setContent { env.Provide { BiayaOperasionalScreen(onBack = {}) } }

        rule.onNodeWithText("Jenis Biaya").performTextInput("Listrik")
        rule.onNodeWithText("Keterangan").performTextInput("Token bulan ini")
        rule.onNodeWithText("Jumlah").performTextInput("150000")
        rule.onNodeWithText("Simpan").performClick()

        rule.onNodeWithText("Listrik").assertExists()
        rule.onNodeWithText("Total: Rp 150.000").assertExists()
        // Counts only rows with isDeleted = 0 for the user KasTestEnv logs in and lokasi 'UTAMA',
        // so the same query reads 150000, then 0, then 150000 as the flag flips.
        val active = "SELECT SUM(jumlah) FROM biaya_operasional WHERE isDeleted = 0 AND namaBiaya = 'Listrik' AND userId = 'admin' AND lokasi = 'UTAMA'"
        assertEquals(150000.0, env.dbl(active), 0.0)

        rule.onNodeWithContentDescription("Hapus").performClick()
        // The row stays listed with its deleted marker while the total drops, so delete changes a
        // flag rather than removing the row.
        rule.onNodeWithText("Dihapus").assertExists()
        rule.onNodeWithText("Total: Rp 0").assertExists()
        assertEquals(0.0, env.dbl(active), 0.0)

        rule.onNodeWithContentDescription("Undelete").performClick()
        rule.onAllNodesWithText("Dihapus").assertCountEquals(0)
        assertEquals(150000.0, env.dbl(active), 0.0)
    }

    @Test
    fun refusesAnExpenseWithoutAmount() {
        val env = KasTestEnv()
        rule.setContent { env.Provide { BiayaOperasionalScreen(onBack = {}) } }

        rule.onNodeWithText("Jenis Biaya").performTextInput("Listrik")
        // The clock is held before the click and moved a fixed 500 ms, so the message is looked
        // for at a known time after the click.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Simpan").performClick()
        rule.mainClock.advanceTimeBy(500)

        rule.onNodeWithText("Jumlah harus lebih dari 0").assertExists()
        // Counts every row, deleted or not, so even a soft-deleted insert would fail this check.
        assertEquals(0.0, env.dbl("SELECT COUNT(*) FROM biaya_operasional"), 0.0)
    }
}
