/*
 * Opens SPKScreen as a logged-in admin on a fresh database seeded with three items, drives it by
 * clicks and typing, then checks the production tables and stock with SQL. Each test covers one
 * step of an order's life: create, refusal, edit, start, cancel, completion, overhead costs and
 * material use. The order helper writes an order with two plans straight to the database, so
 * later-stage tests can begin from a given status.
 */
package snr.keikopos.produksi

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionPlanEntity
import snr.keikopos.feature.produksi.SPKScreen
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.StockRepository

/** The SPK screen driven as a user would, on a fresh database. */
class SpkScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        db = openTestDatabase()
        // PROD1 and PROD2 serve as planned products, and BHN1, named Kain, serves as the material
        // in the tests below.
        listOf("PROD1" to "Kaos", "PROD2" to "Kemeja", "BHN1" to "Kain").forEach { (k, n) -> db.barangDao().upsert(BarangEntity(k, nama = n, satuan = "pcs")) }
    }

    private fun show() {
        // The screen reads the session and repositories from composition locals, so both are
        // provided before it is composed.
        val session = SessionManager(db).apply { login("admin") }
        rule.setContent {
            CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides RepositorySwitcher(db)) {
                SPKScreen(onBack = {})
            }
        }
        // Waits for the first load, so seeded orders are on screen before a test clicks.
        rule.waitForIdle()
    }

    /**
     * The order's qty of 15 equals its two plans, 10 of PROD1 and 5 of PROD2; the ids carry the
     * noSpk, so each order gets its own plan rows.
     */
    private fun order(noSpk: String, status: String) = ProductionOrderEntity(
        "id-$noSpk", noSpk, "2026-12-01", "PROD1", 15.0, status = status, lokasi = "UTAMA"
    ).also {
        RepositorySwitcher(db).productionOrderRepository.save(it)
        db.productionPlanDao().upsert(ProductionPlanEntity("p1-$noSpk", noSpk, "PROD1", 10.0))
        db.productionPlanDao().upsert(ProductionPlanEntity("p2-$noSpk", noSpk, "PROD2", 5.0))
    }

    /**
     * Returns the first column of the single row as text, which lets each test compare joined
     * columns as one string.
     */
    private fun one(sql: String, vararg args: Any?): String? = db.queryOne(sql, *args) { it.getString(1) }

    @Test
    fun createWritesOrderPlansAndOverhead() {
        show()
        rule.onNodeWithContentDescription("Buat SPK").performClick()
        rule.onNodeWithText("Kode Produk").performTextInput("PROD1")
        rule.onNodeWithText("Qty").performTextInput("10")
        // From here on, two nodes carry each of the labels Kode Produk, Qty and Tambah, so the
        // next lines pick them by index.
        rule.onAllNodesWithContentDescription("Tambah")[0].performClick()
        rule.onAllNodesWithText("Kode Produk")[1].performTextInput("PROD2")
        rule.onAllNodesWithText("Qty")[1].performTextInput("5")
        rule.onAllNodesWithContentDescription("Tambah")[1].performClick()
        rule.onNodeWithText("Nama Biaya").performTextInput("Listrik")
        rule.onNodeWithText("Biaya").performTextInput("5000")
        rule.onNodeWithText("Simpan").performClick()
        rule.waitForIdle()

        val noSpk = one("SELECT noSpk FROM production_order")!!
        // qtyRencana 15.0 is the sum of the plans, 10 + 5, and HppSatuan 5000.0 equals the one
        // overhead cost. The order takes PROD1 from the first plan and gets lokasi UTAMA, though
        // none was typed.
        assertEquals("OPEN|PROD1|15.0|5000.0|UTAMA", one("SELECT status||'|'||kodeProduk||'|'||qtyRencana||'|'||HppSatuan||'|'||lokasi FROM production_order"))
        // The subquery orders rows by product code, so the joined string lists PROD1 before PROD2.
        assertEquals("PROD1:10.0,PROD2:5.0", one("SELECT group_concat(IdProduksi||':'||QtyRencana) FROM (SELECT * FROM production_plan WHERE NoSpk = ? ORDER BY IdProduksi)", noSpk))
        assertEquals("Listrik:5000.0", one("SELECT NamaBiaya||':'||Biaya FROM production_overhead_cost WHERE NoSpk = ?", noSpk))
        rule.onNodeWithText(noSpk).assertExists()
    }

    @Test
    fun aPlanWithNoValidProductIsRefused() {
        show()
        rule.onNodeWithContentDescription("Buat SPK").performClick()
        // Only a Qty is typed; with no product code the plan is invalid, and saving must be
        // refused.
        rule.onNodeWithText("Qty").performTextInput("5")
        // With the clock stopped, the refusal message cannot time out before it is looked for;
        // advancing 500 ms lets it appear.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Simpan").performClick()
        rule.mainClock.advanceTimeBy(500)
        rule.onAllNodesWithText("Tambahkan minimal 1 produk rencana")[0].assertExists()
        assertEquals("0", one("SELECT COUNT(*) FROM production_order"))
    }

    @Test
    fun editKeepsNumberAndReplacesFields() {
        order("SPK-1", "OPEN")
        show()
        rule.onNodeWithText("Edit").performClick()
        rule.onNodeWithText("Keterangan").performTextInput("ulang")
        rule.onNodeWithText("Simpan").performClick()
        rule.waitForIdle()
        // Text input appends, so the empty Keterangan becomes "ulang". One row with the same noSpk
        // shows the edit replaced the order instead of adding one.
        assertEquals("1|SPK-1|ulang", one("SELECT COUNT(*)||'|'||noSpk||'|'||KeteranganProduksi FROM production_order"))
        // The two plans survive the save without being duplicated.
        assertEquals("2", one("SELECT COUNT(*) FROM production_plan WHERE NoSpk = 'SPK-1'"))
    }

    @Test
    fun startMarksInProgress() {
        order("SPK-1", "OPEN")
        show()
        rule.onNodeWithText("Mulai").performClick()
        rule.onNodeWithText("Ya").performClick()
        rule.waitForIdle()
        assertEquals("IN_PROGRESS", one("SELECT status FROM production_order"))
        // Starting must also stamp a start date.
        assertEquals(false, one("SELECT tanggalMulai FROM production_order").isNullOrBlank())
        rule.onNodeWithText("IN_PROGRESS").assertExists()
    }

    @Test
    fun cancelMarksCancelled() {
        order("SPK-1", "OPEN")
        show()
        rule.onNodeWithText("Batal").performClick()
        rule.onNodeWithText("Ya").performClick()
        rule.waitForIdle()
        assertEquals("CANCELLED", one("SELECT status FROM production_order"))
    }

    @Test
    fun completeWritesOneResultPerPlanAndStocksIt() {
        order("SPK-1", "IN_PROGRESS")
        show()
        rule.onNodeWithText("Selesai").performClick()
        rule.waitForIdle()
        // Row 0 is the PROD1 plan and row 1 is PROD2, as the result check below expects; PROD2's
        // Qty Gagal stays empty and is stored as 0.0.
        rule.onAllNodesWithText("Qty Jadi")[0].performTextInput("9")
        rule.onAllNodesWithText("Qty Gagal")[0].performTextInput("1")
        rule.onAllNodesWithText("Qty Jadi")[1].performTextInput("5")
        // Selesai appears both on the order and in the dialog, so the dialog's button is matched
        // through its ancestor.
        rule.onNode(hasText("Selesai") and hasAnyAncestor(isDialog())).performClick()
        rule.waitForIdle()
        // qtySelesai 14.0 is 9 + 5 and qtyGagal 1.0 is 1 + 0 across the two plans.
        assertEquals("COMPLETED|14.0|1.0", one("SELECT status||'|'||qtySelesai||'|'||qtyGagal FROM production_order"))
        assertEquals("PROD1:9.0:1.0,PROD2:5.0:0.0", one("SELECT group_concat(kodeProduk||':'||qtySelesai||':'||qtyGagal) FROM (SELECT * FROM production_result ORDER BY kodeProduk)"))
        // Only the good 9 of PROD1 reaches stock at UTAMA, the order's location; the failed unit
        // does not.
        assertEquals(9.0, db.stockDao().getStock("PROD1", "UTAMA"), 1e-9)
    }

    @Test
    fun overheadPanelLoadsAndSavesTheCosts() {
        order("SPK-1", "IN_PROGRESS")
        db.productionOverheadCostDao().upsert(ProductionOverheadCostEntity("oh1", "SPK-1", "Listrik", 1500000.0))
        show()
        rule.onNodeWithText("Overhead").performClick()
        rule.onNodeWithText("1500000").assertExists()
        rule.onNodeWithContentDescription("Tambah").performClick()
        rule.onAllNodesWithText("Nama Biaya")[1].performTextInput("Air")
        rule.onAllNodesWithText("Biaya")[1].performTextInput("250")
        rule.onNodeWithText("Simpan Overhead").performClick()
        rule.waitForIdle()
        assertEquals("Air:250.0,Listrik:1500000.0", one("SELECT group_concat(NamaBiaya||':'||Biaya) FROM (SELECT * FROM production_overhead_cost WHERE NoSpk = 'SPK-1' ORDER BY NamaBiaya)"))
        // HppSatuan becomes the overhead total, 1500000 + 250, just as create set it to its one
        // 5000 cost.
        assertEquals("1500250.0", one("SELECT HppSatuan FROM production_order"))
    }

    @Test
    fun addAndRemoveMaterialWithBatch() {
        order("SPK-1", "IN_PROGRESS")
        db.batchStockDao().addStok("BHN1", "B001", "UTAMA", 0.0)
        // The batch row is created empty and the move of 50 with noBatch B001 fills it, so item
        // stock and batch stock both start at 50.
        StockRepository(db).move("BHN1", "UTAMA", 50.0, noBatch = "B001")
        show()
        rule.onNodeWithText("Bahan").performClick()
        rule.onNodeWithText("Kode").performTextInput("BHN1")
        rule.waitForIdle()
        rule.onNodeWithText("Kain").assertExists()
        rule.onNodeWithText("No Batch (opsional)").performTextInput("B001")
        rule.onNodeWithText("Qty").performTextInput("2")
        // The IME action on Qty submits the material line.
        rule.onNodeWithText("Qty").performImeAction()
        rule.waitForIdle()
        // The line is stored with status 0, and using 2 takes both the item stock and the batch
        // stock from 50 to 48.
        assertEquals("BHN1|2.0|B001|0", one("SELECT kodeBarang||'|'||qty||'|'||noBatch||'|'||status FROM production_material_use WHERE noSpk = 'SPK-1'"))
        assertEquals(48.0, db.stockDao().getStock("BHN1", "UTAMA"), 1e-9)
        assertEquals(48.0, db.batchStockDao().selectByNoBatch("B001")!!.stok, 1e-9)
        rule.onNodeWithText("BHN1 x2.0 [B001]").assertExists()

        rule.onNodeWithContentDescription("Hapus bahan").performClick()
        rule.waitForIdle()
        // Removing keeps the row but sets status 1 and returns the 2 to item stock, from 48 back
        // to 50.
        assertEquals("1", one("SELECT status FROM production_material_use WHERE noSpk = 'SPK-1'"))
        assertEquals(50.0, db.stockDao().getStock("BHN1", "UTAMA"), 1e-9)
        rule.onNodeWithText("Belum ada bahan.").assertExists()
    }
}
