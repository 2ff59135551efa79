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
import app.download.db.CardViewModel
import app.download.db.InsertCardsTask
import app.event.CopyToClipboardEvent
import app.event.OpenUrlEvent
import app.event.ShareLinkEvent
import app.billing.BatchItemListener
import app.download.BrowserHistoryItem
import com.telrania.idm.R
import com.telrania.idm.activities.BrowserActivityNew
import com.telrania.idm.widget.EmptyRecyclerView
import o.a0.b.p_2
import o.r.a0
import o.r.b0
import o.r.d0
import o.r.e0
import o.r.r_2
import o.r.y
import o.x.h
import r.a.k.a
import w.a.a.c

/**
 * Shows the browser history list and handles the BatchItemListener callbacks for single or
 * multiple history items.
 */
class BrowserHistoryFragment : BaseFragment(), BatchItemListener {
    override fun releaseResources() {}
    private var compositeDisposable: a = a()
    private var activity: BrowserActivityNew? = null
    var adapter: HistoryAdapter? = null
    lateinit var factory: a0
    private var vModel: CardViewModel? =null
    /**
     * Notifies the activity first; c.b().i is skipped when the item's URL is null.
     */
    override fun onItemDeleted(browserHistoryItem: BrowserHistoryItem) {
        activity?.onHistoryItemSelected()
        browserHistoryItem.url?.let { OpenUrlEvent(it, null) }?.let { c.b().i(it) }
    }

    override fun onItemsDeleted(list: MutableList<BrowserHistoryItem?>?) {
        // One URL per line, each followed by "\n"; a null item appends "null", and a null list
        // shares an empty string.
        val stringBuilder = StringBuilder()
        list?.forEach{
            stringBuilder.append(it?.url).append("\n")
        }
        c.b().f(ShareLinkEvent("text/plain", this.resources.getString(R.string.text_share_url), stringBuilder.toString()))
    }

    override fun onItemStarted(browserHistoryItem: BrowserHistoryItem) {
        browserHistoryItem.url?.let { CopyToClipboardEvent("Url", it) }?.let { c.b().f(it) }
    }

    override fun onItemsStarted(items: MutableList<BrowserHistoryItem?>) {
        // vModel!! throws if onCreateView has not set it; the toast shows items.size and is
        // skipped once the activity is detached.
        compositeDisposable.b(r.a.m.d.a.c(InsertCardsTask(vModel!!, *items.toTypedArray())).f(r.a.n.a.a_4).b(r.a.j.a.a.a()).a(object :
            r.a.l.a {
            override fun run() {
                activity?.let {
                    Toast.makeText(
                        it,
                        it.getString(R.string.text_history_deleted, items.size),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }).c())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BrowserActivityNew) {
            activity = context
        }
    }

    override fun onStart() {
        super.onStart()
        // The observer is bound to viewLifecycleOwner; vModel must already be set, which
        // onCreateView does before onStart.
        vModel!!.pagedList.e(viewLifecycleOwner, r_2 { historyList: h<BrowserHistoryItem>? -> adapter?.p(historyList) })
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
            val dividerItemDecoration = p_2(
                view.context,
                LinearLayoutManager.VERTICAL
            )
            recyclerView.g(dividerItemDecoration)
            recyclerView.setLayoutManager(
                LinearLayoutManager(
                    context
                )
            )
            // Look up the view model in the store, creating it with the factory if absent
            var m_vModel: y? = null
            val fac: a0 = factory
            val store: e0 = viewModelStore
            val canonicalName = CardViewModel::class.java.canonicalName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            // Same prefix as ViewModelProvider's default key, so lookups made that way find the
            // same instance.
            val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
            m_vModel = store.a.get(key)
            if (CardViewModel::class.java.isInstance(m_vModel)) {
                if (fac is d0) {
                    fac.b(m_vModel)
                }
            }
            else
            {
                m_vModel = if (fac is b0) {
                    (fac as b0).c(key, CardViewModel::class.java)
                } else {
                    fac.a(CardViewModel::class.java)
                }
                // Replacing an entry calls h() on the one it displaced.
                val previous = store.a.put(key, m_vModel)
                previous?.h()
            }
            // vModel and adapter are set only inside this branch; if the list view is not a
            // RecyclerView both stay null.
            vModel = m_vModel as CardViewModel?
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
        // After detach the activity?. calls in the callbacks and menu do nothing.
        activity = null
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_history_clear) {
            // Without an attached activity no dialog is shown, but the item is still reported as
            // handled.
            activity?.run { supportFragmentManager }?.run {
                // Add the dialog without a container view
                val transaction = o.o.b.a(this)
                transaction.f(0, ClearHistoryDialog(), ClearHistoryDialog::class.java.simpleName, 1)
                transaction.k()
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
        compositeDisposable.c()
    }

    companion object {
        private const val ARG_COLUMN_COUNT = "column-count"
    }
}
