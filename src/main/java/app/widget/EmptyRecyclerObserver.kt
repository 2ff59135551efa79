/*
 * Keeps an EmptyRecyclerView's empty view in step with its adapter by calling updateEmptyView on
 * full changes, insertions and removals; moves and range changes aren't overridden.
 */
package app.widget

import androidx.recyclerview.widget.RecyclerView
import com.telrania.idm.widget.EmptyRecyclerView

class EmptyRecyclerObserver constructor(val recyclerView: EmptyRecyclerView) : RecyclerView.AdapterDataObserver()
{
	override fun onChanged()
	{
		recyclerView.updateEmptyView()
	}

	override fun onItemRangeInserted(positionStart: Int, itemCount: Int)
	{
		recyclerView.updateEmptyView()
	}

	override fun onItemRangeRemoved(positionStart: Int, itemCount: Int)
	{
		recyclerView.updateEmptyView()
	}
}
