/*
 * Turns an item-to-content-type function into an index-based one; an index outside items throws.
 */
package snr.keikopos.feature.master

class UserListContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
