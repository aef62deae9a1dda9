@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package snr.keikopos.pembelian

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.input.key.Key
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher

class PembelianScreenTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var db: AppDatabase

    @Before fun setUp() {
        db = openTestDatabase()
        seed(db)
    }

    @Test fun barcodeTypedAndEnterAddsLine() {
        val session = SessionManager(db).apply { login("admin") }
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides RepositorySwitcher(db)) {
                PembelianScreen(onBack = {})
            }
        }
        rule.onNodeWithText("Pilih supplier…").performClick()
        rule.onNodeWithText("PT Sumber Jaya").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("Barcode / Cari...").performTextInput("8991001")
        rule.onNodeWithText("8991001").performKeyInput { pressKey(Key.Enter) }
        rule.waitForIdle()
        println("TREE " + rule.onRoot().printToString(8))
        rule.onNodeWithText("Indomie Goreng").assertExists()
    }
}
