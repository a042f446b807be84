/*
 * Connects request-log calls to the repository held by the given factory, and ties every read and
 * save to one databaseId. Reads pass the time bound and, for getLogsFor, the user id straight
 * through, then return the repository's Response unchanged. createRequestLog turns a posted body
 * and the current request into a RequestLog, saves it, and maps the outcome of the save to an HTTP
 * answer.
 */
package solutions.viae.requestlog.core.services

import java.time.ZonedDateTime

import solutions.viae.coreutils.domain.DatabaseId
import solutions.viae.coreutils.domain.Response
import solutions.viae.coreutils.service.BadRequestResponseType
import solutions.viae.coreutils.service.OkResponseType
import solutions.viae.coreutils.service.ViaeHttpRequest
import solutions.viae.coreutils.service.ViaeHttpResponse
import solutions.viae.requestlog.core.domain.RequestLog
import solutions.viae.requestlog.core.factories.CrudRequestLogRepositoryFactory

/**
 * Stores and reads request logs through the caller's repository, always under the given databaseId.
 */
class RequestLogServiceImpl(
        private val repositoryFactory: CrudRequestLogRepositoryFactory,
        private val databaseId: DatabaseId
) : RequestLogService {

    override fun getLogs(after: ZonedDateTime): Response<List<RequestLog>> =
            repositoryFactory.requestLogsRepository.getRequestLogs(databaseId, after)

    override fun getLogsFor(after: ZonedDateTime, userId: String): Response<List<RequestLog>> =
            repositoryFactory.requestLogsRepository.getRequestLogsFor(databaseId, after, userId)

    override fun createRequestLog(body: DoCreateRequestLogData?, httpRequest: ViaeHttpRequest): ViaeHttpResponse<*> {
        // This check comes first, so a missing body builds nothing and saves nothing.
        if (body == null) {
            return BadRequestResponseType<Long>(listOf("the request has no body"))
        }
        // A missing payloadSize is stored as the text "not-set" rather than as null.
        val requestLog = RequestLog.from(httpRequest, body.tookInMilliSeconds, body.payloadSize ?: "not-set", body.message)
        val saved = repositoryFactory.requestLogsRepository.saveRequestLog(databaseId, requestLog)
        // With no errors, the answer carries the repository's Long, so the first save through the
        // in-memory repository answers Ok(1); otherwise the repository's errors are passed on as a
        // bad request.
        return if (saved.hasNoErrors()) OkResponseType(saved.data) else BadRequestResponseType<Long>(saved.errors)
    }

    /**
     * The repository's Response is not returned, so the caller gets no outcome from this save.
     */
    override fun saveRequestLog(requestLog: RequestLog) {
        repositoryFactory.requestLogsRepository.saveRequestLog(databaseId, requestLog)
    }
}
