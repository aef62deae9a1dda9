/*
 * Keeps reusable composable lambdas for the Kas Masuk screen as fields of a single object, so each
 * one is built once and shared by every reference. The object holds a help button for a row slot
 * and seven icons: plain and 18 dp Search, Cancel, Refresh, and three 20 dp action icons. The
 * action icons take their tints from the current MaterialTheme color scheme.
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
object `ComposableSingletons$KasMasukScreenKt` {
  /**
   * This lambda needs a RowScope receiver, so it fits only Row-scoped slots; it passes "Kas Masuk"
   * as the HelpButton label.
   */
  internal val `lambda$_222064533`: @Composable RowScope.() -> Unit = {
    HelpButton("Kas Masuk")
  }
  /**
   * The null contentDescription on this icon and the next two leaves them unannounced to
   * accessibility services.
   */
  internal val `lambda$2047306841`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = null
    )
  }
  internal val `lambda$_278686807`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Cancel,
      contentDescription = null
    )
  }
  /**
   * The 18 dp size overrides Icon's default, giving a smaller Search icon than the one above.
   */
  internal val `lambda$_1885798181`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Search,
      contentDescription = null,
      modifier = Modifier.size(18.dp)
    )
  }
  /**
   * Refresh and the action icons carry text descriptions, so screen readers announce them.
   */
  internal val `lambda$1211596322`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Refresh,
      contentDescription = "Refresh"
    )
  }
  /**
   * The three action icons share a 20 dp size. Their tints come from MaterialTheme: tertiary for
   * Edit, primary for Restore and error for Delete.
   */
  internal val `lambda$_1548331133`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Edit,
      contentDescription = "Edit",
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.tertiary
    )
  }
  internal val `lambda$42544172`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Restore,
      contentDescription = "Undelete",
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.primary
    )
  }
  internal val `lambda$_1116142589`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = "Hapus",
      modifier = Modifier.size(20.dp),
      tint = MaterialTheme.colorScheme.error
    )
  }
}
