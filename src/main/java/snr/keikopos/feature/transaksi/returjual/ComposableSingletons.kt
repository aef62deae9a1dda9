/*
 * Holds fixed composable lambdas for a sales-return screen: a back arrow, search and QR-code
 * icons, a red delete icon, a batch icon, and two plain-text tooltips. Each tooltip lambda wraps
 * one of the text lambdas declared here and reads it only when it composes, so the order of
 * declarations within the object does not matter.
 */
package snr.keikopos.feature.transaksi.returjual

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
 * Lambda composable statis tanpa state (ikon, teks tooltip) untuk
 * ReturJualScreen, disimpan sebagai konstanta supaya tidak dibuat ulang
 * tiap recomposition.
 */
object `ComposableSingletons$ReturJualScreenKt` {
    /**
     * Back icon, one of three icons here with a content description, so screen readers announce
     * it.
     */
    internal val lambda_1773621179:
        @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBackIos,
            contentDescription = "Kembali",
        )
    }

    internal val lambda_866291381:
        @Composable (() -> Unit) = @Composable {
        // A null description makes this icon decorative to accessibility services.
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
        )
    }

    internal val lambda_924660628:
        @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.QrCode,
            contentDescription = null,
        )
    }

    /**
     * Draws the same QR icon as the constant above, but as a separate instance.
     */
    internal val lambda_1870956139:
        @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.QrCode,
            contentDescription = null,
        )
    }

    internal val lambda_262748702:
        @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
        )
    }

    internal val lambda_1155458945:
        @Composable (() -> Unit) = @Composable {
        // The text names the Del key as a label only; nothing here binds that key.
        Text(text = "Hapus item (Del)")
    }

    internal val lambda_1374478452:
        @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.QrCode,
            contentDescription = null,
        )
    }

    internal val lambda_1546678155:
        @Composable (() -> Unit) = @Composable {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
        )
    }

    internal val lambda_1612348211:
        @Composable (() -> Unit) = @Composable {
        // Drawn at 18dp in the theme's error colour; its description repeats the tooltip text
        // without the key hint.
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "Hapus item",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error,
        )
    }

    /**
     * TooltipScope is the receiver, so this lambda fits a tooltip's content slot.
     */
    internal val lambda_281647341:
        @Composable (TooltipScope.() -> Unit) = @Composable {
        PlainTooltip(content = lambda_1155458945)
    }

    internal val lambda_515807814:
        @Composable (() -> Unit) = @Composable {
        Text(text = "Atur batch (Ctrl+B)")
    }

    internal val lambda_1735478104:
        @Composable (TooltipScope.() -> Unit) = @Composable {
        // Batch tooltip, built the same way as the delete one.
        PlainTooltip(content = lambda_515807814)
    }

    internal val lambda_1607075986:
        @Composable (() -> Unit) = @Composable {
        // Drawn at 16dp in the secondary colour, slightly smaller than the delete icon.
        Icon(
            imageVector = Icons.Default.Inventory,
            contentDescription = "Batch",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.secondary,
        )
    }
}
