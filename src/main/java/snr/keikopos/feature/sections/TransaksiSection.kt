/*
 * Shows the transaction menu as a grid of permission-filtered tiles, and either opens the chosen
 * feature on top via the navigator or swaps the section's own content to it. A single nullable
 * string holds that in-section state. Null means the grid is showing. A tile title means the
 * matching screen is embedded. Every embedded screen and the back handler reset it to null. Tile
 * titles double as routing keys: the click handler and the content switch both match on the same
 * literal strings and on the company's production label.
 */
package snr.keikopos.feature.sections

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.NoteAdd
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.automirrored.outlined.Redo
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.PrecisionManufacturing
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.outlined.Receipt
import androidx.compose.material.icons.outlined.RequestQuote
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalFullScreenBinding
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen
import snr.keikopos.feature.akuntansi.jurnal_umum.JurnalUmumFullScreenBinding
import snr.keikopos.feature.akuntansi.jurnal_umum.JurnalUmumScreen
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.feature.produksi.SPKFullScreenBinding
import snr.keikopos.feature.produksi.SPKScreen
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalFullScreenBinding
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarScreen
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukScreen
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangFullScreenBinding
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangScreen
import snr.keikopos.feature.transaksi.pembelian.PembelianFullScreenBinding
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangFullScreenBinding
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangScreen
import snr.keikopos.feature.transaksi.penjualan.PenjualanFullScreenBinding
import snr.keikopos.feature.transaksi.penjualan.PenjualanWindowLauncher
import snr.keikopos.feature.transaksi.returbeli.ReturBeliFullScreenBinding
import snr.keikopos.feature.transaksi.returjual.ReturJualFullScreenBinding
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameFullScreenBinding
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockFullScreenBinding
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockScreen
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.theme.ErrorSoft
import snr.keikopos.theme.NeonAqua
import snr.keikopos.theme.OrangeMaterial
import snr.keikopos.theme.OrangeSoft
import snr.keikopos.theme.Primary
import snr.keikopos.theme.SuccessSoft
import snr.keikopos.theme.Violet
import snr.keikopos.util.BackHandler

/**
 * Entry point of the section. Wide layouts open most features inside it, while narrow layouts, and
 * the features with no embedded screen, push a full-screen binding onto the navigator.
 */
