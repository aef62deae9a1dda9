/*
 * Builds a new partner record from four text-field states and upserts it. It then reloads the
 * partner list from the database, closes the add form and clears its fields.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.RekananEntity

internal suspend fun saveNewRekanan(newRekananNama: MutableState<String>, newRekananJenisProses: MutableState<String>, newRekananAlamat: MutableState<String>, newRekananTelepon: MutableState<String>, rekananList: MutableState<List<RekananEntity>>, showAddRekanan: MutableState<Boolean>) {
    try {
        // The name is only trimmed and may end up empty. The other three fields become null when
        // blank after trimming, so "  " gives null. Each call gets a fresh random id.
        val r = RekananEntity(
                id = UUID.randomUUID().toString(),
                nama = newRekananNama.value.trim(),
                alamat = newRekananAlamat.value.trim().takeIf { it.isNotBlank() },
                jenisProses = newRekananJenisProses.value.trim().takeIf { it.isNotBlank() },
                telepon = newRekananTelepon.value.trim().takeIf { it.isNotBlank() },
                modifiedDate = System.currentTimeMillis(),
                isDeleted = 0,
            )
        DatabaseHelper.database.rekananDao().upsert(r)
        // The list is reloaded in full rather than appended to, so it holds what the DAO returns
        // after the upsert.
        rekananList.value = DatabaseHelper.database.rekananDao().selectAllList()
        // If any step above throws, the form stays open with its input kept, and the error is only
        // printed.
        showAddRekanan.value = false
        newRekananNama.value = ""
        newRekananJenisProses.value = ""
        newRekananAlamat.value = ""
        newRekananTelepon.value = ""
    } catch (e: Exception) { println("Error tambah rekanan: ${e.message}") }
}
