/*
 * Holds ready-made composable lambdas for icons and tooltip content, each built once as an object
 * field and meant to be passed wherever a `@Composable () -> Unit` slot is expected. The lambdas
 * keep no state of their own. Tinted icons read `MaterialTheme` colors each time they compose, so
 * they follow the active theme. The batch tooltip builds on `batchTooltipText` and needs a
 * `TooltipScope` receiver to be invoked.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsComponents {

    /**
     * `searchIconA` and `searchIconB` draw the same icon with a null content description, so
     * accessibility services skip it; they are separate instances with identical output.
     */
    internal val searchIconA: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    internal val searchIconB: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * Both size sets give each action a theme role: print uses secondary, edit tertiary, restore
     * primary and delete error. The 18dp set below repeats these pairings at a smaller size.
     */
    internal val printIcon20: @Composable () -> Unit = {
        Icon(Icons.Default.Print, "Print", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.secondary)
    }

    internal val editIcon20: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, "Edit", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.tertiary)
    }

    internal val restoreIcon20: @Composable () -> Unit = {
        Icon(Icons.Default.Restore, "Undelete", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
    }

    internal val deleteIcon20: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, "Hapus", Modifier.size(20.dp), tint = MaterialTheme.colorScheme.error)
    }

    internal val printIcon18: @Composable () -> Unit = {
        Icon(Icons.Default.Print, "Print", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.secondary)
    }

    internal val editIcon18: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, "Edit", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.tertiary)
    }

    internal val restoreIcon18: @Composable () -> Unit = {
        Icon(Icons.Default.Restore, "Undelete", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary)
    }

    internal val deleteIcon18: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, "Hapus", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error)
    }

    /**
     * Unlike `editIcon18`, this passes no tint, so `Icon` uses its default content color.
     */
    internal val editItemIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, "Edit item", modifier = Modifier.size(18.dp))
    }

    internal val deleteItemIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, "Hapus item", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error)
    }

    internal val batchTooltipText: @Composable () -> Unit = {
        Text("Atur batch / expired (Ctrl+B)")
    }

    /**
     * The `TooltipScope` receiver means this can only be called from a tooltip builder that
     * provides that scope; it wraps the shared text lambda in a `PlainTooltip`.
     */
    internal val batchTooltip: @Composable TooltipScope.() -> Unit = {
        PlainTooltip {
            batchTooltipText()
        }
    }

    /**
     * At 16dp this is the smallest icon here; it uses the same secondary tint as print.
     */
    internal val batchInventoryIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Inventory, "Batch", Modifier.size(16.dp), tint = MaterialTheme.colorScheme.secondary)
    }

}
