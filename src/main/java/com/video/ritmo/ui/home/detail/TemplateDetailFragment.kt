/*
 * Shows the detail screen for one template: a cover image and preview video, author and tip text,
 * duration and count badges, and a use button that leads to payment or to the gallery. The
 * template arrives as a parcelable argument, and initCoverAndTag passes it to the view model,
 * loads the cover to size the video view and sets the VIP icon. onResume observes the view model's
 * description and cover URI to fill the text and start playback. Pressing use stops playback;
 * face-video templates then wait for coverFile, and a successful payment calls openDetailOrPay
 * again.
 */
package com.video.ritmo.ui.home.detail

import app.analytics.Analytics
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.billing.PayChecker
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseFragment
import com.video.ritmo.base.utils.setGone
import com.video.ritmo.base.utils.setOnSafeClickListener
import com.video.ritmo.base.utils.setVisible
import com.video.ritmo.databinding.FragmentTemplateDetailBinding
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.gallery.GalleryActivity
import com.video.ritmo.ui.gallery.GalleryIntentDataWrapper
import com.video.ritmo.ui.pay.PayLaunchController
import com.video.ritmo.ui.pay.PayLaunchInput
import com.video.ritmo.ui.pay.PayViewModel
import com.video.ritmo.ui.template.dialog.ErrorHandleDialog
import events.AnalyticsEvent
import imageloader.GlideUtils
import com.bumptech.glide.request.RequestListener as CoverLoadListener
import com.bumptech.glide.request.target.Target as LoadTarget
import app.ads2.ResourceRewardManager

class TemplateDetailFragment : BaseFragment() {

    /**
     * Both view models are scoped to this fragment, so they outlive configuration changes but not
     * the fragment's removal.
     */
    private val viewModelLazy by lazy {
        ViewModelProvider(this)[TemplateDetailFragmentViewModel::class.java]
    }
    private val payViewModelLazy by viewModels<PayViewModel>()
    val fragmentViewModel get() = viewModelLazy
    val payViewModel get() = payViewModelLazy

