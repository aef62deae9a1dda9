/*
 * Holds the fixed icon contents of the SPK screen, each stored once in a shared object so every
 * use reuses one lambda instance. Several of them look alike but differ in size, tint or content
 * description. Search icons come at 20.dp or 18.dp, and Close icons at 16.dp, 18.dp or default
 * size. Described variants are announced to accessibility services, while those with a null
 * description are not.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$SPKScreenKt` {


    /**
     * Described as "Buat SPK" and left at the default size and content color, unlike the other Add
     * icons, which use the primary tint.
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$-1207661379`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add, "Buat SPK"
        )
    }


    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$1452393246`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search, "Cari", modifier = Modifier.size(20.dp)
        )
    }


    /**
     * Unlike the 16.dp Close icons, this one is 18.dp and announced as "Hapus".
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$-1519928989`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            "Hapus",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }


    /**
     * Matches the last Close icon in this object: 16.dp, error tint and no description. The two
     * are separate instances.
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$1962198109`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }


    /**
     * It has no size modifier, so it uses the default Icon size.
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$-832661106`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add,
            "Tambah",
            tint = MaterialTheme.colorScheme.primary
        )
    }


    /**
     * Same size as the "Cari"-labelled search icon below, but it has no description, so it carries
     * no accessibility label.
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$-1921257292`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search,
            null,
            modifier = Modifier.size(18.dp)
        )
    }


    /**
     * Same "Hapus" Close icon as the 18.dp one above, but without a size modifier, so it keeps the
     * default size.
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$1086474510`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            "Hapus",
            tint = MaterialTheme.colorScheme.error
        )
    }


    /**
     * Described as "Tambah Rekanan", with the primary tint and the default size.
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$211814916`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Add, "Tambah Rekanan",
            tint = MaterialTheme.colorScheme.primary
        )
    }


    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$1011954162`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Search, "Cari",
            modifier = Modifier.size(18.dp)
        )
    }


    /**
     * The only Delete icon here: 16.dp, error tint, described as "Hapus bahan".
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$588176987`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            "Hapus bahan",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }


    /**
     * A duplicate of the undescribed 16.dp error-tinted Close icon above.
     */
    @Suppress("NonAsciiCharacters", "PrivatePropertyName", "ObjectPropertyName")
    internal val `lambda$1940831458`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
}
