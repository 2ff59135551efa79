/*
 * Shows the bookmarks from BookmarkViewModel's paged list in a RecyclerView, with an empty-state
 * layout when there are none. The view model and adapter are created in onCreateView. The list is
 * observed from onStart and unobserved in onStop, and the adapter calls back into this fragment's
 * BookmarkActionListener methods. Opening, copying and sharing are posted as EventBus events.
 * Deletion runs on an io thread and reports a toast through the host activity, which is held only
 * between onAttach and onDetach.
 */
package app.browser

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.BookmarkActionListener
import app.download.BookmarkItem
import app.download.db.DeleteBookmarksTask
import app.download.db.BookmarkViewModel
import app.downloads.list.BookmarkAdapter
import app.event.CopyToClipboardEvent
import app.event.OpenUrlEvent
import app.event.ShareLinkEvent
import com.telrania.idm.R
import com.telrania.idm.activities.BrowserActivityNew
import com.telrania.idm.widget.EmptyRecyclerView
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * Paged bookmark list. BookmarkActionListener callbacks open a URL, copy it, share many, or run
 * DeleteBookmarksTask on a batch.
 */
class BookmarksFragment : BaseFragment(), BookmarkActionListener {

    /**
     * Null unless the host is BrowserActivityNew; every use goes through ?., so popping the
     * fragment and the delete toast are skipped otherwise.
     */
    private var browserActivity: BrowserActivityNew? = null

    private var adapter: BookmarkAdapter? = null

    lateinit var viewModelFactory: ViewModelProvider.Factory

    private lateinit var viewModel: BookmarkViewModel

    private val disposables = CompositeDisposable()

    /**
     * Each URL is followed by a newline, so two items give "a\nb\n"; an empty list shares an empty
     * string.
     */
    override fun onShareBookmarks(items: List<BookmarkItem>) {
        val urls = StringBuilder()

        for (item in items) {
            urls.append(item.url).append("\n")
        }
        EventBus.getDefault().post(
            ShareLinkEvent(
                "text/plain",
                resources.getString(R.string.text_share_url),
                urls.toString()
            )
        )
    }

    override fun onAttach(context: Context) {
        // super.onAttach runs the injection from BaseFragment before the host type is checked.
        super.onAttach(context)
        if (context is BrowserActivityNew) {
            browserActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_bookmarks, container, false)

        // Set the adapter
        val recyclerView = view.findViewById<EmptyRecyclerView>(R.id.list)

        if (recyclerView is RecyclerView) {
            val context = view.context
            recyclerView.addItemDecoration(DividerItemDecoration(view.context,
                    DividerItemDecoration.VERTICAL))

            recyclerView.layoutManager = LinearLayoutManager(context)

            // viewModel is assigned only here; onStart and onDeleteBookmarks read it.
            viewModel = ViewModelProvider(viewModelStore, viewModelFactory)
                    .get(BookmarkViewModel::class.java)

            // Passing this as the listener makes the adapter's actions call the open, copy, share
            // and delete methods below.
            adapter = BookmarkAdapter(settings, this)

            recyclerView.adapter = adapter

            recyclerView.setEmptyView(view.findViewById(R.id.no_bookmark_layout))

        }
        return view
    }

    override fun onDetach() {
        super.onDetach()
        browserActivity = null
    }

    override fun onStart() {
        super.onStart()

        // Tied to viewLifecycleOwner, so delivery stops with the view; each new PagedList, or
        // null, is handed to the adapter.
        viewModel.pagedList.observe(viewLifecycleOwner, object : Observer<PagedList<BookmarkItem>> {
            override fun onChanged(list: PagedList<BookmarkItem>?) {
                adapter?.submitList(list)
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Disposes pending delete subscriptions, so no completion toast appears after the fragment
        // stops.
        disposables.clear()
        // onStart observes the list again.
        viewModel.pagedList.removeObservers(viewLifecycleOwner)
    }

    override fun onOpenBookmark(item: BookmarkItem) {
        // The bookmarks screen is popped first. The event is posted as sticky, so a subscriber
        // that registers afterwards still receives it.
        browserActivity?.popBookmarksFragment()

        val url = item.url
        EventBus.getDefault().postSticky(OpenUrlEvent(url, null))
    }

    override fun onCopyBookmark(item: BookmarkItem) {
        EventBus.getDefault().post(CopyToClipboardEvent("Url", item.url))
    }

    override fun onDeleteBookmarks(items: List<BookmarkItem>) {
        // fromCallable runs DeleteBookmarksTask on an io thread. Completion is observed on the
        // main thread, where the toast shows items.size, for example 3 for three bookmarks passed
        // in.
        val task = DeleteBookmarksTask(viewModel, items.toTypedArray())

        val disposable = Completable.fromCallable(task)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    browserActivity?.let {
                        Toast.makeText(it,
                                it.getString(R.string.text_bookmark_deleted, items.size),
                                Toast.LENGTH_SHORT).show()
                    }
                }
                .subscribe()

        // Tracked so that onStop can dispose it.
        disposables.add(disposable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun releaseResources() {}

    companion object {

        /**
         * The fragment argument representing the column count.
         */
        private const val ARG_COLUMN_COUNT = "column-count"
    }
}
