package app.media

object SignUtils {

    /**
     * 构建用于签名计算的数据字符串并计算摘要。
     *
     * @param path      请求的URL管理路径。
     * @param secret    签名密钥。
     * @param timestamp 时间戳。
     * @param nonce     随机数。
     * @return 摘要的Base64 URL安全编码。
     */
    fun signGetRequest(path: String?, secret: String, timestamp: String?, nonce: String?): String {
        val method = "GET"
        // Fields are joined by newlines in this fixed order. A null field is rendered as the text
        // "null", and the verifier must build the identical string.
        val data = "$method\n$path\n$timestamp\n$nonce"
        return signToBase64(secret, data)
    }

    /**
     * 构建用于签名计算的数据字符串并计算摘要。
     *
     * @param path      请求的URL管理路径。
     * @param secret    签名密钥。
     * @param timestamp 时间戳。
     * @param nonce     随机数。
     * @return 摘要的Base64 URL安全编码。
     */
    fun signPostRequest(path: String?, secret: String, timestamp: String?, nonce: String?): String {
        val method = "POST"
        val data = "$method\n$path\n$timestamp\n$nonce"
        return signToBase64(secret, data)
    }

    private fun signToBase64(accessToken: String, data: String) : String {
        // The secret goes in as Digest's key argument, and the result is URL-safe Base64.
        return Base64Utils.encodeBase64URLSafeString(Digest.digest(accessToken, data))
    }

}
