/*
 * Seeds the tables behind each dashboard card with raw SQL, opens DashboardSection, taps a card
 * and checks the sheet it opens by text search and screen position. Helpers insert sales, sale
 * lines and items with stock at UTAMA, and look text up by substring. The top helper gives a
 * node's vertical position, so tests can check list order. Dates come from the real clock, so the
 * seeded "today" rows fall in the current day and month.
 */
package snr.keikopos.sections

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.db.AppDatabase
import snr.keikopos.feature.sections.DashboardSection
import snr.keikopos.openTestDatabase
import java.time.LocalDate

class DashboardSectionTest {
    @get:Rule val rule = createComposeRule()
    private lateinit var db: AppDatabase
    /**
     * Built from the clock when the instance is created, so the sheets' date filters and the
     * seeded rows use the same day.
     */
    private val today = LocalDate.now().toString()
    private val lastMonth = LocalDate.now().minusMonths(1).toString()

    @Before fun setUp() { db = openTestDatabase() }

    /**
     * Stores tanggal as date plus time in one column; by default the whole total is paid tunai,
     * with nothing non-tunai or on credit.
     */
    private fun jual(noTrx: String, tanggal: String, total: Double, tunai: Double = total, nonTunai: Double = 0.0, kredit: Double = 0.0, time: String = "10:00:00") =
        db.execute("INSERT INTO jual_head (noTrx, tanggal, namaCustomer, total, tunai, nonTunai, kredit) VALUES (?,?,'Budi',?,?,?,?)",
            noTrx, "$tanggal $time", total, tunai, nonTunai, kredit)

    private fun detail(noTrx: String, kode: String, qty: Double, harga: Double, hpp: Double) =
        db.execute("INSERT INTO jual_detail (noTrx, kode, qty, harga, hpp) VALUES (?,?,?,?,?)", noTrx, kode, qty, harga, hpp)

    private fun barang(kode: String, nama: String, stok: Double) {
        // Every item costs 10000 with hpp 6000 and gets its stock at UTAMA.
        db.execute("INSERT INTO barang (kode, nama, satuan, harga, hpp) VALUES (?,?,'PCS',10000,6000)", kode, nama)
        db.execute("INSERT INTO stock (kode, lokasi, stok) VALUES (?,'UTAMA',?)", kode, stok)
    }

