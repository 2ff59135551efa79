/*
 * Shows a full-screen purchase list and starts billing flows through the Checkout library. The
 * UiCheckout is made in onAttach from billingConfig, started in onCreate and stopped in onDestroy,
 * and querySkuDetails loads products and purchases into the SkuAdapter list. Tapping a row calls
 * back onResult, which starts a purchase flow; its IntentSender goes out through
 * FragmentIntentSender, so the result returns to onActivityResult here and is handed to the
 * checkout. When the flow ends, PurchaseListener runs querySkuDetails again, which decides whether
 * to post the event and dismiss.
 */
package app.browser

import org.greenrobot.eventbus.EventBus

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
import org.solovyev.android.checkout.Billing
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.IntentStarter
import org.solovyev.android.checkout.Inventory
import org.solovyev.android.checkout.Sku
import org.solovyev.android.checkout.UiCheckout
import java.util.Collections
import java.util.Objects

/**
 * Lists "idm_full" and "idm_full_yearly". The dialog closes itself once a query returns any
 * purchase.
 */
class RemoveAdsFragment : BaseDialogFragment(), ResultListener {

    companion object {
        const val DEFAULT_CODE = 0;
    }

    /**
     * Made in onCreateView and kept across view rebuilds; it is null until then, and query results
     * are dropped while it is.
     */
    private var skuAdapter: SkuAdapter? = null

    private var billingClient: UiCheckout? = null
    /**
     * Must be set before the fragment attaches; onAttach reads it with !! and throws if it is
     * null.
     */
    @JvmField
    var billingConfig: Billing? = null

    fun querySkuDetails() {

        // Clearing first keeps repeated calls, such as the one after every purchase flow, from
        // listing each product twice.
        skuAdapter?.let {
            it.items.clear()
            it.notifyDataSetChanged()
        }

        // One request asks for all purchases plus one named product of each type; rows are added
        // subscriptions first, then in-app.
        val skuDetailsParams = Inventory.Request.create()
        skuDetailsParams.loadAllPurchases()
        skuDetailsParams.loadSkus("inapp", "idm_full")
        skuDetailsParams.loadSkus("subs", "idm_full_yearly")
        billingClient?.loadInventory(
            skuDetailsParams,
            object : Inventory.Callback {

                override fun onLoaded(p0: Inventory.Products) {

                    // A callback that arrives before onCreateView has built the adapter is
                    // ignored, purchase check included.
                    if (skuAdapter == null) return

                    val subs = p0.get("subs")
                    // A product type the billing service does not support adds no rows.
                    if (subs.supported) {
                        skuAdapter?.let {
                            it.items.addAll(Collections.unmodifiableList(subs.skus))
                            it.notifyDataSetChanged()
                        }
                    }

                    val inApps = p0.get("inapp")
                    if (inApps.supported) {
                        skuAdapter?.let {
                            it.items.addAll(Collections.unmodifiableList(inApps.skus))
                            it.notifyDataSetChanged()
                        }
                    }

                    // A purchase of either type posts PurchaseEvent(true) and closes the dialog.
                    if (subs.purchases.size > 0 || inApps.purchases.size > 0) {
                        EventBus.getDefault().post(PurchaseEvent(true))
                        dismiss()
                    }
                }
            }
        )
    }

    override fun onResult(value: Sku) {
        // The SKU's own product type and code pick the flow, no payload is sent, and a new
        // PurchaseListener re-runs the query on success or error.
        billingClient?.startPurchaseFlow(value.id.product, value.id.code, null, PurchaseListener(this@RemoveAdsFragment))
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The flow registered under the request code verifies the purchase and reports it to its
        // listener; a request code with no flow gets no handling here.
        billingClient?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Created in onAttach so it exists before onCreate starts it and calls querySkuDetails().
        billingClient =
            Checkout.forUi(
                FragmentIntentSender(this),
                this,
                billingConfig!!
            )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here, before the dialog is created, so the full-screen theme applies; onStart then
        // stretches the window to match.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.Dialog_FullScreen
        )
        // Started before the first query so loadInventory runs on a started checkout.
        billingClient?.start()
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

        // Reused when the view is rebuilt, so rows already loaded stay listed.
        if (skuAdapter == null) {
            skuAdapter = SkuAdapter(
                requireActivity(),
                this
            )
        }

        view.findViewById<RecyclerView>(R.id.skus_list).adapter = skuAdapter

        view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setTitle(R.string.menu_remove_ads)
        // The back arrow closes the dialog without any billing call.
        view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with start() in onCreate.
        billingClient?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun releaseResources() {

    }

    override fun onStart() {
        super.onStart()
        // super.onStart() has shown the dialog by now, so its window exists and can be sized;
        // MATCH_PARENT both ways fills the screen.
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
                )
            }
        }
    }

    /**
     * Routes the billing IntentSender through this fragment so the result reaches the fragment's
     * onActivityResult under the same request code.
     */
    class FragmentIntentSender(private val fragment: Fragment) : IntentStarter {
        override fun startForResult(sender: IntentSender, requestCode: Int, intentData: Intent) {
            // Zero flag mask, flag values and extra flags, and no options bundle, so the intent is
            // sent as given.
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
