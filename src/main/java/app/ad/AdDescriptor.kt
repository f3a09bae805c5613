/*
 * Describes an ad slot by print name, config name, virtual id and supported ad type codes, with
 * value semantics so descriptors built from equal data compare and hash alike.
 */
package app.ad

class AdDescriptor(val printName: String, val configName: String, val virtualId: Int, val supportAdTypes: IntArray) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as AdDescriptor

        if (printName != other.printName) return false
        if (configName != other.configName) return false
        if (virtualId != other.virtualId) return false
        // Arrays compare by identity with !=, so contentEquals is needed for two descriptors with
        // equal type lists to match.
        if (!supportAdTypes.contentEquals(other.supportAdTypes)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = printName.hashCode()
        result = 31 * result + configName.hashCode()
        result = 31 * result + virtualId
        result = 31 * result + supportAdTypes.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "AdDescriptor(printName=$printName, configName=$configName, virtualId=$virtualId, supportAdTypes=${supportAdTypes.contentToString()})"
    }

}
