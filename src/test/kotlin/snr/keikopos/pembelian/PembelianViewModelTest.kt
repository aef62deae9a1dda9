/*
 * Tests PembelianViewModel directly against a seeded database, with no UI. setUp logs in admin,
 * builds the view model and selects supplier S01, so most tests start with a supplier and an empty
 * cart. scan sets the barcode query and submits it, as the screen does on Enter. Tests read
 * computed totals from vm.state and check saved effects in the tables after
 * requestSaveTransaction, which shows that sell-price and multi-unit changes wait for the purchase
 * to be saved.
 */
package snr.keikopos.pembelian

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.feature.shared.VarianBaruData
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher

/** The purchase jobs through the view model on a temporary database. */
class PembelianViewModelTest {
    private lateinit var db: AppDatabase
    private lateinit var session: SessionManager
    private lateinit var vm: PembelianViewModel

    @Before fun setUp() {
        db = openTestDatabase()
        seed(db)
        session = SessionManager(db).apply { login("admin") }
        vm = PembelianViewModel(RepositorySwitcher(db), session)
        vm.onFindSupplierSelected(SupplierModel("S01", "PT Sumber Jaya"))
    }

    private fun scan(code: String) { vm.onBarcodeQueryChange(code); vm.submitBarcode() }
    private fun stock(kode: String) = db.stockDao().getStock(kode, "UTAMA")

    @Test fun totalsNetAndSisaFollowDiscountsAndPayment() {
        scan("8991001"); scan("8991001"); scan("8991002")          // 2 × 3000 + 4000
        vm.openEditItem(1); vm.onEditDiscountChange("10"); vm.saveEditItem()   // 400 off the Teh Botol line
        vm.updateDiscAkhir("600")
        vm.updateTunaiAmount("5000"); vm.updatePayNAmount("2000")
        val s = vm.state
        // subtotalAll is taken before discounts: 2 × 3000 + 4000 = 10000.
        assertEquals(10000.0, s.subtotalAll, 0.0)
        // Net is 10000 − 400 line discount − 600 end discount = 9000; cash 5000 plus the 2000
        // payment gives 7000, leaving a sisa of 2000.
        assertEquals(9000.0, s.getNetAmount(), 0.0)
        assertEquals(7000.0, s.getPayAmount(), 0.0)
        assertEquals(2000.0, s.sisa, 0.0)
    }

    @Test fun sellPriceIsAskedOnlyWhenHppChanges() {
        scan("8991001")
        assertFalse(vm.state.showPriceUpdateModal)
        // A qty change alone does not ask for a sell price; only the HPP change from 3000 to 3200
        // does.
        vm.openEditItem(0); vm.onEditQtyChange("5"); vm.saveEditItem()
        assertFalse(vm.state.showPriceUpdateModal)
        vm.openEditItem(0); vm.onEditHPPChange("3200"); vm.saveEditItem()
        assertTrue(vm.state.showPriceUpdateModal)
        vm.onNewHargaJualChange(4000.0); vm.confirmHargaJual()
        // Confirming the new price does not write it yet; barang.harga changes only when the
        // purchase is saved.
        assertEquals(3500.0, db.queryOne("SELECT harga FROM barang WHERE kode = 'B001'") { it.getDouble(1) }!!, 0.0)
        vm.requestSaveTransaction()
        assertEquals(4000.0, db.queryOne("SELECT harga FROM barang WHERE kode = 'B001'") { it.getDouble(1) }!!, 0.0)
    }

