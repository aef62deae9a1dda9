package snr.keikopos

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.DatabaseHelper
import java.io.File

/** Opens a new, seeded database in a temporary file as the app's database. */
fun openTestDatabase(): AppDatabase {
    val file = File.createTempFile("keikopos-test", ".db")
    file.delete()
    file.deleteOnExit()
    return DatabaseHelper.open(file.path)
}
