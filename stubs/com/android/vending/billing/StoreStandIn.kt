/*
 * Answers billing calls with fixed bundles: success with nothing owned, details for the known ids,
 * and the same refusal code for every buy request.
 */
package com.android.vending.billing

import android.os.Bundle

/**
 * Stand-in for the app store's billing service, which this host lacks: billing is supported, the
 * user owns nothing, and the products in [products] (id to title) are offered. Every purchase is
 * refused, so the user stays unpaid. The host answers the billing library's bind with it.
 */
class StoreStandIn(private val products: Map<String, String>) : IInAppBillingService.Stub() {
    private fun answer(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    override fun isBillingSupported(version: Int, packageName: String?, type: String?) = 0

    override fun isBillingSupportedExtraParams(version: Int, packageName: String?, type: String?, extra: Bundle?) = 0

    override fun getSkuDetails(version: Int, packageName: String?, type: String?, skus: Bundle) = answer(0).apply {
        val wanted = skus.getStringArrayList("ITEM_ID_LIST").orEmpty()
        putStringArrayList("DETAILS_LIST", ArrayList(wanted.filter { it in products }.map {
            """{"productId":"$it","type":"$type","price":"€1.99","price_amount_micros":1990000,""" +
                """"price_currency_code":"EUR","title":"${products[it]}","description":"${products[it]}"}"""
        }))
    }

    override fun getPurchases(version: Int, packageName: String?, type: String?, token: String?) = answer(0).apply {
        putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList())
        putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList())
        putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList())
    }

    override fun getPurchaseHistory(version: Int, packageName: String?, type: String?, token: String?, extra: Bundle?) =
        getPurchases(version, packageName, type, token)

    override fun getBuyIntent(version: Int, packageName: String?, sku: String?, type: String?, payload: String?) = answer(3)

    override fun getBuyIntentExtraParams(version: Int, packageName: String?, sku: String?, type: String?, payload: String?, extra: Bundle?) = answer(3)

    override fun getBuyIntentToReplaceSkus(version: Int, packageName: String?, old: MutableList<String>?, sku: String?, type: String?, payload: String?) = answer(3)

    override fun consumePurchase(version: Int, packageName: String?, token: String?) = 8

    override fun stub(version: Int, packageName: String?, type: String?) = 0
}
