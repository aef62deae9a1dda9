/*
 * Lets users be added, edited and deleted, each with a set of access rights. `UserViewModel` holds
 * the form and the user list in one `UserState`. It writes through the user DAO, then reloads the
 * list and posts a toast. The screen shows the form and a sheet listing users. Picking a user
 * fills the form, and deleting one passes through a confirm dialog. Toasts are shown in the
 * snackbar and then cleared.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.CommonCompactButton
import snr.keikopos.global.CommonCompactOutlinedButton
import snr.keikopos.global.CommonCompactOutlinedInput
import snr.keikopos.global.CommonDialog
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.BackHandler
import java.util.UUID

/** The rights a user can hold: the keys the transaction menu asks hasPermission for. */
val permissionKeys = listOf(
    "Penjualan", "Pembelian", "ReturJual", "ReturBeli", "Piutang", "Hutang", "Penggunaan",
    "Penyesuaian", "ByOperasional", "KasKeluar", "KasMasuk", "JurnalUmum", "ProsesJurnal", "SPK"
)

/**
 * `editId` null means the form makes a new user; otherwise it names the user being edited.
 */
data class UserState(
    val users: List<UserEntity> = emptyList(),
    val editId: String? = null,
    val nama: String = "",
    val password: String = "",
    val hak: Set<String> = emptySet(),
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info
)

class UserViewModel(repositorySwitcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    private val userDao = repositorySwitcher.db.userDao()
    // The setter is public: the screen writes form fields and clears toasts on it directly.
    var state by mutableStateOf(UserState())

    fun reload() { state = state.copy(users = userDao.selectAll()) }

    fun edit(u: UserEntity) {
        // The password field is left empty when editing, so the stored one is not shown. Split
        // names outside `permissionKeys`, such as the "" that an empty `hakAkses` gives, are
        // dropped when `save` filters.
        state = state.copy(editId = u.id, nama = u.nama, password = "", hak = u.hakAkses.split(',').map { it.trim() }.toSet())
    }

    // Clears only the form; the list and any pending toast are kept.
    fun reset() { state = state.copy(editId = null, nama = "", password = "", hak = emptySet()) }

    fun toggle(key: String) { state = state.copy(hak = if (key in state.hak) state.hak - key else state.hak + key) }

    fun toast(message: String, level: ToastLevel) { state = state.copy(toastMessage = message, toastLevel = level) }

    /** Saves the form; a blank password on an edit keeps the old one. A deleted user of that name comes back. */
    fun save() {
        val nama = state.nama.trim()
        // `return toast(...)` posts the warning and leaves `save` without writing.
        if (nama.isEmpty()) return toast("Nama pengguna wajib diisi", ToastLevel.Warning)
        val same = userDao.selectByNama(nama)
        // The name is refused only when it belongs to another user who is not deleted; the user
        // being edited, or a deleted user of that name, passes.
        if (same != null && same.isDeleted == 0 && same.id != state.editId) return toast("Nama $nama sudah dipakai", ToastLevel.Warning)
        // The edited user is looked up in the loaded list; failing that, the same-name row is
        // used. This lets a deleted user of that name be written again with its old id.
        val old = state.editId?.let { id -> state.users.firstOrNull { it.id == id } } ?: same
        // Rights are stored in `permissionKeys` order whatever the click order, e.g. {"SPK",
        // "Penjualan"} becomes "Penjualan,SPK".
        val hakAkses = permissionKeys.filter { it in state.hak }.joinToString(",")
        userDao.upsert(
            UserEntity(
                id = old?.id ?: UUID.randomUUID().toString(),
                nama = nama,
                password = state.password.ifEmpty { old?.password },
                hakAkses = hakAkses,
                lokasi = old?.lokasi
            )
        )
        // The message is chosen before `reset` clears `editId`, so it still tells a new user from
        // an edited one.
        toast(if (state.editId == null) "Pengguna $nama disimpan" else "Pengguna $nama diubah", ToastLevel.Success)
        reset()
        reload()
    }

    suspend fun delete(u: UserEntity) {
        // The user of the current session cannot be deleted; that case returns after a warning.
        if (u.id == sessionManager.userId) return toast("Pengguna yang sedang masuk tidak dapat dihapus", ToastLevel.Warning)
        deleteUserAction {
            userDao.delete(u.id)
            // If the form was showing the deleted user, it is cleared so a later save cannot reuse
            // that id.
            if (state.editId == u.id) reset()
            reload()
        }
        toast("Pengguna ${u.nama} dihapus", ToastLevel.Success)
    }
}

