package recycler

import android.view.View

/**
 * Edges a layout checks its children against, along its one axis: the parent's start and end
 * (inside the padding) and each child's start and end (outside its decoration and margins). A
 * horizontal layout answers with left and right; a vertical one answers the same slots with top
 * and bottom.
 */
interface BoundsCallback {
    /** The parent's start edge: its start padding. */
    val parentStart: Int

    /** The parent's end edge: its size minus the end padding. */
    val parentEnd: Int

    fun getChildView(i: Int): View?

    /** The child's start edge, outside its decoration inset and margin. */
    fun getChildStart(v: View): Int

    /** The child's end edge, outside its decoration inset and margin. */
    fun getChildEnd(v: View): Int
}
