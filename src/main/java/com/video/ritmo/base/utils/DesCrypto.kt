/*
 * DES helpers in two pairs. The Base64 pair builds keys through DESKeySpec with the provider's
 * default "DES" transformation and carries ciphertext as Base64 text. The ECB pair wraps raw key
 * bytes with SecretKeySpec under explicit DES/ECB/PKCS5Padding. Encrypt functions throw on
 * failure, while decrypt functions catch everything and return an empty string. truncateKeyTo8
 * uses copyOf(8), so a 5-byte key gains three zero bytes and a 16-byte key keeps only its first 8.
 */
package com.video.ritmo.base.utils

import android.util.Base64
import app.media.Base64Utils
import java.nio.charset.Charset
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.SecretKeySpec

@Suppress("DEPRECATION")
object DesCrypto {
    /**
     * DES 加密，结果转为 Base64 字符串
     *
     * @param data 明文
     * @param key 密钥
     * @param urlSafe 是否使用 URL 安全的 Base64
     * @return 密文
     * @throws Exception
     */
    @Throws(Exception::class)
    fun encryptDesBase64(
        data: String,
        key: String,
        urlSafe: Boolean = false
    ): String {
        val keyByte = key.toByteArray(Charsets.UTF_8)
        // DESKeySpec reads only the first 8 key bytes and throws if fewer exist; for example,
        // "abcdefgh12" encrypts exactly like "abcdefgh".
        val dks = DESKeySpec(keyByte)
        val keyFactory = SecretKeyFactory.getInstance("DES")
        val secretKey: SecretKey = keyFactory.generateSecret(dks)
        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        val dataByte = data.toByteArray(Charset.forName("utf-8"))
        return Base64Utils.encodeBase64String(cipher.doFinal(dataByte), urlSafe)
    }

    fun decryptDesBase64(src: String?, key: String, urlSafe: Boolean): String {
        try {
            val keyByte = key.toByteArray(Charsets.UTF_8)
            val dks = DESKeySpec(keyByte)
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val secretKey: SecretKey = keyFactory.generateSecret(dks)
            val cipher = Cipher.getInstance("DES")
            cipher.init(Cipher.DECRYPT_MODE, secretKey)
            // The Base64 flag must match the one used to encrypt. A null or malformed src, a wrong
            // key or bad padding all end in the catch, so an empty result cannot be told apart
            // from empty plaintext.
            val result = cipher.doFinal(
                Base64.decode(
                    src,
                    if (urlSafe) Base64.URL_SAFE else Base64.DEFAULT
                )
            )
            return String(result, Charset.forName("utf-8"))
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * DES解密 。
     * 密钥长度为8位
     *
     * @param src
     * 密文
     * @param keyByte
     * 密钥
     * @return 明文，失败时为空字符串
     */
    fun decryptDesEcb(src: ByteArray, keyByte: ByteArray): String {
        try {
            // SecretKeySpec does not check length, so a key other than 8 bytes fails at cipher
            // init and yields an empty string.
            val key: Key = toDesKey(keyByte)

            val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
            // 初始化，设置为解密模式
            cipher.init(Cipher.DECRYPT_MODE, key)
            val bs = cipher.doFinal(src)
            return String(bs, Charset.forName("utf-8"))
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * DES/ECB 加密 密钥长度为8位
     *
     * @param bysClear
     * 明文字节
     * @param keyByte
     * 密钥
     * @return 密文
     */
    @Throws(Exception::class)
    fun encryptDesEcb(bysClear: ByteArray?, keyByte: ByteArray?): ByteArray {

        // Both parameters are nullable for callers, so these checks turn null into
        // IllegalArgumentException before any cipher work.
        if (bysClear == null) {
            throw IllegalArgumentException("Specified data must not be null")
        }
        if (keyByte == null) {
            throw IllegalArgumentException("Specified key must not be null")
        }
        // 构造DES加密
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, toDesKey(keyByte))
        return cipher.doFinal(bysClear)
    }

    /**
     * 将字节数组转为 DES 密钥
     */
    fun toDesKey(keyByte: ByteArray): Key = SecretKeySpec(keyByte, "DES")


    /**
     * 截取密钥前 8 字节
     */
    fun truncateKeyTo8(key: ByteArray): ByteArray = key.copyOf(8)
}
