/*
 * Extracts video frames into a per-file cache directory and passes that directory to callbacks,
 * merging concurrent requests for the same path. extractFrames first checks running tasks, then
 * finished directories in memory, then the complete.tag marker on disk, and only then queues a
 * FrameExtractor job. `this` guards runningTasks and frameDirs, and `lock` guards
 * pendingObservers. On success the marker is written, the directory is remembered and pending
 * callbacks are told; on failure they are removed and told outside both locks.
 */
package com.video.media.frame

import androidx.annotation.GuardedBy
import app.frame.FrameConfig
import app.frame.FrameExtractor
import java.io.File

class VideoFrameProvider(private val cacheDir: String) {
    private val taskQueue = FrameExtractor()
    private val runningTasks = mutableSetOf<String>()
    private val frameDirs = mutableMapOf<String, String>()
    private val pendingObservers = mutableMapOf<String, HashSet<FrameDirCallback>>()
    private val lock = Any()


    /**
     * A directory counts as finished only when both the first frame and the marker exist.
     */
    fun isFrameDirComplete(frameDir: String): Boolean {
        // 检查第一张图是否存在
        val firstFrameExists = File("$frameDir/001.jpg").exists()
        if (!firstFrameExists) return false

        // 检查完成标志文件
        val completeFile = File("$frameDir/complete.tag")
        return completeFile.exists()
    }
    @Synchronized
    fun extractFrames(
        videoPath: String,
        width: Int,
        height: Int,
        lastSeconds: Int,
        observer: FrameDirCallback,
    ) {
        // 检查是否有相同任务正在执行
        if (isRunningTask(videoPath)) {
            // 添加观察者
            addObserver(videoPath, observer)
            return
        }

        val frameDir = frameDirs[videoPath]
        // A directory already in frameDirs is handed only to this observer.
        if (frameDir != null) {
            // 如果已有提取结果，直接通知观察者
            notifyObservers(videoPath, frameDir, observer)

            return
        }

        // The directory name is the file name plus its byte length, so "clip.mp4" of 52000 bytes
        // uses "clip.mp4_52000" under cacheDir/fake_video_frames.
        val newFrameDir = getFrameDir(videoPath)
        if (isFrameDirComplete(newFrameDir)) {
            putFrameDir(videoPath, newFrameDir)
            notifyObservers(videoPath, newFrameDir, observer)
            return
        }
        val config = FrameConfig(
            videoPath, newFrameDir, width, height, lastSeconds
        )
        // The task and observer are registered before the job starts, so requests that arrive
        // during extraction join as observers.
        addRunningTask(videoPath)
        addObserver(videoPath, observer)
        taskQueue.extract(config) { result, _ ->
            val failed = synchronized(this@VideoFrameProvider) {
                removeRunningTask(videoPath)
                if (result) null else synchronized(lock) { pendingObservers.remove(videoPath) }
            }
            if (result) {
                markComplete(newFrameDir)
                putFrameDir(videoPath, newFrameDir)
                // With no observer argument, every pending callback is told and the set is
                // emptied.
                notifyObservers(videoPath,newFrameDir)
            } else {
                failed?.forEach { it.onFrameDirFailed() }
            }
        }
    }


    private fun getFrameDir(videoPath: String): String {
        val file = File(videoPath)
        val tag = file.name + "_" + file.length()
        val frameDir = File(getFrameCacheDir(), tag)
        if (!frameDir.exists()) {
            frameDir.mkdirs()
        }
        return frameDir.absolutePath
    }

    private fun getFrameCacheDir(): File {
        val dir = File(cacheDir, "fake_video_frames")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    @GuardedBy("this")
    private fun addRunningTask(videoPath: String) {
        if (runningTasks.contains(videoPath)) {
            throw RuntimeException("duplicate task error!")
        }
        runningTasks.add(videoPath)
    }

    @Synchronized
    private fun removeRunningTask(videoPath: String) {
        runningTasks.remove(videoPath)
    }

    @GuardedBy("this")
    private fun isRunningTask(videoPath: String): Boolean {
        return runningTasks.contains(videoPath)
    }


    /**
     * A HashSet means the same observer added twice is notified once.
     */
    private fun addObserver(videoPath: String, observer: FrameDirCallback) {
        synchronized(lock) {
            var list = pendingObservers[videoPath]
            if (list == null) {
                list = hashSetOf()
                pendingObservers[videoPath] = list
                list.add(observer)
            } else {
                list.add(observer)
            }
        }
    }

    @Synchronized
    private fun putFrameDir(videoPath: String, frameDir: String) {
        this.frameDirs[videoPath] = frameDir
    }

    private fun notifyObservers(
        videoPath: String,
        frameDir: String,
        observer: FrameDirCallback? = null,
    ) {
        // Callbacks run while `lock` is held.
        synchronized(lock) {
            if (observer == null) {
                pendingObservers[videoPath]?.let {
                    for (item in it) {
                        item.onFrameDirReady(frameDir)
                    }
                    it.clear()
                }
            } else {
                observer.onFrameDirReady(frameDir)
            }
        }
    }

    /**
     * Written only after a successful extraction and read by isFrameDirComplete.
     */
    private fun markComplete(frameDir: String) {
        val completeFile = File("$frameDir/complete.tag")
        if (!completeFile.exists()) {
            completeFile.createNewFile()
        }
    }

    interface FrameDirCallback {
        fun onFrameDirReady(frameDir: String)

        /**
         * Empty by default, so implementers need only onFrameDirReady.
         */
        fun onFrameDirFailed() {}
    }
}
