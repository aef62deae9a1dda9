package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

data class BiayaOperasionalState(
    val list: List<BiayaOperasionalModel> = emptyList(),
    val searchTerm: String = "",
    val tanggal: String = DateTimeUtils.getCurrentDateTimeString(),
    val namaBiaya: String = "",
    val keterangan: String = "",
    val jumlah: String = "",
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info
) {
    /** What the expenses shown (not deleted) add up to. */
    val total: Double get() = list.filter { it.isDeleted == 0 }.sumOf { it.jumlah }
}

class BiayaOperasionalViewModel(private val repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    var state by mutableStateOf(BiayaOperasionalState())
    private val repository get() = repositorySwitcher.biayaOperasionalRepository

    init { load() }

    fun load() { state = state.copy(list = repository.search(state.searchTerm)) }

    fun onSearchChange(value: String) { state = state.copy(searchTerm = value) }
    fun clearSearch() { state = state.copy(searchTerm = ""); load() }
    fun onTanggalChange(value: String) { state = state.copy(tanggal = value) }
    fun onNamaBiayaChange(value: String) { state = state.copy(namaBiaya = value) }
    fun onKeteranganChange(value: String) { state = state.copy(keterangan = value) }
    fun onJumlahChange(value: String) { state = state.copy(jumlah = value.filter { it.isDigit() || it == ',' || it == '.' }) }
    fun clearToast() { state = state.copy(toastMessage = null) }

    private fun toast(message: String, level: ToastLevel) { state = state.copy(toastMessage = message, toastLevel = level) }

    fun save() {
        val jumlah = state.jumlah.toDoubleLocale()
        val tanggal = DateTimeUtils.normalTanggal(state.tanggal)
        when {
            state.namaBiaya.isBlank() -> return toast("Jenis biaya harus diisi", ToastLevel.Warning)
            jumlah <= 0 -> return toast("Jumlah harus lebih dari 0", ToastLevel.Warning)
            tanggal == null -> return toast("Tanggal tidak valid (yyyy-MM-dd HH:mm:ss)", ToastLevel.Warning)
        }
        val noTrx = repository.save(
            BiayaOperasionalModel(null, tanggal!!, state.namaBiaya.trim(), state.keterangan.trim(), jumlah, sessionManager.userId, sessionManager.lokasi)
        )
        state = BiayaOperasionalState(searchTerm = state.searchTerm, toastMessage = "Biaya $noTrx disimpan", toastLevel = ToastLevel.Success)
        load()
    }

    fun delete(noTrx: String) {
        repository.delete(noTrx)
        toast("Biaya $noTrx dihapus", ToastLevel.Info)
        load()
    }

    fun undelete(noTrx: String) {
        repository.undelete(noTrx)
        toast("Biaya $noTrx dikembalikan", ToastLevel.Success)
        load()
    }
}

