/*
 * Builds an ExoPlayer for one video URI, attaches it to a PlayerView found in the root view, and
 * frees it again. initializePlayer and releasePlayer are meant to be called in pairs.
 * releasePlayer records where playback stopped, and the next initializePlayer seeks there before
 * preparing. The position lives in the companion object and is shared by every helper, while
 * playWhenReady belongs to a single instance.
 */
package app.video

import android.app.Activity
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.View
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView as SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

class VideoPlayerHelper(private var activity: Activity, private var rootView: View, private var playerViewId: Int, private var videoUrl: String) {

    private var player: SimpleExoPlayer? = null

    var playerView: SimpleExoPlayerView? = null
    private var playWhenReady = true

    companion object {
        /**
         * Shared by all instances. For example, releasing at window 0 and 42000 ms makes any
         * helper's next initializePlayer seek to window 0 at 42000 ms.
         */
        var savedWindowIndex = 0
        var savedPosition = 0L
    }

    fun initializePlayer() {

        val quality = DefaultBandwidthMeter()
        val analyticsFactory = AdaptiveTrackSelection.Factory()

        val trackSelector = DefaultTrackSelector(analyticsFactory)
        val kick = DefaultRenderersFactory(activity)
        val loadControl = DefaultLoadControl()
        player = SimpleExoPlayer.Builder(activity, kick).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(quality).build()


        // playerViewId must name a PlayerView inside rootView; otherwise the cast throws.
        playerView = rootView.findViewById<View>(playerViewId) as SimpleExoPlayerView
        playerView?.requestFocus()
        playerView?.player = player

        val context = activity

        // The version name is used only in the HTTP user agent built below.
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "?"
        }
        val userAgent = "CloudinaryExoplayer" + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.7.1"

        val mediaDataSourceFactory = DefaultDataSourceFactory(context, userAgent)
        val extractorsFactory = DefaultExtractorsFactory()
        val uri = Uri.parse(videoUrl)

        val mediaSource = ProgressiveMediaSource.Factory(mediaDataSourceFactory, extractorsFactory).createMediaSource(uri)

        player?.playWhenReady = playWhenReady
        // Seeking before prepare lets loading begin at the restored position instead of at the
        // start.
        player?.seekTo(savedWindowIndex, savedPosition)
        player?.prepare(mediaSource)
    }

    fun releasePlayer() {
        if (player != null) {
            // State is read before release so the next initializePlayer can restore it. player is
            // then cleared, so a second call does nothing.
            playWhenReady = player!!.playWhenReady
            savedPosition = player!!.currentPosition
            savedWindowIndex = player!!.currentWindowIndex
            player!!.release()
            player = null
        }
    }

}
