package app.job

/**
 * A job's view of its node and of the graph's shared result map. Reading a key takes the result
 * slot the node's input map names for it, else the node's parameter, else the result map entry of
 * that name. Writing a key stores it in the slot the output map names for it, else under the key.
 */
class JobData(val config: JobConfig, private val resultMap: MutableMap<String, Any?>) {

    operator fun get(key: String): Any? {
        val slot = config.input[key]
        if (slot != null && resultMap[slot] != null) return resultMap[slot]
        return config.params[key] ?: resultMap[key]
    }

    fun opt(key: String): Any? = get(key)
    fun getInput(key: String): Any? = get(key)
    fun getValue(key: String): Any? = get(key)

    /** The result map entry of this exact name. */
    fun findValue(name: String): Any? = resultMap[name]

    fun getOutput(key: String): Any? = resultMap[config.output[key] ?: key]

    fun getAll(): Map<String, Any?> = resultMap

    fun getString(key: String, def: String = ""): String = get(key)?.toString() ?: def

    fun getInt(key: String, def: Int = 0): Int =
        when (val v = get(key)) {
            is Number -> v.toInt()
            is String -> v.toIntOrNull() ?: def
            else -> def
        }

    fun getBoolean(key: String, def: Boolean = false): Boolean =
        when (val v = get(key)) {
            is Boolean -> v
            is String -> v.toBoolean()
            else -> def
        }

    fun put(key: String, value: Any?) {
        resultMap[config.output[key] ?: key] = value
    }

    operator fun set(key: String, value: Any?) = put(key, value)
    fun putOutput(key: String, value: Any?) = put(key, value)
    fun putString(key: String, value: String?) = put(key, value)
    fun setValue(key: String, value: Any?) = put(key, value)

    /** True when every argument is present and no string among them is empty. */
    fun isValid(vararg args: Any?): Boolean = args.all { it != null && (it !is CharSequence || it.isNotEmpty()) }

    fun checkParams(vararg args: Any?): Boolean = isValid(*args)
    fun hasAllNonNull(vararg args: Any?): Boolean = isValid(*args)
    fun isValidArgs(vararg args: Any?): Boolean = isValid(*args)
    fun prepareCrop(vararg args: Any?): Boolean = isValid(*args)
}
