/*
 * Runs the given suspending delete callback once, within the caller's coroutine.
 */
package snr.keikopos.feature.master

internal suspend fun deleteUserAction(deleteUser: suspend () -> Unit) {
    deleteUser()
}
