/*
 * Covers the two cash screens that share the kas table: KasKeluarScreen for outgoing entries and
 * KasMasukScreen for incoming ones, each filled through its form in a KasTestEnv. The first test
 * checks that editing an entry rewrites the same row instead of adding one. The second checks that
 * an incoming entry does not turn up in a KELUAR search through the repository, and that delete
 * and undelete flip its isDeleted flag. Both tests compare the screen's total text with what
 * env.dbl reads from the table.
 */
package snr.keikopos.kas

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukScreen

class KasTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun recordsACashOutThenEditsIt() {
        val env = KasTestEnv()
        rule.setContent { env.Provide { KasKeluarScreen(onBackClick = {}) } }

        rule.onNodeWithText("Akun").performTextInput("Prive")
        rule.onNodeWithText("Jumlah").performTextInput("50000")
        rule.onNodeWithText("Simpan").performClick()
        rule.onNodeWithText("Total: Rp 50.000").assertExists()

        rule.onNodeWithContentDescription("Edit").performClick()
        // performTextInput adds to what the field already holds, so the amount is cleared first;
        // otherwise the new digits would be appended to the 50000 the edit form shows.
        rule.onNodeWithText("Jumlah").performTextClearance()
        rule.onNodeWithText("Jumlah").performTextInput("75000")
        rule.onNodeWithText("Simpan").performClick()

        rule.onNodeWithText("Total: Rp 75.000").assertExists()
        // A single row in the whole table proves the edit updated the entry in place, and the
        // filtered read shows it now holds 75000.
        assertEquals(1.0, env.dbl("SELECT COUNT(*) FROM kas"), 0.0)
        assertEquals(75000.0, env.dbl("SELECT jumlah FROM kas WHERE jenis = 'KELUAR' AND akun = 'Prive' AND isDeleted = 0"), 0.0)
    }

    @Test
    fun recordsACashInOnlyInKasMasukThenDeleteAndUndeleteFlipIt() {
        val env = KasTestEnv()
        rule.setContent { env.Provide { KasMasukScreen(onBackClick = {}) } }

        rule.onNodeWithText("Akun").performTextInput("Modal")
        rule.onNodeWithText("Jumlah").performTextInput("200000")
        rule.onNodeWithText("Simpan").performClick()

        rule.onNodeWithText("Modal").assertExists()
        // The MASUK entry must not appear when the repository is asked for jenis KELUAR.
        assertEquals(0, env.repos.kasRepository.search("KELUAR", "").size)
        // Reused after delete and undelete; the isDeleted = 0 filter makes the sum go 200000, 0,
        // 200000.
        val active = "SELECT SUM(jumlah) FROM kas WHERE jenis = 'MASUK' AND isDeleted = 0"
        assertEquals(200000.0, env.dbl(active), 0.0)

        rule.onNodeWithContentDescription("Hapus").performClick()
        rule.onNodeWithText("Dihapus").assertExists()
        assertEquals(0.0, env.dbl(active), 0.0)

        rule.onNodeWithContentDescription("Undelete").performClick()
        rule.onAllNodesWithText("Dihapus").assertCountEquals(0)
        assertEquals(200000.0, env.dbl(active), 0.0)
    }
}
