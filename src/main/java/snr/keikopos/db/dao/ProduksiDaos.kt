/*
 * Reads and writes the production tables (orders, material use, overhead costs, plans, results),
 * partners (rekanan) and bills of materials through one shared AppDatabase, and also offers a
 * barang search. Every upsert is an INSERT OR REPLACE, so saving an entity again overwrites the
 * clashing row with every column taken from the entity. Reads map columns back by name into the
 * entity constructors. The material-use, overhead, rekanan and BOM lists skip rows flagged as
 * removed, while the plan list returns every row. Plans and overheads of an SPK can be wiped
 * physically with deleteByNoSpk, while BOM lines are only flagged.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.entities.BomEntity
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionOverheadCostEntity
import snr.keikopos.db.entities.ProductionPlanEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.db.entities.RekananEntity
import java.sql.ResultSet

/**
 * Production orders (SPK): a full-row upsert, the list, and a prefix count over noSpk.
 */
class ProductionOrderDao(private val db: AppDatabase) {
    /**
     * The value list follows the 22-name column list one for one. Adding a column means adding its
     * name, a placeholder and the value, all at the same position.
     */
    fun upsert(o: ProductionOrderEntity) {
        db.execute(
            "INSERT OR REPLACE INTO production_order (id, noSpk, Tanggal, kodeProduk, qtyRencana, JmlProduksi, NilaiBeban, status, UserName, lokasi, KeteranganProduksi, tanggalMulai, tglSelesai, upLast, HppSatuan, TipeProduksi, RekananId, TglKirim, TglTerima, KodeProduksi, qtySelesai, qtyGagal) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            o.id, o.noSpk, o.Tanggal, o.kodeProduk, o.qtyRencana, o.JmlProduksi, o.NilaiBeban, o.status, o.UserName, o.lokasi,
            o.KeteranganProduksi, o.tanggalMulai, o.tglSelesai, o.upLast, o.HppSatuan, o.TipeProduksi, o.RekananId, o.TglKirim,
            o.TglTerima, o.KodeProduksi, o.qtySelesai, o.qtyGagal
        )
    }

    /**
     * Newest Tanggal first; orders with the same Tanggal fall back to noSpk, also descending.
     */
    fun selectAll(): List<ProductionOrderEntity> =
        db.query("SELECT * FROM production_order ORDER BY Tanggal DESC, noSpk DESC", map = ::toOrder)

    /**
     * Counts orders whose noSpk starts with prefix, because the pattern is prefix followed by %.
     * For example, "SPK-A" becomes "SPK-A%". A % or _ inside the prefix also acts as a wildcard,
     * and SQLite's LIKE ignores ASCII case. Returns 0 when the query yields no row.
     */
    fun countNoSpkLike(prefix: String): Int =
        db.queryOne("SELECT COUNT(*) FROM production_order WHERE noSpk LIKE ?", "$prefix%") { it.getInt(1) } ?: 0

    /**
     * The arguments are positional and must keep the entity's field order. A NULL UserName becomes
     * "" and a NULL TipeProduksi becomes "IN_HOUSE", matching the entity defaults. NULL numeric
     * columns come back as 0 through JDBC getDouble/getLong.
     */
    private fun toOrder(rs: ResultSet) = ProductionOrderEntity(
        rs.getString("id"), rs.getString("noSpk"), rs.getString("Tanggal"), rs.getString("kodeProduk"), rs.getDouble("qtyRencana"),
        rs.getDouble("JmlProduksi"), rs.getDouble("NilaiBeban"), rs.getString("status"), rs.getString("UserName") ?: "",
        rs.getString("lokasi"), rs.getString("KeteranganProduksi"), rs.getString("tanggalMulai"), rs.getString("tglSelesai"),
        rs.getLong("upLast"), rs.getDouble("HppSatuan"), rs.getString("TipeProduksi") ?: "IN_HOUSE", rs.getString("RekananId"),
        rs.getString("TglKirim"), rs.getString("TglTerima"), rs.getString("KodeProduksi"), rs.getDouble("qtySelesai"), rs.getDouble("qtyGagal")
    )
}

/**
 * Materials consumed by an SPK; status 0 is a live line and 1 a removed one.
 */
