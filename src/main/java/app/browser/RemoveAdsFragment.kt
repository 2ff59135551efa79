package app.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.ResultListener
import app.downloads.list.SkuAdapter
import app.event.PurchaseEvent
import com.telrania.idm.R
import org.json.JSONException
import w.b.a.a.f0
import w.b.a.a.h0
import w.b.a.a.o0
import w.b.a.a.t0
import w.b.a.a.v0
import w.b.a.a.w0
import java.util.Collections
import java.util.Objects

/**
 * Lists "idm_full" and "idm_full_yearly". The dialog closes itself once a query returns any a()
 * entries.
 */
class RemoveAdsFragment : BaseDialogFragment(), ResultListener {

    companion object {
        const val DEFAULT_CODE = 0;
    }

    private var skuAdapter: SkuAdapter? = null

    private var billingClient: w0? = null
    private var billingConfig: w.b.a.a.f? = null

    fun querySkuDetails() {

        // The list is cleared before every query. PurchaseListener re-queries after each attempt,
        // and clearing keeps those repeats from duplicating entries.
        skuAdapter?.let {
            it.skus.clear()
            it.notifyDataSetChanged()
        }

        val skuDetailsParams = w.b.a.a.x.d()
        skuDetailsParams.a()
        // A one-time product and a subscription are both asked for in a single request.
        skuDetailsParams.b("inapp", "idm_full")
        skuDetailsParams.b("subs", "idm_full_yearly")
        billingClient?.a(
            skuDetailsParams,
            object : w.b.a.a.x.a {

                override fun a(p0: w.b.a.a.x.c) {

                    // querySkuDetails() first runs from onCreate, before onCreateView creates the
                    // adapter. A result that arrives that early is dropped, including the check
                    // below.
                    if (skuAdapter == null) return

                    val subs = p0.d("subs")
                    if (subs.b) {
                        skuAdapter?.let {
                            it.skus.addAll(Collections.unmodifiableList(subs.d))
                            it.notifyDataSetChanged()
                        }
                    }

                    val inApps = p0.d("inapp")
                    if (inApps.b) {
                        skuAdapter?.let {
                            it.skus.addAll(Collections.unmodifiableList(inApps.d))
                            it.notifyDataSetChanged()
                        }
                    }

                    // A non-empty a() list for either type posts PurchaseEvent(true) and closes
                    // the dialog.
                    if (subs.a().size > 0 || inApps.a().size > 0) {
                        w.a.a.c.b().f(PurchaseEvent(true))
                        dismiss()
                    }
                }
            }
        )
    }

    /**
     * Starts a purchase for the selected item. Every flow uses request code 51966, so only one can
     * be pending at a time.
     */
    override fun onResult(value: t0) {
        val client = billingClient
        if (client != null) {
            val defaultListener = PurchaseListener(this@RemoveAdsFragment)
            val skuId = value.a_4
            val product = skuId.a
            val sku = skuId.b
            // Only one purchase flow may be registered per request code
            if (client.g.get(51966) != null) {
                throw IllegalArgumentException("Purchase flow associated with requestCode=51966 already exists")
            }
            val flowListener: o0 = client.a(defaultListener, 51966)
            val billing = client.b
            val intentStarter = client.e()
            val requestListener: o0 = if (billing.d.e()) w.b.a.a.g(billing, flowListener) else flowListener
            val flow = h0(intentStarter, 51966, requestListener, billing.c.c)
            // Stored under 51966 so onActivityResult can find this flow by the request code it
            // receives.
            client.g.append(51966, flow)
            client.c(v0(client, product, sku, null, null))
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        val client = billingClient
        if (client != null) {
            // A request code with no registered flow gets no handling here. The result still
            // reaches super below.
            val flow: h0? = client.g.get(requestCode)
            if (flow == null) {
                Objects.requireNonNull(w.b.a.a.f.p)
            } else {
                try {
                    if (data == null) {
                        // An absent result intent is reported as 10003, not as a cancel.
                        flow.d(10003)
                    } else {
                        // RESPONSE_CODE defaults to 0, so an OK result without it goes on to
                        // verification.
                        val responseCode = data.getIntExtra("RESPONSE_CODE", 0)
                        if (resultCode != Activity.RESULT_OK || responseCode != 0) {
                            flow.d(responseCode)
                        } else {
                            val purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA")
                            val signature = data.getStringExtra("INAPP_DATA_SIGNATURE")
                            val purchase = f0(purchaseData, signature)
                            val verifier = flow.c
                            val purchases = Collections.singletonList(purchase)
                            // The purchase data and its signature are passed together for
                            // verification. The outcome goes to the listener from the flow.
                            val verifyListener = flow.b(null)
                            verifier.a(purchases, verifyListener)
                        }
                    }
                } catch (e: RuntimeException) {
                    flow.e(e)
                } catch (e: JSONException) {
                    flow.e(e)
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created in onAttach so it exists before onCreate calls b() and querySkuDetails().
        billingClient =
            w.b.a.a.q_2(
                FragmentIntentSender(this),
                this,
                billingConfig
            )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.Dialog_FullScreen
        )
        billingClient?.b()
        querySkuDetails()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.purchase_fragment_layout,
            container,
            false
        )

        val dividerItemDecoration = DividerItemDecoration(
            view.findViewById<RecyclerView>(R.id.skus_list).context,
            LinearLayoutManager.VERTICAL
        )

        view.findViewById<RecyclerView>(R.id.skus_list).addItemDecoration(dividerItemDecoration)
        view.findViewById<RecyclerView>(R.id.skus_list).layoutManager = LinearLayoutManager(view.context)

        // Kept across view recreation, so rebuilt views reuse the same list.
        if (skuAdapter == null) {
            skuAdapter = SkuAdapter(
                Objects.requireNonNull(activity),
                this
            )
        }

        view.findViewById<RecyclerView>(R.id.skus_list).adapter = skuAdapter

        view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setTitle(R.string.menu_remove_ads)
        view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with b() in onCreate.
        billingClient?.f()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun releaseResources() {

    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Done in onStart, when the dialog window exists. This makes the dialog fill the
                // screen, not just wrap its content.
                window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
            }
        }
    }

    /**
     * Starts flows from the fragment, so results arrive in RemoveAdsFragment.onActivityResult
     * under the original request code.
     */
    class FragmentIntentSender(private val fragment: Fragment) : w.b.a.a.w_2 {
        override fun a(sender: IntentSender, requestCode: Int, intentData: Intent?) {
            fragment.startIntentSenderForResult(
                sender,
                requestCode,
                intentData,
                0,
                0,
                0,
                null
            )
        }
    }
}
