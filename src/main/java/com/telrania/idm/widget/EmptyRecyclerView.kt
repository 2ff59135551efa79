/*
 * Shows a separate empty view in place of the list whenever there is no adapter or the adapter
 * holds no items. setAdapter moves the EmptyRecyclerObserver from the old adapter to the new one,
 * and both setAdapter and setEmptyView refresh the visibility at once.
 */
package com.telrania.idm.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.widget.EmptyRecyclerObserver

class EmptyRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs, 0) {
    private var emptyView: View? = null

    companion object {
        val defaultValue = 0
    }

    internal val observer: RecyclerView.AdapterDataObserver = EmptyRecyclerObserver(this)

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        val oldAdapter = getAdapter()
        super.setAdapter(adapter)
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer)
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer)
        }
        updateEmptyView()
    }

    fun setEmptyView(view: View?) {
        emptyView = view
        updateEmptyView()
    }

    fun updateEmptyView() {
        // Nothing changes until an empty view is set; an adapter with 0 items shows the empty view
        // and hides the list, one with 3 items does the reverse.
        if (emptyView != null) {
            val adapter = getAdapter()
            emptyView?.visibility = if (adapter == null || adapter.itemCount == 0) View.VISIBLE else View.GONE
            setVisibility(if (adapter == null || adapter.itemCount == 0) View.GONE else View.VISIBLE)
        }
    }
}
