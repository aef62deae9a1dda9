/*
 * Shared setup for the kas tests: each KasTestEnv opens its own database, logs in "admin",
 * supplies the session and repositories to a screen through Provide, and answers single-number
 * queries.
 */
package snr.keikopos.kas

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.AppDatabase
import snr.keikopos.openTestDatabase
import snr.keikopos.shared.repository.RepositorySwitcher

/** A fresh seeded database with admin logged in, and the locals a screen reads. */
class KasTestEnv {
    val db: AppDatabase = openTestDatabase()
    val session = SessionManager(db).apply { login("admin") }
    val repos = RepositorySwitcher(db)

    @Composable
    fun Provide(content: @Composable () -> Unit) {
        CompositionLocalProvider(LocalSessionManager provides session, LocalRepositorySwitcher provides repos) { content() }
    }

    /**
     * Reads column 1 of the query result as a Double; a null from queryOne is reported as 0.0.
     */
    fun dbl(sql: String, vararg args: Any?): Double = db.queryOne(sql, *args) { it.getDouble(1) } ?: 0.0
}
