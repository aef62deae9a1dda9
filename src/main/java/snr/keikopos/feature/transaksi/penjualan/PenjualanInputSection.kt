package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * No tint, so the icon follows the input field's own content colour, including focus and error
 * states.
 */
@Composable private fun QrCodeInputIcon() { Icon(Icons.Default.QrCode, null) }
@Composable private fun SearchInputIcon() { Icon(Icons.Default.Search, null) }

@Composable private fun QrCodeInputIconAlt() { Icon(Icons.Default.QrCode, null) }
@Composable private fun SearchInputIconAlt() { Icon(Icons.Default.Search, null) }
