/*
 * Holds three parameterless composable lambdas, each drawing one Material icon; as vals they
 * return the same instance on every access, and colours resolve from the theme when composed.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object ComposableSingletonsPembelianPortrait {
    /**
     * The edit icon is tinted with the theme's tertiary colour, unlike the primary-tinted add icon
     * below.
     */
    val lambda496102135: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = "Edit Master Barang",
                tint = MaterialTheme.colorScheme.tertiary,
            )
        }
    /**
     * A null contentDescription leaves the QR code icon unlabelled for accessibility services.
     */
    val lambda1074871206: @Composable () -> Unit =
        @Composable {
            Icon(imageVector = Icons.Default.QrCode, contentDescription = null)
        }
    val lambda1716667392: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = "Tambah Barang Master",
                tint = MaterialTheme.colorScheme.primary,
            )
        }
}
