/*
 * Opens one SQLite connection over JDBC, applies the bundled schema script to it, and wraps it in
 * AppDatabase, which every DAO here receives. DatabaseHelper keeps the single open instance: the
 * first read of database opens the default path, and a later open closes the current connection
 * before replacing it. AppDatabase sends all SQL through query, execute and transaction, which are
 * synchronized on the instance so the one connection serves one statement at a time. A transaction
 * started inside another joins the outer one.
 */
package snr.keikopos.db

import snr.keikopos.db.dao.BarangDao
import snr.keikopos.db.dao.BarangUnitDao
import snr.keikopos.db.dao.BarangVarianDao
import snr.keikopos.db.dao.BatchStockDao
import snr.keikopos.db.dao.DashboardDao
import snr.keikopos.db.dao.BiayaOperasionalDao
import snr.keikopos.db.dao.HutangBayarDao
import snr.keikopos.db.dao.KasDao
import snr.keikopos.db.dao.PiutangBayarDao
import snr.keikopos.db.dao.JurnalDao
import snr.keikopos.db.dao.StockDao
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.dao.MasterImportDao
import snr.keikopos.db.dao.BomDao
import snr.keikopos.db.dao.ProductionMaterialUseDao
import snr.keikopos.db.dao.ProductionOverheadCostDao
import snr.keikopos.db.dao.ProductionPlanDao
import snr.keikopos.db.dao.ProductionResultDao
import snr.keikopos.db.dao.RekananDao
import snr.keikopos.db.dao.CustomerDao
import snr.keikopos.db.dao.JualDao
import snr.keikopos.db.dao.ReturBeliDao
import snr.keikopos.db.dao.ReturJualDao
import snr.keikopos.db.dao.BarangViewDao
import snr.keikopos.db.dao.SupplierSearchDao
import snr.keikopos.db.dao.StockOpnameDao
import snr.keikopos.db.dao.TransferStockDao
import snr.keikopos.db.dao.PembelianDao
import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet

/**
 * The app database: one SQLite file over JDBC. Its path is the setting `keikopos.db`
 * (system property, else env KEIKOPOS_DB, else ~/.keikopos/keikopos.db).
 */
object DatabaseHelper {
    /**
     * Null until the first open. The database getter opens a connection only while this is null.
     */
    private var opened: AppDatabase? = null

    /**
     * The first read opens the default path; after that, every read returns the same instance
     * until open is called again.
     */
    val database: AppDatabase
        get() = opened ?: open(defaultPath())

    fun defaultPath(): String = System.getProperty("keikopos.db")
        ?: System.getenv("KEIKOPOS_DB")
        ?: File(System.getProperty("user.home"), ".keikopos/keikopos.db").path

    /** Opens (or reopens) the database file and applies schema.sql. */
    @Synchronized
    fun open(path: String): AppDatabase {
        // Closes the previous connection, so an AppDatabase obtained before a reopen stops
        // working.
        opened?.close()
        // Creates any missing parent directories, so a first run can create the file under a fresh
        // ~/.keikopos folder.
        File(path).absoluteFile.parentFile?.mkdirs()
        val db = AppDatabase(DriverManager.getConnection("jdbc:sqlite:$path"))
        // The schema runs on every open, so the script has to tolerate running against a database
        // that already has its tables.
        db.applySchema()
        opened = db
        return db
    }
}

class AppDatabase(private val connection: Connection) {
    /**
     * Each DAO is built once per AppDatabase and given this instance, so all DAO calls share one
     * connection. The accessors below return these same objects.
     */
    private val stockDao = StockDao(this)
    private val barangDao = BarangDao(this)
    private val barangVarianDao = BarangVarianDao(this)
    private val barangUnitDao = BarangUnitDao(this)
    private val batchStockDao = BatchStockDao(this)
    private val dashboardDao = DashboardDao(this)
    private val userDao = UserDao(this)
    private val masterImportDao = MasterImportDao(this)
    private val biayaOperasionalDao = BiayaOperasionalDao(this)
    private val kasDao = KasDao(this)
    private val piutangBayarDao = PiutangBayarDao(this)
    private val hutangBayarDao = HutangBayarDao(this)
    private val productionMaterialUseDao = ProductionMaterialUseDao(this)
    private val productionOverheadCostDao = ProductionOverheadCostDao(this)
    private val productionPlanDao = ProductionPlanDao(this)
    private val productionResultDao = ProductionResultDao(this)
    private val rekananDao = RekananDao(this)
    private val bomDao = BomDao(this)
    private val jurnalDao = JurnalDao(this)
    private val barangViewDao = BarangViewDao(this)
    private val supplierSearchDao = SupplierSearchDao(this)
    private val stockOpnameDao = StockOpnameDao(this)
    private val transferStockDao = TransferStockDao(this)
    private val customerDao = CustomerDao(this)
    private val jualDao = JualDao(this)
    private val returJualDao = ReturJualDao(this)
    private val returBeliDao = ReturBeliDao(this)
    private val pembelianDao = PembelianDao(this)

