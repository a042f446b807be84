// Stand-in for the coreutils library: only what requestlog-core calls.
package solutions.viae.coreutils.service

interface ViaeHttpResponse<T>

data class OkResponseType<T>(val data: T) : ViaeHttpResponse<T>

data class BadRequestResponseType<T>(val errors: List<String>) : ViaeHttpResponse<T>
