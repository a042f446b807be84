// Stand-in for the coreutils library: only what requestlog-core calls.
package solutions.viae.coreutils.domain

data class DatabaseId(val name: String)
