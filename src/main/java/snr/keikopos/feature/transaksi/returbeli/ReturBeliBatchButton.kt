/*
 * Draws a 24 dp icon button that hands its fixed row index to a batch callback when tapped.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ReturBeliBatchButton(
    private val onBatch: (Int) -> Unit,
    private val index: Int,
) {
    @Composable
    operator fun invoke() {
        // The click lambda is remembered per callback and index pair, so recomposition reuses it
        // until either value changes.
        val onClick = remember(onBatch, index) { { onBatch(index) } }
        IconButton(
            onClick = onClick,
            modifier = Modifier.Companion.size(24.dp),
            content = `ComposableSingletons$ReturBeliScreenKt`.`lambda$-378444078`,
        )
    }
}
