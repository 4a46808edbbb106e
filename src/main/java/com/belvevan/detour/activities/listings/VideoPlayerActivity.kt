/*
 * Plays one video URI full screen in sensor landscape and closes itself when the video ends. The
 * URI arrives as a Parcelable extra and is handed to TextureVideoView in onCreate. Playback starts
 * only once the view reports it is prepared, and the view is released in onDestroy.
 */
package com.belvevan.detour.activities.listings

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.belvevan.detour.R
import com.belvevan.detour.ui.TextureVideoView

/**
* The activity used to play full screen video
*/
class VideoPlayerActivity: AppCompatActivity() {
    companion object {
        private val VIDEO_URI_EXTRA = "VIDEO_URI_EXTRA"

        fun getIntent(context: Context, uri: Uri): Intent {
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra(VIDEO_URI_EXTRA, uri)
            return intent
        }
    }

    private val videoView: TextureVideoView by lazy {
        findViewById<TextureVideoView>(R.id.video_view)
    }
    /**
     * Read as non-null, so an intent without this extra fails in onCreate.
     */
    private val videoUri: Uri
        get() = intent.getParcelableExtra(VIDEO_URI_EXTRA)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is added before the content view is set, so the layout is first shown without
        // the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        // setup the video
        videoView.dataSource = videoUri
        videoView.listener = object: TextureVideoView.Listener {
            override fun onVideoPrepared() {
                videoView.play()
            }

            override fun onVideoEnd() {
                finish()
            }

        }
    }

    override fun onStart() {
        super.onStart()
        // Requested again on every onStart; sensor landscape allows either landscape side.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the view's player once the activity is destroyed.
        videoView.release()
    }
}
