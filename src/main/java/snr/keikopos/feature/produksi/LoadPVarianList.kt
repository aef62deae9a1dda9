package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangVarianEntity

internal suspend fun loadPVarianList(pk: String, pVarianList: MutableState<List<BarangVarianEntity>>) {
    // A blank pk skips the query and leaves the current list unchanged.
    if (pk.isNotBlank()) {
        try {
            pVarianList.value = DatabaseHelper.database.barangVarianDao().selectByBarang(pk)
        } catch (_: Exception) {
            // load errors are ignored; the list keeps its previous value
        }
    }
}
