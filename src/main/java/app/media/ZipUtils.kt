/*
 * Extracts a zip archive into a sibling folder named after it, reporting success as a boolean.
 */
package app.media

import java.io.File
import java.nio.charset.Charset
import net.lingala.zip4j.ZipFile

object ZipUtils {

    /**
     * @param folder 文件压缩包所在目录，如: '/data/data/<your_app_pkg-name>/files/'
     * @param fileName 文件压缩包名字，如: 'xx.zip'
     * @return Boolean true => 解压成功，false => 失败
     */
    fun unzip(folder: String, fileName: String) : Boolean {
        if (!fileName.endsWith("zip")) return false

        val zipFile = File(folder, fileName)
        if (!zipFile.exists()) return false

        // Removes every ".zip" in the name, so "pack.zip" extracts into folder/pack; a plain file
        // at that path is replaced by a directory.
        val unzipDst = File(folder, fileName.replace(".zip", ""))
        if (!unzipDst.exists()) {
            unzipDst.mkdirs()
        } else if (unzipDst.isFile) {
            unzipDst.delete()
            unzipDst.mkdirs()
        }
        try {
            val zFile = ZipFile(zipFile)
            // Entry names are decoded as GBK; any extraction error is printed and yields false.
            zFile.setCharset(Charset.forName("GBK"))
            zFile.extractAll(unzipDst.absolutePath)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}
