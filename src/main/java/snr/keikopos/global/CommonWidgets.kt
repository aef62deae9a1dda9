/*
 * Small Compose widgets with fixed house styling: a white rounded card, a compact single-line text
 * field, filled and outlined buttons, a tinted badge, a gradient top bar, and a menu tile built
 * from the card and badges. Each one wraps a Material component, fixes its shape, colours and
 * sizes, and passes the remaining parameters through. That way screens look alike without
 * repeating the styling.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.theme.Primary

@Composable
fun CommonSurfaceCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The container is white with 12 dp corners and 2 dp elevation, whatever the theme's surface
    // colour. The caller's modifier sizes and places it.
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) { content() }
}

/** A compact outlined text field; [fontSize] is the text size in sp. */
@Composable
fun CommonCompactOutlinedInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    fontSize: Int = 14,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    textAlign: TextAlign = TextAlign.Start,
    readOnly: Boolean = false,
    enabled: Boolean = true,
    trailingIcon: (@Composable () -> Unit)? = null
) {
    // The field is always single-line. The label stays at 12 sp whatever fontSize is, so only the
    // typed text scales.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label, fontSize = 12.sp) },
        modifier = modifier,
        singleLine = true,
        readOnly = readOnly,
        enabled = enabled,
        textStyle = TextStyle(fontSize = fontSize.sp, textAlign = textAlign),
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        visualTransformation = visualTransformation,
        trailingIcon = trailingIcon
    )
}

@Composable
fun CommonCompactButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = Primary
) {
    // The button is filled with Primary unless the caller passes another containerColor. Its
    // disabled colours come from the Material defaults.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = containerColor)
    ) { Text(text) }
}

@Composable
fun CommonCompactOutlinedButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // This is the outlined counterpart of CommonCompactButton and uses the theme's default
    // colours.
    OutlinedButton(onClick = onClick, modifier = modifier, enabled = enabled) { Text(text) }
}

/** A small rounded label: the text in [color] on a light tint of it. */
@Composable
fun BadgeBox(text: String, color: Color, fontSize: TextUnit = 11.sp, fontWeight: FontWeight? = FontWeight.Medium) {
    // The background is the same colour at 12% alpha inside 6 dp corners, so one colour supplies
    // both the tint and the text.
    Box(
        Modifier.background(color.copy(alpha = 0.12f), RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(text, color = color, fontSize = fontSize, fontWeight = fontWeight)
    }
}

@Composable
fun CommonTopBarGradient(content: @Composable () -> Unit) {
    // The gradient runs left to right from Primary to Primary at 75% alpha across the full width.
    // The content sits at the top start of the Box.
    Box(Modifier.fillMaxWidth().background(Brush.horizontalGradient(listOf(Primary, Primary.copy(alpha = 0.75f))))) {
        content()
    }
}

/** A menu tile: icon, title, description and badges, in the tile's accent [color]. */
@Composable
fun MenuCard(
    title: String,
    description: String,
    icon: ImageVector,
    badges: List<String>,
    count: Int,
    color: Color,
    onClick: () -> Unit
) {
    // The clickable sits in the card's modifier, so the whole tile reacts to a click, not just its
    // icon or text.
    CommonSurfaceCard(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title doubles as the icon's content description.
                Icon(icon, contentDescription = title, tint = color, modifier = Modifier.size(28.dp))
                Spacer(Modifier.size(8.dp))
                Text(title, style = MaterialTheme.typography.titleMedium, color = color, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(4.dp))
            // Descriptions longer than two lines are cut off.
            Text(description, style = MaterialTheme.typography.bodySmall, maxLines = 2)
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Only the first count badges show. With four badges and a count of 2, two appear.
                // A count above the list size shows all of them, and take rejects a negative
                // count.
                badges.take(count).forEach { BadgeBox(it, color) }
            }
        }
    }
}
