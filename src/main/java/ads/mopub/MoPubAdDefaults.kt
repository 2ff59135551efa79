/*
 * Default behaviour for a MoPubAd, written as static helpers that reach the ad's view controller
 * through getAdViewController and delegate to it. Every helper first checks that controller for
 * null. When it is null, getters return 0, null or an empty map, and setters and actions do
 * nothing. The interaction callbacks skip the controller and forward to the empty inline or
 * fullscreen defaults. Local extras are copied into a fresh TreeMap both when stored and when
 * read, so the caller and the controller never share one map instance.
 */
package ads.mopub

import android.location.Location
import android.view.View
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubAd
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView
import java.util.TreeMap

object MoPubAdDefaults
{

	// A missing controller yields 0 rather than null, and getAdWidth does the same.
	fun getAdHeight(ad: MoPubAd): Int
	{
		val adViewController = ad.getAdViewController()
		return if (adViewController == null) 0 else adViewController.getAdHeight()
	}

	fun getAdUnitId(ad: MoPubAd): String?
	{
		val adViewController = ad.getAdViewController()
		return if (adViewController == null) null else adViewController.getAdUnitId()
	}

	fun getAdWidth(ad: MoPubAd): Int
	{
		val adViewController = ad.getAdViewController()
		return if (adViewController == null) 0 else adViewController.getAdWidth()
	}

	fun getKeywords(ad: MoPubAd): String?
	{
		val adViewController = ad.getAdViewController()
		return if (adViewController == null) null else adViewController.getKeywords()
	}

	fun getLocalExtras(ad: MoPubAd): Map<*, *>
	{
		val adViewController = ad.getAdViewController()
		// Returns a new TreeMap with the entries setLocalExtras stored in t, or an empty one when
		// there is no controller or t is null.
		return if (adViewController == null) TreeMap<Any, Any>() else if (adViewController.t != null) TreeMap<Any, Any>(
			adViewController.t!!
		) else TreeMap<Any, Any>()
	}

	fun getLocation(ad: MoPubAd): Location?
	{
		val adViewController = ad.getAdViewController()
		return if (adViewController == null) null else adViewController.getLocation()
	}

	fun getUserDataKeywords(ad: MoPubAd): String?
	{
		// The consent check comes before the controller lookup, so without consent the result is
		// null even if the controller holds keywords.
		if (!MoPub.canCollectPersonalInformation())
		{
			return null
		}

		val adViewController = ad.getAdViewController()
		return if (adViewController == null) null else adViewController.getUserDataKeywords()
	}

	// Forwards the ad itself as the listener to an empty default, so nothing happens; the other
	// callback helpers below do the same.
	fun onAdCollapsed(ad: MoPubAd)
	{
		InlineInteractionDefaults.onAdCollapsed(ad)
	}

	fun onAdComplete(ad: MoPubAd, reward: MoPubReward?)
	{
		FullscreenInteractionDefaults.onAdComplete(ad, reward)
	}

	fun onAdDismissed(ad: MoPubAd)
	{
		FullscreenInteractionDefaults.onAdDismissed(ad)
	}

	fun onAdExpanded(ad: MoPubAd)
	{
		InlineInteractionDefaults.onAdExpanded(ad)
	}

	fun onAdPauseAutoRefresh(ad: MoPubAd)
	{
		InlineInteractionDefaults.onAdPauseAutoRefresh(ad)
	}

	fun onAdResumeAutoRefresh(ad: MoPubAd)
	{
		InlineInteractionDefaults.onAdResumeAutoRefresh(ad)
	}

	fun loadAd(ad: MoPubAd)
	{
		val adViewController = ad.getAdViewController()
		if (adViewController != null)
		{
			// The value from resolveAdSize is stored on the controller before loadAd runs.
			adViewController.y = ad.resolveAdSize()
			adViewController.loadAd()
		}
	}

	fun loadFailUrl(ad: MoPubAd, errorCode: MoPubErrorCode?): Boolean
	{
		val adViewController = ad.getAdViewController()
		// Short-circuits to false when there is no controller; otherwise it returns whatever the
		// controller reports.
		return adViewController != null && adViewController.loadFailUrl(errorCode)
	}

	fun pauseAutoRefresh(ad: MoPubAd)
	{
		val adViewController = ad.getAdViewController()
		adViewController?.h(false)
	}

	fun resumeAutoRefresh(ad: MoPubAd)
	{
		val adViewController = ad.getAdViewController()
		adViewController?.f()
	}

	fun setAdContentView(ad: MoPubAd, view: View?)
	{
		val adViewController = ad.getAdViewController()
		if (adViewController != null)
		{
			val moPubAd = adViewController.getMoPubAd()
			// The view is set only when the controller's ad is a MoPubView, and the work is posted
			// through q rather than run inline.
			if (moPubAd is MoPubView)
			{
				adViewController.q.post(AdContentViewRunnable(adViewController, moPubAd, view))
			}
		}
	}

	fun setAdUnitId(ad: MoPubAd, adUnitId: String?)
	{
		val adViewController = ad.getAdViewController()
		adViewController?.setAdUnitId(adUnitId)
	}

	fun setKeywords(ad: MoPubAd, keywords: String?)
	{
		val adViewController = ad.getAdViewController()
		adViewController?.setKeywords(keywords)
	}

	fun setLocalExtras(ad: MoPubAd, localExtras: Map<*, *>?)
	{
		val adViewController = ad.getAdViewController()
		if (adViewController != null)
		{
			// TreeMap sorts its keys, so keys that are not mutually comparable make this throw
			// ClassCastException; a null argument stores an empty map instead.
			adViewController.t =
				if (localExtras != null) TreeMap(localExtras) else TreeMap<Any, Any>()
		}
	}

	fun setUserDataKeywords(ad: MoPubAd, userDataKeywords: String?)
	{
		val adViewController = ad.getAdViewController()
		adViewController?.setUserDataKeywords(userDataKeywords)
	}
}