    @Test fun multiUnitPricesAreSavedFromACartRow() {
        // Adds a DUS unit price for B001 so the cart's update dialog has a multi-price row to
        // edit.
        db.execute("INSERT INTO barang_multi_price (kodeBarang, satuan, qty, harga, hargaGab) VALUES ('B001', 'DUS', 40, 3400, 136000)")
        scan("8991001")
        vm.showCartUpdateHargaDialog(0)
        assertTrue(vm.state.showCartUpdateHarga)
        // Passes sell price 3600 and the edited DUS row; both reach the database only through
        // requestSaveTransaction.
        vm.executeUpdateBarang(3600.0, listOf(vm.state.listMultiPrice[0].copy(harga = 3300.0, hargaGab = 132000.0)))
        vm.requestSaveTransaction()
        assertEquals(132000.0, db.queryOne("SELECT hargaGab FROM barang_multi_price WHERE kodeBarang = 'B001'") { it.getDouble(1) }!!, 0.0)
        assertEquals(3600.0, db.queryOne("SELECT harga FROM barang WHERE kode = 'B001'") { it.getDouble(1) }!!, 0.0)
    }

    @Test fun batchOnlyForApotekManufakturRetail() {
        scan("8991001")
        // Logging in again after each update lets the session pick up the new tipeUsaha that
        // openBatchDialog checks.
        db.execute("UPDATE perusahaan SET tipeUsaha = 'TEKSTIL'"); session.login("admin")
        vm.openBatchDialog(0)
        assertFalse(vm.state.showBatchDialog)
        db.execute("UPDATE perusahaan SET tipeUsaha = 'APOTEK'"); session.login("admin")
        vm.openBatchDialog(0)
        assertTrue(vm.state.showBatchDialog)
        vm.onBatchSave("A1", "2027-01-31")
        assertEquals("A1", vm.state.cartItems[0].noBatch)
    }

    @Test fun creditWithoutSupplierIsRefused() {
        // A fresh view model with no supplier chosen.
        vm = PembelianViewModel(RepositorySwitcher(db), session)
        scan("8991001")
        // With no cash the whole amount would be credit, so the save is refused and no beli_head
        // row is written.
        vm.requestSaveTransaction()
        assertEquals(0, db.queryOne("SELECT COUNT(*) FROM beli_head") { it.getInt(1) })
        vm.updateTunaiAmount("3000")
        vm.requestSaveTransaction()
        // Cash 3000 covers the 3000 line in full, so the purchase saves without a supplier and
        // with kredit 0.
        assertEquals(0.0, db.queryOne("SELECT kredit FROM beli_head WHERE kodeSupplier IS NULL") { it.getDouble(1) }!!, 0.0)
    }

    @Test fun removeAndCancelClearTheCart() {
        scan("8991001"); scan("8991002")
        vm.removeItem(0)
        assertEquals(listOf("B002"), vm.state.cartItems.map { it.kodeBarang })
        vm.showCancelConfirm(); vm.confirmCancel()
        assertTrue(vm.state.cartItems.isEmpty())
        assertFalse(vm.state.showCancelModal)
    }

    @Test fun newVariantIsWrittenAndBought() {
        // B003 is found by kode and has isVarian set, so the variant selector opens instead of a
        // cart line.
        scan("B003")
        assertTrue(vm.state.showVarianSelector)
        vm.onAddVarianConfirmed(VarianBaruData("Biru", "M", "KB-M", 55000.0))
        vm.requestSaveTransaction()
        val id = db.queryOne("SELECT id FROM barang_varian WHERE barcode = 'KB-M'") { it.getString(1) }!!
        // The new variant KB-M is written on save and gets the one unit bought.
        assertEquals(1.0, db.queryOne("SELECT stok FROM barang_varian WHERE id = ?", id) { it.getDouble(1) }!!, 0.0)
    }

    @Test fun cartUnitsAreSavedWithThePurchase() {
        scan("8991002")
        vm.toggleUnitExpand(0)
        // Two units of 25 and 30 give the line a qty of 55, and saving writes both barang_unit
        // rows and 55 to stock.
        vm.onUnitInputBarcodeChange("R-1"); vm.onUnitInputQtyChange("25"); vm.addCartUnit(0)
        vm.onUnitInputBarcodeChange("R-2"); vm.onUnitInputQtyChange("30"); vm.addCartUnit(0)
        assertEquals(55.0, vm.state.cartItems[0].qty, 0.0)
        vm.requestSaveTransaction()
        assertEquals(2, db.barangUnitDao().selectByBarang("B002").size)
        assertEquals(55.0, stock("B002"), 0.0)
    }

