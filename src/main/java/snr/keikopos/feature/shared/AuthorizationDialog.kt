/*
 * Holds the state of an authorization prompt for a guarded action and draws the dialog for it.
 * `AuthState.open` loads the users who are not deleted, keeps those holding the permission, and
 * preselects the first. The dialog keeps only whether its dropdown is open. It hands the picked
 * user, password edits, confirm and dismiss back through callbacks, so the caller must copy each
 * change into a new `AuthState`. `isAuthorized` compares the typed password with the chosen user's
 * and checks the permission again; a blank `permissionKey` lets any listed user pass.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission

/**
 * An authorization asked of a user holding [permissionKey] (e.g. a supervisor) before a guarded
 * action; shown while [show]. [users] are the users who may authorize.
 */
data class AuthState(
    val show: Boolean = false,
    val title: String = "Otorisasi",
    val permissionKey: String = "",
    val users: List<UserEntity> = emptyList(),
    val selectedUser: UserEntity? = null,
    val password: String = "",
    val error: String? = null
) {
    /** True when the chosen user's password matches and he holds [permissionKey]. */
    fun isAuthorized(): Boolean = selectedUser != null && (selectedUser.password ?: "") == password &&
        (permissionKey.isBlank() || hasPermission(selectedUser.hakAkses, permissionKey))

    /**
     * Builds the opening state of the prompt; it does not check a password.
     */
    companion object {
        /** An open authorization for [permissionKey], listing the users who hold it. */
        fun open(db: AppDatabase, permissionKey: String, title: String = "Otorisasi"): AuthState {
            // Lists only users with `isDeleted = 0`, ordered by name, so the dropdown reads
            // alphabetically.
            val users = db.query("SELECT * FROM users WHERE isDeleted = 0 ORDER BY nama") {
                // A null `hakAkses` becomes an empty string, so the permission check below never
                // receives null.
                UserEntity(it.getString("id"), it.getString("nama"), it.getString("password"), it.getString("hakAkses") ?: "", it.getString("lokasi"))
            }.filter { permissionKey.isBlank() || hasPermission(it.hakAkses, permissionKey) }
            // The first permitted user is preselected, and the password and error start empty. If
            // nobody holds the permission, the list is empty, `selectedUser` is null, and
            // `isAuthorized` stays false.
            return AuthState(true, title, permissionKey, users, users.firstOrNull())
        }
    }
}

/** The authorization dialog: pick a user, type his password, confirm. */
@Composable
fun AuthorizationDialog(
    authState: AuthState,
    onUserSelected: (UserEntity) -> Unit,
    onPasswordChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // Returning before `remember` drops the dropdown state while hidden, so each showing starts
    // with the menu closed.
    if (!authState.show) return
    var expanded by remember { mutableStateOf(false) }
    // The confirm button only calls `onConfirm`; this dialog never calls `isAuthorized` or sets
    // `error` itself.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("🔐 ${authState.title}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The box reports open and close requests through `onExpandedChange`, which writes
                // the local `expanded` flag.
                ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
                    // This field is read-only and shows the chosen user's name, or nothing when
                    // none is chosen. `menuAnchor` positions the dropdown beneath it.
                    OutlinedTextField(
                        value = authState.selectedUser?.nama ?: "", onValueChange = {}, readOnly = true, label = { Text("Pengguna") },
                        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
                        modifier = Modifier.fillMaxWidth().menuAnchor()
                    )
                    ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                        // Picking a user only reports it and closes the menu; the shown name
                        // changes once the caller passes a new `authState`.
                        authState.users.forEach { u -> DropdownMenuItem(text = { Text(u.nama) }, onClick = { onUserSelected(u); expanded = false }) }
                    }
                }
                // The password is masked, and its value comes from `authState`, so typing shows up
                // only after the caller stores it via `onPasswordChange`.
                OutlinedTextField(
                    value = authState.password, onValueChange = onPasswordChange, label = { Text("Password") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth()
                )
                // The error line appears only while the caller has set a non-null `error`.
                authState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text("OTORISASI") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("BATAL") } }
    )
}
