package solutions.viae.requestlog.core.services

/**
 * custom log data to add to the request log
 *
 * @property message to add
 * @property tookInMilliSeconds the duration in milliseconds, default = -1
 * @property payloadSize the size of a request, default= 'not-set'
 */
data class DoCreateRequestLogData(
        val message: String,
        val tookInMilliSeconds: Long? = -1,
        val payloadSize: String? = "not-set"
)
