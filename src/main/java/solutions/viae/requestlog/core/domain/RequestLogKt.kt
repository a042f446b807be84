package solutions.viae.requestlog.core.domain
