/*
 * Callback that is handed the underlying PlayerInstance object.
 */
package player

interface PlayerAdapter<PlayerInstance> {
    fun onPlayerAvailable(player: PlayerInstance)
}
