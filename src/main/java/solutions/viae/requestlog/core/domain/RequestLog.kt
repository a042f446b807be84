/*
 * Builds one immutable log record from an HTTP request and either a service response or a
 * free-text message. Two public factory overloads fill in the defaults for their case and pass
 * everything to one private builder. That builder reads headers, the URI and the host, stamps the
 * creation time, and derives the response code and error text. A record built from a response has
 * isFreeMessageLog false; one built from a free message has it true and no response.
 */
package solutions.viae.requestlog.core.domain

import java.time.ZonedDateTime
import java.util.UUID

import solutions.viae.coreutils.domain.Environment
import solutions.viae.coreutils.domain.Response
import solutions.viae.coreutils.service.ViaeHttpRequest
import solutions.viae.coreutils.utils.DateUtils

/**
 * errorMessage defaults to empty, and payloadSize is stored exactly as the caller passes it.
 */
data class RequestLog(val id: String,
                      val groupId: String?,
                      val url: String,
                      val path: String,
                      val freeMessage: String,
                      val method: String,
                      val xForwardedFor: String,
                      val tookInMilliSeconds: Long,
                      val remoteAddress: String,
                      val userAgent: String,
                      val user: String,
                      val created: ZonedDateTime,
                      val responseCode: String,
                      val errorMessage: String = "",
                      val isFreeMessageLog: Boolean,
                      val payloadSize: String) {

    companion object {
        /**
         * Response log: passing a null freeMessage makes the stored message empty and
         * isFreeMessageLog false.
         */
        fun from(
            httpRequest: ViaeHttpRequest,
            response: Response<*>,
            tookInMilliSeconds: Long,
            payloadSize: String
        ) = from(
            httpRequest,
            response,
            tookInMilliSeconds,
            payloadSize,
            null
        )
        /**
         * Free-message log: with no response, responseCode becomes "200" and errorMessage is
         * empty, and a null duration is stored as -1.
         */
        fun from(
            httpRequest: ViaeHttpRequest,
            tookInMilliSeconds: Long?,
            payloadSize: String,
            freeMessage: String
        ) = from(
            httpRequest,
            null,
            tookInMilliSeconds ?: -1,
            payloadSize,
            freeMessage
        )
        private fun from(
            httpRequest: ViaeHttpRequest,
            response: Response<*>?,
            tookInMilliSeconds: Long,
            payloadSize: String,
            freeMessage: String?
        ): RequestLog {

            val userId: String
            val xForwardedFor: String
            val userAgent: String

            // A missing header gets a fallback text, so the log never fails the request it records.
            if (!listOf(Environment.LOCAL).contains(httpRequest.environment)) {
                xForwardedFor = httpRequest.headers["X-Forwarded-For"] ?: "no X-Forwarded-For header"
                userAgent = httpRequest.headers["User-Agent"] ?: "no User-Agent header"
                userId = httpRequest.headers["User-Id"] ?: "no User-Id header"
            } else {
                val headers = httpRequest.headers
                userId = headers["User-Id"] ?: "no User-Id header"
                xForwardedFor = headers["X-Forwarded-For"] ?: "no X-Forwarded-For header"
                userAgent = headers["User-Agent"] ?: "no User-Agent header"
            }
            val url = httpRequest.uri.toString()
            val path = httpRequest.uri.path
            val method = httpRequest.method
            // For example, host "api" on port 8080 gives "api:8080".
            val remoteAddress = "${httpRequest.hostName}:${httpRequest.port}"

            val created = DateUtils.now()
            // Errors are joined with ";", so ["a","b"] gives "a;b"; with no response this is
            // empty.
            val errorMessage = response?.errors?.joinToString(";") ?: ""
            // "!= false" covers both a null response and one without errors, giving "200"; only a
            // response with errors gives "422".
            val responseCode = if (response?.hasNoErrors() != false) "200" else "422"
            // The caller's Request-Id is reused when present, otherwise a random UUID is used;
            // groupId stays null if its header is absent.
            val requestId = httpRequest.headers["Request-Id"] ?: UUID.randomUUID().toString()
            val groupId = httpRequest.headers["Request-Group-Id"]
            val freeMessageText = freeMessage ?: ""
            // This flag depends on null, not emptiness, so an empty free message still marks a
            // free-message log.
            val isFreeMessageLog = freeMessage != null
            return RequestLog(
                id = requestId,
                groupId=groupId,
                url = url,
                path = path,
                freeMessage = freeMessageText,
                method = method,
                xForwardedFor = xForwardedFor,
                tookInMilliSeconds = tookInMilliSeconds,
                remoteAddress = remoteAddress,
                userAgent = userAgent,
                user = userId,
                created = created,
                responseCode = responseCode,
                errorMessage = errorMessage,
                isFreeMessageLog = isFreeMessageLog,
                payloadSize= payloadSize
            )
        }
    }
}
