/*
 * Hosts a video fragment in R.id.container and passes it the "name_video" extra as its argument.
 * Only on first creation does it reset VideoPlayerHelper's shared window index and position to the
 * start before adding the fragment. After recreation, the restored fragment and position are left
 * as they are.
 */
package br.com.renvavex.plataformamobc.ui.activities.video

import android.os.Bundle
import app.ui.base2.BaseActivity
import app.video.VideoFragment
import app.video.VideoPlayerHelper
import app.ui.helpers.addFragment
import br.com.renvavex.mobfacil.R

class VideoActivity : BaseActivity() {

    private var videoName : String? = null

    companion object {
        const val EMPTY_POSITION = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        videoName = intent?.getStringExtra("name_video")

        savedInstanceState ?: run {
            VideoPlayerHelper.savedWindowIndex = EMPTY_POSITION
            VideoPlayerHelper.savedPosition = 0L
            // A missing extra is passed on as an empty string rather than null.
            val args = Bundle().apply { putString("name_video", videoName ?: "") }
            addFragment(this, R.id.container, VideoFragment().apply { arguments = args })
        }
    }
}
