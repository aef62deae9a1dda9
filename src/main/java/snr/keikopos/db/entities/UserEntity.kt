package snr.keikopos.db.entities

/** A user; [hakAkses] is the comma-separated list of the permission keys he holds. */
data class UserEntity(
    val id: String,
    val nama: String,
    val password: String? = null,
    val hakAkses: String = "",
    val lokasi: String? = null,
    val isDeleted: Int = 0
)

/** Whether the rights [hak] (a user's hakAkses) hold the permission [key]. */
fun hasPermission(hak: String, key: String): Boolean =
    hak.split(',').any { it.trim().equals(key, ignoreCase = true) }
