/*
 * Holds the fixed composable contents of the BOM screen. Each one is stored once as a property of
 * one shared object, so every use reuses the same lambda instead of building a new one. Theme
 * colors are read from MaterialTheme each time a lambda runs.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.help.HelpButton

internal object `ComposableSingletons$BOMScreenKt` {


    /**
     * Needs a RowScope receiver, so it can only be passed to a row-scoped slot; it renders
     * HelpButton keyed by "BOM".
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$-1167813977`: @Composable RowScope.() -> Unit = {
        HelpButton("BOM")
    }


    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$2036193145`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search, "Cari", modifier = Modifier.size(20.dp)
        )
    }


    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$275796969`: @Composable () -> Unit = {
        Text("— Default (ikuti SPK)")
    }


    /**
     * The null description leaves this error-tinted icon without an accessibility label, so any
     * label has to come from the surrounding control.
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$-143363791`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
}
