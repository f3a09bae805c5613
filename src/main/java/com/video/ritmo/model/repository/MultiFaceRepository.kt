/*
 * Reads a zip material already downloaded into the templates cache dir and builds the face image
 * list for a multi-person face swap from its config.json. getMultiFaceMaterial finds the zip,
 * prepareMaterial unzips it once or reuses the existing folder, and parseConfig turns the last
 * special effect's face data into MultiSwapFaceImageData entries. Every failure ends as
 * ApiResult.Error with code -1. downloadMaterial runs on its own; the flow only finds its file if
 * that file is the templates dir plus the URL's last path segment.
 */
package com.video.ritmo.model.repository

import android.content.Context
import app.obnetro.BeatingVideoConfig
import app.media.ZipUtils
import app.support.CacheDirs
import com.google.gson.Gson
import com.liulishuo.okdownload.DownloadTask
import result.ApiResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import media.util.FileUtils
import java.io.File
import kotlin.coroutines.suspendCoroutine

class MultiFaceRepository(private val context: Context) {

    data class MultiSwapFaceMaterialData(
        val code: String, val imageList: List<MultiSwapFaceImageData>
    )

    data class MultiSwapFaceImageData(
        val indexId: Int, val localImagePath: String, var selectedImagePath: String
    )

    /**
     * 读取zip文件里面的资源
     */
    fun getMultiFaceMaterial(
        materialUrl: String
    ): Flow<ApiResult<MultiSwapFaceMaterialData>> = flow {
        val templatesDir = CacheDirs.getTemplatesDir(context)
        /**
         * The file name is the URL text after the last '/', so ".../a/face01.zip" gives
         * face01.zip, and a URL without '/' uses the whole string.
         */
        val resourceFile = File(templatesDir, materialUrl.substringAfterLast('/'))
        if (resourceFile.exists()) {
            emit(prepareMaterial(templatesDir, resourceFile))
        } else {
            emit(ApiResult.Error(-1, "did not download -> $materialUrl"))
        }
    }.catch {
        emit(ApiResult.Error(-1, it.message))
    }

    private suspend fun prepareMaterial(
        parent: File, downloadFile: File
    ): ApiResult<MultiSwapFaceMaterialData> {
        // "face01.zip" maps to the folder "face01" inside the same parent dir.
        val unzipFileName = downloadFile.name.removeSuffix(".zip")
        val unzipDir = File(parent, unzipFileName)
        // An existing folder counts as already extracted, so extraction is skipped.
        if (unzipDir.exists()) {
            return parseConfig(parent, unzipDir)
        }
        val unzipped = ZipUtils.unzip(parent.absolutePath, downloadFile.name)
        if (!unzipped) {
            // Removes a partly extracted folder so the existence check above does not later treat
            // it as complete.
            FileUtils.deleteFile(unzipDir)
            return ApiResult.Error(-1, "")
        }
        // The zip is deleted only after a successful unzip, so a failed extraction leaves it for
        // another attempt.
        FileUtils.deleteFile(downloadFile)
        return parseConfig(parent, unzipDir)
    }

    private suspend fun parseConfig(
        templatesDir: File, resourceDir: File
    ): ApiResult<MultiSwapFaceMaterialData> {
        // 1、判断是否存在 config.json 文件
        val configFile = File(resourceDir, "config.json")
        if (!configFile.exists()) {
            return ApiResult.Error(-1, "config.json not exits.")
        }
        // 2、解析 config.json 文件
        val configText = FileUtils.readFileText(configFile.absolutePath)
        if (configText.isNullOrEmpty()) {
            return ApiResult.Error(-1, "config.json is empty")
        }
        val configData = Gson().fromJson(configText, BeatingVideoConfig::class.java)
        // The check needs a non-null first effect, but the data comes from the last one: with
        // effects [A, B], B.multiSwapFaceData is used.
        if (configData?.specialEffects?.firstOrNull() != null) {
            // 使用最后一个特效中的多人换脸数据
            val data = configData.specialEffects?.lastOrNull()?.multiSwapFaceData
            if (data != null) {
                // The two lists are paired by position: faceList[i] names an image file inside
                // resourceDir, and sourceIndexList[i] becomes its indexId.
                if (data.faceList.size != data.sourceIndexList.size) {
                    return ApiResult.Error(-1, "faceList.size != sourceIndexList.size")
                }
                val multiSwapFaceList = mutableListOf<MultiSwapFaceImageData>()
                for (i in 0..data.faceList.lastIndex) {
                    val faceName = data.faceList[i]
                    val faceImageFile = File(resourceDir, faceName)
                    // One missing image fails the whole result; no partial list is returned.
                    if (!faceImageFile.exists()) {
                        return ApiResult.Error(
                            -1, "can not found downloaded image :" + faceName
                        )
                    }
                    multiSwapFaceList.add(
                        MultiSwapFaceImageData(
                            data.sourceIndexList[i], faceImageFile.absolutePath, ""
                        )
                    )
                }
                return ApiResult.Success(MultiSwapFaceMaterialData(data.swapFaceVideoCode, multiSwapFaceList))
            }
            return ApiResult.Error(-1, "")
        }
        return ApiResult.Error(-1, "specialEffects is empty")
    }

    /**
     * enqueue returns at once, and the coroutine stays suspended until the listener's onEnd
     * resumes it with the file or an exception.
     */
    suspend fun downloadMaterial(url: String, targetFile: File): File {
        return suspendCoroutine { continuation ->
            val task = DownloadTask.Builder(url, targetFile).build()
            task.enqueue(MaterialDownloadListener(continuation, url))
        }
    }
}
