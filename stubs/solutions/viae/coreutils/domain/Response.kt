// Stand-in for the coreutils library: only what requestlog-core calls.
package solutions.viae.coreutils.domain

import kotlin.reflect.KClass

/**
 * The outcome of a call: its data when errors is empty; a failure's data is null.
 */
data class Response<T>(val data: T, val errors: List<String> = emptyList()) {
    fun hasNoErrors() = errors.isEmpty()

    companion object {
        @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
        fun <T> failure(source: KClass<*>, message: String) = Response(null as T, listOf(message))
    }
}
