/*
 * Holds the logged-in session in memory and passes stored preferences straight through to the
 * settings table. login must succeed before currentUser, currentPerusahaan and lokasi carry
 * values. Until then they are null or empty, and userId is empty. Every preference property goes
 * through the pref delegate, so each read is a query and each write is an insert-or-replace or a
 * delete; nothing is cached in the object.
 */
package snr.keikopos.data

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.models.PerusahaanModel
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The logged-in session: the user and his rights, the company, the lokasi, and the stored
 * preferences (kept in the settings table, so they survive a restart).
 */
class SessionManager(private val db: AppDatabase = DatabaseHelper.database) {
    var currentUser: UserEntity? = null
        private set
    var currentPerusahaan: PerusahaanModel? = null
        private set
    /**
     * Publicly settable, unlike the two fields above, so the working lokasi can be changed after
     * login.
     */
    var lokasi: String = ""

    val currentHakAkses: String? get() = currentUser?.hakAkses
    /**
     * Gives an empty string, not null, while no one is logged in.
     */
    val userId: String get() = currentUser?.id ?: ""

    /** Logs in the user named [nama]; false when there is no such user. */
    fun login(nama: String): Boolean {
        // Only rows with isDeleted = 0 match. If several users share the same nama, queryOne keeps
        // the first row returned.
        val user = db.queryOne("SELECT * FROM users WHERE nama = ? AND isDeleted = 0", nama) {
            UserEntity(it.getString("id"), it.getString("nama"), it.getString("password"), it.getString("hakAkses") ?: "", it.getString("lokasi"))
        } ?: return false
        currentUser = user
        // Takes the company with the lowest id. It is null when the table is empty, and login
        // still succeeds in that case.
        currentPerusahaan = db.queryOne("SELECT * FROM perusahaan ORDER BY id LIMIT 1") {
            PerusahaanModel(it.getInt("id"), it.getString("nama"), it.getString("alamat"), it.getString("telepon"), it.getString("tipeUsaha"), it.getDouble("taxPercent"))
        }
        // The user's own lokasi wins. Otherwise the lowest kode among non-deleted lokasi rows is
        // used, and an empty string when there are none.
        lokasi = user.lokasi ?: db.queryOne("SELECT kode FROM lokasi WHERE isDeleted = 0 ORDER BY kode LIMIT 1") { it.getString(1) } ?: ""
        return true
    }

    var iakPhone: String? by pref("iakPhone")
    var iakApiKey: String? by pref("iakApiKey")
    var ocrApiKey: String? by pref("ocrApiKey")
    var ocrModel: String? by pref("ocrModel")
    var ocrProviders: String? by pref("ocrProviders")
    var ocrBaseUrl: String? by pref("ocrBaseUrl")
    var muEmail: String? by pref("muEmail")
    var pulsaUpsell: String? by pref("pulsaUpsell")
    var postpaidUpsell: String? by pref("postpaidUpsell")
    var plnUpsell: String? by pref("plnUpsell")
    var etollUpsell: String? by pref("etollUpsell")
    var dataUpsell: String? by pref("dataUpsell")
    var gameUpsell: String? by pref("gameUpsell")
    var voucherUpsell: String? by pref("voucherUpsell")
    var pgnUpsell: String? by pref("pgnUpsell")
    var emeteraiUpsell: String? by pref("emeteraiUpsell")
    var otherUpsell: String? by pref("otherUpsell")

    /** A preference stored under [key] in the settings table; null removes it. */
    private fun pref(key: String) = object : ReadWriteProperty<SessionManager, String?> {
        // Queries the table on every read and gives null when no row holds the key.
        override fun getValue(thisRef: SessionManager, property: KProperty<*>): String? =
            db.queryOne("SELECT value FROM settings WHERE key = ?", key) { it.getString(1) }

        override fun setValue(thisRef: SessionManager, property: KProperty<*>, value: String?) {
            // Assigning null deletes the row, so a later read gives null again instead of a stored
            // empty value.
            if (value == null) db.execute("DELETE FROM settings WHERE key = ?", key)
            else db.execute("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)", key, value)
        }
    }
}

fun SessionManager.getCurrentPerusahaan(): PerusahaanModel? = currentPerusahaan

fun SessionManager.getLokasi(): String = lokasi
