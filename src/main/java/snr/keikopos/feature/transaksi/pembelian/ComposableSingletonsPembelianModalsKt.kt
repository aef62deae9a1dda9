/*
 * Holds prebuilt composable lambdas for the purchase modals: small icons, tooltip labels and plain
 * tooltips that wrap those labels. Each value is made once, when the object is first used, by
 * composableLambdaInstance, so callers reuse the same lambda across recompositions. Most labels
 * come in pairs: a Text lambda, and a TooltipScope lambda whose PlainTooltip shows it, passed
 * through asTooltipLambda. The icons share one pattern of Material icon, content description,
 * fixed size and a theme color read at composition time.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.PriceChange
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$PembelianModalsKt` {
  /**
   * Points at a text lambda declared further down, which is safe because this body reads that
   * field only when composed, after the object has finished initializing.
   */
  internal val `lambda$-1195164384`: @Composable TooltipScope.() -> Unit = composableLambdaInstance(
     -1195164384,
     false,
     @Composable() fun TooltipScope.() {
      PlainTooltip(content = `ComposableSingletons$PembelianModalsKt`.`lambda$-1613596814`)
    }
  ).let(::asTooltipLambda)


  /**
   * The icon for editing a row is tinted with the primary color at 16dp, and its description
   * string is what accessibility services read.
   */
  internal val `lambda$-473053786`: @Composable () -> Unit = composableLambdaInstance(
     -473053786,
     false,
     @Composable() fun () {
      Icon(Icons.Default.Edit, "Edit item", Modifier.size(16.dp), MaterialTheme.colorScheme.primary)
    }
  ) as @Composable () -> Unit


  /**
   * The F3 in this label is display text only, since nothing here handles key input.
   */
  internal val `lambda$-1613596814`: @Composable () -> Unit = composableLambdaInstance(
     -1613596814,
     false,
     @Composable() fun () {
      Text("Edit item (F3)")
    }
  ) as @Composable () -> Unit


  /**
   * The delete icon uses the error color to mark a destructive action.
   */
  internal val `lambda$2008056797`: @Composable () -> Unit = composableLambdaInstance(
     2008056797,
     false,
     @Composable() fun () {
      Icon(Icons.Default.Delete, "Hapus item", Modifier.size(16.dp), MaterialTheme.colorScheme.error)
    }
  ) as @Composable () -> Unit


  /**
   * This text is the content shown by the tooltip lambda just below.
   */
  internal val `lambda$1162867369`: @Composable () -> Unit = composableLambdaInstance(
     1162867369,
     false,
     @Composable() fun () {
      Text("Hapus item (Del)")
    }
  ) as @Composable () -> Unit


  /**
   * Pairs the delete label with PlainTooltip in the same way as the edit tooltip above.
   */
  internal val `lambda$-450493225`: @Composable TooltipScope.() -> Unit = composableLambdaInstance(
     -450493225,
     false,
     @Composable() fun TooltipScope.() {
      PlainTooltip(content = `ComposableSingletons$PembelianModalsKt`.`lambda$1162867369`)
    }
  ).let(::asTooltipLambda)


  /**
   * The icon for adding a new item also takes the error color, not primary, so it is tinted like
   * the delete icon.
   */
  internal val `lambda$-465474047`: @Composable () -> Unit = composableLambdaInstance(
     -465474047,
     false,
     @Composable() fun () {
      Icon(Icons.Default.Add, "Tambah barang baru", Modifier.size(16.dp), MaterialTheme.colorScheme.error)
    }
  ) as @Composable () -> Unit


  internal val `lambda$823873741`: @Composable () -> Unit = composableLambdaInstance(
     823873741,
     false,
     @Composable() fun () {
      Text("Tambah barang baru (+)")
    }
  ) as @Composable () -> Unit


  /**
   * Wraps the add label, with its plus-key hint, in a plain tooltip.
   */
  internal val `lambda$252400891`: @Composable TooltipScope.() -> Unit = composableLambdaInstance(
     252400891,
     false,
     @Composable() fun TooltipScope.() {
      PlainTooltip(content = `ComposableSingletons$PembelianModalsKt`.`lambda$823873741`)
    }
  ).let(::asTooltipLambda)


  /**
   * The price update icon is tinted with the tertiary color, which sets it apart from the edit and
   * delete icons.
   */
  internal val `lambda$702251384`: @Composable () -> Unit = composableLambdaInstance(
     702251384,
     false,
     @Composable() fun () {
      Icon(Icons.Default.PriceChange, "Update harga", Modifier.size(16.dp), MaterialTheme.colorScheme.tertiary)
    }
  ) as @Composable () -> Unit


  internal val `lambda$-1480072892`: @Composable () -> Unit = composableLambdaInstance(
     -1480072892,
     false,
     @Composable() fun () {
      Text("Update harga jual (H)")
    }
  ) as @Composable () -> Unit


  /**
   * Shows the label for updating the selling price, with its H hint, as a plain tooltip.
   */
  internal val `lambda$-909667854`: @Composable TooltipScope.() -> Unit = composableLambdaInstance(
     -909667854,
     false,
     @Composable() fun TooltipScope.() {
      PlainTooltip(content = `ComposableSingletons$PembelianModalsKt`.`lambda$-1480072892`)
    }
  ).let(::asTooltipLambda)


  /**
   * The batch icon uses the secondary color at the same 16dp size as the other row icons.
   */
  internal val `lambda$-415007751`: @Composable () -> Unit = composableLambdaInstance(
     -415007751,
     false,
     @Composable() fun () {
      Icon(Icons.Default.Inventory, "Batch", Modifier.size(16.dp), MaterialTheme.colorScheme.secondary)
    }
  ) as @Composable () -> Unit


  internal val `lambda$1697635269`: @Composable () -> Unit = composableLambdaInstance(
     1697635269,
     false,
     @Composable() fun () {
      Text("Atur batch / expired (Ctrl+B)")
    }
  ) as @Composable () -> Unit


  /**
   * Wraps the batch and expiry label, including its Ctrl+B hint, in a plain tooltip.
   */
  internal val `lambda$-2026926989`: @Composable TooltipScope.() -> Unit = composableLambdaInstance(
     -2026926989,
     false,
     @Composable() fun TooltipScope.() {
      PlainTooltip(content = `ComposableSingletons$PembelianModalsKt`.`lambda$1697635269`)
    }
  ).let(::asTooltipLambda)


  /**
   * At 14dp this close icon is drawn smaller than the 16dp action icons, in the error color.
   */
  internal val `lambda$-1879390319`: @Composable () -> Unit = composableLambdaInstance(
     -1879390319,
     false,
     @Composable() fun () {
      Icon(Icons.Default.Close, "Hapus", Modifier.size(14.dp), MaterialTheme.colorScheme.error)
    }
  ) as @Composable () -> Unit
}
