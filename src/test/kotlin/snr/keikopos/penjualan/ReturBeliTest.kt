/*
 * Tests ReturBeliViewModel, which records goods returned to a supplier, on a Shop database, along
 * with the totals ReturBeliState derives by itself. A return may be tied to a supplier invoice:
 * the price then comes from that invoice, the quantity is capped by what it bought, and the value
 * comes off the invoice's kredit and the supplier's saldo. The taxed multi-unit test shows a
 * return without an invoice, priced from hpp, with PPN added and refunded non-cash. A history view
 * lists saved returns filtered by date.
 */
package snr.keikopos.penjualan

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import snr.keikopos.feature.transaksi.returbeli.ReturBeliState
import snr.keikopos.feature.transaksi.returbeli.ReturBeliViewModel
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturBeliModel
import java.time.LocalDate

class ReturBeliTest {
    private val shop = Shop()
    private val vm = ReturBeliViewModel(shop.repos, shop.session)

    /** A credit purchase PB1 from S1 of 10 Sabun at 3.000, all owed. */
    private fun creditPurchase() {
        // Head and detail are inserted directly, and the supplier's saldo is set to match the
        // 30.000 still owed.
        shop.db.execute("INSERT INTO beli_head (noTrx, tanggal, kodeSupplier, namaSupplier, lokasi, total, kredit) VALUES ('PB1', '2026-01-01', 'S1', 'PT Sumber', 'UTAMA', 30000, 30000)")
        shop.db.execute("INSERT INTO beli_detail (noTrx, kode, nama, qty, harga) VALUES ('PB1', 'B1', 'Sabun', 10, 3000)")
        shop.db.execute("UPDATE supplier SET saldo = 30000 WHERE kode = 'S1'")
        // The supplier must be chosen before its invoice PB1 can be selected.
        vm.selectSupplier(vm.state.listSupplier.single { it.kode == "S1" })
        vm.selectFaktur("PB1")
    }

    /**
     * Builds one cart line: find the barang by kode, set its quantity, then add it.
     */
    private fun add(kode: String, qty: Double) { vm.onKodeEnter(kode); vm.onQtyChange(qty); vm.addToCart() }

    @Test
    fun totalsTaxOnlyTheBkpLinesAtThePpnRate() {
        // Line C has no subHarga and counts as 0, so its bkp flag adds nothing to dpp.
        val s = ReturBeliState(
            cartItems = listOf(ReturBeliModel("A", subHarga = 100000.0, bkp = 1), ReturBeliModel("B", subHarga = 50000.0, bkp = 0), ReturBeliModel("C", subHarga = null, bkp = 1)),
            ppnRate = 11.0, returHead = ReturBeliHeadModel(kodeFaktur = "", tglTransaksi = "", nonTunai = 61000.0)
        )
        // grandTotal = 100.000 + 50.000; dpp covers only bkp line A; PPN is 11 % of 100.000 =
        // 11.000; totalBayar is 161.000; tunaiComputed = 161.000 − 61.000 non-cash = 100.000.
        assertEquals(150000.0, s.grandTotal, 0.0)
        assertEquals(100000.0, s.dpp, 0.0)
        assertEquals(11000.0, s.ppnAmount, 0.0)
        assertEquals(161000.0, s.totalBayar, 0.0)
        assertEquals(100000.0, s.tunaiComputed, 0.0)
        assertEquals(0.0, s.copy(ppnRate = 0.0).ppnAmount, 0.0)
    }

    @Test
    fun aReturnAgainstACreditPurchaseLowersTheDebtAndTheStock() {
        creditPurchase()
        add("B1", 2.0)
        // The price comes from PB1's detail line, 3.000.
        assertEquals(3000.0, vm.state.cartItems.single().harga, 0.0)
        val no = vm.save()!!
        assertEquals(98.0, shop.stok("B1"), 0.0)
        // 2 × 3.000 = 6.000 comes off both PB1's kredit and the supplier's saldo: 30.000 → 24.000.
        assertEquals(24000.0, shop.db.queryOne("SELECT kredit FROM beli_head WHERE noTrx = 'PB1'") { it.getDouble(1) }!!, 0.0)
        assertEquals(24000.0, shop.saldoSupplier(), 0.0)
        vm.showList(true)
        val head = vm.state.historyResult!!.items.single()
        assertEquals(no, head.noTrx)
        // The whole 6.000 is recorded as debt reduction, with no cash.
        assertEquals(6000.0, head.potongHutang, 0.0)
        assertEquals(0.0, head.tunai, 0.0)
    }

    @Test
    fun aReturnCannotExceedWhatWasBought() {
        creditPurchase()
        // 11 exceeds the 10 bought on PB1, so save is refused and neither stock nor saldo changes.
        add("B1", 11.0)
        assertNull(vm.save())
        assertEquals(100.0, shop.stok("B1"), 0.0)
        assertEquals(30000.0, shop.saldoSupplier(), 0.0)
    }

    @Test
    fun aTaxedReturnInAFurtherUnitIsRefundedNonCash() {
        // B2 becomes a taxed item and gets a LUSIN unit of 12 pieces.
        shop.db.execute("INSERT INTO barang_info (kode, isPPN) VALUES ('B2', 1)")
        shop.db.execute("INSERT INTO barang_multi_price (kodeBarang, satuan, qty, harga) VALUES ('B2', 'LUSIN', 12, 11000)")
        vm.selectSupplier(vm.state.listSupplier.single { it.kode == "S1" })
        vm.onKodeEnter("B2")
        vm.selectMultiPrice(vm.state.listMultiPrice.single())
        // The unit price is 12 × B2's hpp of 8.000 = 96.000; the LUSIN harga of 11.000 is not what
        // is used here.
        assertEquals(96000.0, vm.state.inputHarga, 0.0)
        vm.addToCart()
        vm.setCardPayment(true)
        // Card payment makes the whole total non-cash; 107.520 is 96.000 plus 11.520 PPN, which is
        // 12 % of 96.000.
        assertEquals(107520.0, vm.state.totalBayar, 0.001)
        vm.save()!!
        // One LUSIN takes out 12 pieces: 50 → 38.
        assertEquals(38.0, shop.stok("B2"), 0.0)
        // Page 1 of returns over a date range wide enough to include today.
        val h = shop.repos.returBeliRepository.page("", "2000-01-01", "2999-12-31", 1).items.single()
        assertEquals(107520.0, h.nonTunai!!, 0.001)
        assertEquals(11520.0, h.ppn, 0.001)
        assertEquals(0.0, h.tunai, 0.001)
    }

    @Test
    fun historyFollowsTheDateFilterAndExpandsDetails() {
        vm.selectSupplier(vm.state.listSupplier.single { it.kode == "S1" })
        add("B1", 1.0)
        val no = vm.save()!!
        vm.showList(true)
        vm.toggleExpand(no)
        assertEquals(listOf("B1"), vm.state.expandedDetails[no]!!.map { it.kode })
        // A range of yesterday only excludes the return saved today.
        val yesterday = LocalDate.now().minusDays(1).toString()
        vm.setDateFilter("Custom")
        vm.setCustomRange(yesterday, yesterday)
        assertEquals(0, vm.state.historyResult!!.total)
        vm.setDateFilter("Bulan Ini")
        // The current-month filter sums the single return, 1 × 3.000.
        assertEquals(3000.0, vm.state.totalSum, 0.0)
    }
}
