package snr.keikopos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.feature.sections.DashboardSection
import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasKeluarFullScreenBinding
import snr.keikopos.feature.transaksi.kas_keluar.KasMasukFullScreenBinding
import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangFullScreenBinding
import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangFullScreenBinding
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalFullScreenBinding
import snr.keikopos.feature.akuntansi.jurnal_umum.JurnalUmumFullScreenBinding
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameFullScreenBinding
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockFullScreenBinding
import snr.keikopos.feature.transaksi.pembelian.PembelianFullScreenBinding
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/** The screens that only the home opens, by their button text. */
val homeEntries: List<Pair<String, () -> Screen>> = listOf(
    "Pengguna" to { snr.keikopos.feature.master.UserFullScreenBinding() },
    "Pengaturan" to { snr.keikopos.feature.tools.SettingScreen() },
    "Biaya Operasional" to { BiayaOperasionalFullScreenBinding() },
    "Kas Keluar" to { KasKeluarFullScreenBinding() },
    "Kas Masuk" to { KasMasukFullScreenBinding() },
    "Penerimaan Piutang" to { PenerimaanPiutangFullScreenBinding() },
    "Pembayaran Hutang" to { PembayaranHutangFullScreenBinding() },
    "SPK" to { snr.keikopos.feature.produksi.SPKFullScreenBinding() },
    "Rekanan" to { snr.keikopos.feature.produksi.RekananFullScreenBinding() },
    "Jurnal Umum" to { JurnalUmumFullScreenBinding() },
    "Proses Jurnal" to { ProsesJurnalFullScreenBinding() },
    "Stock Opname" to { StockOpnameFullScreenBinding() },
    "Transfer Stock" to { TransferStockFullScreenBinding() },
    "Penjualan" to { snr.keikopos.feature.transaksi.penjualan.PenjualanFullScreenBinding() },
    "Retur Jual" to { snr.keikopos.feature.transaksi.returjual.ReturJualFullScreenBinding() },
    "Retur Beli" to { snr.keikopos.feature.transaksi.returbeli.ReturBeliFullScreenBinding() },
    "Pembelian" to { PembelianFullScreenBinding() },
)

/** The home: buttons for the screens it hands on, and the sections. */
class HomeScreen : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        homeEntries.forEach { (title, screen) ->
                            OutlinedButton(onClick = { navigator.push(screen()) }) { Text(title) }
                        }
                    }
                    DashboardSection()
                }
            }
        }
    }
}
