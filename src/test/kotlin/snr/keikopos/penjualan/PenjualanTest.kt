/*
 * Drives PenjualanViewModel directly against a Shop database and checks what is stored: sale head
 * totals, stock at UTAMA, customer saldo, batch stock and the receipt file. The view model is
 * built once per test instance over the shop's repositories and admin session. Cart, customer and
 * payment settings therefore build up across each test's calls, and save() returns the new sale
 * number, or null when it refuses.
 */
package snr.keikopos.penjualan

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.feature.transaksi.penjualan.MetodeBayar
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import java.nio.file.Files

class PenjualanTest {
    private val shop = Shop()
    private val vm = PenjualanViewModel(shop.repos, shop.session)

    /**
     * single() fails the test unless the search returns exactly one customer.
     */
    private fun pickBudi() = vm.selectCustomer(shop.repos.customerRepository.search("Budi").single())

    @Test
    fun creditSaleBecomesThePiutangOfTheCustomer() {
        pickBudi()
        // Two scans of B1 at 5.000 and one of B2 by its barcode 8992 at 12.000 give 22.000.
        vm.addByKode("B1"); vm.addByKode("B1"); vm.addByKode("8992")
        vm.setMetode(MetodeBayar.KREDIT)
        // Of the 22.000 total, 2.000 is paid now and the other 20.000 is booked as kredit and
        // added to Budi's saldo.
        vm.onBayarChange("2000")
        val no = vm.save()!!

        val head = shop.repos.penjualanRepository.head(no)!!
        assertEquals(22000.0, head.total, 0.0)
        assertEquals(2000.0, head.tunai, 0.0)
        assertEquals(20000.0, head.kredit, 0.0)
        assertEquals(20000.0, shop.saldoCustomer(), 0.0)
        assertEquals(98.0, shop.stok("B1"), 0.0)
        assertEquals(49.0, shop.stok("B2"), 0.0)
        // The two B1 scans form one detail line, so there are only two lines, each carrying the
        // barang's hpp.
        assertEquals(listOf(3000.0, 8000.0), shop.repos.penjualanRepository.details(no).map { it.hpp })
        assertTrue(vm.state.cart.isEmpty())
    }

    @Test
    fun creditWithoutCustomerIsRefused() {
        vm.addByKode("B1")
        vm.setMetode(MetodeBayar.KREDIT)
        // A credit sale needs a customer; the refused save leaves stock untouched.
        assertNull(vm.save())
        assertEquals(100.0, shop.stok("B1"), 0.0)
    }

    @Test
    fun theCustomersOwnPriceIsUsedWhereSet() {
        shop.db.execute("INSERT INTO harga_customer (kodeCustomer, kodeBarang, harga) VALUES ('C0001', 'B1', 4500)")
        vm.addByKode("B1"); vm.addByKode("B2")
        // Before a customer is chosen, B1 sells at its list price.
        assertEquals(5000.0, vm.state.cart[0].harga, 0.0)
        pickBudi()
        // Picking Budi reprices the cart: B1 takes his 4.500, and B2 keeps 12.000 because he has
        // no price for it.
        assertEquals(listOf(4500.0, 12000.0), vm.state.cart.map { it.harga })
    }

    @Test
    fun aNewCustomerIsAddedAndPicked() {
        vm.addCustomer("Sari", "Jl. Mawar", "0812")
        assertEquals("Sari", vm.state.customer?.nama)
        // The phone number is stored and can be searched.
        assertEquals("Sari", shop.repos.customerRepository.search("0812").single().nama)
    }

    @Test
    fun aCashSaleTakesTheBatchOutOfStock() {
        shop.db.batchStockDao().addStok("B1", "BT1", "UTAMA", 10.0, "2027-01-01")
        vm.addByKode("B1"); vm.addByKode("B1")
        vm.openBatch(0)
        assertEquals(listOf("BT1"), vm.state.batchOptions.map { it.noBatch })
        vm.saveBatch("BT1", "2027-01-01")
        vm.onBayarChange("20000")
        // 2 × 5.000 = 10.000 is due, so paying 20.000 leaves 10.000 change; the head stores only
        // the 10.000 actually kept as tunai.
        assertEquals(10000.0, vm.state.kembalian, 0.0)
        val no = vm.save()!!
        assertEquals(10000.0, shop.repos.penjualanRepository.head(no)!!.tunai, 0.0)
        // Both the batch and the location stock drop by 2: 10 → 8 and 100 → 98.
        assertEquals(8.0, shop.db.batchStockDao().selectByNoBatch("BT1")!!.stok, 0.0)
        assertEquals(98.0, shop.stok("B1"), 0.0)
    }

    @Test
    fun deleteGivesStockAndPiutangBackAndUndeleteRestores() {
        pickBudi()
        vm.addByKode("B2")
        vm.setMetode(MetodeBayar.KREDIT)
        val no = vm.save()!!
        // Deleting a credit sale returns its one B2 and removes its 12.000 from the customer's
        // saldo.
        vm.delete(no)
        assertEquals(50.0, shop.stok("B2"), 0.0)
        assertEquals(0.0, shop.saldoCustomer(), 0.0)
        // Deleted sales appear in history only once withDeleted is on.
        vm.setWithDeleted(true)
        assertEquals(1, vm.state.history.single { it.noTrx == no }.isDeleted)
        // Undelete applies the sale again: stock 50 → 49 and saldo back to 12.000.
        vm.undelete(no)
        assertEquals(49.0, shop.stok("B2"), 0.0)
        assertEquals(12000.0, shop.saldoCustomer(), 0.0)
        assertEquals(0, shop.repos.penjualanRepository.head(no)!!.isDeleted)
    }

    @Test
    fun editReplacesTheSaleUnderItsNumber() {
        vm.addByKode("B1")
        val no = vm.save()!!
        vm.edit(no)
        vm.updateItem(0, 5.0, 5000.0)
        // Saving while editing reuses the sale's number.
        assertEquals(no, vm.save())
        // Stock ends at 95, not 94, so the first save's 1 unit was given back before the 5 were
        // taken.
        assertEquals(95.0, shop.stok("B1"), 0.0)
        assertEquals(25000.0, shop.repos.penjualanRepository.head(no)!!.total, 0.0)
        assertEquals(1, shop.repos.penjualanRepository.details(no).size)
    }

    @Test
    fun printWritesTheReceiptToThePrinterFolder() {
        val dir = Files.createTempDirectory("printer").toFile()
        // The receipt is written as <noTrx>.txt in the folder named by this property, which is
        // cleared in finally so later tests do not write there.
        System.setProperty("keikopos.printer.dir", dir.path)
        try {
            vm.addByKode("B2")
            val no = vm.save()!!
            vm.print(no)
            val text = dir.resolve("$no.txt").readText()
            assertTrue(text.contains(no))
            assertTrue(text.contains("Sampo"))
            // Amounts are printed with a dot thousands separator.
            assertTrue(text.contains("12.000"))
        } finally {
            System.clearProperty("keikopos.printer.dir")
        }
    }
}
