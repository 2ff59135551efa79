package app.widget

import androidx.recyclerview.widget.RecyclerView
import com.telrania.idm.widget.EmptyRecyclerView

/**
 * Every callback here re-checks the empty view and ignores the position and count arguments.
 */
class EmptyRecyclerObserver constructor(val recyclerView: EmptyRecyclerView) : RecyclerView.g()
{
	override fun a()
	{
		recyclerView.updateEmptyView()
	}

	override fun d(positionStart: Int, itemCount: Int)
	{
		recyclerView.updateEmptyView()
	}

	override fun f(positionStart: Int, itemCount: Int)
	{
		recyclerView.updateEmptyView()
	}
}