    private fun show() { rule.setContent { DashboardSection() }; rule.waitForIdle() }
    private fun open(card: String) { rule.onNodeWithText(card).performClick(); rule.waitForIdle() }
    /**
     * Passes if any node contains the text; the text also serves as the failure message.
     */
    private fun exists(text: String) = assertTrue(text, rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty())
    private fun absent(text: String) = rule.onAllNodesWithText(text, substring = true).assertCountEquals(0)
    /**
     * A smaller top means higher on screen, which is how the order checks compare rows.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test fun todaySalesSheetListsOnlyTodaysSales() {
        jual("J-TODAY", today, 15000.0); jual("J-OLD", lastMonth, 9000.0)
        show(); open("Penjualan Hari Ini")
        // Only today's sale counts, so the header reads 1 Transaksi.
        exists("J-TODAY"); absent("J-OLD"); exists("1 Transaksi")
    }

    @Test fun monthSalesSheetPagesByHundred() {
        // Times count down as the number rises: M-001 gets 01:40:00 from 100 / 60 and 100 % 60,
        // while M-101 gets 00:00:00. With 100 rows a page, the earliest sale, M-101, is the one
        // left for page 2.
        db.transaction { (1..101).forEach { jual("M-%03d".format(it), today, 1000.0, time = "%02d:%02d:00".format((101 - it) / 60, (101 - it) % 60)) } }
        show(); open("Penjualan Bulan Ini")
        exists("Halaman 1 / 2"); absent("M-101")
        rule.onNodeWithText("Berikutnya").performClick()
        exists("Halaman 2 / 2"); exists("M-101")
    }

    @Test fun labaSheetsShowProfitOfTodayAndMonth() {
        barang("A", "Apel", 10.0)
        jual("J1", today, 20000.0); detail("J1", "A", 2.0, 10000.0, 6000.0)
        db.execute("INSERT INTO biaya_operasional (noTrx, tanggal, namaBiaya, jumlah) VALUES ('B1', ?, 'Listrik', 1000)", "$today 08:00:00")
        show(); open("Laba Hari Ini")
        // Gross profit is 2 × (10000 − 6000) = 8000; less the 1000 Listrik expense, the net is
        // 7000.
        exists("Rp 8.000"); exists("Rp 7.000")
        rule.onNodeWithText("Laba Bersih").assertExists()
        rule.onNodeWithContentDescription("Tutup").performClick()
        // The month sheet reaches the same 7000, since only today's rows exist.
        open("Laba Bulan Ini"); exists("Laba Bulan Ini"); exists("Rp 7.000")
    }

    @Test fun labaBarangSheetsListProfitPerItem() {
        barang("A", "Apel", 10.0); barang("B", "Buku", 10.0)
        jual("J1", today, 35000.0); detail("J1", "A", 2.0, 10000.0, 6000.0); detail("J1", "B", 1.0, 15000.0, 14000.0)
        show(); open("Laba Barang Hari Ini")
        assertTrue(top("Apel") < top("Buku"))
        // Apel earns 2 × 4000 = 8000 and Buku 1 × 1000 = 1000, 9000 in all.
        exists("Rp 8.000"); exists("Rp 1.000"); exists("Rp 9.000")
    }

    @Test fun stockSheetPagesAllItems() {
        // 101 items are one more than a page holds, so Barang 101 lands on page 2.
        db.transaction { (1..101).forEach { barang("K%03d".format(it), "Barang %03d".format(it), it.toDouble()) } }
        show(); open("Stok")
        exists("Halaman 1 / 2"); absent("Barang 101")
        rule.onNodeWithText("Berikutnya").performClick()
        exists("Barang 101")
    }

    @Test fun hutangSheetSortsSuppliersBySaldoThenName() {
        db.execute("INSERT INTO supplier (kode, nama, saldo) VALUES ('S1','Zeta',500),('S2','Alfa',300),('S3','Lunas',0)")
        show(); open("Hutang")
        // Zeta's 500 ranks above Alfa's 300, Lunas is hidden by its zero saldo, and the total is
        // 500 + 300 = 800.
        assertTrue(top("Zeta") < top("Alfa")); absent("Lunas"); exists("Rp 800")
        // Tapping the header switches the list to sorting by name.
        rule.onNodeWithText("Nama Supplier").performClick()
        assertTrue(top("Alfa") < top("Zeta"))
    }

    @Test fun piutangSheetSortsCustomersAndTotals() {
        db.execute("INSERT INTO customer (kode, nama, alamat, saldo) VALUES ('C1','Beni','Solo',100),('C2','Ani','Jogja',400)")
        show(); open("Piutang")
        // The total is 100 + 400 = 500 over two customers; Ani, with the larger saldo and the
        // earlier name, comes first.
        assertTrue(top("Ani") < top("Beni")); exists("Rp 500"); exists("2 Customer")
        rule.onNodeWithText("Saldo").performClick()
        // After the Saldo header is tapped, Beni at 100 sits above Ani at 400.
        assertTrue(top("Beni") < top("Ani"))
    }

    @Test fun pointSheetListsCustomersWithPoints() {
        db.execute("INSERT INTO customer (kode, nama, telepon, point) VALUES ('C1','Ani','0812',25),('C2','Nol','0813',0)")
        show(); open("Point Customer")
        // A customer with 0 points is left out.
        exists("25 Pts"); absent("Nol")
    }

    @Test fun nonTunaiAndKreditSheetsFilterTodaysSales() {
        jual("J-CASH", today, 1000.0); jual("J-CARD", today, 2000.0, tunai = 0.0, nonTunai = 2000.0)
        jual("J-CREDIT", today, 3000.0, tunai = 0.0, kredit = 3000.0)
        show(); open("Non Tunai Hari Ini")
        // Only the sale with a non-tunai amount is listed; the kredit sheet likewise keeps only
        // the credit sale.
        exists("J-CARD"); absent("J-CASH"); absent("J-CREDIT")
        rule.onNodeWithContentDescription("Tutup").performClick()
        open("Kredit Hari Ini")
        exists("J-CREDIT"); absent("J-CARD")
    }

    @Test fun beliBayarSheetListsCashPurchasesAndDebtPayments() {
        db.execute("INSERT INTO beli_head (noTrx, tanggal, namaSupplier, total, tunai, nonTunai) VALUES ('B-1', ?, 'Agen', 5000, 3000, 1000)", "$today 09:00:00")
        db.execute("INSERT INTO beli_head (noTrx, tanggal, namaSupplier, total, kredit) VALUES ('B-2', ?, 'Agen', 9000, 9000)", "$today 09:00:00")
        db.execute("INSERT INTO hutang_bayar (noTrx, tanggal, namaSupplier, bayar) VALUES ('H-1', ?, 'Agen', 2500)", "$today 11:00:00")
        show(); open("Beli & Bayar Hutang")
        // B-1 shows its paid part, tunai 3000 + nonTunai 1000 = 4000; B-2 went fully on credit and
        // is left out; the debt payment is listed under its supplier.
        exists("Rp 4.000"); exists("Pelunasan Hutang: Agen"); exists("Rp 2.500"); absent("B-2")
    }

    @Test fun pelunasanPiutangSheetListsTodaysReceipts() {
        db.execute("INSERT INTO piutang_bayar (noTrx, tanggal, namaCustomer, bayar) VALUES ('P-1', ?, 'Ani', 7500)", "$today 12:00:00")
        db.execute("INSERT INTO piutang_bayar (noTrx, tanggal, namaCustomer, bayar, isDeleted) VALUES ('P-2', ?, 'Ani', 100, 1)", "$today 12:00:00")
        show(); open("Pelunasan Piutang")
        // P-2 is flagged isDeleted, so only P-1 is listed.
        exists("P-1"); exists("Rp 7.500"); absent("P-2")
    }

    @Test fun biayaSheetListsTodaysExpensesOrSaysNone() {
        show(); open("Biaya Operasional"); exists("Belum ada transaksi hari ini")
    }

    @Test fun syncSetsParentStockFromVariants() {
        barang("V", "Kaos", 5.0)
        db.execute("INSERT INTO barang_varian (id, kodeBarang, nilai1, stok) VALUES ('V1','V','Merah',4),('V2','V','Biru',3)")
        // The parent stock of 5 differs from the variants' 4 + 3 = 7; the card opened is the one
        // for Kaos.
        show(); open("Kaos")
        rule.onNodeWithText("Sinkron dari Varian").performClick(); rule.waitForIdle()
        // Syncing sets the parent to 7 and clears the mismatch notice.
        assertEquals(7.0, db.stockDao().getTotalStock("V"), 0.001)
        absent("Selisih Stok Varian")
    }

    @Test fun manualDistributionWritesVariantStocks() {
        barang("V", "Kaos", 10.0)
        db.execute("INSERT INTO barang_varian (id, kodeBarang, nilai1, stok) VALUES ('V1','V','Merah',4),('V2','V','Biru',3)")
        show(); open("Kaos")
        rule.onNodeWithText("Distribusi Manual").performClick(); rule.waitForIdle()
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement("3"); fields[1].performTextReplacement("7") // Biru (V2), Merah (V1)
        rule.onNodeWithText("Simpan").performClick(); rule.waitForIdle()
        // 7 + 3 gives back the parent's 10, so no mismatch remains.
        assertEquals(mapOf("V1" to 7.0, "V2" to 3.0), db.barangVarianDao().selectByBarang("V").associate { it.id to it.stok })
        absent("Selisih Stok Varian")
    }
}
