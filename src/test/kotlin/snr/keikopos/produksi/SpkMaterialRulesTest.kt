/*
 * Calls two material-panel helpers directly with plain state holders rather than a screen, then
 * reads those holders and the test database to see what each one decided. One checks that an item
 * with units raises the unit sheet instead of writing a row. The other checks that a batch number
 * typed as the code is swapped for its item.
 */
package snr.keikopos.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.feature.produksi.SpkAddMaterialClick
import snr.keikopos.feature.produksi.loadMatDetails
import snr.keikopos.global.ToastLevel
import snr.keikopos.openTestDatabase

/** The rules the material panel rests on. */
class SpkMaterialRulesTest {
    @Test
    fun aMaterialWithUnitsAsksForAUnitFirst() {
        val db = openTestDatabase()
        // One unit for BHN2 is enough to make the click stop at the unit choice.
        val unitList = mutableStateOf(listOf(BarangUnitEntity("U1", "BHN2", nama = "Roll 1")))
        val showUnitSheet = mutableStateOf(false)
        // The Unconfined scope runs any work the click launches on this thread up to its first
        // suspension, so the checks below see its effect.
        SpkAddMaterialClick(
            CoroutineScope(Dispatchers.Unconfined), mutableStateOf("3"), mutableStateOf("BHN2"), unitList, mutableStateOf(null),
            showUnitSheet, SnackbarHostState(), FocusRequester(), mutableStateOf(""),
            mutableStateOf(ProductionOrderEntity("o1", "SPK-1", "2026-12-01", "PROD1", 1.0)), mutableStateOf(null),
            mutableStateOf(emptyList<ProductionMaterialUseEntity>()), mutableStateOf(""), mutableStateOf(""), mutableStateOf(""),
            mutableStateOf(ToastLevel.Info)
        )()
        assertTrue(showUnitSheet.value)
        // No material row may be written while the unit is still unchosen.
        assertEquals(0, db.queryOne("SELECT COUNT(*) FROM production_material_use") { it.getInt(1) })
    }

    @Test
    fun aBatchNumberTypedAsCodeResolvesToItsItem() = runBlocking {
        val db = openTestDatabase()
        db.barangDao().upsert(BarangEntity("BHN1", nama = "Kain", satuan = "m"))
        db.barangVarianDao().upsert(BarangVarianEntity("V1", "BHN1", nilai1 = "Merah"))
        // The batch B001 belongs to BHN1, so typing B001 as the code should lead back to BHN1.
        db.batchStockDao().addStok("BHN1", "B001", "UTAMA", 20.0)
        val kode = mutableStateOf("B001")
        val hasBatch = mutableStateOf(false)
        val varian = mutableStateOf(emptyList<BarangVarianEntity>())
        // The lookup writes its results into the passed holders, so kode, hasBatch and varian are
        // read afterwards.
        loadMatDetails(FocusRequester(), hasBatch, mutableStateOf(""), mutableStateOf(""), kode, varian,
            mutableStateOf(emptyList()), mutableStateOf(null), mutableStateOf(false))
        assertEquals("BHN1", kode.value)
        assertTrue(hasBatch.value)
        assertEquals(listOf("V1"), varian.value.map { it.id })
    }
}
