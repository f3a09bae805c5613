/*
 * Holds a global mutable counter starting at 0 and an enabled flag starting false.
 */
package app.ads2

/**
 * 广告状况
 */
object AdState {
    var count = 0

    var enabled = false
}
