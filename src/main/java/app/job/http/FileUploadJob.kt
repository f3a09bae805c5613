/*
 * Uploads a local file path or an Android Uri and publishes the resulting URL and an S3ImageInfo
 * record into the job data. It returns early when the skip value already starts with "http", when
 * the input is invalid, or when an upload record for the same input is cached. Otherwise it reads
 * the image's pixel size and starts an upload whose FileUploadCallback finishes the job, so
 * success or failure may be reported after run returns. The callback stores the record as JSON
 * under the key run looks up, so a later run with the same input skips the upload.
 */
package app.job.http

import android.content.Context
import android.graphics.Point
import android.net.Uri
import app.job.AppLogger
import app.job.Job
import app.job.JobData
import app.upload.OssUploader
import app.upload2.S3ImageInfo
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import json.JsonUtils
import media.util.BitmapUtils
import java.io.File

class FileUploadJob : Job {
    override fun run(
        context: Context,
        data: JobData,
        cacheControl: WorkflowCacheControl,
        onSuccess: () -> Unit,
        onFailure: (Int, String?) -> Unit //error, message
    ) {
        // This input names the URL slot of the same index; an earlier effect may have filled it.
        val skipUrl = data.getString(FileUploadJobCompanion.key_in_skip_url_if_exist)
        // Any string beginning with "http", https included, counts as already uploaded; no output
        // keys are written in that case.
        if (skipUrl.startsWith("http")){
            //value is uploaded
            AppLogger.log(FileUploadJobCompanion.TAG, "已存在跳过url:${skipUrl}")
            onSuccess.invoke()
            return
        }

        //get path
        val uri = data.getValue(FileUploadJobCompanion.key_in_upload_uri)
        AppLogger.log(FileUploadJobCompanion.TAG, "input:待上传文件-:${uri}")
        if (!data.isValid(uri)) {
            onFailure.invoke(-1, null)
            return
        }

        //get from cache
        val cache_key = cacheControl.buildKeyFromObjects(FileUploadJobCompanion.TAG, uri!!)
        val cache_value =
            cacheControl.getCachedValue(cache_key, WorkflowCacheControl.CacheType.TEXT_VALUE)
        if (cache_value != null) {
            val s3Image = JsonUtils.fromJson(cache_value, S3ImageInfo::class.java)
            // If the cached text does not parse into an S3ImageInfo, execution falls through and
            // the file is uploaded again.
            if (s3Image != null) {
                data.setValue(FileUploadJobCompanion.key_out_upload_url, s3Image.encodedKey)
                //s3
                data.setValue(FileUploadJobCompanion.key_out_s3_image, s3Image)

                AppLogger.log(FileUploadJobCompanion.TAG, "文件上传 == 使用缓存:${s3Image.encodedKey}")
                onSuccess.invoke()
                return
            }
        }

        //upload
        val sizeXY: Point = if (uri is String) {
            //check uri exist
            if (!File(uri).exists()) {
                onFailure.invoke(-3, null)
                return
            }
            BitmapUtils.getFileImageSize(uri)
        } else {
            BitmapUtils.getUriImageSize(context, uri as Uri)
        }

        //upload
        val callback = FileUploadCallback(sizeXY, cacheControl, cache_key, data, onSuccess, onFailure)
        if (uri is String) {
            OssUploader.uploadFile(context, File(uri), callback)
        } else {
            OssUploader.uploadUri(context, uri as Uri, callback)
        }
    }

    private class FileUploadCallback(
        private val sizeXY: Point,
        private val cacheControl: WorkflowCacheControl,
        private val cacheKey: String,
        private val data: JobData,
        private val onSuccess: () -> Unit,
        private val onFailure: (Int, String?) -> Unit
    ) : OssUploader.UploadCallback {

        override fun onFailure() {
            AppLogger.log(FileUploadJobCompanion.TAG, "上传失败")
            onFailure.invoke(-2, null)
        }

        override fun onSuccess(uploadUrl: String, uploadKey: String, eTag: String) {
            // The size read before the upload goes into the record with the key and eTag, so a
            // cache hit also restores width and height.
            val cache = S3ImageInfo(uploadKey, eTag, sizeXY.x, sizeXY.y)
            val json = JsonUtils.toJson(cache)
            cacheControl.putCache(cacheKey, json)

            data.setValue(FileUploadJobCompanion.key_out_upload_url, uploadUrl)
            //s3
            data.setValue(FileUploadJobCompanion.key_out_s3_image, cache)

            AppLogger.log(FileUploadJobCompanion.TAG, "上传文件成功:${uploadUrl}")
            onSuccess.invoke()
        }
    }

    companion object FileUploadJobCompanion{
        private const val TAG = "FileUploadJob"
        //in
        const val key_in_upload_uri = "FileUploadJob_key_in_upload_file_path"
        const val key_in_skip_url_if_exist = "FileUploadJob_key_in_skip_url_if_exist"

        //out
        const val key_out_upload_url = "FileUploadJob_key_out_upload_url"
        const val key_out_s3_image = "FileUploadJob_key_out_s3_image"
    }
}
