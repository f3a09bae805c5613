/*
 * Replaces a mutable list's contents in place with another list's elements.
 */
package app.media

fun <T> MutableList<T>.update(data: List<out T>) {
    this.apply {
        clear()
        addAll(data)
    }
}
