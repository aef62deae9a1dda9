/*
 * Adds one grid cell per transaction menu entry, each drawn as a menu card from the entry's fields
 * that hands the entry to the caller's navigation callback when clicked.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import snr.keikopos.global.MenuCard

/**
 * Kartu menu untuk tiap item transaksi di dalam grid
 */
internal fun LazyGridScope.transaksiMenuGridItems(
    items: List<TransaksiMenuItem>,
    onNavigate: (TransaksiMenuItem) -> Unit,
) {
    items(items) { item ->
        MenuCard(
            title = item.title,
            description = item.description,
            icon = item.icon,
            badges = item.badges,
            count = 2,
            color = item.accentColor,
            onClick = {
                onNavigate(item)
            },
        )
    }
}
