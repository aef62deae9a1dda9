/*
 * Reads and writes users rows. upsert replaces the whole row and delete only sets the isDeleted
 * flag. selectAll hides flagged users, while selectByNama still finds them. Rows are mapped by
 * column name.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.UserEntity
import java.sql.ResultSet

class UserDao(private val db: AppDatabase) {
    /** The users not deleted, by name. */
    fun selectAll(): List<UserEntity> =
        db.query("SELECT * FROM users WHERE isDeleted = 0 ORDER BY nama", map = ::toUser)

    /** The user named [nama], deleted or not. */
    fun selectByNama(nama: String): UserEntity? =
        db.queryOne("SELECT * FROM users WHERE nama = ?", nama, map = ::toUser)

    /**
     * password and hakAkses are stored exactly as they are held in the entity.
     */
    fun upsert(u: UserEntity) {
        db.execute(
            "INSERT OR REPLACE INTO users (id, nama, password, hakAkses, lokasi, isDeleted) VALUES (?,?,?,?,?,?)",
            u.id, u.nama, u.password, u.hakAkses, u.lokasi, u.isDeleted
        )
    }

    /** Soft delete: the row stays, flagged. */
    fun delete(id: String) {
        db.execute("UPDATE users SET isDeleted = 1 WHERE id = ?", id)
    }

    /**
     * A NULL hakAkses becomes "", the same as the entity default.
     */
    private fun toUser(rs: ResultSet) = UserEntity(
        rs.getString("id"), rs.getString("nama"), rs.getString("password"), rs.getString("hakAkses") ?: "",
        rs.getString("lokasi"), rs.getInt("isDeleted")
    )
}
