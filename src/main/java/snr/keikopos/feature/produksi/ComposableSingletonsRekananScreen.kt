/*
 * Holds the fixed composable contents of the Rekanan screen as properties of one shared object, so
 * each is created once and every caller reuses the same lambda. Icons given a null description
 * carry no accessibility label of their own.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

internal object `ComposableSingletons$RekananScreenKt` {


    /**
     * The RowScope receiver limits this to row-scoped slots; it shows HelpButton for "Rekanan".
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$-669723762`: @Composable RowScope.() -> Unit = {
        HelpButton("Rekanan")
    }


    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$1062391317`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search, null, modifier = Modifier.size(18.dp)
        )
    }


    /**
     * The primary tint is read from MaterialTheme when the lambda runs, so it follows whichever
     * theme encloses the call site.
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$-1844672396`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Edit,
            null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }


    /**
     * With no modifier or tint, it takes the default Icon size and the ambient content color.
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$2136247688`: @Composable () -> Unit = {
        Icon(Icons.Default.Cancel, null)
    }
}
