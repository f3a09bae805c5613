/*
 * Plays a launch video full screen, then goes through the cold splash ad step to HomeActivity. The
 * video is a raw resource, the 15 second or the 3 second one depending on AppPrefs. Either
 * completion or a playback error starts launchNextPage once the activity is resumed. onCreate also
 * marks the launch, activates the tracker, reports a retention event and loads the cold splash
 * config before showSplashAd can run. The player core is created in onCreate and released in
 * onDestroy.
 */
package com.video.ritmo.ui.splash

import app.activation.TrackerApi
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.cs.bd.buytracker.data.http.model.vrf.Event
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ExoPlayer
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.common.ad.ColdSplashAdScheduler
import com.video.ritmo.databinding.ActivitySplashBinding
import com.video.ritmo.ui.home.HomeActivity
import media.util.VideoUtils
import app.player.PlayerFactory
import player.EmptyPlayerListener
import player.PlayerAdapter
import player.PlayerCore
import app.filter.type.AppPrefs
import app.context.getApplication

class SplashActivity : BaseActivity() {

    lateinit var binding: ActivitySplashBinding

    private lateinit var exoPlayer: PlayerCore<ExoPlayer>

    private val coldSplashAdScheduler = ColdSplashAdScheduler()

    private var paused = false

    /**
     * Set once by launchNextPage, so HomeActivity is started at most once even if both error and
     * completion fire.
     */
    private var nextPageLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)

        setContentView(binding.root)

        AppPrefs.markLaunched()

        exoPlayer = PlayerFactory.createExoPlayer(this)

        binding.exoPlayerView.apply {

            useController = false

            controllerAutoShow = false

            setShutterBackgroundColor(Color.BLACK)

            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM

            player = exoPlayer.getPlayer()
        }

        val sourceResId = if (AppPrefs.isLongLaunchVideo()) R.raw.launch_video_15s else R.raw.launch_video_3s

        exoPlayer.setAdapter(RawVideoSourceSetter(sourceResId))

        exoPlayer.addListener(object : EmptyPlayerListener() {

            override fun onError(e: Exception) {

                super.onError(e)
                // launchWhenResumed holds the navigation until the activity is resumed, so a video
                // that ends while paused moves on only after the user returns.
                lifecycleScope.launchWhenResumed { launchNextPage() }
            }

            override fun onCompletion() {

                super.onCompletion()
                lifecycleScope.launchWhenResumed { launchNextPage() }
            }
        })

        exoPlayer.setMuted(false)

        TrackerApi.instance.activate()

        reportRetentionEvent()

        coldSplashAdScheduler.loadColdSplashConfig(this)
    }

    override fun onDestroy() {

        super.onDestroy()

        exoPlayer.release()
    }

    override fun onPause() {

        super.onPause()

        paused = true

        exoPlayer.pause()
    }

    override fun onResume() {

        super.onResume()

        if (paused) {

            // Unmuting again happens only when coming back from a pause, not on the first resume
            // after onCreate.
            exoPlayer.setMuted(false)
        }
    }

    /**
     * Gives the player its media item, built from the raw resource id, when the player core makes
     * its ExoPlayer available.
     */
    class RawVideoSourceSetter(private val rawResId: Int) : PlayerAdapter<ExoPlayer> {

        override fun onPlayerAvailable(player: ExoPlayer) {

            player.setMediaItem(VideoUtils.createMediaItem(getApplication(), rawResId))
        }
    }

    private fun launchNextPage() {

        if (nextPageLaunched) {

            return
        }

        nextPageLaunched = true

        // HomeActivity is started and this screen finished only from the scheduler's callback,
        // after the splash ad step.
        coldSplashAdScheduler.showSplashAd(this@SplashActivity) {

            startActivity(Intent(this@SplashActivity, HomeActivity::class.java))

            finish()
        }
    }

    private fun reportRetentionEvent() {

        // Only retention days 1, 2 and 3 map to event names; for example, a value of 2 tracks
        // realDay2Retention, and any other value sends nothing.
        val name = when (AppPrefs.retentionDay()) {
            1 -> "day2Retention"
            2 -> "realDay2Retention"
            3 -> "day3Retention"
            else -> null
        }

        if (name != null) {

            TrackerApi.instance.track(Event.Builder(name).build())
        }
    }
}
