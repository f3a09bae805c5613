/*
 * Hosts a two-pane picker in which an album list and a media grid share one container, with only
 * one of them visible at a time. onCreate must run initActions, initData and initFragments in that
 * order, because the choice of gallery fragment reads intentData, and initData fills it in from
 * the launching intent. Tapping the title, or a new selected index in GalleryViewModel, flips
 * which pane is visible. The same view model receives the intent data and loads the media once
 * permission is granted. Both fragments are looked up by tag first, so a recreated activity reuses
 * the restored instances instead of adding new ones.
 */
package com.video.ritmo.ui.gallery

import app.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.tortetix.gallery.lib.GalleryUtil
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.databinding.ActivityGalleryBinding
import com.video.ritmo.ui.gallery.fragment.AlbumFragment
import com.video.ritmo.ui.gallery.fragment.GalleryFragment
import com.video.ritmo.ui.gallery.fragment.SwapFaceGalleryFragment
import events.AnalyticsEvent
import app.face.FaceSdkWrapper

class GalleryActivity : BaseActivity() {
    companion object Launcher {
        /**
         * Puts the wrapper under "key_data", the same key initData reads it back from.
         */
        fun launch(context: Context, data: GalleryIntentDataWrapper) {
            val intent = Intent(context, GalleryActivity::class.java)
            intent.putExtra("key_data", data)
            context.startActivity(intent)
        }
    }

    private lateinit var binding: ActivityGalleryBinding

    private var intentData: GalleryIntentDataWrapper? = null

    /**
     * Resolved on first access, which initFragments triggers after initData has set intentData. A
     * function of "FaceVideo2" yields SwapFaceGalleryFragment, and any other value, or no data at
     * all, yields a plain GalleryFragment. NONE skips locking, and every access shown comes from
     * main-thread lifecycle or UI callbacks.
     */
    private val galleryFragmentLazy = lazy(LazyThreadSafetyMode.NONE) {
        (supportFragmentManager.findFragmentByTag("gallery") as? GalleryFragment)?.let { return@lazy it }
        if (intentData == null) {
            return@lazy GalleryFragment()
        }
        if (intentData!!.detailResp.function == "FaceVideo2") {
            return@lazy SwapFaceGalleryFragment()
        }
        return@lazy GalleryFragment()
    }
    private val galleryFragment: GalleryFragment by galleryFragmentLazy
    private val albumFragmentLazy = lazy(LazyThreadSafetyMode.NONE) {
        return@lazy supportFragmentManager.findFragmentByTag("album") as? AlbumFragment ?: AlbumFragment()
    }
    private val albumFragment: AlbumFragment by albumFragmentLazy

    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        return@lazy ViewModelProvider(this)[GalleryViewModel::class.java]
    }

    private val viewModel: GalleryViewModel by viewModelLazy


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initActions()
        initData()
        initFragments()
        Analytics.upload(AnalyticsEvent().apply {
            operationCode = "f000_album_show"
        })
    }

    private fun initActions() {
        binding.ivBack.setOnSafeClickListener {
            Analytics.upload(AnalyticsEvent().apply {
                operationCode = "c000_album_click"
                entrance = "2"
            })
            finish()
        }
        binding.tvTitle.setOnSafeClickListener {
            toggleFragments()
        }
        // LiveData delivers only once the activity is started, so the first dispatch comes after
        // onCreate has added both fragments. A new index sets the title to that album's name when
        // the media list has an entry at that position, then switches panes; with the album list
        // showing, that brings the gallery back.
        viewModel.selectedIndexLiveData.observe(this) {
            val albumData = viewModel.mediaListLiveData.value?.get(it)
            if (albumData != null) {
                binding.tvTitle.text = albumData.name
            }
            toggleFragments()
        }
    }

    private fun initData() {
        // Read before viewModel.intentData is set, so the view model and the fragments see the
        // same wrapper. With no extra the activity finishes, and onCreate still goes on to
        // initFragments.
        intentData = intent.getParcelableExtra("key_data")
        viewModel.intentData = intentData
        if (intentData == null) {
            finish()
            return
        }
        // Media loading starts only after the callback reports the permission granted; a denial
        // shows a toast and closes the screen.
        GalleryUtil.checkAnRequestPermission(this) { granted ->
            if (granted) {
                if (intentData != null) {
                    viewModel.loadMedia(intentData!!)
                }
            } else {
                // permission denied
                Toast.makeText(
                    this,
                    getString(R.string.photo_picker_album_access_denied),
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }
        FaceSdkWrapper.ensureInitialized(this, false)
    }

    private fun initFragments() {
        // After recreation the album fragment is found by tag and is already added, so the
        // transaction is skipped and no second copy of either pane is added. On a fresh start both
        // are added to the same container with the album list hidden, so the gallery shows first.
        if (albumFragment.isAdded) return
        supportFragmentManager
            .beginTransaction()
            .add(R.id.gallery_container, albumFragment, "album")
            .add(R.id.gallery_container, galleryFragment, "gallery")
            .hide(albumFragment)
            .commitAllowingStateLoss()
    }

    private fun toggleFragments() {
        // The album list's hidden flag decides the direction. Hidden means it is shown, the
        // gallery is hidden and the arrow turns to 180 degrees; otherwise the gallery comes back
        // and the arrow returns to 0. commitAllowingStateLoss lets the switch run even after state
        // has been saved.
        if (albumFragment.isHidden) {
            binding.ivGallerySub.rotation = 180f
            supportFragmentManager
                .beginTransaction()
                .show(albumFragment)
                .hide(galleryFragment)
                .commitAllowingStateLoss()
        } else {
            binding.ivGallerySub.rotation = 0f
            supportFragmentManager
                .beginTransaction()
                .hide(albumFragment)
                .show(galleryFragment)
                .commitAllowingStateLoss()
        }
    }
}
