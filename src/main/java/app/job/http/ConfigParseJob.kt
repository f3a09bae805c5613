/*
 * Reads a resource directory named in JobData. It parses config.json into a BeatingVideoConfig and
 * each file whose name contains "source" and ends in config.json into an EffectTrack, then puts
 * both into the job outputs before calling onSuccess. The first problem stops the job: -1 for an
 * empty path, -3 for a missing directory or config.json, and -4 when config.json does not parse.
 * Source files are ordered by one digit in their names, and any that fail to parse are dropped
 * rather than failing the job.
 */
package app.job.http

import android.content.Context
import app.obnetro.BeatingVideoConfig
import app.obnetro.EffectTrack
import app.media.parseIntOrZero
import com.google.gson.Gson
import com.video.ritmo.template.workflow.cache.WorkflowCacheControl
import json.JsonUtils
import media.util.FileUtils
import app.job.Job
import app.job.JobData
import java.io.File

/**
 * 资源配置解析任务
 */
class ConfigParseJob : Job {

    override fun run(ctx: Context, data: JobData, cacheCtl: WorkflowCacheControl, onSuccess: () -> Unit, onFailure: (Int, String?) -> Unit) {
        val resDirPath = data.getString("ConfigParseJob_key_in_res_dir_path")
        if (resDirPath.isEmpty()) {
            onFailure(-1, null)
            return
        }
        val inputRes = File(resDirPath)
        if (!inputRes.exists()) {
            onFailure(-3, "资源目录不存在")
            return
        }
        // 先读取效果配置
        val configFile = File(inputRes, "config.json")
        if (!configFile.exists()) {
            onFailure(-3, "缺少config.json文件")
            return
        }
        val effectConfig = parseConfig(FileUtils.readFileText(configFile.absolutePath))
        if (effectConfig == null) {
            onFailure(-4, "json拾取错误")
            return
        }
        // Missing source configs do not fail the job; an empty list is output instead.
        val sourceConfigs = loadSourceConfigs(inputRes)
        data.putOutput("ConfigParseJob_key_out_effect_config", effectConfig)
        data.putOutput("ConfigParseJob_key_out_source_config", sourceConfigs)
        onSuccess()
    }

    fun loadSourceConfigs(inputRes: File): List<EffectTrack> {
        // listFiles returns null when the path is not a readable directory, which is handled as
        // having no sources.
        val sourceFiles = inputRes.listFiles { f -> isSourceConfig(f) }
        if (sourceFiles == null) {
            return emptyList()
        }
        val sourceFileList = sourceFiles.sortedWith(Comparator { f1, f2 ->
            compareSourceIndex(f1, f2)
        })
        val trackConfigs: MutableList<EffectTrack> = mutableListOf()
        for (file in sourceFileList) {
            val jsonText = FileUtils.readFileText(file.absolutePath)
            val trackConfig = JsonUtils.fromJson(jsonText, EffectTrack::class.java)
            if (trackConfig != null){
                trackConfigs.add(trackConfig)
            }
        }
        return trackConfigs
    }

    fun parseConfig(configJson: String?): BeatingVideoConfig? {
        if (configJson == null) {
            return null
        }
        try {
            // Any Gson exception is printed and turned into null, which run reports as -4.
            return Gson().fromJson(configJson, BeatingVideoConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    companion object {
        private fun isSourceConfig(f: File): Boolean {
            return f.name.contains("source") && f.name.endsWith("config.json")
        }

        private fun compareSourceIndex(f1: File, f2: File): Int {
            // Compares only the character at index 6, the one after a leading "source", e.g.
            // source2_config.json sorts before source3_config.json.
            val ch1: String = f1.name.substring(6, 7)
            val ch2: String = f2.name.substring(6, 7)
            return parseIntOrZero(ch1) - parseIntOrZero(ch2)
        }
    }
}
