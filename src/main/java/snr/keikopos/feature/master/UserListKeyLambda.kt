/*
 * Turns an item-to-key function into an index-based one; an index outside items throws.
 */
package snr.keikopos.feature.master

class UserListKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
