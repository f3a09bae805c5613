/*
 * Runtime-retained annotation, kept from shrinking, that ties a class to a MockPageInterceptor
 * type and a singleton flag readable by reflection.
 */
package com.video.ritmo.base.mock

import androidx.annotation.Keep
import kotlin.reflect.KClass

@Keep
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.ANNOTATION_CLASS)
annotation class MockPage(val interceptor: KClass<out MockPageInterceptor>, val singleton: Boolean = false)
