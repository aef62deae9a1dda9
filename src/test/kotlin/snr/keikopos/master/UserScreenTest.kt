/*
 * Exercises the user master screen against a fresh database with admin logged in. Results are
 * checked by logging in as the edited user through a separate SessionManager on the same database.
 * The first test creates a user with two rights picked on the screen and checks that login grants
 * exactly those and keeps the typed password. The second opens the list with F5, swaps one right
 * for another, then deletes the user, checking that the row remains with isDeleted = 1 and that
 * login fails.
 */
package snr.keikopos.master

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.master.UserScreen
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher

@OptIn(ExperimentalTestApi::class)
class UserScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The compose rule allows setContent only once per test, so each test calls show once, after
     * any rows it needs are in place.
     */
    private fun show(db: AppDatabase) {
        val session = SessionManager(db).apply { login("admin") }
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides RepositorySwitcher(db)) {
                UserScreen(onClose = {})
            }
        }
    }

    @Test
    fun aUserSavedWithRightsGetsExactlyThoseAtLogin() {
        val db = openTestDatabase()
        show(db)
        rule.onNodeWithText("Nama").performTextInput("kasir")
        rule.onNodeWithText("Password").performTextInput("rahasia")
        rule.onNodeWithText("Penjualan").performClick()
        rule.onNodeWithText("SPK").performClick()
        rule.onNodeWithText("Simpan").performClick()
        // Lets the save finish before the database is read directly.
        rule.waitForIdle()

        // A new SessionManager reads the stored user, so the check does not depend on the screen's
        // own session.
        val kasir = SessionManager(db)
        assertTrue(kasir.login("kasir"))
        val hak = kasir.currentHakAkses!!
        assertTrue(hasPermission(hak, "Penjualan"))
        assertTrue(hasPermission(hak, "SPK"))
        assertFalse(hasPermission(hak, "Pembelian"))
        assertEquals("rahasia", kasir.currentUser!!.password)
    }

    @Test
    fun f5ListEditsRightsAndDeletesSoftly() {
        val db = openTestDatabase()
        // Gives the list an existing user with password "lama" and the single right Penjualan to
        // edit.
        db.userDao().upsert(UserEntity("u1", "kasir", "lama", "Penjualan"))
        show(db)
        rule.onRoot().performKeyInput { pressKey(Key.F5) }
        rule.onNodeWithText("kasir").performClick()
        // Penjualan is already set, so clicking it clears it; with Hutang added, the stored
        // hakAkses becomes exactly "Hutang".
        rule.onNodeWithText("Penjualan").performClick()
        rule.onNodeWithText("Hutang").performClick()
        rule.onNodeWithText("Simpan").performClick()
        rule.waitForIdle()
        val edited = db.userDao().selectByNama("kasir")!!
        assertEquals("Hutang", edited.hakAkses)
        // The password field was left alone, so the old password is kept.
        assertEquals("lama", edited.password)

        rule.onRoot().performKeyInput { pressKey(Key.F5) }
        rule.onNodeWithContentDescription("Hapus kasir").performClick()
        rule.onNodeWithText("Ya").performClick()
        rule.waitForIdle()
        // Login is refused even though the row is still there, flagged as deleted.
        assertFalse(SessionManager(db).login("kasir"))
        assertEquals(1, db.userDao().selectByNama("kasir")!!.isDeleted)
    }
}
