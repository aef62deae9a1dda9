/*
 * Draws a 24 dp icon button that removes its indexed cart entry through the view model.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReturBeliRemoveButton(
    private val viewModel: ReturBeliViewModel,
    private val index: Int,
) {
    @Composable
    operator fun invoke() {
        // Keyed on view model and index, so a row whose index changes gets a fresh lambda that
        // removes the right entry.
        val onClick = remember(viewModel, index) { { viewModel.removeFromCart(index) } }
        IconButton(
            onClick = onClick,
            modifier = Modifier.Companion.size(24.dp),
            content = `ComposableSingletons$ReturBeliScreenKt`.`lambda$697099021`,
        )
    }
}
