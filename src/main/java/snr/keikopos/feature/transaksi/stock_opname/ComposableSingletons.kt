/*
 * Holds composable lambdas as values of one object, so each is created once and the same instance
 * is reused wherever it is passed. One places a help button for the stock opname screen inside a
 * row. The others draw Material icons for QR code, search, cancel, restore and delete.
 */
package snr.keikopos.feature.transaksi.stock_opname

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

internal object ComposableSingletons {
    /**
     * Because the receiver is RowScope, this can only fill a row-scoped slot; it passes the fixed
     * title "Stock Opname" to HelpButton.
     */
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        HelpButton("Stock Opname")
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services skip it
     * and the enclosing control must supply its own label.
     */
    val `lambda-2`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.QrCode,
            contentDescription = null,
        )
    }

    val `lambda-3`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
        )
    }

    val `lambda-4`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Cancel,
            contentDescription = null,
        )
    }

    /**
     * This search icon is fixed at 18 dp; the ones without a size modifier take Material's default
     * icon size.
     */
    val `lambda-5`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
    }

    val `lambda-6`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
        )
    }

    /**
     * Restore and delete are the only icons here with a description and a tint; the colour is read
     * from MaterialTheme during composition, so it follows the active colour scheme.
     */
    val `lambda-7`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Restore,
            contentDescription = "Undelete",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
    }

    /**
     * Uses the scheme's error colour to mark deletion as destructive, next to the primary-tinted
     * restore icon.
     */
    val `lambda-8`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }
}
