/*
 * Runs the request-log service against an in-memory repository: it logs three calls, posts one
 * free-message log and one log without a body, then prints every stored log and bob's.
 */
package solutions.viae.requestlog.core.example

import java.net.URI

import solutions.viae.coreutils.domain.DatabaseId
import solutions.viae.coreutils.domain.Environment
import solutions.viae.coreutils.domain.Response
import solutions.viae.coreutils.service.ViaeHttpRequest
import solutions.viae.coreutils.utils.DateUtils
import solutions.viae.requestlog.core.domain.RequestLogResource
import solutions.viae.requestlog.core.services.DoCreateRequestLogData
import solutions.viae.requestlog.core.services.RequestLogServiceImpl

fun main() {
    val service = RequestLogServiceImpl(InMemoryRequestLogRepositoryFactory(), DatabaseId("example"))
    // This bound is set one second back so that logs saved during the run fall strictly after it
    // and are all read back.
    val start = DateUtils.now().minusSeconds(1)
    // The User-Id header becomes each log's user, and the per-user read at the end filters on that
    // user.
    fun request(user: String, path: String) = ViaeHttpRequest(
            Environment.PRODUCTION,
            mapOf("User-Id" to user, "User-Agent" to "example", "X-Forwarded-For" to "127.0.0.1"),
            URI("http://localhost:8080$path"), "GET", "localhost", 8080)

    // These are the call and the payload-size text; the next call also passes a mapper for the
    // answer between them.
    println(service.logExecutionMetaData(Environment.PRODUCTION, request("alice", "/books"),
            { Response(listOf("Dune", "Emma")) }, { "${it.size}" }))
    println(service.logExecutionMetaData(Environment.PRODUCTION, request("bob", "/books/1"),
            { Response("Dune") }, { it.uppercase() }, { "1" }))
    // A Response with errors is logged as a failure and answered with a bad request.
    println(service.logExecutionMetaData(Environment.PRODUCTION, request("bob", "/books/2"),
            { Response<String?>(null, listOf("no such book", "try another id")) }, { "1" }))
    // This is the fourth saved log, so the in-memory repository answers Ok with 4.
    println(service.createRequestLog(DoCreateRequestLogData("client started", 12, "0"), request("alice", "/logs")))
    // With no body, the service answers bad request and saves nothing.
    println(service.createRequestLog(null, request("alice", "/logs")))

    println("All logs:")
    service.getRequestLogs(start, null).data.forEach { println(RequestLogResource.from(it)) }
    println("Logs of bob:")
    // Only the two bob logs from the /books/1 and /books/2 requests are printed here.
    service.getRequestLogs(start, "bob").data.forEach { println(RequestLogResource.from(it)) }
}