@Composable
fun TransaksiSection(sessionManager: SessionManager) {
    // Holds the title of the embedded sub-screen, or null for the grid. It lives only in this
    // composition, so leaving the section drops it back to the grid.
    var currentSubScreen by remember { mutableStateOf<String?>(null) }

    // Enabled only while a sub-screen is embedded, so back first returns to the grid. While the
    // grid is showing, the back press is left to whatever else handles it.
    BackHandler(enabled = currentSubScreen != null) {
        currentSubScreen = null
    }

    val currentPerusahaan = sessionManager.currentPerusahaan
    // The production tile's title depends on the company's business type. The same label is used
    // in both `when` blocks below, so routing follows whatever title the grid shows.
    val labels = ProductionLabels.get(currentPerusahaan?.tipeUsaha)
    // Throws if no Voyager navigator is provided above this composable.
    val navigator = LocalNavigator.currentOrThrow

    // Keyed on the sub-screen string, so every change between grid and screen, or between two
    // titles, runs the transition below.
    AnimatedContent(
        targetState = currentSubScreen,
        transitionSpec = {
            if (targetState != null) {
                // Opening a screen: the lambda receives the full height, so with an 800 px height
                // the new content starts at +800 and rises to 0 while the grid leaves toward -800.
                slideInVertically { it } + fadeIn() togetherWith slideOutVertically { -it } + fadeOut()
            } else {
                // Closing mirrors the opening, so the grid drops in from above while the screen
                // slides out downward.
                slideInVertically { -it } + fadeIn() togetherWith slideOutVertically { it } + fadeOut()
            }
        },
        label = "TransaksiNav"
    ) { screen ->
        when (screen) {
            // The lambda receives the tapped tile's title and decides between navigator.push and
            // setting currentSubScreen.
            null -> TransaksiMenuGrid(sessionManager) { menuTitle ->
                // Layar lebar menampilkan sub-layar di dalam section, layar sempit membuka layar penuh
                val isWide = CommonUiDimens.isWideScreen()
                // Branches are tested in order, and the production label is compared last. A label
                // equal to one of the fixed titles would be caught by that earlier branch.
                when (menuTitle) {
                    "Penjualan" -> {
                        // Sales never embeds. It opens a separate window where the launcher
                        // supports one, and otherwise pushes the full-screen binding regardless of
                        // width.
                        if (PenjualanWindowLauncher.isSupported()) {
                            PenjualanWindowLauncher.openWindow()
                        } else {
                            navigator.push(PenjualanFullScreenBinding())
                        }
                    }
                    "Pembelian" -> navigator.push(PembelianFullScreenBinding())
                    "Retur Jual" -> navigator.push(ReturJualFullScreenBinding())
                    "Retur Beli" -> navigator.push(ReturBeliFullScreenBinding())
                    "By Operasional" -> {
                        // The same pattern repeats for each embeddable feature. isWide is read at
                        // click time, so a resize between taps changes where the next feature
                        // opens.
                        if (!isWide) navigator.push(BiayaOperasionalFullScreenBinding())
                        else currentSubScreen = menuTitle
                    }
                    "Kas Keluar" -> {
                        if (!isWide) navigator.push(KasKeluarFullScreenBinding())
                        else currentSubScreen = menuTitle
                    }
                    "Kas Masuk" -> {
                        if (!isWide) navigator.push(KasMasukFullScreenBinding())
                        else currentSubScreen = menuTitle
                    }
                    "Piutang" -> {
                        if (!isWide) navigator.push(PenerimaanPiutangFullScreenBinding())
                        else currentSubScreen = menuTitle
                    }
                    "Hutang" -> {
                        if (!isWide) navigator.push(PembayaranHutangFullScreenBinding())
                        else currentSubScreen = menuTitle
                    }
                    "Transfer" -> {
                        if (!isWide) navigator.push(TransferStockFullScreenBinding())
                        else currentSubScreen = menuTitle
                    }
                    "Stock Opname" -> {
                        if (!isWide) navigator.push(StockOpnameFullScreenBinding())
                        else currentSubScreen = menuTitle
                    }
                    "Jurnal Umum" -> {
                        if (!isWide) navigator.push(JurnalUmumFullScreenBinding())
                        else currentSubScreen = menuTitle
                    }
                    "Proses Jurnal" -> {
                        if (!isWide) navigator.push(ProsesJurnalFullScreenBinding())
                        else currentSubScreen = menuTitle
                    }
                    // Not a constant, so the menu title is compared with the current label value
                    // at the moment of the click.
                    labels.menuProduksi -> {
                        if (!isWide) navigator.push(SPKFullScreenBinding())
                        else currentSubScreen = menuTitle
                    }
                    else -> currentSubScreen = menuTitle
                }
            }
            "By Operasional" -> Box(Modifier.fillMaxSize()) { BiayaOperasionalScreen { currentSubScreen = null } }
            "Kas Keluar" -> Box(Modifier.fillMaxSize()) { KasKeluarScreen { currentSubScreen = null } }
            "Kas Masuk" -> Box(Modifier.fillMaxSize()) { KasMasukScreen { currentSubScreen = null } }
            "Piutang" -> Box(Modifier.fillMaxSize()) { PenerimaanPiutangScreen { currentSubScreen = null } }
            "Hutang" -> Box(Modifier.fillMaxSize()) { PembayaranHutangScreen { currentSubScreen = null } }
            "Transfer" -> Box(Modifier.fillMaxSize()) { TransferStockScreen { currentSubScreen = null } }
            "Stock Opname" -> Box(Modifier.fillMaxSize()) { StockOpnameScreen { currentSubScreen = null } }
            "Jurnal Umum" -> Box(Modifier.fillMaxSize()) { JurnalUmumScreen { currentSubScreen = null } }
            "Proses Jurnal" -> Box(Modifier.fillMaxSize()) { ProsesJurnalScreen { currentSubScreen = null } }
            // This branch must stay consistent with the click branch above. A title set here but
            // absent from both would fall through to the placeholder.
            labels.menuProduksi -> Box(Modifier.fillMaxSize()) { SPKScreen { currentSubScreen = null } }
            else -> Box(Modifier.fillMaxSize()) { PlaceholderTransaksiScreen(screen) { currentSubScreen = null } }
        }
    }
}

/**
 * Builds the tile list from the session's access rights and lays it out adaptively. Clicks are
 * reported by title only.
 */
