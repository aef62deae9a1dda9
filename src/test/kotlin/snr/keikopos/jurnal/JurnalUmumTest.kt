/*
 * Drives JurnalUmumScreen on a fresh seeded database while logged in as admin, and checks what
 * reaches jurnal_head and jurnal_detail. A balanced Kas/Modal entry is stored, listed and then
 * removed after confirming. An unbalanced one shows the difference and a message and writes
 * nothing.
 */
package snr.keikopos.jurnal

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.feature.akuntansi.jurnal_umum.JurnalUmumScreen
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher

class JurnalUmumTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Kept so the tests can read the tables right after the UI acts.
     */
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        // Each test gets its own temporary database, so the journal tables start empty.
        db = openTestDatabase()
        val session = SessionManager(db).apply { login("admin") }
        rule.setContent {
            // The screen reads the session and its repositories from these composition locals.
            // RepositorySwitcher(db) binds it to the test database.
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides RepositorySwitcher(db)) {
                JurnalUmumScreen {}
            }
        }
    }

    /** Fills a Kas / Modal journal of [debit] against [kredit]. */
    private fun entry(debit: String, kredit: String) {
        rule.onNodeWithText("Keterangan").performTextInput("Setoran modal")
        // Index 0 is used for both picks. The first pick sets the Kas row, and the second sets the
        // row the assertions show as Modal.
        rule.onAllNodesWithText("Pilih akun")[0].performClick()
        rule.onNodeWithText("1101 Kas").performClick()
        rule.onAllNodesWithText("Pilih akun")[0].performClick()
        rule.onNodeWithText("3101 Modal").performClick()
        // Index 0 is the Kas row's Debit field and index 1 the Modal row's Kredit field, so Kas is
        // debited and Modal credited.
        rule.onAllNodes(hasText("Debit") and hasSetTextAction())[0].performTextInput(debit)
        rule.onAllNodes(hasText("Kredit") and hasSetTextAction())[1].performTextInput(kredit)
    }

    /**
     * Ordered by id, so the lines come back in the order they were saved.
     */
    private fun lines() = db.query("SELECT kodeAkun, debit, kredit FROM jurnal_detail ORDER BY id") {
        Triple(it.getString(1), it.getDouble(2), it.getDouble(3))
    }

    @Test
    fun balancedJournalIsSavedListedAndDeleted() {
        entry("1500000", "1500000")
        rule.onNodeWithText("Simpan").performClick()
        rule.waitForIdle()
        // "1500000" typed as plain digits is stored as 1,500,000.0, with one line per account.
        assertEquals(listOf(Triple("1101", 1_500_000.0, 0.0), Triple("3101", 0.0, 1_500_000.0)), lines())
        assertEquals("Setoran modal", db.queryOne("SELECT keterangan FROM jurnal_head") { it.getString(1) })
        rule.onNodeWithText("Belum ada jurnal").assertDoesNotExist()

        rule.onNodeWithContentDescription("Hapus jurnal").performClick()
        rule.onNodeWithText("Ya").performClick()
        rule.waitForIdle()
        assertEquals(0, db.queryOne("SELECT COUNT(*) FROM jurnal_head") { it.getInt(1) })
        rule.onNodeWithText("Belum ada jurnal").assertExists()
    }

    @Test
    fun unbalancedJournalIsRefused() {
        entry("1500000", "1000000")
        // 1,500,000 debit minus 1,000,000 kredit gives a difference of 500,000, shown before
        // saving.
        rule.onNodeWithText("Selisih Rp 500.000").assertExists()
        rule.mainClock.autoAdvance = false // keeps the toast on screen
        rule.onNodeWithText("Simpan").performClick()
        // Advancing 500 ms of test time lets the toast appear, while the paused clock keeps it
        // from timing out.
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Debit dan kredit belum seimbang").assertExists()
        // Refusing to save leaves both the head table and the detail table empty.
        assertEquals(0, db.queryOne("SELECT COUNT(*) FROM jurnal_head") { it.getInt(1) })
        assertEquals(emptyList<Triple<String, Double, Double>>(), lines())
    }
}