    /**
     * Sums saldo over all suppliers; the seed has only S01.
     */
    private fun supplierSaldo() = db.queryOne("SELECT SUM(saldo) FROM supplier") { it.getDouble(1) }!!

    @Test fun historyFiltersEditsDeletesAndUndeletes() {
        scan("8991001"); scan("8991001")
        vm.requestSaveTransaction()
        // Backdating the saved purchase to 2020 puts it outside the default date filter, so the
        // history list is empty until a custom January 2020 range is set.
        db.execute("UPDATE beli_head SET tanggal = '2020-01-05 10:00:00'")
        vm.toggleView()
        assertTrue(vm.state.historyResult!!.items.isEmpty())
        vm.onHistoryDateFilterChange("Custom"); vm.onHistoryStartDateChange("2020-01-01"); vm.onHistoryEndDateChange("2020-01-31")
        val h = vm.state.historyResult!!.items.single()
        // Two Indomie at 3000 with no cash leave 6000 unpaid.
        assertEquals(6000.0, vm.state.sisaSum, 0.0)

        // Deleting reverses the stock and the supplier saldo; undelete puts both back.
        vm.deleteHistory(h)
        assertEquals(0.0, stock("B001"), 0.0)
        assertEquals(0.0, vm.state.totalSum, 0.0)
        assertEquals(0.0, supplierSaldo(), 0.0)
        vm.undeleteHistory(vm.state.historyResult!!.items.single())
        assertEquals(2.0, stock("B001"), 0.0)
        assertEquals(6000.0, supplierSaldo(), 0.0)

        vm.editHistory(vm.state.historyResult!!.items.single())
        assertEquals(h.noTrx, vm.state.editingNoTrx)
        // Editing reopens the purchase in the cart under its noTrx; swapping B001 for B002 and
        // saving moves the stock and updates the same beli_head row.
        vm.removeItem(0); scan("8991002")
        vm.requestSaveTransaction()
        assertEquals(0.0, stock("B001"), 0.0)
        assertEquals(1.0, stock("B002"), 0.0)
        assertEquals(1, db.queryOne("SELECT COUNT(*) FROM beli_head") { it.getInt(1) })
    }

    @Test fun editWithoutTheRightNeedsAuthorization() {
        // A user whose only right is Penjualan, so editing a line needs authorization.
        db.execute("INSERT INTO users (id, nama, password, hakAkses) VALUES ('k1', 'kasir', 'k', 'Penjualan')")
        session.login("kasir")
        scan("8991001")
        vm.requestEditItem(0)
        assertFalse(vm.state.isEditItemVisible)
        assertTrue(vm.state.authState.show)
        // A wrong password keeps the edit closed; the password "admin" is accepted and opens it.
        vm.onAuthPasswordChange("salah"); vm.confirmAuth()
        assertFalse(vm.state.isEditItemVisible)
        vm.onAuthPasswordChange("admin"); vm.confirmAuth()
        assertTrue(vm.state.isEditItemVisible)
        assertFalse(vm.state.authState.show)
    }

    @Test fun calculatorHppGoesToTheNextItem() {
        // 10000 less 10% gives an HPP of 9000, and 10800 is 9000 plus 20%; both are applied to the
        // next item scanned.
        vm.applyCalculatorPrices(10000.0, 10.0, 0.0, 20.0)
        scan("8991002")
        assertEquals(9000.0, vm.state.cartItems[0].hpp!!, 0.0)
        assertTrue(vm.state.showPriceUpdateModal)
        assertEquals(10800.0, vm.state.newHargaJual, 0.0)
    }

    @Test fun unknownBarcodeWarnsAndAddsNothing() {
        // An unknown code leaves the cart empty, sets the toast and selects no barang.
        scan("000")
        assertTrue(vm.state.cartItems.isEmpty())
        assertEquals("Barang '000' tidak ditemukan", vm.state.toastMessage)
        assertNull(vm.state.selectedBarang)
    }
}
