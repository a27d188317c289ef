package store

import flow.DataFlow

/**
 * A stored value: data emits the current value and each later one; updateData replaces it with
 * transform's result and returns the new value.
 */
interface PreferenceStore {
    val data: DataFlow

    suspend fun updateData(transform: suspend (Any?) -> Any?): Any?
}
