/*
 * Seeds one transaction of each kind the journal process reads, plus a deleted sale and an April
 * sale outside the period. It then runs Proses twice over March 2026 through ProsesJurnalScreen.
 * The test checks that the second run adds nothing and that every entry balances. It also checks
 * the exact lines of the sale and of a cash-in whose akun names an account.
 */
package snr.keikopos.jurnal

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.akuntansi.jurnal.ProsesJurnalScreen
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher

@OptIn(ExperimentalTestApi::class)
class ProsesJurnalTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun processingAPeriodTwiceJournalsEachTransactionOnce() {
        val db = openTestDatabase()
        // J1 gives Kas 100000 - 30000 nonTunai - 30000 kredit = 40000. The tunai column is not
        // read.
        db.execute("INSERT INTO jual_head (noTrx, tanggal, namaCustomer, total, tunai, nonTunai, kredit) VALUES ('J1', '2026-03-05 10:00:00', 'Budi', 100000, 40000, 30000, 30000)")
        // The cost of goods is qty 2 × hpp 30000 = 60000, debited to HPP and credited to
        // Persediaan.
        db.execute("INSERT INTO jual_detail (noTrx, kode, qty, harga, hpp) VALUES ('J1', 'B1', 2, 50000, 30000)")
        // isDeleted = 1 keeps J2 out of the sales query.
        db.execute("INSERT INTO jual_head (noTrx, tanggal, total, tunai, isDeleted) VALUES ('J2', '2026-03-05 11:00:00', 9000, 9000, 1)")
        // Dated April, so the March period leaves it out.
        db.execute("INSERT INTO jual_head (noTrx, tanggal, total, tunai) VALUES ('J3', '2026-04-01 08:00:00', 7000, 7000)")
        // A bare date with no time still matches, since the period compares only the first ten
        // characters.
        db.execute("INSERT INTO beli_head (noTrx, tanggal, total, kredit) VALUES ('B1', '2026-03-06', 50000, 50000)")
        db.execute("INSERT INTO hutang_bayar (noTrx, tanggal, bayar) VALUES ('H1', '2026-03-07 09:00:00', 20000)")
        db.execute("INSERT INTO piutang_bayar (noTrx, tanggal, bayar) VALUES ('P1', '2026-03-08 09:00:00', 10000)")
        db.execute("INSERT INTO biaya_operasional (noTrx, tanggal, namaBiaya, jumlah) VALUES ('O1', '2026-03-31 17:00:00', 'Listrik', 5000)")
        // RJ1 debits Retur Penjualan 15000 and credits Kas 5000 and Piutang 10000, so the entry
        // balances.
        db.execute("INSERT INTO retur_jual_head (noTrx, tanggal, total, tunai, potongPiutang) VALUES ('RJ1', '2026-03-10 10:00:00', 15000, 5000, 10000)")
        // This table holds the date in tglTransaksi, and the purchase-return source reads it under
        // the alias tanggal.
        db.execute("INSERT INTO retur_beli_head (noTrx, tglTransaksi, total, tunai, potongHutang) VALUES ('RB1', '2026-03-11 10:00:00', 8000, 3000, 5000)")
        // The lookup matches 'modal' against account names without regard to case, and the
        // assertion below shows it resolves to 3101.
        db.execute("INSERT INTO kas (noTrx, tanggal, jenis, akun, jumlah) VALUES ('K1', '2026-03-09 08:00:00', 'MASUK', 'modal', 25000)")
        val session = SessionManager(db).apply { login("admin") }
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides RepositorySwitcher(db)) {
                ProsesJurnalScreen {}
            }
        }
        rule.onNodeWithText("Dari (yyyy-MM-dd)").performTextReplacement("2026-03-01")
        rule.onNodeWithText("Sampai (yyyy-MM-dd)").performTextReplacement("2026-03-31")

        rule.onNodeWithText("Proses").performClick()
        // The eight are J1, B1, H1, P1, O1, RJ1, RB1 and K1; J2 and J3 are excluded.
        rule.waitUntilExactlyOneExists(hasText("8 jurnal baru, 0 transaksi sudah dijurnal sebelumnya"), 10_000)
        rule.onNodeWithText("Penjualan J1 Budi").assertExists()
        rule.onNodeWithText("Proses").performClick()
        // On the second run every sumber already exists, so all 8 count as journaled before and
        // none is inserted.
        rule.waitUntilExactlyOneExists(hasText("0 jurnal baru, 8 transaksi sudah dijurnal sebelumnya"), 10_000)

        val sumber = db.query("SELECT sumber FROM jurnal_head ORDER BY sumber") { it.getString(1) }
        assertEquals(listOf("BELI:B1", "BIAYA:O1", "HUTANG:H1", "JUAL:J1", "KAS:K1", "PIUTANG:P1", "RETURBELI:RB1", "RETURJUAL:RJ1"), sumber)
        // Groups the lines by journal and lists any whose debit and kredit totals differ by more
        // than 0.001.
        val unbalanced = db.query("SELECT noJurnal FROM jurnal_detail GROUP BY noJurnal HAVING ABS(SUM(debit) - SUM(kredit)) > 0.001") { it.getString(1) }
        assertEquals(emptyList<String>(), unbalanced)
        fun lines(noJurnal: String) = db.query("SELECT kodeAkun, debit, kredit FROM jurnal_detail WHERE noJurnal = ? ORDER BY id", noJurnal) {
            Triple(it.getString(1), it.getDouble(2), it.getDouble(3))
        }
        val jual = lines("AJ-JUAL-J1")
        // The lines appear in the order the sales source lists its accounts, minus any amount
        // under 0.005.
        assertEquals(
            listOf(
                Triple("1101", 40000.0, 0.0), Triple("1102", 30000.0, 0.0), Triple("1103", 30000.0, 0.0),
                Triple("4101", 0.0, 100000.0), Triple("5101", 60000.0, 0.0), Triple("1104", 0.0, 60000.0)
            ),
            jual
        )
        // Kas masuk whose typed akun names an account of the chart goes against that account.
        assertEquals(listOf(Triple("1101", 25000.0, 0.0), Triple("3101", 0.0, 25000.0)), lines("AJ-KAS-K1"))
    }
}
