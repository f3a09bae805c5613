@file:JvmName("a_2")

package dd

import gd.b0_2

val a = b0_2("REHASH")
val b = e_2(null)
val c = e_2(true)

fun a(): b0_2 = a

fun b(o: Any?): e_2 = d(o)

fun c(): Nothing = e()

// Shares one instance for null and true, boxes everything else
fun d(o: Any?): e_2 = when {
    o == null -> b
    o == true -> c
    else -> e_2(o)
}

/**
 * Always throws, so c never returns.
 */
fun e(): Nothing = throw UnsupportedOperationException("not implemented")
