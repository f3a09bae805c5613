/*
 * Joins ReflectiveMember and ReflectiveTarget into one type that carries a type parameter.
 */
package app.reflect

interface ReflectiveBase<T> : ReflectiveMember, ReflectiveTarget
