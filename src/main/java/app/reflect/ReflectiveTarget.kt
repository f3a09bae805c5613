package app.reflect

/** Marker supertype of reflective targets. */
interface ReflectiveTarget
