/*
 * Holds the debt payment screen's reusable composable lambdas as top-level values, so each is one
 * object that callers can pass wherever a slot lambda is expected. The first fills a top-bar
 * actions row with a help button. The rest draw Material icons for search, cancel, restore and
 * delete.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import snr.keikopos.feature.help.HelpButton

// Shared composable lambdas used by the debt payment screen
internal val helpButtonAction: @Composable RowScope.() -> Unit = {
    HelpButton("Pembayaran Hutang")
}

/**
 * A null contentDescription marks the icon as decorative, so accessibility services skip it;
 * searchFieldIcon below draws the same icon.
 */
internal val searchIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
}

internal val cancelIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Cancel, contentDescription = null)
}

/**
 * At 18.dp this is smaller than the default 24.dp Material icon size, for tighter slots.
 */
internal val smallSearchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
}

internal val searchFieldIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Search, contentDescription = null)
}

/**
 * The tint is read from MaterialTheme during composition, so it follows the active color scheme;
 * the label is what screen readers announce.
 */
internal val restoreIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Restore,
        contentDescription = "Undelete",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * The error tint sets delete apart from the primary-tinted restore icon.
 */
internal val deleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = "Hapus",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.error
    )
}