    lateinit var binding: FragmentTemplateDetailBinding
    lateinit var payLauncher: ActivityResultLauncher<PayLaunchInput>
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTemplateDetailBinding.inflate(inflater, container, false)
        // Activity result launchers must be registered before the fragment is started, which
        // onCreateView satisfies. On success the VIP icon is cleared and the open-or-pay decision
        // is made again.
        payLauncher = PayLaunchController.registerLauncher(this) { result ->
            if (result.isSuccess) {
                binding.btnUse.scheduleIconClear()
                openDetailOrPay()
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        bindActions()
        initCoverAndTag()
    }

    override fun onResume() {
        super.onResume()
        // The shimmer covers the video area on every resume until the coverUri observer below
        // hides it.
        binding.progress.setVisible()
        binding.progress.startShimmer()
        Log.i("TemplateDetailFragment", "onResume: ${this.hashCode()}")
        // Each observer removes itself after its first value, so the views are set once per
        // resume. A later resume registers again, and LiveData delivers the current value to the
        // new observer.
        fragmentViewModel.detailDes.observe(viewLifecycleOwner) {
            fragmentViewModel.detailDes.removeObservers(viewLifecycleOwner)
            lifecycleScope.launchWhenResumed {
                binding.tvAuthor.text = it.author
                binding.tvTips.text = it.text
                binding.btnDuration.setText(it.time.toString())
                // For example, minCount 1 and maxCount 3 show "1-3".
                binding.btnCount.setText("${it.minCount}-${it.maxCount}")
            }
        }
        fragmentViewModel.coverUri.observe(viewLifecycleOwner) {
            fragmentViewModel.coverUri.removeObservers(viewLifecycleOwner)
            lifecycleScope.launchWhenResumed {
                // onPause clears this URI, and the next resume sets it again from coverUri.
                binding.videoView.videoUri = it
                binding.videoView.startPlay(it)
                binding.progress.stopShimmer()
                binding.progress.setGone()
                Log.i("TemplateDetailFragment", "initData: StartVideo")
            }
        }
    }


    override fun onPause() {
        super.onPause()
        binding.videoView.stopPlay()
        // Clearing the URI together with stopping keeps the player idle while the fragment is not
        // visible.
        binding.videoView.videoUri = Uri.EMPTY
    }

    override fun onDestroyView() {
        // Released before super so the binding's views are still valid.
        binding.videoView.release()
        super.onDestroyView()
    }

    private fun initViews() {
    }

    private fun bindActions() {
        // coverFile is set once downloadMaterial finishes. The RESUMED check keeps a value that is
        // replayed when observation starts, or that arrives while the fragment is paused, from
        // opening a screen.
        fragmentViewModel.coverFile.observe(viewLifecycleOwner) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                binding.videoView.stopPlay()
                binding.videoView.videoUri = Uri.EMPTY
                openDetailOrPay()
            }
        }
        // A failed material download shows the network error and plays the cover again.
        fragmentViewModel.downloadFailed.observe(viewLifecycleOwner) {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                ErrorHandleDialog.show(requireActivity(), 0)
                fragmentViewModel.coverUri.value?.let { uri -> binding.videoView.startPlay(uri) }
            }
        }

        binding.btnUse.setOnSafeClickListener {
            // Nothing happens until the template and its description are both loaded, because
            // openDetailOrPay needs both.
            val menuDetail = fragmentViewModel.menuDetail ?: return@setOnSafeClickListener
            fragmentViewModel.detailDes.value ?: return@setOnSafeClickListener
            binding.videoView.stopPlay()
            binding.videoView.videoUri = Uri.EMPTY
            // Face video templates go through the view model first; the rest open right away
            if (menuDetail.function == "FaceVideo2") {
                fragmentViewModel.downloadMaterial(menuDetail)
            } else {
                openDetailOrPay()
            }
            // Reported for every click that passes both guards, whichever branch was taken.
            Analytics.report(
                AnalyticsEvent().apply {
                    setEventName("c000_template_click")
                    setValue("1")
                    setResourceId(menuDetail.resourceId.toString())
                })
        }
    }

    private fun initCoverAndTag() {
        // Without the argument, the cover, VIP icon and view model data are never set.
        val data = arguments?.getParcelable<GeniusMenuDetailResp>(KEY_DATA) ?: return
        fragmentViewModel.coverData(data)
        GlideUtils.with(requireContext()).asBitmap()
            .load(data.originImage).dontTransform()
            .listener(object : CoverLoadListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: LoadTarget<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    resource?.let { measureCover(it) }
                    // Returning false lets Glide still put the bitmap into the cover view; the
                    // listener only measures it.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: LoadTarget<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }
            })
            .into(binding.videoView.cover)
        // This is the same test openDetailOrPay uses, except that it does not need a loaded pay
        // config.
        val shouldShowVip = PayChecker.isMenuDetailPayable(data) &&
            !ResourceRewardManager.isUnlocked(data.resourceId)
        if (shouldShowVip) {
            binding.btnUse.setIcon(R.drawable.ic_vip_tag)
        } else {
            binding.btnUse.scheduleIconClear()
        }
    }

    // Sizes the video view to the cover's aspect ratio once the root has been laid out
    private fun measureCover(bitmap: Bitmap) {
        val w = bitmap.width
        val h = bitmap.height
        // Width over height; for example, 720×1280 gives 0.5625.
        val wh = w / h.toFloat()
        // Posting waits until the root has been laid out, so its width and height are real sizes
        // rather than zero.
        binding.root.post {
            val viewWidth = binding.root.width
            val viewHeight = binding.root.height
            binding.videoView.layoutParams.let {
                if (it is ConstraintLayout.LayoutParams) {
                    // A square cover ends above the use button; any other shape extends to the
                    // bottom of the parent.
                    if (w == h) {
                        it.bottomToTop = binding.btnUse.id
                    } else {
                        it.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        it.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }
                // A portrait cover fills the root height: with a height of 1600 and a ratio of
                // 0.5625, the width is 900. Landscape and square covers fill the width: with a
                // width of 1080 and a 1920×1080 cover, the height is 607.
                if (w < h) {
                    it.width = (wh * viewHeight).toInt()
                    it.height = viewHeight
                    binding.videoView.layoutParams = it
                } else {
                    it.width = viewWidth
                    it.height = (viewWidth / wh).toInt()
                    binding.videoView.layoutParams = it
                }
            }
        }
    }

    private fun openDetailOrPay() {
        val menuDetail = fragmentViewModel.menuDetail ?: return
        val detailDesMessage = fragmentViewModel.detailDes.value ?: return
        val payInfo = payViewModel.homePayConfig
        // If no pay config has loaded, even a payable template opens the gallery directly.
        val shouldPay = payInfo != null &&
            PayChecker.isMenuDetailPayable(menuDetail) &&
            !ResourceRewardManager.isUnlocked(menuDetail.resourceId)
        if (shouldPay) {
            // The result comes back to the callback registered in onCreateView.
            PayLaunchController.launchPay(
                payLauncher,
                PayLaunchInput.create(
                    source = "detail",
                    payInfo = payInfo!!,
                    menuDetail = menuDetail
                )
            )
        } else {
            // The gallery receives both the template and its description.
            GalleryActivity.launch(
                context = requireContext(),
                data = GalleryIntentDataWrapper(
                    detailResp = menuDetail,
                    detailDesResp = detailDesMessage,
                )
            )
        }
    }

    companion object {
        const val KEY_DATA = "key_data"
        /**
         * The template is stored in the arguments bundle, which survives fragment recreation, and
         * is read back in initCoverAndTag.
         */
        fun newInstance(data: GeniusMenuDetailResp): TemplateDetailFragment {
            val args = Bundle()
            args.putParcelable(KEY_DATA, data)
            val fragment = TemplateDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
