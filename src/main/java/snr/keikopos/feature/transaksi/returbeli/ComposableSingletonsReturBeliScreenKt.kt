package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds fixed icon, label and tooltip content as shared values, so every place that uses one gets
 * the same lambda instance instead of a new one per use. None of these lambdas capture outside
 * state.
 */
internal object `ComposableSingletons$ReturBeliScreenKt` {
	/**
	 * Back arrow described as "Kembali" for accessibility; the auto-mirrored icon flips in
	 * right-to-left layouts.
	 */
	val `lambda$1739263823`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.ArrowBackIos, "Kembali")
	}

	/**
	 * A null content description makes accessibility services skip this QrCode icon; the other
	 * QrCode and Search entries below draw identical content.
	 */
	val `lambda$-684071550`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.QrCode,
            contentDescription = null
        )
	}

	val `lambda$-856271253`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
	}

	val `lambda$1449504990`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.QrCode,
            contentDescription = null
        )
	}

	val `lambda$-341447019`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
	}

	val `lambda$-1899166795`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.QrCode,
            contentDescription = null
        )
	}

	val `lambda$262095660`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
	}

	/**
	 * The "(Del)" text only labels a key; this lambda does not handle any key press.
	 */
	val `lambda$-830061119`: @Composable () -> Unit = {
        Text("Hapus item (Del)")
	}

	/**
	 * Wraps the text of `lambda$-830061119` in a plain tooltip; its TooltipScope receiver means it
	 * can only be used as tooltip content.
	 */
	val `lambda$2027799891`: @Composable TooltipScope.() -> Unit = {
        PlainTooltip(content = `lambda$-830061119`)
	}

	/**
	 * Delete icon at 18 dp, tinted with the theme's error color so the tint follows the active
	 * color scheme.
	 */
	val `lambda$697099021`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus item",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error
        )
	}

	val `lambda$-1469712250`: @Composable () -> Unit = {
        Text("Atur batch (Ctrl+B)")
	}

	/**
	 * Wraps the "(Ctrl+B)" text in a plain tooltip, following the same pattern as the delete
	 * tooltip.
	 */
	val `lambda$-250041960`: @Composable TooltipScope.() -> Unit = {
        PlainTooltip(content = `lambda$-1469712250`)
	}

	/**
	 * Inventory icon at 16 dp in the theme's secondary color, described as "Batch" for
	 * accessibility.
	 */
	val `lambda$-378444078`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Inventory,
            contentDescription = "Batch",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.secondary
        )
	}
}
