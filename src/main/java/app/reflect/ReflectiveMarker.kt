/*
 * Marks a type as a ReflectiveTarget without adding any members of its own.
 */
package app.reflect

interface ReflectiveMarker : ReflectiveTarget
