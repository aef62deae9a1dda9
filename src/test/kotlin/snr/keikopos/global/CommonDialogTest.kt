/*
 * Checks keyboard focus among the buttons of CommonDialog. The right and left arrows pass focus
 * along Ya, Tidak and Batal in that order and back. When dismissText is null, the arrows go from
 * Ya straight to Batal and back.
 */
package snr.keikopos.global

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import org.junit.Rule
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class CommonDialogTest {
    @get:Rule val rule = createComposeRule()

    /**
     * Sends one key press to the node showing that text. Each test first puts focus on Ya, and
     * every later press goes to the button the previous step focused.
     */
    private fun press(button: String, key: Key) = rule.onNodeWithText(button).performKeyInput { pressKey(key) }

    @Test fun arrowKeysMoveFocusBetweenConfirmDenyAndCancel() {
        rule.setContent { CommonDialog(DialogType.QUESTION, "Batal?", "Batalkan transaksi?", {}, {}, onCancel = {}) }
        // Focus has to start on Ya, since an arrow press only moves focus away from a button that
        // already holds it.
        rule.onNodeWithText("Ya").requestFocus()
        press("Ya", Key.DirectionRight); rule.onNodeWithText("Tidak").assertIsFocused()
        press("Tidak", Key.DirectionRight); rule.onNodeWithText("Batal").assertIsFocused()
        press("Batal", Key.DirectionLeft); rule.onNodeWithText("Tidak").assertIsFocused()
        press("Tidak", Key.DirectionLeft); rule.onNodeWithText("Ya").assertIsFocused()
    }

    @Test fun withoutDenyRightGoesToCancelAndLeftBackToConfirm() {
        rule.setContent { CommonDialog(DialogType.QUESTION, "Hapus?", "Hapus data?", {}, {}, onCancel = {}, dismissText = null) }
        rule.onNodeWithText("Ya").requestFocus()
        press("Ya", Key.DirectionRight); rule.onNodeWithText("Batal").assertIsFocused()
        press("Batal", Key.DirectionLeft); rule.onNodeWithText("Ya").assertIsFocused()
    }
}
