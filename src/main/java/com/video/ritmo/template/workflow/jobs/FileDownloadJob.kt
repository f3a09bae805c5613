/*
 * Downloads a URL into a directory for a workflow job and reports the result through the success
 * or failure callback given to run. A cache entry keyed on the URL is checked first, and a hit
 * returns the stored path without any request. On a miss the file is fetched into a name confined
 * to the target directory and unzipped if it is an archive. The resulting path is then cached and
 * written back into JobData under the download-path key.
 */
package com.video.ritmo.template.workflow.jobs

import android.content.Context
import app.media.ZipUtils
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import app.job.AppLogger
import app.job.Job
import app.job.JobData
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import java.io.File

/**
 * @Desc 下载文件
 */
class FileDownloadJob : Job {

    override fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (code: Int, msg: String?) -> Unit
    ) {
        val downloadUrl =
            data.getString("FileDownload_key_download_url")
        val downloadDirPath =
            data.getString("FileDownload_key_download_dir")
        var downloadName =
            data.getString("FileDownload_key_download_name")
        // Archives are unzipped unless the caller sets this flag to false.
        val unzipZip =
            data.getBoolean("FileDownload_key_use_unzip_if_zip_res", true)

        // Fails with code -1 and no message when the check fails, before any cache or network
        // work.
        if (!data.isValidArgs(downloadUrl, downloadDirPath)) {
            onFailure(-1, null)
            return
        }
        // The name defaults to the URL's last path segment. A custom name with no dot borrows
        // everything after the first dot of that segment, so name "intro" with URL
        // ".../clip.tar.gz" becomes "intro.tar.gz", while "intro.v2" is kept as given.
        val fileName = File(downloadUrl).name
        var finalFileName = fileName
        if (downloadName.isNotEmpty()) {
            if (downloadName.indexOf(".") < 0) {
                val suffix = fileName.indexOf(".").takeIf { it >= 0 }?.let {
                    fileName.substring(it + 1)
                } ?: ""
                if (suffix.isNotEmpty()) {
                    downloadName += ".${suffix}"
                }
            }
            finalFileName = downloadName
        }
        AppLogger.log("FileDownload", "realName:$finalFileName, url:$downloadUrl")
        // The key depends only on the URL, so a later call with another directory or name for the
        // same URL still gets the earlier cached path.
        val cacheKey = cacheControl.buildCacheKey("FileDownload_" + downloadUrl)
        val cacheFilePath =
            cacheControl.getCachedValue(cacheKey, WorkflowCacheControl.CacheType.FILE_PATH)
        if (cacheFilePath != null) {
            data.putString(
                "FileDownload_key_download_path",
                cacheFilePath
            )
            AppLogger.log("FileDownload", "文件下载使用缓存:$cacheFilePath")
            onSuccess()
            return
        }
        var sink: BufferedSink? = null
        try {
            val realFile = File(downloadDirPath, finalFileName)
            // Canonical paths resolve names such as "../x": with directory "/data/cache" it
            // becomes "/data/x", which lacks the "/data/cache/" prefix, so the job fails with -1
            // before any request.
            if (!isInsideDir(File(downloadDirPath), realFile)) {
                onFailure(-1, "invalid file name")
                return
            }
            val request: Request = Request.Builder().url(downloadUrl).build()
            val response: Response = downloadClient.newCall(request).execute()
            // Responses outside 2xx fail with -2 and the HTTP code, and nothing is written to
            // disk.
            if (!response.isSuccessful) {
                response.close()
                onFailure(-2, "http ${response.code}")
                return
            }
            if (realFile.exists()) {
                realFile.delete()
            }
            realFile.createNewFile()
            sink = realFile.sink().buffer()
            sink.writeAll(response.body!!.source())
            sink.close()
            // Unzipping depends on the URL itself ending in "zip", not on the saved name.
            if (downloadUrl.endsWith("zip") && unzipZip) {
                ZipUtils.unzip(
                    downloadDirPath,
                    finalFileName
                )
                realFile.delete()
                // The unzipped result is expected at the saved name with ".zip" removed, so
                // "pack.zip" gives "pack". Only that path is cached, because the archive has
                // already been deleted.
                val unzipFile = File(downloadDirPath, finalFileName.replace(".zip", ""))
                if (unzipFile.exists()) {
                    cacheControl.putCache(
                        cacheKey,
                        unzipFile.absolutePath
                    )
                    data.putString(
                        "FileDownload_key_download_path",
                        unzipFile.absolutePath
                    )
                    AppLogger.log("FileDownload", "解压文件成功:${unzipFile.absolutePath}")
                    onSuccess()
                } else {
                    onFailure(
                        -2,
                        "unzip error"
                    )
                }
            } else {
                cacheControl.putCache(
                    cacheKey,
                    realFile.absolutePath
                )
                data.putString(
                    "FileDownload_key_download_path",
                    realFile.absolutePath
                )
                onSuccess()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onFailure(-2, e.toString())
        } finally {
            // Closes the sink even when an exception interrupted the write; a failure while
            // closing here is only printed.
            sink?.let {
                try {
                    sink.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The separator appended to the base path keeps a sibling such as "/data/cache2/x" from
     * matching "/data/cache".
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath.startsWith(prefix)
    }

    companion object {
        /**
         * One lazily built client is shared by every job instance.
         */
        val downloadClient: OkHttpClient by lazy {
            OkHttpClient()
        }
    }

}
