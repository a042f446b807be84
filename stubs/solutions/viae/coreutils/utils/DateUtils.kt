// Stand-in for the coreutils library: only what requestlog-core calls.
package solutions.viae.coreutils.utils

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object DateUtils {
    fun now(): ZonedDateTime = ZonedDateTime.now()

    fun toString(date: ZonedDateTime): String = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(date)
}
