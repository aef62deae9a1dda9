/*
 * Provides modal building blocks shared by screens. The first is a sheet that is a centred panel
 * on wide windows and a bottom panel on narrow ones. The second is a bottom-sheet variant that
 * always takes the narrow layout. The third is a question dialog whose buttons can be reached from
 * the keyboard. How wide the window counts as comes from CommonUiDimens, which follows the width
 * tracked in AppState.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * A sheet over the screen: on a wide window a centred panel [widthFraction] of the width, on a
 * narrow one a full-width panel from the bottom. Shown while [showDialog].
 */
@Composable
fun CommonResponsiveSheet(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    sheetState: SheetState? = null,
    isWideScreen: Boolean = CommonUiDimens.isWideScreen(),
    widthFraction: Float = 0.6f,
    content: @Composable ColumnScope.() -> Unit
) {
    // While hidden nothing is composed, so state remembered inside the content is dropped each
    // time the sheet closes.
    if (!showDialog) return
    // Turning off the platform default width lets the Box fill the window, so the width fraction
    // is measured against the whole window.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize(), contentAlignment = if (isWideScreen) Alignment.Center else Alignment.BottomCenter) {
            // A window 1000 dp wide gives a 600 dp panel at the default fraction of 0.6, and a
            // narrow window gives the full width. The height is 90% of the window either way.
            Surface(
                modifier = Modifier.fillMaxWidth(if (isWideScreen) widthFraction else 1f).fillMaxHeight(0.9f),
                shape = RoundedCornerShape(16.dp),
                tonalElevation = 4.dp
            ) {
                Column(Modifier.padding(16.dp), content = content)
            }
        }
    }
}

/** A bottom sheet shown while [show]. */
@Composable
fun CommonManagedModalBottomSheet(
    show: Boolean,
    onDismissRequest: () -> Unit,
    sheetState: SheetState? = null,
    content: @Composable ColumnScope.() -> Unit
) = CommonResponsiveSheet(show, onDismissRequest, sheetState, isWideScreen = false, content = content)

enum class DialogType { INFO, QUESTION, WARNING, ERROR }

/**
 * A dialog with up to three buttons in the order Confirm, Deny, Cancel; the arrow keys move the
 * focus between them. Deny shows when [dismissText] is given, Cancel when [onCancel] is.
 */
@Composable
fun CommonDialog(
    type: DialogType,
    title: String,
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onCancel: (() -> Unit)? = null,
    confirmText: String = "Ya",
    dismissText: String? = "Tidak",
    cancelText: String = "Batal"
) {
    // Each button owns a FocusRequester that is remembered across recompositions, so its
    // neighbours' key handlers can move focus to it.
    val confirmFocus = remember { FocusRequester() }
    val denyFocus = remember { FocusRequester() }
    val cancelFocus = remember { FocusRequester() }
    val showDeny = dismissText != null
    val showCancel = onCancel != null
    // Dismissing the dialog other than through a button runs Cancel when there is one, otherwise
    // Deny's onDismiss.
    AlertDialog(
        onDismissRequest = { (onCancel ?: onDismiss)() },
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Confirm is always shown and is the leftmost button. Its key handler receives the
                // flags and requesters of both Deny and Cancel, since either may be its right
                // neighbour.
                Button(
                    onClick = onConfirm,
                    modifier = Modifier.focusRequester(confirmFocus)
                        .onPreviewKeyEvent(DialogKeyRightToDenyOrCancel(showDeny, denyFocus, showCancel, cancelFocus))
                ) { Text(confirmText) }
                // Deny appears only when dismissText is given, which makes the !! below hold. It
                // points left to Confirm and, when Cancel exists, right to Cancel.
                if (showDeny) OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.focusRequester(denyFocus).onPreviewKeyEvent(
                        if (showCancel) DialogKeyLeftRightToCancelOrConfirm(cancelFocus, confirmFocus)
                        else DialogKeyLeftToConfirm(confirmFocus)
                    )
                ) { Text(dismissText!!) }
                // Cancel appears only when onCancel is given, which makes the !! hold. Its left
                // neighbour is Deny when Deny is shown, and Confirm otherwise.
                if (showCancel) TextButton(
                    onClick = onCancel!!,
                    modifier = Modifier.focusRequester(cancelFocus).onPreviewKeyEvent(
                        if (showDeny) DialogKeyLeftToDeny(denyFocus) else DialogKeyLeftToConfirm(confirmFocus)
                    )
                ) { Text(cancelText) }
            }
        }
    )
}
