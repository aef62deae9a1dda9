package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachMoney
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ElectricalServices
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.MoneyOff
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * A null content description makes accessibility services skip this icon, so it must sit beside
 * text that names the customer.
 */
@Composable private fun PersonIcon() { Icon(Icons.Default.Person, null, tint = MaterialTheme.colorScheme.primary) }
/**
 * At 18 dp this fits inside a compact button; the description is kept because the icon may be the
 * only label there.
 */
@Composable private fun AddCustomerIcon() { Icon(Icons.Default.PersonAdd, "Tambah Pelanggan", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary) }

@Composable private fun QrCodeIcon() { Icon(Icons.Default.QrCode, null, tint = MaterialTheme.colorScheme.primary) }
@Composable private fun SearchIcon() { Icon(Icons.Default.Search, null, tint = MaterialTheme.colorScheme.primary) }

/**
 * Fixed at 24 dp so it keeps the standard icon size whatever size the parent allows.
 */
@Composable private fun ElectricalServicesIcon() { Icon(androidx.compose.material.icons.Icons.Default.ElectricalServices, null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary) }

/**
 * No tint, so it takes the current content colour and follows the surrounding enabled or disabled
 * state.
 */
@Composable private fun HourglassIcon() { Icon(Icons.Default.HourglassEmpty, null, Modifier.size(24.dp)) }

/**
 * Orange is a fixed colour, not a theme role, so it keeps the same hue in light and dark themes.
 */
@Composable
private fun CashOutIcon() {
    Icon(
        Icons.Default.MoneyOff,
        "Kas Keluar",
        Modifier.size(24.dp),
        tint = Color(0xFFFF9800)
    )
}

/**
 * Fixed green marks incoming cash apart from outgoing, independent of the theme.
 */
@Composable
private fun CashInIcon() {
    Icon(
        Icons.Default.AttachMoney,
        "Kas Masuk",
        Modifier.size(24.dp),
        tint = Color(0xFF4CAF50)
    )
}

@Composable private fun AddCustomerIconAlt() { Icon(Icons.Default.PersonAdd, "Tambah Pelanggan", Modifier.size(18.dp), tint = MaterialTheme.colorScheme.primary) }

@Composable private fun QrCodeIconAlt() { Icon(Icons.Default.QrCode, null, tint = MaterialTheme.colorScheme.primary) }

@Composable private fun SearchIconAlt() { Icon(Icons.Default.Search, null, tint = MaterialTheme.colorScheme.primary) }

/**
 * Untinted, so it inherits the content colour of the field that hosts it.
 */
@Composable private fun SearchIconNoTint() { Icon(Icons.Default.Search, null) }

/**
 * RowScope receiver: the icon, 6 dp gap and label only lay out side by side inside a Row, such as
 * a button body.
 */
@Composable
private fun RowScope.CopyButtonContent() {
    Icon(Icons.Default.ContentCopy, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(6.dp))
    Text("Copy", style = MaterialTheme.typography.labelSmall)
}

/**
 * Uses the error colour so the reset action reads as destructive.
 */
@Composable private fun RowScope.ResetButtonContent() { Text("Reset", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall) }

/**
 * The start padding is part of the icon, so a caller adds no extra gap before it.
 */
@Composable
private fun PaymentsIcon() {
    Icon(
        imageVector = Icons.Filled.Payments,
        contentDescription = null,
        modifier = Modifier
            .padding(start = 8.dp)
            .size(20.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}
