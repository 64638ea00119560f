/*
 * Plays one media item, given as a Uri in the "path" intent extra, in an ExoPlayer attached to a
 * PlayerView. onStart builds a new player every time and onStop releases it, along with any disk
 * cache. File and content Uris are read directly. Any other scheme goes through an OkHttp client
 * wrapped in a 1 GiB LRU disk cache kept in simpleCache. A state listener toggles the buffering
 * spinner, and orientation switches between a 16:9 portrait layout with a title and a fullscreen
 * landscape layout.
 */
package com.aldavio.activity.erd402activity

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import com.belvilor.app.R
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheEvictor
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.aldavio.activity.publicact.MainActivity
import com.aldavio.utils.MinovexIpcUtil
import com.aldavio.utils.ScreenInfo
import com.aldavio.view.TitleView

import java.io.File

import okhttp3.Call

class ERD402MediaPlayerActivity : ERD402SettingBaseActivity() {
    //播放视图
    private lateinit var playerView: PlayerView
    //缓存进度条
    private lateinit var progressBar: ProgressBar
    //播放器
    private lateinit var player: ExoPlayer
    //标题
    private lateinit var titleView: TitleView
    //服务器媒体类型的文件对应的缓存管理对象
    private var simpleCache: SimpleCache? = null

    /**
     * Set once in onCreate and read by initPlayer. The cache folder name in
     * getHttpDataSourceFactory is derived from its string form.
     */
    private lateinit var path: Uri
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_erd402_media_player)
        // The caller must put a Uri under "path"; a missing extra or another Parcelable type makes
        // this cast throw.
        path = intent.getParcelableExtra<Parcelable>("path") as Uri // Get the path
        titleView = findViewById(R.id.title_layout)
        playerView =
            findViewById(R.id.player_view)
        progressBar =
            findViewById(R.id.buffer_progress)
        titleView.setTitle(intent.getStringExtra("name"))
        titleView.setBackListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        if ((resources.configuration.orientation
                    == Configuration.ORIENTATION_PORTRAIT)
        ) {
            initViewPortrait()
        } else {
            initViewLandscape()
        }
    }

    override fun onStart() {
        super.onStart()
        // The player is built here rather than in onCreate because onStop releases it, so each
        // return to the foreground needs a fresh instance.
        initPlayer()
    }

    override fun onStop() {
        super.onStop()
        player.release()
        // A SimpleCache locks its folder, so it must be released before the next onStart creates
        // another one on the same folder. For local files simpleCache stays null and only the
        // player is released.
        if (null != simpleCache) {
            simpleCache!!.release()
        }
    }

    private fun initPlayer() {
        val renderFactory = DefaultRenderersFactory(this) // Create the renderer factory
        val trackSelector =
            DefaultTrackSelector(AdaptiveTrackSelection.Factory()) //Create the track selector
        val control = DefaultLoadControl() // Create the load controller

        //Create the player
        player = SimpleExoPlayer.Builder(this, renderFactory).setTrackSelector(trackSelector).setLoadControl(control).build()
        player.setPlayWhenReady(true) // Start playback once ready
        playerView.setPlayer(player) // Set the player

        //Create the media resource
        val factory: DataSource.Factory
        // A Uri with no scheme also takes the network branch, since a null scheme matches neither
        // "file" nor "content".
        if (path.scheme != "file" && path.scheme != "content") {
            factory = getHttpDataSourceFactory()
        } else {
            factory = getFileDataSourceFactory()
        }

        //Create the media source
        val mediaSource = ProgressiveMediaSource.Factory(factory).createMediaSource(path)
        player.prepare(mediaSource) // Prepare the player with the media source

        //Add a player state listener
        player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Only READY and BUFFERING change the spinner; IDLE and ENDED leave it at its last
                // visibility.
                if (playbackState == Player.STATE_READY) {
                    progressBar.visibility = View.GONE
                } else if (playbackState == Player.STATE_BUFFERING) {
                    progressBar.visibility = View.VISIBLE
                }
            }
        })
    }

    //Data source for local files
    private fun getFileDataSourceFactory(): DataSource.Factory {
        return DefaultDataSourceFactory(this,
            Util.getUserAgent(this, "PlusCam")
        )
    }

    //Remote media resource with cache
    private fun getHttpDataSourceFactory(): DataSource.Factory {
        // The client comes from NetworkUtils for the network returned by getWiFiNetwork.
        val client: Call.Factory =
            com.aldavio.utils.utils.NetworkUtils.getOkHttpClient(com.aldavio.utils.utils.NetworkUtils.getWiFiNetwork())
        val dataSourceFactory: DataSource.Factory = OkHttpDataSourceFactory(
            client, Util.getUserAgent(this, "PlusCam")
        )
        //缓存内容大小
        val maxSize = (1024 * 1024 * 1024).toLong()
        val evictor: CacheEvictor = LeastRecentlyUsedCacheEvictor(maxSize)
        //本地缓存路径
        val catchPath: File = File(
            applicationContext.cacheDir,
            MinovexIpcUtil.getMd5(path.toString())
        )
        //创建缓存对象
        simpleCache = SimpleCache(catchPath, evictor)
        // Each call creates a new SimpleCache and overwrites the field, so the previous one must
        // already have been released in onStop.
        return CacheDataSourceFactory(simpleCache!!, dataSourceFactory)
    }

    /**
     * A null config, or an orientation that is neither portrait nor landscape, leaves the layout
     * unchanged.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            initViewPortrait()
        } else if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            initViewLandscape()
        }
    }

    //显示竖屏界面
    private fun initViewPortrait() {
        // Leaves fullscreen, shows the title and sizes the player to the screen width with a 16:9
        // height. With screen_w 1080, the height is 1080 * 9 / 16 = 607 after integer division.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        titleView.visibility = View.VISIBLE
        val portraitLayoutParams =
            playerView.layoutParams
        portraitLayoutParams.width = ScreenInfo.screen_w
        portraitLayoutParams.height =
            ((ScreenInfo.screen_w *
                    9 / 16))
        playerView.layoutParams =
            portraitLayoutParams
    }

    //显示横屏界面
    private fun initViewLandscape() {
        // Goes fullscreen, hides the title and swaps the stored dimensions. With screen_w 1080 and
        // screen_h 1920, the player becomes 1920 wide by 1080 high.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        MainActivity.setTranslucentStatus(this)
        titleView.visibility = View.GONE
        val portraitLayoutParams =
            playerView.layoutParams
        portraitLayoutParams.width = ScreenInfo.screen_h
        portraitLayoutParams.height =
            (ScreenInfo.screen_w)
        playerView.layoutParams =
            portraitLayoutParams
    }
}
