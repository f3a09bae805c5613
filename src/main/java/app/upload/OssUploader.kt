/*
 * Reads the bytes of a file or a content URI, gives them a random key under upload/, and PUTs them
 * to the cloud server through one shared OkHttp client. Both entry points end in upload, and each
 * upload reports once through the callback: onFailure when reading, the network or the HTTP status
 * fails, or onSuccess with the public URL, the key and the ETag. Answers from the network arrive
 * on OkHttp's background thread, not the caller's.
 */
package app.upload

import android.content.Context
import android.net.Uri
import app.config.AppInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Uploads a media file to the object store of the cloud server group (PUT /oss/<key>) and names
 * the object's public URL.
 */
object OssUploader {

    interface UploadCallback {
        fun onFailure()
        fun onSuccess(uploadUrl: String, uploadKey: String, eTag: String)
    }

    /**
     * Built on the first upload and then reused, so all uploads share its connection pool.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * trimEnd keeps a base ending in '/' from giving a double slash before oss.
     */
    fun buildUrl(key: String): String = AppInfo.config.getCloudUrl().trimEnd('/') + "/oss/" + key

    fun uploadFile(context: Context, file: File, callback: UploadCallback) {
        val bytes = try {
            file.readBytes()
        } catch (e: IOException) {
            callback.onFailure()
            return
        }
        upload(bytes, file.extension, callback)
    }

    fun uploadUri(context: Context, uri: Uri, callback: UploadCallback) {
        val bytes = try {
            // openInputStream yields null when the provider has nothing to give; that null and any
            // thrown error both become a failure below.
            context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: Exception) {
            null
        }
        if (bytes == null) {
            callback.onFailure()
            return
        }
        // The extension comes from the last segment of the URI path; a content URI without one
        // gives an empty extension and a key with no suffix.
        upload(bytes, File(uri.path ?: "").extension, callback)
    }

    private fun upload(bytes: ByteArray, extension: String, callback: UploadCallback) {
        // E.g. extension mp4 gives upload/<random uuid>.mp4, while an empty extension adds no dot.
        val key = "upload/" + UUID.randomUUID() + if (extension.isEmpty()) "" else ".$extension"
        val request = Request.Builder().url(buildUrl(key)).put(bytes.toRequestBody()).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onFailure()

            override fun onResponse(call: Call, response: Response) {
                // use closes the response body on both branches.
                response.use {
                    if (it.isSuccessful) {
                        // A missing ETag header is passed on as an empty string.
                        callback.onSuccess(buildUrl(key), key, it.header("ETag").orEmpty())
                    } else {
                        callback.onFailure()
                    }
                }
            }
        })
    }
}
