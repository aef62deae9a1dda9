package snr.keikopos.feature.transaksi.pembayaran_hutang

import snr.keikopos.data.SessionManager
import snr.keikopos.feature.shared.TagihanViewModel
import snr.keikopos.models.HutangModel
import snr.keikopos.shared.repository.RepositorySwitcher

/** Payments of suppliers' credit purchases. */
class PembayaranHutangViewModel(repositorySwitcher: RepositorySwitcher, sessionManager: SessionManager) :
    TagihanViewModel<HutangModel>(repositorySwitcher.hutangRepository, sessionManager, "Pembayaran", "Hutang", "pembelian")
