/*
 * Declares storage operations for request logs, each scoped to a DatabaseId and returning its
 * result wrapped in a Response.
 */
package solutions.viae.requestlog.core.repositories

import java.time.ZonedDateTime

import solutions.viae.coreutils.domain.DatabaseId
import solutions.viae.coreutils.domain.Response
import solutions.viae.requestlog.core.domain.RequestLog

interface RequestLogsRepository {
    fun saveRequestLog(databaseId: DatabaseId, requestLog: RequestLog): Response<Long>
    fun getRequestLogs(databaseId: DatabaseId, after: ZonedDateTime): Response<List<RequestLog>>
    /**
     * Takes the same arguments as getRequestLogs plus a userId.
     */
    fun getRequestLogsFor(databaseId: DatabaseId, after: ZonedDateTime, userId: String): Response<List<RequestLog>>
}
