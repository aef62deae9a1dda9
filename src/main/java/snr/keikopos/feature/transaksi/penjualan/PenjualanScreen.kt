package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBackIos
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The auto-mirrored vector flips in right-to-left layouts, so back keeps pointing toward the start
 * edge.
 */
@Composable private fun BackIcon() { Icon(Icons.AutoMirrored.Outlined.ArrowBackIos, null) }
