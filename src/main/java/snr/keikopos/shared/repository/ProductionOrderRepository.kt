package snr.keikopos.shared.repository

import snr.keikopos.db.AppDatabase
import snr.keikopos.db.dao.ProductionOrderDao
import snr.keikopos.db.entities.ProductionOrderEntity

/** The production orders (SPK) of the local store. */
class ProductionOrderRepository(db: AppDatabase) {
    private val dao = ProductionOrderDao(db)

    fun save(entity: ProductionOrderEntity) = dao.upsert(entity)

    /** Every order, newest first. */
    fun getAll(): List<ProductionOrderEntity> = dao.selectAll()

    /** How many orders have a number starting with [prefix]. */
    fun countByPrefix(prefix: String): Int = dao.countNoSpkLike(prefix)
}
