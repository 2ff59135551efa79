/*
 * Finishes setting up a VastVideoViewController once its media is ready. It reports the player
 * value to the controller, adjusts the skip offset and calls w0 with 1f. It prepares the blurred
 * last frame when needed, calibrates the progress bar and radial countdown against the
 * close-button delay, and then flags calibration done.
 */
package ads.mopub

import androidx.media2.player.MediaPlayer
import com.mopub.mobileads.VastVideoViewController
import java.util.concurrent.Executor

class VideoPreparedRunnable(val mediaPlayer: MediaPlayer, val viewController: VastVideoViewController, executor: Executor) : Runnable
{


	override fun run()
	{
		viewController.l.onVideoPrepared(mediaPlayer.p())
		viewController.adjustSkipOffset()

		viewController.getMediaPlayer().w0(UNMUTE_VOLUME)
		// The blurred frame is prepared only when i is null and the config has a disk media file
		// URL.
		if (viewController.i == null)
		{
			val diskMediaFileUrl: String? = viewController.getVastVideoConfig().getDiskMediaFileUrl()
			if (diskMediaFileUrl != null)
			{
				viewController.prepareBlurredLastVideoFrame(viewController.getBlurredLastVideoFrameImageView(), diskMediaFileUrl)
			}
		}
		viewController.getProgressBarWidget().calibrateAndMakeVisible(mediaPlayer.p().toInt(), viewController.getShowCloseButtonDelay())
		viewController.getRadialCountdownWidget().calibrateAndMakeVisible(viewController.getShowCloseButtonDelay())
		// This flag is set only after both widgets have been calibrated.
		viewController.setCalibrationDone(true)
	}

	companion object
	{
		private const val UNMUTE_VOLUME = 1f
	}
}
