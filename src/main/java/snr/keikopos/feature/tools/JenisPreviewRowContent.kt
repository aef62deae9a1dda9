/*
 * Renders one editable row of the jenis import preview: an outlined input for the code, the name,
 * and a badge that marks the item as new or already present. The row reads `item` for display but
 * writes edits through `index` into the shared `jenisItems` state, so `item` and
 * `jenisItems.value[index]` must be the same entry. The list's owner then sees the replaced list
 * and recomposes every row from it.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonCompactOutlinedInput

internal class JenisPreviewRowContent(
    private val item: JenisPreviewItem,
    private val index: Int,
    private val jenisItems: MutableState<List<JenisPreviewItem>>
) {
    @Composable
    @Suppress("AssignedValueIsNeverRead")
    operator fun invoke() {
        Row(
            modifier = Modifier
                .padding(10.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            CommonCompactOutlinedInput(
                value = item.kode,
                // Replaces the code of the item at this row's position
                onValueChange = remember(index) {
                    { newKode: String ->
                        jenisItems.value = jenisItems.value.toMutableList().also {
                            it[index] = it[index].copy(kode = newKode)
                        }
                    }
                },
                label = "Kode",
                modifier = Modifier.weight(1f)
            )
            // The badge is measured first, and the space left over is split 1:2 between the code
            // and the name. For example, 300dp left over gives the input 100dp and the name 200dp.
            Text(
                item.nama,
                modifier = Modifier.weight(2f),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )
            // A new item gets a primary-colored "BARU" badge, and any other item gets a
            // secondary-colored "ADA" badge.
            if (item.isNew) BadgeBox(
                "BARU",
                MaterialTheme.colorScheme.primary,
                fontSize = 9.sp
            ) else BadgeBox(
                "ADA",
                MaterialTheme.colorScheme.secondary,
                fontSize = 9.sp
            )
        }
    }
}
