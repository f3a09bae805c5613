package mediaquery

/**
 * Marker that MediaScanner creates once per scanner; MediaQueryBuilder holds the defaults
 * themselves (projection, sort order, type fallback).
 */
class MediaQueryDefaults
