/*
 * Adds one rekanan through RekananScreen on a fresh test database, then checks the stored row and
 * that the list shows the new name.
 */
package snr.keikopos.produksi

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.feature.produksi.RekananScreen
import snr.keikopos.openTestDatabase

class RekananScreenTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun addWritesAndListsTheRekanan() {
        val db = openTestDatabase()
        rule.setContent { RekananScreen(onBack = {}) }
        rule.onNodeWithText("Tambah").performClick()
        rule.onNodeWithText("Nama").performTextInput("CV Jahit Rapi")
        rule.onNodeWithText("Jenis Proses").performTextInput("Jahit")
        rule.onNodeWithText("Simpan").performClick()
        // Lets the save started by Simpan settle before the table is read.
        rule.waitForIdle()
        // Joining the columns with '|' checks name, process and an isDeleted flag of 0 in one
        // assertion.
        assertEquals("CV Jahit Rapi|Jahit|0", db.queryOne("SELECT nama||'|'||jenisProses||'|'||isDeleted FROM rekanan") { it.getString(1) })
        rule.onNodeWithText("CV Jahit Rapi").assertExists()
    }
}