    fun stockDao() = stockDao
    fun barangDao() = barangDao
    fun barangVarianDao() = barangVarianDao
    fun barangUnitDao() = barangUnitDao
    fun batchStockDao() = batchStockDao
    fun dashboardDao() = dashboardDao
    fun userDao() = userDao
    fun masterImportDao() = masterImportDao
    fun biayaOperasionalDao() = biayaOperasionalDao
    fun kasDao() = kasDao
    fun piutangBayarDao() = piutangBayarDao
    fun hutangBayarDao() = hutangBayarDao
    fun productionMaterialUseDao() = productionMaterialUseDao
    fun productionOverheadCostDao() = productionOverheadCostDao
    fun productionPlanDao() = productionPlanDao
    fun productionResultDao() = productionResultDao
    fun rekananDao() = rekananDao
    fun bomDao() = bomDao
    fun jurnalDao() = jurnalDao
    fun barangViewDao() = barangViewDao
    fun supplierSearchDao() = supplierSearchDao
    fun stockOpnameDao() = stockOpnameDao
    fun transferStockDao() = transferStockDao
    fun customerDao() = customerDao
    fun jualDao() = jualDao
    fun returJualDao() = returJualDao
    fun returBeliDao() = returBeliDao
    fun pembelianDao() = pembelianDao

    fun applySchema() {
        // Reads the script from the classpath root. The !! throws when no schema.sql resource is
        // bundled.
        val text = DatabaseHelper::class.java.getResource("/schema.sql")!!.readText()
        // Only whole-line comments are removed. A -- written after SQL on the same line stays in
        // the statement.
        val sql = text.lines().filterNot { it.trimStart().startsWith("--") }.joinToString("\n")
        // Statements split where a semicolon is followed by optional whitespace and a newline. For
        // example, "A;\nB;" gives A and B, and removeSuffix strips the last statement's semicolon,
        // which has no newline after it. A semicolon in the middle of a line does not split.
        connection.createStatement().use { st ->
            sql.split(Regex(";\\s*\\n")).map { it.trim().removeSuffix(";") }.filter { it.isNotEmpty() }
                .forEach { st.executeUpdate(it) }
        }
    }

    /** Runs a query with `?` parameters and maps every row. */
    @Synchronized
    fun <T> query(sql: String, vararg args: Any?, map: (ResultSet) -> T): List<T> =
        connection.prepareStatement(sql).use { ps ->
            args.forEachIndexed { i, a -> ps.setObject(i + 1, a) }
            // Arguments are bound 1-based in the order given. Every row is mapped while the
            // ResultSet is open, and both the ResultSet and the statement are closed afterwards,
            // so map must copy values out rather than keep the ResultSet.
            ps.executeQuery().use { rs -> buildList { while (rs.next()) add(map(rs)) } }
        }

    /**
     * Reads all matching rows through query and keeps the first, giving null when there is none.
     */
    fun <T> queryOne(sql: String, vararg args: Any?, map: (ResultSet) -> T): T? =
        query(sql, *args, map = map).firstOrNull()

    /** Runs an insert, update or delete with `?` parameters; returns the rows changed. */
    @Synchronized
    fun execute(sql: String, vararg args: Any?): Int =
        connection.prepareStatement(sql).use { ps ->
            args.forEachIndexed { i, a -> ps.setObject(i + 1, a) }
            // Returns the number of rows changed. BatchStockDao.addStok relies on a 0 here to
            // decide to insert instead.
            ps.executeUpdate()
        }

    /** The next number after [base] in [column] of [table]: [base] + a 4-digit count (0001, 0002, ...). */
    fun nextSequence(table: String, base: String, column: String = "noTrx"): String {
        // Takes the highest existing value that starts with base, compared as text.
        val last = queryOne("SELECT MAX($column) FROM $table WHERE $column LIKE ?", "$base%") { it.getString(1) }
        // With base "PJ-", a last value of "PJ-0007" leaves suffix "0007", giving 7 + 1 = 8 and
        // the result "PJ-0008". With no row, or a suffix that is not a number, the count starts
        // again at 1, giving "PJ-0001".
        val n = (last?.removePrefix(base)?.toIntOrNull() ?: 0) + 1
        return base + n.toString().padStart(4, '0')
    }

    /** Runs [block] in one transaction: all its writes land, or none. */
    @Synchronized
    fun <T> transaction(block: () -> T): T {
        // When autoCommit is already off, a transaction is in progress, so block joins it and the
        // outer commit or rollback covers both.
        if (!connection.autoCommit) return block()
        connection.autoCommit = false
        try {
            // Commits only after block returns normally, then hands back block's value.
            return block().also { connection.commit() }
        } catch (e: Throwable) {
            // Any throwable undoes every write made since autoCommit was switched off, then is
            // rethrown to the caller.
            connection.rollback()
            throw e
        } finally {
            // Restored even after a failure, so the next execute outside a transaction commits by
            // itself again.
            connection.autoCommit = true
        }
    }

    fun close() = connection.close()
}

/**
 * str passes SQL NULL through as null, while dbl and int give 0 for NULL, as JDBC getters do.
 */
fun ResultSet.str(column: String): String? = getString(column)
fun ResultSet.dbl(column: String): Double = getDouble(column)
fun ResultSet.int(column: String): Int = getInt(column)
