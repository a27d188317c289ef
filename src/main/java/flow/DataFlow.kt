package flow

/**
 * A cold stream of values: collect runs the flow and hands each value to the collector.
 */
interface DataFlow {
    suspend fun collect(collector: DataCollector)
}
