package flow

/**
 * Receives the values a DataFlow emits, one at a time.
 */
interface DataCollector {
    suspend fun emit(value: Any?)
}
