package snr.keikopos.feature.sections

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.theme.errorSoft

 @Composable
 private fun nonTunaiSheet(
    nonTunaiList: MutableState<List<JualHeadModel>>,
    isLoadingNonTunai: MutableState<Boolean>,
    showNonTunaiSheet: MutableState<Boolean>,
    commonResponsiveSheet: ColumnScope
 ) {
     // This makes the sheet's ColumnScope the receiver for the content call.
     with(commonResponsiveSheet) {
          // Closing only sets the show flag to false. The list and loading state are left as they
          // are.
          TodayTransactionsContent(
             "Penjualan Non-Tunai",
             readNonTunaiList(nonTunaiList),
             readIsLoadingNonTunai(isLoadingNonTunai),
             onClose = { setShowNonTunaiSheet(showNonTunaiSheet, false) }
         )
     }
 }
 
 @Composable
private fun jualKreditSheet(
    jualKreditList: MutableState<List<JualHeadModel>>,
    isLoadingJualKredit: MutableState<Boolean>,
    showJualKreditSheet: MutableState<Boolean>,
    commonResponsiveSheet: ColumnScope
) {
    with(commonResponsiveSheet) {
        TodayTransactionsContent(
            "Penjualan Kredit (Piutang)",
            readJualKreditList(jualKreditList),
            readIsLoadingJualKredit(isLoadingJualKredit),
            onClose = { setShowJualKreditSheet(showJualKreditSheet, false) }
        )
    }
}
 
 @Composable
private fun beliBayarSheet(
    isLoadingBeliBayar: MutableState<Boolean>,
    showBeliBayarSheet: MutableState<Boolean>,
    beliBayarList: MutableState<List<Any>>,
    commonResponsiveSheet: ColumnScope
) {
    with(commonResponsiveSheet) {
        GenericDetailContent(
            title = "Beli & Bayar Hutang",
            isLoading = readIsLoadingBeliBayar(isLoadingBeliBayar),
            onClose = { setShowBeliBayarSheet(showBeliBayarSheet, false) }
        ) {
            val beliBayarList = readBeliBayarList(beliBayarList)
            // An empty list shows a message instead of leaving the sheet blank.
            if (beliBayarList.isEmpty()) {
                Text("Tidak ada transaksi pengeluaran hari ini", modifier = Modifier.padding(CommonUiDimens.spacingMd))
            } else {
                // The list is untyped: only BeliHeadModel and HutangModel entries produce a row,
                // and anything else is passed over without output.
                beliBayarList.forEach { item ->
                    if (item is BeliHeadModel) {
                        // A cash purchase shows tunai plus nonTunai, with a null part counted as
                        // 0. For example, tunai 50000 and nonTunai null show 50000. A missing
                        // noTrx falls back to "Beli" and a missing supplier to "Umum".
                        DetailListItem(
                            title = item.noTrx ?: "Beli",
                            subtitle = "Pembelian Cash: ${item.namaSupplier ?: "Umum"}",
                            amount = formatCurrency((item.tunai ?: 0.0) + (item.nonTunai ?: 0.0)),
                            amountColor = errorSoft
                        )
                    } else if (item is HutangModel) {
                        // A debt payment shows its bayar amount as it is. Only the supplier name
                        // has a fallback here.
                        DetailListItem(
                            title = item.noTrx,
                            subtitle = "Pelunasan Hutang: ${item.namaSupplier ?: "Umum"}",
                            amount = formatCurrency(item.bayar),
                            amountColor = errorSoft
                        )
                    }
                }
            }
        }
    }
}
 
 @Composable
 private fun piutangBayarSheet(
    isLoadingPiutangBayar: MutableState<Boolean>,
    showPiutangBayarSheet: MutableState<Boolean>,
    piutangBayarList: MutableState<List<Any>>,
    commonResponsiveSheet: ColumnScope
 ) {
     with(commonResponsiveSheet) {
          GenericDetailContent(
             title = "Pelunasan Piutang",
             isLoading = readIsLoadingPiutangBayar(isLoadingPiutangBayar),
             onClose = { setShowPiutangBayarSheet(showPiutangBayarSheet, false) }
         ) {
             piutangBayarContent(piutangBayarList, this)
         }
 }
 }
