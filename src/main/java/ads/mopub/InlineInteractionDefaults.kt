/*
 * Empty defaults for the inline collapse, expand, pause and resume auto-refresh callbacks, so an
 * implementer that forwards here gets no behaviour.
 */
package ads.mopub

import com.mopub.mobileads.AdLifecycleListener

object InlineInteractionDefaults
{

	// The listener is accepted only to match the callback shape.
	@Suppress("UNUSED_PARAMETER")
	fun onAdCollapsed(adListener: AdLifecycleListener.InlineInteractionListener) {}

	@Suppress("UNUSED_PARAMETER")
	fun onAdExpanded(adListener: AdLifecycleListener.InlineInteractionListener) {}

	@Suppress("UNUSED_PARAMETER")
	fun onAdPauseAutoRefresh(adListener: AdLifecycleListener.InlineInteractionListener) {}

	@Suppress("UNUSED_PARAMETER")
	fun onAdResumeAutoRefresh(adListener: AdLifecycleListener.InlineInteractionListener) {}
}
