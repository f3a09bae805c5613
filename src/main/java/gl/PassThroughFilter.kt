package gl

/** The pass-through filter goes by both package names. */
typealias PassThroughFilter = filter.PassThroughFilter
