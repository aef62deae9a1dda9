package snr.keikopos.feature.transaksi.penerimaan_piutang

import snr.keikopos.data.SessionManager
import snr.keikopos.feature.shared.TagihanViewModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.shared.repository.RepositorySwitcher

/** Receipts of customers' credit sales. */
class PenerimaanPiutangViewModel(repositorySwitcher: RepositorySwitcher, sessionManager: SessionManager) :
    TagihanViewModel<PiutangModel>(repositorySwitcher.piutangRepository, sessionManager, "Penerimaan", "Piutang", "penjualan")
