/*
 * Turns key presses on the transfer stock screen into view-model actions, returning true only for
 * events it handled so the rest propagate. Enter submits the quantity and Escape goes back. Ctrl+B
 * opens the batch dialog and Delete asks to remove, both acting on the last cart item of the state
 * given at construction.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import snr.keikopos.data.SessionManager
import snr.keikopos.data.getCurrentPerusahaan

internal class TransferStockKeyHandler (
    private val viewModel: TransferStockViewModel,
    private val onBack: () -> Unit,
    private val state: TransferStockState,
    private val sessionManager: SessionManager) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Acting only on key-down keeps one press from firing twice.
        if (event.type != KeyEventType.KeyDown) return false

        return when (event.key) {
            Key.Enter, Key.NumPadEnter -> {
                viewModel.onQtyEnter()
                true
            }
            Key.Escape -> {
                onBack()
                true
            }
            Key.B -> {
                if (event.isCtrlPressed && state.cartItems.isNotEmpty()) {
                    val tipe = sessionManager.getCurrentPerusahaan()?.tipeUsaha
                    val whitelist = listOf("APOTEK", "MANUFAKTUR", "RETAIL")

                    // A missing company gives a null type, which is not in the list, so the key
                    // goes unhandled.
                    if (tipe in whitelist) {
                        // Use the last item index
                        viewModel.openBatchDialog(state.cartItems.size - 1)
                        true
                    } else false
                } else false
            }
            Key.Delete -> {
                if (state.cartItems.isNotEmpty()) {
                    // The emptiness check above keeps this index valid: three items give index 2.
                    viewModel.confirmDelete(state.cartItems.size - 1)
                    true
                } else false
            }
            else -> false
        }
    }
}
