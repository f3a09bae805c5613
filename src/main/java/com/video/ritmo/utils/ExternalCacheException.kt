/*
 * A runtime exception whose fixed message says the external cache is null.
 */
package com.video.ritmo.utils

class ExternalCacheException: RuntimeException("ExternalCache is null") {
}
