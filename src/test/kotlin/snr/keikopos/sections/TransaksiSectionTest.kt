/*
 * Shows TransaksiSection inside a Voyager Navigator and checks which tiles a user sees and where
 * each tile leads. The navigator is captured while composing, so tests can read its top screen and
 * pop it. The window width in AppState decides whether a tile pushes a full screen or opens inside
 * the section. After each test, tearDown resets that width and closes the sales window.
 */
package snr.keikopos.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.produksi.SPKFullScreenBinding
import snr.keikopos.feature.sections.TransaksiSection
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.pembelian.PembelianFullScreenBinding
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindowLauncher
import snr.keikopos.feature.transaksi.returbeli.ReturBeliFullScreenBinding
import snr.keikopos.feature.transaksi.returjual.ReturJualFullScreenBinding
import snr.keikopos.global.AppState
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.BackDispatcher

class TransaksiSectionTest {
    @get:Rule val rule = createComposeRule()
    /**
     * Opened as each instance is built; JUnit builds a fresh instance per test, so tests share no
     * data.
     */
    private val db = openTestDatabase()
    private lateinit var navigator: Navigator

    /**
     * Wraps the section as a Screen so it can be the navigator's root and tiles can push over it.
     */
    private class MenuScreen(val session: SessionManager) : Screen {
        @Composable override fun Content() = TransaksiSection(session)
    }

    /**
     * The width and the sales window live outside the test instance, so they are put back for the
     * next test.
     */
    @After fun tearDown() { AppState.windowWidth.value = 1280.dp; PenjualanWindowLauncher.closeWindow() }

    private fun show(user: String) {
        val session = SessionManager(db).apply { login(user) }
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides RepositorySwitcher(db)) {
                // Renders whichever screen is on top, so pushed screens replace the grid.
                Navigator(MenuScreen(session)) { nav -> navigator = nav; nav.lastItem.Content() }
            }
        }
        rule.waitForIdle()
    }

    /**
     * Scrolls first, since a tile may sit below the visible part of the grid.
     */
    private fun tile(title: String) { rule.onNodeWithText(title).performScrollTo().performClick(); rule.waitForIdle() }
    /**
     * The Penjualan tile's description is on screen only while the grid is.
     */
    private fun gridShown() = rule.onAllNodesWithText("Transaksi penjualan barang ke pelanggan.").fetchSemanticsNodes().isNotEmpty()

    @Test fun menuShowsOnlyTheTilesTheUserMayUse() {
        // This user's hakAkses lists only Penjualan and KasMasuk.
        db.execute("INSERT INTO users (id, nama, hakAkses) VALUES ('k', 'kasir', 'Penjualan,KasMasuk')")
        show("kasir")
        rule.onNodeWithText("Penjualan").assertExists()
        rule.onNodeWithText("Kas Masuk").assertExists()
        listOf("Pembelian", "Retur Jual", "Kas Keluar", "Jurnal Umum", "Produksi").forEach {
            rule.onAllNodesWithText(it).assertCountEquals(0)
        }
    }

    @Test fun everyTileOpensItsScreen() {
        show("admin")
        // Penjualan opens its own window rather than a screen on the navigator.
        tile("Penjualan"); assertTrue(PenjualanWindowLauncher.isOpen)
        listOf("Pembelian" to PembelianFullScreenBinding::class, "Retur Jual" to ReturJualFullScreenBinding::class,
            "Retur Beli" to ReturBeliFullScreenBinding::class).forEach { (title, screen) ->
            tile(title); assertEquals(screen, navigator.lastItem::class)
            // Pops back to the grid before the next tile is tried.
            rule.runOnIdle { navigator.pop() }; rule.waitForIdle()
        }
        // Wide window: the other screens open inside the section and back returns to the grid.
        listOf("By Operasional", "Kas Keluar", "Kas Masuk", "Piutang", "Hutang", "Transfer", "Stock Opname",
            "Jurnal Umum", "Proses Jurnal", "Produksi").forEach { title ->
            tile(title)
            assertTrue(title, !gridShown())
            // None of these screens may show that notice text.
            rule.onAllNodesWithText("sedang dalam proses implementasi", substring = true).assertCountEquals(0)
            // runOnIdle calls the back handler on the UI thread; the grid must then come back.
            rule.runOnIdle { BackDispatcher.onBack() }; rule.waitForIdle()
            assertTrue(title, gridShown())
        }
    }

    @Test fun narrowWindowPushesFullScreens() {
        // At 600 dp, tiles that open inline in a wide window are pushed as full screens.
        AppState.windowWidth.value = 600.dp
        show("admin")
        tile("Kas Keluar"); assertEquals(KasKeluarFullScreenBinding::class, navigator.lastItem::class)
        // The pushed screen measured the real window; narrow it again.
        rule.runOnIdle { navigator.pop(); AppState.windowWidth.value = 600.dp }; rule.waitForIdle()
        tile("Produksi"); assertEquals(SPKFullScreenBinding::class, navigator.lastItem::class)
    }
}
