/*
 * Empty defaults for the fullscreen completion and dismissal callbacks; calling either does
 * nothing with the listener or the reward.
 */
package ads.mopub

import com.mopub.common.MoPubReward
import com.mopub.mobileads.AdLifecycleListener

object FullscreenInteractionDefaults
{
	fun onAdComplete(adListener: AdLifecycleListener.FullscreenInteractionListener, moPubReward: MoPubReward?) {}

	fun onAdDismissed(adListener: AdLifecycleListener.FullscreenInteractionListener) {}
}
