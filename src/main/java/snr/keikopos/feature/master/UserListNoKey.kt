/*
 * Key function that returns null for every item, whatever is passed in.
 */
package snr.keikopos.feature.master

object UserListNoKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
