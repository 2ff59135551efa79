package com.telrania.idm.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.downloads.list.HistoryAdapter
import app.browser.BaseFragment
import app.browser.ClearHistoryDialog
import app.download.db.BrowserHistoryViewModel
import app.download.db.DeleteHistoryTask
import app.event.CopyToClipboardEvent
import app.event.OpenUrlEvent
import app.event.ShareLinkEvent
import app.billing.HistoryActionListener
import app.download.BrowserHistoryItem
import com.telrania.idm.R
import com.telrania.idm.activities.BrowserActivityNew
import com.telrania.idm.widget.EmptyRecyclerView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * Shows the browser history list and handles its actions on single or multiple history items.
 */
class BrowserHistoryFragment : BaseFragment(), HistoryActionListener {
    override fun releaseResources() {}
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    private var browserActivity: BrowserActivityNew? = null
    var adapter: HistoryAdapter? = null
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private var viewModel: BrowserHistoryViewModel? =null
    /**
     * Notifies the activity first; postSticky is skipped when the item's URL is null.
     */
    override fun onOpenHistoryItem(browserHistoryItem: BrowserHistoryItem) {
        browserActivity?.popHistoryFragment()
        browserHistoryItem.url?.let { OpenUrlEvent(it, null) }?.let { EventBus.getDefault().postSticky(it) }
    }

    override fun onShareHistoryItems(list: List<BrowserHistoryItem>) {
        // One URL per line, each followed by "\n"; a null item appends "null", and a null list
        // shares an empty string.
        val stringBuilder = StringBuilder()
        list.forEach{
            stringBuilder.append(it.url).append("\n")
        }
        EventBus.getDefault().post(ShareLinkEvent("text/plain", this.resources.getString(R.string.text_share_url), stringBuilder.toString()))
    }

    override fun onCopyHistoryItem(browserHistoryItem: BrowserHistoryItem) {
        browserHistoryItem.url?.let { CopyToClipboardEvent("Url", it) }?.let { EventBus.getDefault().post(it) }
    }

    override fun onDeleteHistoryItems(items: List<BrowserHistoryItem>) {
        // viewModel!! throws if onCreateView has not set it; the toast shows items.size and is
        // skipped once the activity is detached.
        compositeDisposable.add(Completable.fromRunnable(DeleteHistoryTask(viewModel!!, *items.toTypedArray())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Action {
            override fun run() {
                browserActivity?.let {
                    Toast.makeText(
                        it,
                        it.getString(R.string.text_history_deleted, items.size),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BrowserActivityNew) {
            browserActivity = context
        }
    }

    override fun onStart() {
        super.onStart()
        // The observer is bound to viewLifecycleOwner; viewModel must already be set, which
        // onCreateView does before onStart.
        viewModel!!.pagedList.observe(viewLifecycleOwner, Observer { historyList: PagedList<BrowserHistoryItem>? -> adapter?.submitList(historyList) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.getInt(ARG_COLUMN_COUNT)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_browserhistory_list, container, false)
        val recyclerView = view.findViewById<EmptyRecyclerView>(R.id.list)
        if (recyclerView is RecyclerView) {
            // Set the adapter
            val context = view.context
            val dividerItemDecoration = DividerItemDecoration(
                view.context,
                LinearLayoutManager.VERTICAL
            )
            recyclerView.addItemDecoration(dividerItemDecoration)
            recyclerView.setLayoutManager(
                LinearLayoutManager(
                    context
                )
            )
            // Look up the view model in the store, creating it with the factory if absent
            viewModel = ViewModelProvider(this, viewModelFactory).get(BrowserHistoryViewModel::class.java)
            // viewModel and adapter are set only inside this branch; if the list view is not a
            // RecyclerView both stay null.
            adapter = HistoryAdapter(settings, this)
            recyclerView.setAdapter(adapter)
            val emptyLayout = view.findViewById<LinearLayout>(R.id.no_history_layout)
            // no_history_layout is passed to the list as its empty view.
            recyclerView.setEmptyView(emptyLayout)
        }
        return view
    }
    override fun onDetach() {
        super.onDetach()
        // After detach the browserActivity?. calls in the callbacks and menu do nothing.
        browserActivity = null
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_history_clear) {
            // Without an attached activity no dialog is shown, but the item is still reported as
            // handled.
            browserActivity?.run { supportFragmentManager }?.run {
                // Add the dialog without a container view
                val transaction = beginTransaction()
                transaction.add(ClearHistoryDialog(), ClearHistoryDialog::class.java.simpleName)
                transaction.commitAllowingStateLoss()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.browser_history_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onStop() {
        super.onStop()
        // Runs on every stop; the toast of a task still running at this point may not appear.
        compositeDisposable.clear()
        // onStart observes the list again.
        viewModel?.pagedList?.removeObservers(viewLifecycleOwner)
    }

    companion object {
        private const val ARG_COLUMN_COUNT = "column-count"
    }
}
