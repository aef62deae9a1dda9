/*
 * Moves focus to a newly added overhead item's field once, by matching its id against the
 * last-added marker and then clearing that marker.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

suspend fun requestOverheadFocus(
    item: SPKOverheadItem,
    focusReq: FocusRequester,
    lastAddedOverhead: MutableState<String>
) {
    if (item.id == lastAddedOverhead.value && lastAddedOverhead.value.isNotEmpty()) {
        delay(100); focusReq.requestFocus(); lastAddedOverhead.value = ""
    }
}
