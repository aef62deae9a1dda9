/*
 * Holds two parameterless composable lambdas that each draw one Material icon; being vals, every
 * access returns the same lambda instance.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object ComposableSingletonsPembelianLandscape {
    /**
     * A null contentDescription leaves this QR code icon unlabelled for accessibility services.
     */
    val lambda756007086: @Composable () -> Unit =
        @Composable {
            Icon(imageVector = Icons.Default.QrCode, contentDescription = null)
        }
    /**
     * Tint comes from the theme's primary colour at composition time.
     */
    val lambda2128404006: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = "Tambah Barang Master",
                tint = MaterialTheme.colorScheme.primary,
            )
        }
}