@Composable
private fun TransaksiMenuGrid(
    sessionManager: SessionManager,
    onNavigate: (String) -> Unit
) {
    // May be null. Every hasAccess check then falls back to false, so the list filters down to
    // empty and the grid shows no tiles.
    val hak = sessionManager.currentHakAkses
    val currentPerusahaan = sessionManager.currentPerusahaan
    val labels = ProductionLabels.get(currentPerusahaan?.tipeUsaha)

    // Keyed on hak and the production label, so a change of tipeUsaha rebuilds the tiles with the
    // label the click handler compares against.
    val menuItems = remember(hak, labels.menuProduksi) {
        // Permission keys do not always match tile titles, for example Transfer checks
        // "Penggunaan" and Stock Opname checks "Penyesuaian", so renaming a tile does not change
        // which right controls it.
        listOf(
            TransaksiMenuItem("Penjualan", "Transaksi penjualan barang ke pelanggan.", Icons.Default.PointOfSale, listOf("POS", "Kasir"), accentColor = Primary, hasAccess = hak?.let { hasPermission(it, "Penjualan") } ?: false),
            TransaksiMenuItem("Pembelian", "Penerimaan barang dari supplier.", Icons.Default.ShoppingCart, listOf("PO", "Stok"), accentColor = SuccessSoft, hasAccess = hak?.let { hasPermission(it, "Pembelian") } ?: false),
            TransaksiMenuItem("Retur Jual", "Pengembalian barang dari customer.", Icons.AutoMirrored.Outlined.Undo, listOf("RJL"), accentColor = ErrorSoft, hasAccess = hak?.let { hasPermission(it, "ReturJual") } ?: false),
            TransaksiMenuItem("Retur Beli", "Pengembalian barang ke supplier.", Icons.AutoMirrored.Outlined.Redo, listOf("RBL"), accentColor = OrangeMaterial, hasAccess = hak?.let { hasPermission(it, "ReturBeli") } ?: false),
            TransaksiMenuItem("Piutang", "Monitoring tagihan piutang customer.", Icons.AutoMirrored.Outlined.ReceiptLong, listOf("A/R"), accentColor = SuccessSoft, hasAccess = hak?.let { hasPermission(it, "Piutang") } ?: false),
            TransaksiMenuItem("Hutang", "Kelola kewajiban hutang ke supplier.", Icons.Outlined.RequestQuote, listOf("A/P"), accentColor = Primary, hasAccess = hak?.let { hasPermission(it, "Hutang") } ?: false),
            TransaksiMenuItem("Transfer", "Mutasi stok antar gudang/cabang.", Icons.Default.SwapHoriz, listOf("WHS"), accentColor = OrangeSoft, hasAccess = hak?.let { hasPermission(it, "Penggunaan") } ?: false),
            TransaksiMenuItem("Stock Opname", "Penyesuaian stok fisik vs sistem.", Icons.Default.Inventory, listOf("Adj"), accentColor = NeonAqua, hasAccess = hak?.let { hasPermission(it, "Penyesuaian") } ?: false),
            TransaksiMenuItem("By Operasional", "Catat pengeluaran rutin operasional.", Icons.Outlined.Receipt, listOf("Ops"), accentColor = NeonAqua, hasAccess = hak?.let { hasPermission(it, "ByOperasional") } ?: false),
            TransaksiMenuItem("Kas Keluar", "Pencatatan pengeluaran kas.", Icons.Default.AccountBalanceWallet, listOf("KK"), accentColor = ErrorSoft, hasAccess = hak?.let { hasPermission(it, "KasKeluar") } ?: false),
            TransaksiMenuItem("Kas Masuk", "Pencatatan penerimaan kas.", Icons.Default.AccountBalanceWallet, listOf("KM"), accentColor = SuccessSoft, hasAccess = hak?.let { hasPermission(it, "KasMasuk") } ?: false),
            TransaksiMenuItem("Jurnal Umum", "Pencatatan jurnal manual (double-entry).", Icons.AutoMirrored.Filled.NoteAdd, listOf("Acc", "Jurnal"), accentColor = NeonAqua, hasAccess = hak?.let { hasPermission(it, "JurnalUmum") } ?: false),
            TransaksiMenuItem("Proses Jurnal", "Jalankan auto-jurnal batch processing.", Icons.AutoMirrored.Filled.NoteAdd, listOf("Acc", "Auto"), accentColor = Violet, hasAccess = hak?.let { hasPermission(it, "ProsesJurnal") } ?: false),
            TransaksiMenuItem(labels.menuProduksi, labels.subtitle, Icons.Default.PrecisionManufacturing, listOf("Prod"), accentColor = NeonAqua.copy(alpha = 0.8f), hasAccess = hak?.let { hasPermission(it, "SPK") } ?: false)
        ).filter { it.hasAccess }
    }

    // The minimum tile width is wider on wide screens, so large layouts get fewer, broader tiles
    // rather than many narrow ones.
    val isWide = CommonUiDimens.isWideScreen()
    val minWidth = if (isWide) 240.dp else 160.dp

    // Adaptive columns fit as many tiles of at least minWidth as the width allows and then share
    // out the rest. Ignoring spacing, 1000 dp at 240 dp gives 4 columns of 250 dp, and 500 dp at
    // 160 dp gives 3 columns.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minWidth),
        contentPadding = PaddingValues(vertical = CommonUiDimens.spacingXXs),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)
    ) {
        // Only the title is passed upward, so the section's routing depends on titles staying
        // unique across tiles.
        transaksiMenuGridItems(menuItems) { onNavigate(it.title) }
    }
}

/**
 * Fallback for any title that the content switch does not map to a real screen. It shows the title
 * and a back arrow that runs onBack.
 */
@Composable
private fun PlaceholderTransaksiScreen(title: String, onBack: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back arrow has a null content description. It calls the same callback the real
            // screens receive, which sets the sub-screen state back to null.
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Text(text = title, style = MaterialTheme.typography.titleLarge)
        }
        Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))
        // Message is built from the title at composition, so it always names the tile that led
        // here.
        CommonSurfaceCard(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "Fitur $title sedang dalam proses implementasi.",
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
