/*
 * Single source of the version prefix for workflow cache keys.
 */
package app.cache

/**
 * Supplies a key that is prefixed to every workflow cache key, so changing it retires old entries.
 */
interface CacheKeyProvider {
    fun buildVersionKey(): String
}
