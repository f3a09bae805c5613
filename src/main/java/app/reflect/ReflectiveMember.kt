package app.reflect

/** Marker supertype of reflective members. */
interface ReflectiveMember
