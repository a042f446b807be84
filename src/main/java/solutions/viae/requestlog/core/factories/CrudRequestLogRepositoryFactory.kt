/*
 * Exposes a single RequestLogsRepository through a read-only property.
 */
package solutions.viae.requestlog.core.factories

import solutions.viae.requestlog.core.repositories.RequestLogsRepository

interface CrudRequestLogRepositoryFactory {
    val requestLogsRepository: RequestLogsRepository
}
