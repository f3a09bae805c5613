/*
 * Because T is declared out, Error extends ApiResult<Nothing> and one Error value fits a result of
 * any type.
 */
package result

/**
 * Outcome of a request: the body, or the HTTP status (-1 for other failures) with the error text.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val code: Int, val message: String?) : ApiResult<Nothing>()
}
