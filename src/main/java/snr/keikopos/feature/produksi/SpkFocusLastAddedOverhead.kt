package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

// Focuses the newly added overhead row once, after a short delay.
internal suspend fun spkFocusLastAddedOverhead(
    ovhItem: SPKScreen.OverheadItem,
    focusReq: androidx.compose.ui.focus.FocusRequester,
    lastAddedOverhead: MutableState<String>
) {
    // The empty-id check keeps a cleared marker from matching any row.
    if (ovhItem.id == lastAddedOverhead.value && lastAddedOverhead.value.length > 0) {
        // The delay gives the new row time to be composed and attached before focus is requested.
        kotlinx.coroutines.delay(100)
        focusReq.requestFocus()
        // Clearing the marker makes the focus happen only once for this row.
        lastAddedOverhead.value = ""
    }
}
