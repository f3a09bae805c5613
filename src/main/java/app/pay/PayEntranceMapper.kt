package app.pay

/**
 * Maps the entrance a pay screen was opened from to the entrance code sent with pay events.
 */
object PayEntranceMapper {

    /**
     * Entrances follow the pay scenes: home "1", template detail and edit "2", save "3", settings
     * "4". An unknown entrance is sent as it is.
     */
    fun map(entrance: String): String {
        return when (entrance) {
            "king" -> "1"
            "detail", "edit" -> "2"
            "save" -> "3"
            "setting" -> "4"
            else -> entrance
        }
    }
}
