/*
 * Keeps ready-made composable lambdas as mutable static fields on one object. One field shows a
 * help button inside a row scope, and the others each draw a Material icon. Each lambda is built
 * once, when the object loads, and callers reuse it instead of building a new one. Because the
 * fields are vars, reassigning one changes what every later reader gets.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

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

object ComposableSingletonsPenerimaanPiutangScreen {
  @JvmField
  var `lambda-1977346650`: @Composable() (RowScope.() -> Unit) = @Composable {
      HelpButton(title = "Penerimaan Piutang")
  }

  @JvmField
  var `lambda--1121622428`: @Composable() (() -> Unit) = @Composable {
      // A null contentDescription leaves the icon with no accessibility label, so screen readers
      // pass over it.
      Icon(
        imageVector = Icons.Default.QrCode,
        contentDescription = null
      )
  }

  @JvmField
  var `lambda--1077271795`: @Composable() (() -> Unit) = @Composable {
      Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null
      )
  }

  @JvmField
  var `lambda--1950253715`: @Composable() (() -> Unit) = @Composable {
      Icon(
        imageVector = Icons.Default.Cancel,
        contentDescription = null
      )
  }

  /**
   * This search icon is fixed at 18 dp, while the other search icon fields use the default size.
   */
  @JvmField
  var lambda_1657238335: @Composable() (() -> Unit) = @Composable {
      Icon(Icons.Default.Search, null, modifier = Modifier.size(18.dp))
  }

  @JvmField
  var `lambda--681394406`: @Composable() (() -> Unit) = @Composable {
      Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null
      )
  }

  /**
   * This icon has the label "Undelete" and the theme's primary tint, which sets it apart from the
   * error-tinted delete icon below.
   */
  @JvmField
  var lambda_1199319951: @Composable() (() -> Unit) = @Composable {
      Icon(
        Icons.Default.Restore,
        "Undelete",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.primary
      )
  }

  /**
   * The error tint is read from MaterialTheme each time the icon composes, so it follows theme
   * changes.
   */
  @JvmField
  var lambda_584792920: @Composable() (() -> Unit) = @Composable {
      Icon(
        Icons.Default.Delete,
        "Hapus",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.error
      )
  }
}
