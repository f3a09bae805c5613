/*
 * Declares a one-argument callable type returning R via invoke.
 */
package app.function

interface Function1<P1, R> : Function<R> {
    operator fun invoke(param: P1): R
}
