package solutions.viae.requestlog.core.services

import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

import solutions.viae.coreutils.domain.Environment
import solutions.viae.coreutils.domain.Response
import solutions.viae.coreutils.service.BadRequestResponseType
import solutions.viae.coreutils.service.OkResponseType
import solutions.viae.coreutils.service.ViaeHttpRequest
import solutions.viae.coreutils.service.ViaeHttpResponse
import solutions.viae.coreutils.utils.DateUtils
import solutions.viae.requestlog.core.domain.RequestLog

interface RequestLogService {
    fun getLogs(after: ZonedDateTime): Response<List<RequestLog>>

    fun getLogsFor(after: ZonedDateTime, userId: String): Response<List<RequestLog>>

    fun createRequestLog(body: DoCreateRequestLogData?, httpRequest: ViaeHttpRequest): ViaeHttpResponse<*>

    /**
     * logs time and other meta information of the execution of a <code>callback</code>
     *
     * @param T the return type of the <code>callback</code>, e.g. Entity
     * @param environment of the running system
     * @param httpRequest the request that is executed
     * @param callback the contents (logic) of the request to execute, that wrapped in a <code>Response<code>
     * @param payloadSizeResolver lambda that provides the amount of returned entities
     * @return the <code>Response</code> of the <code>callback</code> as <code>ViaeHttpResponse</code>
     */
    fun <T> logExecutionMetaData(
            environment: Environment,
            httpRequest: ViaeHttpRequest,
            callback: () -> Response<T>,
            payloadSizeResolver: (T) -> String
    ): ViaeHttpResponse<T> = logExecutionMetaData(environment, httpRequest, callback, { it }, payloadSizeResolver)

    /**
     * logs time and other meta information of the execution of a <code>callback</code>
     *
     * @param T the return type of the <code>callback</code>, e.g. Entity
     * @param R the return type of the returned value of the server, e.g. DTO
     * @param environment of the running system
     * @param httpRequest the request that is executed
     * @param callback the contents (logic) of the request to execute, that wrapped in a <code>Response<code>
     * @param successResponseResolver lambda that transforms the returned value of <code>callback</code> into the value returned by the server
     * @param payloadSizeResolver lambda that provides the amount of returned entities
     * @return the <code>Response</code> of the <code>callback</code> as <code>ViaeHttpResponse</code>
     */
    fun <T, R> logExecutionMetaData(
            environment: Environment,
            httpRequest: ViaeHttpRequest,
            callback: () -> Response<T>,
            successResponseResolver: (T) -> R,
            payloadSizeResolver: (T) -> String
    ): ViaeHttpResponse<R> {
        // Timing starts before the callback and ends after both resolvers have run, so their cost
        // is part of the logged duration.
        val start = DateUtils.now()
        val response = callback()
        val result: ViaeHttpResponse<R>
        val payloadSize: String
        // The resolvers run only on success. On error, the errors are returned as a bad request
        // and the payload size is fixed to "0: in error".
        if (response.hasNoErrors()) {
            payloadSize = payloadSizeResolver(response.data)
            result = OkResponseType(successResponseResolver(response.data))
        } else {
            payloadSize = "0: in error"
            result = BadRequestResponseType(response.errors)
        }
        val end = DateUtils.now()
        // The result is in whole milliseconds, truncated: a start at 10.2500 s and an end at
        // 10.9999 s give 749.
        val tookInMilliSeconds = start.until(end, ChronoUnit.MILLIS)
        // The log is saved before returning, so an exception here loses the result. An exception
        // from the callback skips the log entirely.
        this.saveRequestLog(RequestLog.from(httpRequest, response, tookInMilliSeconds, payloadSize))
        return result
    }

    /**
     * A null userId reads logs unfiltered by user. Any exception becomes a failure Response
     * instead of propagating.
     */
    fun getRequestLogs(after: ZonedDateTime, userId: String?): Response<List<RequestLog>> {
        try {
            return if (userId == null)
                this.getLogs(after)
            else
                this.getLogsFor(after, userId)
        } catch (e: Exception) {
            return Response.failure(RequestLogService::class, "could not get the request logs: " + e.localizedMessage)
        }
    }

    /**
     * logExecutionMetaData calls this once for each completed execution.
     */
    fun saveRequestLog(requestLog: RequestLog)
}
