/*
 * Full-screen fragment that plays the video named in its arguments through a VideoPlayerHelper,
 * while the layout's back button finishes the host activity. The player's life follows the API
 * level. Above 23 it is built in onStart and released in onStop. Otherwise it is built in onResume
 * and released in onPause. Each time the fragment builds a new helper, and playback resumes from
 * the position saved in the helper's shared companion state.
 */
package app.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import app.ui.base.NavigationFragment
import br.com.renvavex.mobfacil.R
import br.com.renvavex.plataformamobc.ui.activities.video.VideoActivity
import com.google.android.exoplayer2.util.Util

class VideoFragment : NavigationFragment() {

    private var videoName: String? = null
    private var playerHelper: VideoPlayerHelper? = null
    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so videoName and playerHelper survive
        // them.
        setRetainInstance(true)
        arguments?.run {
            val emptyPosition = VideoActivity.EMPTY_POSITION
            // This value is handed to the helper, which parses it as the video URI.
            videoName = getString("name_video")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept as a field because each helper is built from this root view; if it is null, no
        // helper gets made.
        rootView = inflater.inflate(R.layout.fragment_video, container, false)
        rootView?.run {
            findViewById<ImageButton>(R.id.bt_back)?.setOnClickListener {
                activity?.finish()
            }
        }
        return rootView
    }


    override fun onViewCleanup() {

    }

    override fun onResume() {
        super.onResume()
        // The immersive flags go to the view of whatever helper exists at this moment; on newer
        // APIs that is the one onStart just built.
        playerHelper?.playerView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        // On API 23 and below the player is built here and released in onPause; on newer versions this
        // builds one only when no helper exists yet.
        if (Util.SDK_INT <= 23 || playerHelper == null) {
            // The new helper reads the shared saved position in initializePlayer.
            playerHelper = rootView?.let { VideoPlayerHelper(requireActivity(), it, R.id.exoplayer, videoName ?: "") }
            playerHelper?.initializePlayer()
        }

    }

    override fun onPause() {
        super.onPause()
        if (Util.SDK_INT <= 23) {
            playerHelper?.releasePlayer()
        }
    }


    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > 23) {
            // Above API 23 the player is created here and released in onStop, so each pair makes and
            // frees one player.
            playerHelper = rootView?.let { VideoPlayerHelper(requireActivity(), it, R.id.exoplayer, videoName ?: "") }
            playerHelper?.initializePlayer()
        }
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) {
            playerHelper?.releasePlayer()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