class ProductionMaterialUseDao(private val db: AppDatabase) {
    /**
     * Removing a line is done by upserting it with status 1; the row stays, and selectByNoSpk
     * stops returning it.
     */
    fun upsert(m: ProductionMaterialUseEntity) {
        db.execute(
            "INSERT OR REPLACE INTO production_material_use (id, noSpk, kodeBarang, qty, kodeLokasi, tanggalPerubahan, urutan, barangVarianId, noBatch, barangUnitId, createdAt, status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
            m.id, m.noSpk, m.kodeBarang, m.qty, m.kodeLokasi, m.tanggalPerubahan, m.urutan, m.barangVarianId, m.noBatch, m.barangUnitId, m.createdAt, m.status
        )
    }

    /**
     * Looks up one line by id whatever its status, unlike selectByNoSpk. Returns null when no row
     * matches.
     */
    fun selectById(id: String): ProductionMaterialUseEntity? =
        db.queryOne("SELECT * FROM production_material_use WHERE id = ?", id, map = ::toMaterial)

    /** The live (not removed) materials of an SPK. */
    fun selectByNoSpk(noSpk: String): List<ProductionMaterialUseEntity> =
        db.query("SELECT * FROM production_material_use WHERE noSpk = ? AND status = 0 ORDER BY urutan", noSpk, map = ::toMaterial)

    /**
     * A NULL tanggalPerubahan is read as "" so the non-null entity field is always filled.
     */
    private fun toMaterial(rs: ResultSet) = ProductionMaterialUseEntity(
        rs.getString("id"), rs.getString("noSpk"), rs.getString("kodeBarang"), rs.getDouble("qty"), rs.getString("kodeLokasi"),
        rs.getString("tanggalPerubahan") ?: "", rs.getInt("urutan"), rs.getString("barangVarianId"), rs.getString("noBatch"),
        rs.getString("barangUnitId"), rs.getLong("createdAt"), rs.getInt("status")
    )
}

/**
 * Overhead costs of an SPK, with a soft-delete flag (IsDeleted) and a physical delete per SPK.
 */
class ProductionOverheadCostDao(private val db: AppDatabase) {
    fun upsert(o: ProductionOverheadCostEntity) {
        db.execute(
            "INSERT OR REPLACE INTO production_overhead_cost (OverheadId, NoSpk, NamaBiaya, Biaya, KodeAkunBayar, CreatedAt, Urutan, IsDeleted) VALUES (?,?,?,?,?,?,?,?)",
            o.OverheadId, o.NoSpk, o.NamaBiaya, o.Biaya, o.KodeAkunBayar, o.CreatedAt, o.Urutan, o.IsDeleted
        )
    }

    /**
     * Physically removes every overhead row of the SPK, including those already flagged IsDeleted,
     * so nothing of it remains for selectByNoSpk.
     */
    fun deleteByNoSpk(noSpk: String) {
        db.execute("DELETE FROM production_overhead_cost WHERE NoSpk = ?", noSpk)
    }

    /**
     * Only rows with IsDeleted = 0, oldest CreatedAt first. Urutan is read into the entity but
     * plays no part in the order.
     */
    fun selectByNoSpk(noSpk: String): List<ProductionOverheadCostEntity> =
        db.query("SELECT * FROM production_overhead_cost WHERE NoSpk = ? AND IsDeleted = 0 ORDER BY CreatedAt", noSpk) {
            ProductionOverheadCostEntity(
                it.getString("OverheadId"), it.getString("NoSpk"), it.getString("NamaBiaya"), it.getDouble("Biaya"),
                it.getString("KodeAkunBayar"), it.getLong("CreatedAt"), it.getInt("Urutan"), it.getInt("IsDeleted")
            )
        }
}

/**
 * Planned products of an SPK; this table has no delete flag, so deleteByNoSpk is the only way to
 * remove plans.
 */
class ProductionPlanDao(private val db: AppDatabase) {
    fun upsert(p: ProductionPlanEntity) {
        db.execute(
            "INSERT OR REPLACE INTO production_plan (PlanId, NoSpk, IdProduksi, QtyRencana, VarianId, KodeBom) VALUES (?,?,?,?,?,?)",
            p.PlanId, p.NoSpk, p.IdProduksi, p.QtyRencana, p.VarianId, p.KodeBom
        )
    }

