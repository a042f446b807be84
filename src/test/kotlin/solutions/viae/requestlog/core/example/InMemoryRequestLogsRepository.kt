/*
 * Keeps request logs in memory, one list per DatabaseId, and hands them to the service through a
 * factory whose repository can be swapped, as a test does to inject one that fails.
 */
package solutions.viae.requestlog.core.example

import java.time.ZonedDateTime

import solutions.viae.coreutils.domain.DatabaseId
import solutions.viae.coreutils.domain.Response
import solutions.viae.requestlog.core.domain.RequestLog
import solutions.viae.requestlog.core.factories.CrudRequestLogRepositoryFactory
import solutions.viae.requestlog.core.repositories.RequestLogsRepository

/**
 * The caller's part: request logs kept in memory, one list for each DatabaseId.
 */
class InMemoryRequestLogsRepository : RequestLogsRepository {
    /**
     * Each list keeps insertion order, and reads return logs in that order.
     */
    private val logs = mutableMapOf<DatabaseId, MutableList<RequestLog>>()

    override fun saveRequestLog(databaseId: DatabaseId, requestLog: RequestLog): Response<Long> {
        val stored = logs.getOrPut(databaseId) { mutableListOf() }
        stored.add(requestLog)
        // Answers the count of logs now held for this id, so the first save gives 1.
        return Response(stored.size.toLong())
    }

    /**
     * An unknown id reads as empty, and the time bound is exclusive.
     */
    override fun getRequestLogs(databaseId: DatabaseId, after: ZonedDateTime): Response<List<RequestLog>> =
            Response(logs[databaseId].orEmpty().filter { it.created.isAfter(after) })

    /**
     * Reuses the time filter, then keeps only the logs whose user equals userId exactly.
     */
    override fun getRequestLogsFor(databaseId: DatabaseId, after: ZonedDateTime, userId: String): Response<List<RequestLog>> =
            Response(getRequestLogs(databaseId, after).data.filter { it.user == userId })
}

/**
 * Each factory defaults to its own fresh, empty repository.
 */
class InMemoryRequestLogRepositoryFactory(
        override val requestLogsRepository: RequestLogsRepository = InMemoryRequestLogsRepository()
) : CrudRequestLogRepositoryFactory
