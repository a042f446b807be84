/*
 * Checks the request-log service against the in-memory repository: logging successful and failing
 * calls, posting free-message logs, reading logs by time and user, and how headers and repository
 * failures show up. The service and savedLogs share one factory, so savedLogs sees exactly what
 * the service stored under databaseId. Because start lies one second before the fixtures are
 * built, every log saved in a test falls after it.
 */
package solutions.viae.requestlog.core.services

import java.net.URI
import java.time.ZonedDateTime
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

import solutions.viae.coreutils.domain.DatabaseId
import solutions.viae.coreutils.domain.Environment
import solutions.viae.coreutils.domain.Response
import solutions.viae.coreutils.service.BadRequestResponseType
import solutions.viae.coreutils.service.OkResponseType
import solutions.viae.coreutils.service.ViaeHttpRequest
import solutions.viae.coreutils.utils.DateUtils
import solutions.viae.requestlog.core.domain.RequestLog
import solutions.viae.requestlog.core.domain.RequestLogResource
import solutions.viae.requestlog.core.example.InMemoryRequestLogRepositoryFactory
import solutions.viae.requestlog.core.repositories.RequestLogsRepository

class RequestLogServiceTest {
    private val databaseId = DatabaseId("test")
    private val factory = InMemoryRequestLogRepositoryFactory()
    private val service = RequestLogServiceImpl(factory, databaseId)
    private val start = DateUtils.now().minusSeconds(1)
    private val headers = mapOf("User-Id" to "alice", "User-Agent" to "agent", "X-Forwarded-For" to "10.0.0.1")

    /**
     * Defaults to the shared headers and PRODUCTION, and the query in the URI lets tests check
     * that path leaves it out.
     */
    private fun request(headers: Map<String, String> = this.headers, environment: Environment = Environment.PRODUCTION) =
            ViaeHttpRequest(environment, headers, URI("http://host:8080/books?page=1"), "GET", "host", 8080)

    /**
     * Reads the repository directly, so results do not depend on the service's own read methods.
     */
    private fun savedLogs() = factory.requestLogsRepository.getRequestLogs(databaseId, start).data

    /**
     * Logs a successful call whose payload-size lambda gives "1", then returns the newest saved
     * log, which is last because the repository keeps insertion order.
     */
    private fun logOk(request: ViaeHttpRequest): RequestLog {
        service.logExecutionMetaData(request.environment, request, { Response("book") }, { "1" })
        return savedLogs().last()
    }

    @Test
    fun `logging a successful call answers Ok and saves its log`() {
        val result = service.logExecutionMetaData(Environment.PRODUCTION, request(),
                { Response(listOf("a", "b")) }, { it.joinToString() }, { "${it.size} books" })

        assertEquals(OkResponseType("a, b"), result)
        val log = savedLogs().single()
        assertEquals("2 books", log.payloadSize)
        assertEquals("200", log.responseCode)
        assertEquals("", log.errorMessage)
        assertEquals(listOf("alice", "agent", "10.0.0.1"), listOf(log.user, log.userAgent, log.xForwardedFor))
        // path is the URI's path without its query, and remoteAddress joins hostName and port as
        // host:8080.
        assertEquals(listOf("http://host:8080/books?page=1", "/books", "GET", "host:8080"),
                listOf(log.url, log.path, log.method, log.remoteAddress))
        assertTrue(log.tookInMilliSeconds >= 0 && !log.isFreeMessageLog)
    }

    @Test
    fun `logging a failing call answers bad request and saves its errors`() {
        val result = service.logExecutionMetaData(Environment.PRODUCTION, request(),
                { Response<String?>(null, listOf("not found", "bad id")) }, { error("not resolved on error") })

        assertEquals(BadRequestResponseType<String?>(listOf("not found", "bad id")), result)
        val log = savedLogs().single()
        // A failure is stored with code 422, with its errors joined by ";" with no space, and with
        // a fixed payload-size text.
        assertEquals(listOf("422", "not found;bad id", "0: in error"), listOf(log.responseCode, log.errorMessage, log.payloadSize))
    }

    @Test
    fun `creating a free-message log saves it, and its resource keeps the message`() {
        val result = service.createRequestLog(DoCreateRequestLogData("client crashed", 7, "3"), request())

        // 1L is the in-memory repository's count after this first save.
        assertEquals(OkResponseType(1L), result)
        val log = savedLogs().single()
        assertEquals(listOf("client crashed", 7L, "3", "200"), listOf(log.freeMessage, log.tookInMilliSeconds, log.payloadSize, log.responseCode))
        assertTrue(log.isFreeMessageLog)
        val resource = RequestLogResource.from(log)
        assertEquals("client crashed", resource.freeMessage)
        assertTrue(resource.isFreeMessageLog)
    }

    @Test
    fun `creating a log without a body answers bad request and saves nothing`() {
        val result = service.createRequestLog(null, request())

        assertTrue(result is BadRequestResponseType<*> && result.errors.isNotEmpty())
        // The repository stays empty, so savedLogs gives an empty list.
        assertEquals(emptyList(), savedLogs())
    }

    @Test
    fun `reading logs gives all logs after the time, or one user's`() {
        logOk(request())
        // Adding the pair replaces the User-Id value in the copied map, so this log belongs to
        // bob.
        logOk(request(headers + ("User-Id" to "bob")))

        // A null user id reads every log in save order, while a user id keeps only that user's
        // logs.
        assertEquals(listOf("alice", "bob"), service.getRequestLogs(start, null).data.map { it.user })
        assertEquals(listOf("bob"), service.getRequestLogs(start, "bob").data.map { it.user })
    }

    @Test
    fun `reading logs turns a repository exception into a failure`() {
        // Each method throws an IllegalStateException with the message "down" through error().
        val broken = object : RequestLogsRepository {
            override fun saveRequestLog(databaseId: DatabaseId, requestLog: RequestLog) = error("down")
            override fun getRequestLogs(databaseId: DatabaseId, after: ZonedDateTime) = error("down")
            override fun getRequestLogsFor(databaseId: DatabaseId, after: ZonedDateTime, userId: String) = error("down")
        }
        val service = RequestLogServiceImpl(InMemoryRequestLogRepositoryFactory(broken), databaseId)

        // Both the all-logs read and the per-user read turn the exception's message into one
        // prefixed error instead of throwing.
        for (userId in listOf(null, "alice")) {
            assertEquals(listOf("could not get the request logs: down"), service.getRequestLogs(start, userId).errors)
        }
    }

    @Test
    fun `missing headers fall back to their text, in and outside LOCAL`() {
        // The fallback texts are the same whether the environment is PRODUCTION or LOCAL.
        for (environment in listOf(Environment.PRODUCTION, Environment.LOCAL)) {
            val log = logOk(request(emptyMap(), environment))
            assertEquals(listOf("no User-Id header", "no User-Agent header", "no X-Forwarded-For header"),
                    listOf(log.user, log.userAgent, log.xForwardedFor))
        }
    }

    @Test
    fun `Request-Id and Request-Group-Id headers become the log's id and group`() {
        // The two extra headers are copied verbatim into the log's id and groupId.
        val log = logOk(request(headers + mapOf("Request-Id" to "r-1", "Request-Group-Id" to "g-1")))

        assertEquals("r-1", log.id)
        assertEquals("g-1", log.groupId)
    }
}
