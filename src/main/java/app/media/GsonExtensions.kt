/*
 * Serializes any object to JSON with a new Gson instance per call.
 */
package app.media

import com.google.gson.Gson

fun Any.toJson(): String {
    return Gson().toJson(this)
}
