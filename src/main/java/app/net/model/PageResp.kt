/*
 * Wraps whatever the JSON key "page" holds as a nullable typed value.
 */
package app.net.model

import com.google.gson.annotations.SerializedName

data class PageResp<T>(@SerializedName("page") val data: T?)