    /**
     * Removes all plan rows of the SPK at once.
     */
    fun deleteByNoSpk(noSpk: String) {
        db.execute("DELETE FROM production_plan WHERE NoSpk = ?", noSpk)
    }

    /**
     * Ordered by SQLite's rowid, which in practice follows the order in which rows were inserted.
     */
    fun selectByNoSpk(noSpk: String): List<ProductionPlanEntity> =
        db.query("SELECT * FROM production_plan WHERE NoSpk = ? ORDER BY rowid", noSpk) {
            ProductionPlanEntity(
                it.getString("PlanId"), it.getString("NoSpk"), it.getString("IdProduksi"), it.getDouble("QtyRencana"),
                it.getString("VarianId"), it.getString("KodeBom")
            )
        }
}

/**
 * Write-only here: results of an SPK are stored through upsert and never read back by this class.
 */
class ProductionResultDao(private val db: AppDatabase) {
    fun upsert(r: ProductionResultEntity) {
        db.execute(
            "INSERT OR REPLACE INTO production_result (id, noSpk, kodeProduk, qtySelesai, qtyGagal, namaLokasi, tglProduksi, namaUser, varianId, upLast) VALUES (?,?,?,?,?,?,?,?,?,?)",
            r.id, r.noSpk, r.kodeProduk, r.qtySelesai, r.qtyGagal, r.namaLokasi, r.tglProduksi, r.namaUser, r.varianId, r.upLast
        )
    }
}

/**
 * Outside-processing partners; isDeleted = 1 hides a partner from selectAllList without removing
 * the row.
 */
class RekananDao(private val db: AppDatabase) {
    fun upsert(r: RekananEntity) {
        db.execute(
            "INSERT OR REPLACE INTO rekanan (id, nama, alamat, jenisProses, telepon, modifiedDate, isDeleted) VALUES (?,?,?,?,?,?,?)",
            r.id, r.nama, r.alamat, r.jenisProses, r.telepon, r.modifiedDate, r.isDeleted
        )
    }

    /** The live rekanan, by name. */
    fun selectAllList(): List<RekananEntity> =
        db.query("SELECT * FROM rekanan WHERE isDeleted = 0 ORDER BY nama") {
            RekananEntity(
                it.getString("id"), it.getString("nama"), it.getString("alamat"), it.getString("jenisProses"),
                it.getString("telepon"), it.getLong("modifiedDate"), it.getInt("isDeleted")
            )
        }
}

/**
 * BOM lines of products; a product can hold several BOMs told apart by kodeBom.
 */
class BomDao(private val db: AppDatabase) {
    fun upsert(b: BomEntity) {
        db.execute(
            "INSERT OR REPLACE INTO bom (id, kodeProduk, kodeBom, kodeBahan, qty, isDeleted) VALUES (?,?,?,?,?,?)",
            b.id, b.kodeProduk, b.kodeBom, b.kodeBahan, b.qty, b.isDeleted
        )
    }

    /**
     * A soft delete: only the flag changes. An upsert of the same id with isDeleted 0 brings the
     * line back.
     */
    fun delete(id: String) {
        db.execute("UPDATE bom SET isDeleted = 1 WHERE id = ?", id)
    }

    /**
     * Live lines of one product, grouped by kodeBom and then sorted by kodeBahan, so each BOM's
     * materials sit together.
     */
    fun selectByProduk(kodeProduk: String): List<BomEntity> =
        db.query("SELECT * FROM bom WHERE kodeProduk = ? AND isDeleted = 0 ORDER BY kodeBom, kodeBahan", kodeProduk) {
            BomEntity(it.getString("id"), it.getString("kodeProduk"), it.getString("kodeBom"), it.getString("kodeBahan"), it.getDouble("qty"), it.getInt("isDeleted"))
        }
}

/** Live barang whose code, barcode or name contains [text], by name (at most 100). */
fun cariBarang(db: AppDatabase, text: String): List<snr.keikopos.db.entities.BarangEntity> =
    db.query("SELECT kode, nama, satuan FROM barang WHERE isDeleted = 0 AND (kode LIKE ? OR IFNULL(barcode,'') LIKE ? OR nama LIKE ?) ORDER BY nama LIMIT 100",
        "%$text%", "%$text%", "%$text%") { snr.keikopos.db.entities.BarangEntity(kode = it.getString(1), nama = it.getString(2), satuan = it.getString(3)) }