/** Users and their rights: the form adds or edits one, F5 opens the list to pick or delete. */
@Composable
fun UserScreen(onClose: () -> Unit) {
    val repositorySwitcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // Built once per repository switcher; the session manager is captured from the first
    // composition.
    val viewModel = remember(repositorySwitcher) { UserViewModel(repositorySwitcher, sessionManager) }
    val state = viewModel.state
    val scope = rememberCoroutineScope()
    val showListDialog = remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf<UserEntity?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }
    val focus = remember { FocusRequester() }

    // Loads the users once and focuses the box so that key events reach its preview filter.
    LaunchedEffect(Unit) { viewModel.reload(); focus.requestFocus() }
    // `showSnackbar` suspends while the toast is shown; the message is cleared afterwards, so the
    // same text can trigger the effect again.
    LaunchedEffect(state.toastMessage) {
        state.toastMessage?.let { snackbarHostState.showSnackbar(it); viewModel.state = viewModel.state.copy(toastMessage = null) }
    }
    BackHandler(onBack = onClose)

    Box(
        Modifier.fillMaxSize().onPreviewKeyEvent(UserScreenKeyFilter(showListDialog)).focusRequester(focus).focusable()
    ) {
        Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali") }
                Text("Pengguna", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                CommonCompactOutlinedButton("Daftar Pengguna (F5)", onClick = { showListDialog.value = true })
                HelpButton("Pengguna")
            }
            CommonSurfaceCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(if (state.editId == null) "Pengguna Baru" else "Ubah Pengguna", style = MaterialTheme.typography.titleMedium)
                    // Form edits write a copy of the current state straight into the view model.
                    CommonCompactOutlinedInput(state.nama, { viewModel.state = state.copy(nama = it) }, label = "Nama", modifier = Modifier.fillMaxWidth())
                    CommonCompactOutlinedInput(
                        state.password, { viewModel.state = state.copy(password = it) },
                        label = if (state.editId == null) "Password" else "Password (kosong: tetap)",
                        modifier = Modifier.fillMaxWidth(), visualTransformation = PasswordVisualTransformation()
                    )
                    Text("Hak Akses", style = MaterialTheme.typography.labelLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        permissionKeys.forEach { key ->
                            Row(
                                Modifier.toggleable(key in state.hak, role = Role.Checkbox) { viewModel.toggle(key) },
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Checkbox(checked = key in state.hak, onCheckedChange = null)
                                Text(key, Modifier.padding(end = 8.dp))
                            }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CommonCompactButton("Simpan", onClick = { viewModel.save() })
                        CommonCompactOutlinedButton("Baru", onClick = { viewModel.reset() })
                    }
                }
            }
            Spacer(Modifier.weight(1f))
            // Each snackbar is drawn with the level of the latest toast.
            SnackbarHost(snackbarHostState) { CustomToastSnackbar(it, state.toastLevel) }
        }
    }

    CommonResponsiveSheet(showDialog = showListDialog.value, onDismiss = { showListDialog.value = false }) {
        Text("Daftar Pengguna", style = MaterialTheme.typography.titleMedium)
        LazyColumn(Modifier.weight(1f)) {
            val users = state.users
            items(
                users.size,
                key = UserListKeyLambda({ (it as UserEntity).id }, users),
                contentType = UserListContentTypeLambda(UserListNoKey, users)
            ) { i ->
                val u = users[i]
                Row(
                    Modifier.fillMaxWidth().clickable { viewModel.edit(u); showListDialog.value = false }.padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(u.nama, fontWeight = FontWeight.SemiBold)
                        Text(u.hakAkses.replace(",", ", "), style = MaterialTheme.typography.bodySmall)
                    }
                    // Only marks the user; the actual delete waits for the confirm dialog below.
                    IconButton(onClick = { deleting = u }) { Icon(Icons.Filled.Delete, contentDescription = "Hapus ${u.nama}") }
                }
                HorizontalDivider()
            }
        }
        CommonCompactOutlinedButton("Tutup", onClick = { showListDialog.value = false })
    }

    deleting?.let { u ->
        CommonDialog(
            type = DialogType.QUESTION,
            title = "Hapus Pengguna",
            message = "Hapus pengguna ${u.nama}?",
            onConfirm = { deleting = null; scope.launch { viewModel.delete(u) } },
            onDismiss = { deleting = null }
        )
    }
}
