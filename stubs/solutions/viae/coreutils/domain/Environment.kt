// Stand-in for the coreutils library: only what requestlog-core calls.
package solutions.viae.coreutils.domain

enum class Environment {
    LOCAL,
    PRODUCTION
}
