/*
 * Resolves app storage folders: a cache root remembered after its first lookup, and fixed
 * subfolders for videos, captures, templates, exports and frames. Each folder getter creates its
 * folder when it is absent, then returns it. Missing external storage raises
 * ExternalCacheException.
 */
package app.support

import android.content.Context
import app.media.Base64Utils
import com.video.ritmo.libhttp.http.bean.body.GeniusResourceResp
import com.video.ritmo.utils.ExternalCacheException
import java.io.File

/**
 * 缓存目录
 */
object CacheDirs {

    private var cachedRootPath: String? = null

    fun getCacheRoot(context: Context): String {
        cachedRootPath?.let {
            return it
        }
        // The value is checked again inside the lock, so threads that race past the fast path
        // store only one value.
        synchronized(this) {
            if (cachedRootPath == null) {
                val cachePath = context.externalCacheDir?.absolutePath
                cachedRootPath = if (cachePath == null) context.externalCacheDir?.absolutePath else cachePath
            }
            // A null cache dir is not stored, so each later call tries again and throws until a
            // path is found.
            return cachedRootPath ?: throw ExternalCacheException()
        }
    }

    fun getVideoFile(context: Context, url: String): File {
        // The name is the encoded URL plus .mp4, so one URL maps to one fixed file.
        return File(getHomeDir(context), "${Base64Utils.encode(url)}.mp4")
    }

    fun getHomeDir(context: Context, create: Boolean = true): File {
        val homeDir = File(context.externalCacheDir ?: throw ExternalCacheException(), "home")
        if (create && !homeDir.exists()) {
            homeDir.mkdir()
        }
        return homeDir
    }

    fun getCaptureDir(context: Context): File {
        val dir = File(context.externalCacheDir ?: throw ExternalCacheException(), "capture")
        if (!dir.exists()) {
            dir.mkdirs()
        } else if (dir.isFile) {
            dir.delete()
            dir.mkdirs()
        }
        return dir
    }

    fun getTemplatesDir(context: Context): File {
        val dir = File(getCacheRoot(context), "templates")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    fun getResourceName(content: GeniusResourceResp): String {
        // Falls back to the id when name is null, e.g. id 42 gives "42".
        return content.name ?: content.id.toString()
    }

    fun getTemplatePath(context: Context, content: GeniusResourceResp): String {
        return "${getTemplatesDir(context)}/${getResourceName(content)}"
    }

    fun getExportDir(context: Context): File {
        // This uses the external files dir, not the cache dir, so exports are kept when the cache
        // is cleared.
        val dir = File(context.getExternalFilesDir(null) ?: throw ExternalCacheException(), "export")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    fun getVideoFramesDir(context: Context): File {
        val dir = File(getCacheRoot(context), "video_frames")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
}
