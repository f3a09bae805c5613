/*
 * Both lookups go through one map, so a function is supported exactly when it has a code. Null or
 * unknown names are neither, and matching is case-sensitive.
 */
package app.filter.type

/**
 * The template functions the app knows and the type codes that analytics reports for them.
 */
object FunctionTypeMapper {
    private val typeCodes = mapOf(
        "FaceFake" to "1",
        "FaceVideo" to "2",
        "Cartoon" to "3",
        "FaceVideo2" to "4",
        "CartoonVideo" to "5",
    )

    fun isSupportedFunction(function: String?): Boolean = typeCodes.containsKey(function)

    /** The function's code, or null for an unknown function. */
    fun getTypeCode(function: String?): String? = typeCodes[function]
}
