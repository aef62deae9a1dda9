package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.KasModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils

data class KasState(
    val list: List<KasModel> = emptyList(),
    val searchTerm: String = "",
    /** The record being edited; null while recording a new one. */
    val editNoTrx: String? = null,
    val tanggal: String = DateTimeUtils.getCurrentDateTimeString(),
    val akun: String = "",
    val keterangan: String = "",
    val jumlah: String = "",
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info
) {
    val total: Double get() = list.filter { it.isDeleted == 0 }.sumOf { it.jumlah }
}

/** The view model of Kas Keluar ([jenis] KELUAR) or Kas Masuk ([jenis] MASUK). */
class KasViewModel(private val repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager, val jenis: String) {
    var state by mutableStateOf(KasState())
    private val repository get() = repositorySwitcher.kasRepository
    private val judul = if (jenis == "MASUK") "Kas masuk" else "Kas keluar"

    init { load() }

    fun load() { state = state.copy(list = repository.search(jenis, state.searchTerm)) }

    fun onSearchChange(value: String) { state = state.copy(searchTerm = value) }
    fun clearSearch() { state = state.copy(searchTerm = ""); load() }
    fun onTanggalChange(value: String) { state = state.copy(tanggal = value) }
    fun onAkunChange(value: String) { state = state.copy(akun = value) }
    fun onKeteranganChange(value: String) { state = state.copy(keterangan = value) }
    fun onJumlahChange(value: String) { state = state.copy(jumlah = value.filter { it.isDigit() || it == ',' || it == '.' }) }
    fun clearToast() { state = state.copy(toastMessage = null) }

    private fun toast(message: String, level: ToastLevel) { state = state.copy(toastMessage = message, toastLevel = level) }

    /** Loads [kas] into the form; saving then updates it. */
    fun edit(kas: KasModel) {
        state = state.copy(
            editNoTrx = kas.noTrx, tanggal = kas.tanggal, akun = kas.akun ?: "",
            keterangan = kas.keterangan ?: "", jumlah = formatInputNumber(kas.jumlah)
        )
    }

    fun cancelEdit() { state = KasState(list = state.list, searchTerm = state.searchTerm) }

    fun save() {
        val jumlah = state.jumlah.toDoubleLocale()
        val tanggal = DateTimeUtils.normalTanggal(state.tanggal)
        when {
            state.akun.isBlank() -> return toast("Akun harus diisi", ToastLevel.Warning)
            jumlah <= 0 -> return toast("Jumlah harus lebih dari 0", ToastLevel.Warning)
            tanggal == null -> return toast("Tanggal tidak valid (yyyy-MM-dd HH:mm:ss)", ToastLevel.Warning)
        }
        val noTrx = repository.save(
            KasModel(state.editNoTrx ?: "", tanggal!!, jenis, state.akun.trim(), state.keterangan.trim(), jumlah, sessionManager.userId, sessionManager.lokasi)
        )
        state = KasState(searchTerm = state.searchTerm, toastMessage = "$judul $noTrx disimpan", toastLevel = ToastLevel.Success)
        load()
    }

    fun delete(noTrx: String) {
        repository.delete(noTrx)
        if (state.editNoTrx == noTrx) cancelEdit()
        toast("$judul $noTrx dihapus", ToastLevel.Info)
        load()
    }

    fun undelete(noTrx: String) {
        repository.undelete(noTrx)
        toast("$judul $noTrx dikembalikan", ToastLevel.Success)
        load()
    }
}

