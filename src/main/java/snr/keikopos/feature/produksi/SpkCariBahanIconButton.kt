/*
 * Shows an icon button that opens the material search, using the shared showCariBahan state.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class KodeTrailingIcon(
    private val showCariBahan: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // remember keeps one action instance across recompositions, so onClick stays stable.
        IconButton(
            onClick = remember { ShowCariBahanAction(showCariBahan) }
        ) { `ComposableSingletons$SPKScreenKt`.`lambda$-1921257292`() }
    }
}
