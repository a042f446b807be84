// Stand-in for the coreutils library: only what requestlog-core calls.
package solutions.viae.coreutils.service

import java.net.URI

import solutions.viae.coreutils.domain.Environment

data class ViaeHttpRequest(
        val environment: Environment,
        val headers: Map<String, String>,
        val uri: URI,
        val method: String,
        val hostName: String,
        val port: Int
)
