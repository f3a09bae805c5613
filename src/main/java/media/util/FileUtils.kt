package media.util

import android.content.Context
import android.net.Uri
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/**
 * 文件工具类
 */
object FileUtils {

    /**
     * Deletes a file or a whole directory tree. A missing path does nothing.
     */
    fun deleteFile(file: File) {
        deleteRecursive(file.absolutePath)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun deleteRecursive(path: String) {
        val f = File(path)
        if (!f.exists()) {
            return
        }
        if (f.isFile) {
            f.delete()
        } else {
            // listFiles returns null on an I/O error. Then nothing is deleted, including the
            // directory itself.
            val fileList: Array<File> = f.listFiles() ?: return
            for (file in fileList) {
                deleteRecursive(file.path)
            }
            // Children go first because File.delete cannot remove a non-empty directory.
            f.delete()
        }
    }

    /**
     * Copy the content of the input stream into the output stream, using a
     * temporary byte array buffer of 4096 bytes.
     *
     * @param input  the input stream to copy from
     * @param output the output stream to copy to
     * @return the number of bytes copied
     * @throws IOException In case of an I/O problem
     */
    @Throws(IOException::class)
    fun copyStream(input: InputStream, output: OutputStream): Int {
        val buffer = ByteArray(4096)
        var count = 0
        while (true) {
            val n = input.read(buffer)
            if (-1 == n) {
                break
            }
            output.write(buffer, 0, n)
            // The count is an Int, so it wraps past Int.MAX_VALUE bytes, though the copy itself
            // still completes.
            count += n
        }
        return count
    }

    /**
     * Copy chars from a `Reader` to a `Writer`.
     *
     *
     * This method buffers the input internally, so there is no need to use a
     * `BufferedReader`.
     *
     * @param input  the `Reader` to read from
     * @param output the `Writer` to write to
     * @return the number of characters copied
     * @throws IOException if an I/O error occurs
     */
    @Throws(IOException::class)
    fun copyReader(input: Reader, output: Writer): Int {
        val buffer = CharArray(4096)
        var count = 0
        while (true) {
            val n = input.read(buffer)
            if (-1 == n) {
                break
            }
            output.write(buffer, 0, n)
            count += n
        }
        return count
    }

    /**
     * Returns true only when the provider gave a stream and the copy finished. A null stream
     * returns false but leaves the newly created empty file.
     */
    fun copyUriToFile(context: Context, uri: Uri, outputFile: File): Boolean {
        var ok = false
        try {
            if (!outputFile.exists()) {
                outputFile.createNewFile()
            }
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                FileOutputStream(outputFile).use {
                    copyStream(inputStream, it)
                }
                ok = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ok = false
        }
        return ok
    }

    /**
     * A directory path is returned untouched. Otherwise, with cleanup set, an existing file is
     * deleted and recreated empty, and missing parents are made. Creation errors are only logged,
     * so the returned file may not exist.
     */
    fun ensureFile(path: String, cleanup: Boolean): File {
        val file = File(path)

        // 是目录则直接返回
        if (file.isDirectory) {
            return file
        }

        // delete this file if exists
        if (cleanup && file.exists()) {
            file.delete()
        }

        // is directory is not exist,then create the parent directory
        if (!file.exists()) {
            val dir = file.parentFile
            if (dir != null && !dir.exists()) {
                dir.mkdirs()
            }
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }

    /**
     * A missing file and a zero-length file both give false.
     */
    fun isFileNonEmpty(path: String): Boolean {
        val f = File(path)
        return f.exists() && f.length() > 0
    }

    /**
     * Any exception while checking gives false.
     */
    fun isNonEmptyDirectory(path: String): Boolean {
        val f = File(path)
        var isEmpty = false
        try {
            if (f.exists() && f.isDirectory) {
                val files = f.list()
                // 目录有内容或无法列出时为 true
                if (files?.isEmpty() != true) {
                    isEmpty = true
                }
            }
        } catch (e: Exception) {
            isEmpty = false
        }
        return isEmpty
    }

    /**
     * 从文件中读取字符串内容
     */
    fun readFileText(filePath: String?): String? {

        // A null or empty path gives null, as does a missing file or any read error.
        if (filePath == null || "" == filePath) return null

        val file = File(filePath)
        if (!file.exists()) return null

        var txt: String? = null
        var input: FileInputStream? = null
        try {
            input = FileInputStream(file)
            // Always decoded as UTF-8, whatever the platform default charset.
            txt = readStream(input, "UTF-8")
        } catch (e: Exception) {
            e.printStackTrace()
            txt = null
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return txt
    }

    /**
     * 从Stream中读取字符串
     */
    fun readStream(inputStream: InputStream, charsetName: String): String? {
        var result: String? = null
        var br: InputStreamReader? = null
        try {
            val sw = StringWriter()
            // Closing this reader in finally also closes the caller's stream.
            br = InputStreamReader(inputStream, charsetName)
            copyReader(br, sw)
            result = sw.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            result = null
        } finally {
            try {
                br?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result

    }

    /**
     * 写入内容至文件
     *
     *
     * 如果文件不存在,则会进行创建
     *
     * @param filePath 文件路径
     * @param content  文件内容
     */
    fun writeTextFile(filePath: String, content: String) {

        // Cleanup deletes any existing file first. If a directory sits at the path, nothing is
        // written.
        val targetFile = ensureFile(filePath, true)
        if (targetFile.isDirectory) {
            return
        }
        var out: BufferedWriter? = null
        try {
            // FileWriter uses the platform default charset, while readFileText always reads UTF-8.
            out = BufferedWriter(FileWriter(targetFile))
            out.write(content)
            out.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                out?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
