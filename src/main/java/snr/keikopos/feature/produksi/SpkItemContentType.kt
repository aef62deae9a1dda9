package snr.keikopos.feature.produksi

import snr.keikopos.db.entities.ProductionOrderEntity

// Resolves the lazy-list content type of the SPK entry at a given index.
internal fun SpkItemContentType(
    contentType: (ProductionOrderEntity) -> Any?,
    items: List<ProductionOrderEntity>
): (Int) -> Any? = { index -> contentType(items[index]) }
