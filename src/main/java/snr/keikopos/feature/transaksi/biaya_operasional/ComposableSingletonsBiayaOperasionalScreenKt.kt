/*
 * Holds fixed composable lambdas for the operational-cost screen: one top-bar action that shows
 * the help button, and icon contents for search, clear, refresh, restore and delete. Each lambda
 * is built once as a property of a single object, so each read returns the same instance. The
 * setters are private, so only this object can replace them.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

/**
 * Compose composable-lambda singletons untuk [BiayaOperasionalScreen]: tombol bantuan di top bar
 * dan ikon-ikon layar.
 */
@Suppress("ClassName", "ktlint")
internal object `ComposableSingletons$BiayaOperasionalScreenKt` {
    /**
     * The RowScope receiver lets this lambda be placed in a row slot, such as top-bar actions.
     */
    internal var `lambda$-393386023`: @Composable (RowScope.() -> Unit) = {
        HelpButton(title = "Biaya Operasional")
    }
        private set

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it.
     */
    internal var `lambda$-2070544341`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
        )
    }
        private set

    internal var `lambda$-990208293`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Cancel,
            contentDescription = null,
        )
    }
        private set

    /**
     * Same search icon as above, but fixed at 18 dp for a smaller slot.
     */
    internal var `lambda$957946025`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Search,
            modifier = Modifier.size(18.dp),
            contentDescription = null,
        )
    }
        private set

    internal var `lambda$1441569666`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "Refresh",
        )
    }
        private set

    /**
     * MaterialTheme is read when the lambda runs, so the tint follows whichever theme encloses the
     * caller.
     */
    internal var `lambda$63824726`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Restore,
            modifier = Modifier.size(18.dp),
            contentDescription = "Undelete",
            tint = MaterialTheme.colorScheme.primary,
        )
    }
        private set

    /**
     * Uses the error color so deletion stands apart from the primary-tinted restore icon.
     */
    internal var `lambda$-165812577`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Delete,
            modifier = Modifier.size(18.dp),
            contentDescription = "Hapus",
            tint = MaterialTheme.colorScheme.error,
        )
    }
        private set
}
