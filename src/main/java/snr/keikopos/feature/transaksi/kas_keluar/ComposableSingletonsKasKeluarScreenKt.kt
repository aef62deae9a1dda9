/*
 * Holds fixed composable lambdas as fields of one object: a row-scoped help button and seven icon
 * contents. Because they live in an object, each lambda is created once and every reference gets
 * that same instance. None takes parameters. Only the tinted icons read anything outside
 * themselves, the theme's color scheme, which they look up each time they compose.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

@Suppress("unused", "ktlint")
object `ComposableSingletons$KasKeluarScreenKt` {
  /**
   * The RowScope receiver lets this lambda sit in a Row-based slot; it only passes the label "Kas
   * Keluar" to HelpButton.
   */
  internal val `lambda$487474947`: @Composable RowScope.() -> Unit = {
    HelpButton("Kas Keluar")
  }
  /**
   * A null contentDescription, here and on both Search icons below, makes accessibility services
   * skip the icon, so any label has to come from the surrounding control.
   */
  internal val `lambda$1908044481`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Cancel,
      contentDescription = null
    )
  }
  internal val `lambda$_490021007`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = null
    )
  }
  /**
   * This is the same Search icon as above, but pinned to 18 dp instead of Icon's default size.
   */
  internal val `lambda$_1485975850`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
  }
  internal val `lambda$_535556305`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = "Refresh"
    )
  }
  /**
   * The Edit, Restore and Delete icons share a 20 dp size and differ only in image and tint. Edit
   * uses tertiary, Restore primary and Delete error, all read from MaterialTheme when they
   * compose, so they follow the active theme.
   */
  internal val `lambda$_171529971`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Edit,
      contentDescription = "Edit",
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.tertiary
    )
  }
  internal val `lambda$_1619343306`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Restore,
      contentDescription = "Undelete",
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.primary
    )
  }
  internal val `lambda$_966093427`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = "Hapus",
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.error
    )
  }
}
