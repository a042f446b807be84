/*
 * Holds one request log entry in a shape meant for output, and builds it from a RequestLog through
 * the companion factory. Every request detail field is nullable and passes straight through, while
 * the nested parts list lets one resource hold other entries.
 */
package solutions.viae.requestlog.core.domain

import solutions.viae.coreutils.utils.DateUtils

/**
 * Only id and isFreeMessageLog are non-null. As a data class, its equality and copy cover every
 * constructor value, parts included.
 */
data class RequestLogResource(

        val id: String,

        val url: String?,

        val path: String?,

        val freeMessage: String?,

        val method: String?,

        val xForwardedFor: String?,

        val tookInMilliSeconds: Long?,

        val remoteAddress: String?,

        val userAgent: String?,

        val user: String?,

        val created: String?,
        val responseCode: String?,
        val errorMessage: String?,
        val isFreeMessageLog: Boolean,
        val parts: List<RequestLogResource> = emptyList()
) {

    companion object {


        /**
         * Maps one RequestLog to one resource, so a null url or responseCode in the log stays null
         * here.
         */
        fun from(requestLog: RequestLog): RequestLogResource {
            // Arguments are positional, so their order must match the constructor. created is
            // formatted by DateUtils.toString, and parts keeps its empty default.
            return RequestLogResource(requestLog.id
                    , requestLog.url
                    , requestLog.path
                    , requestLog.freeMessage,
                    requestLog.method,
                    requestLog.xForwardedFor,
                    requestLog.tookInMilliSeconds,
                    requestLog.remoteAddress,
                    requestLog.userAgent,
                    requestLog.user,
                    DateUtils.toString(requestLog.created),
                    requestLog.responseCode,
                    requestLog.errorMessage,
                    requestLog.isFreeMessageLog
            )
        }
    }
}
