/*
 * Hosts photo capture. createIntent packs two response objects and a flag into the launch intent,
 * and onCreate hands that intent to PhotoDataViewModel before mounting PhotoCaptureFragment. Each
 * URI emitted by CameraViewModel.capturedUri is then either returned to the caller as a result or
 * forwarded to TemplatePreviewActivity. Both capture outcomes and cancelCapture end with finish().
 */
package com.video.ritmo.ui.camera

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.video.ritmo.R
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.camera.xversion.CameraViewModel
import com.video.ritmo.databinding.ActivityPhotoCaptureBinding
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailDesResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.ui.template.entity.TemplateInput
import com.video.ritmo.ui.template.page.TemplatePreviewActivity

class PhotoCaptureActivity : BaseActivity() {

    /**
     * ViewModelProvider(this) scopes both view models to this activity, so they survive
     * configuration changes.
     */
    val cameraViewModel: CameraViewModel by lazy { ViewModelProvider(this)[CameraViewModel::class.java] }
    val dataViewModel: PhotoDataViewModel by lazy { ViewModelProvider(this)[PhotoDataViewModel::class.java] }

    lateinit var binding: ActivityPhotoCaptureBinding

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        binding = ActivityPhotoCaptureBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Loading runs before the fragment is added and the observer registered; if it throws, the
        // activity finishes and returns, so neither is set up.
        try {
            dataViewModel.loadFromIntent(intent)
        }catch (e: Exception){//为了安全兜底
            finish()
            return
        }
        addFragment(R.id.fl_preview, PhotoCaptureFragment())
        cameraViewModel.capturedUri.observe(this){
            onPhotoCaptured(this, it)
        }
    }

    fun cancelCapture(){
        // Result code 21 tells the caller the capture was cancelled, while 22 marks a returned
        // photo.
        setResult(21)
        finish()
    }

    private fun onPhotoCaptured(activity: PhotoCaptureActivity, uri: Uri) {
        // With the flag set, the URI goes back under key_capture_uri with code 22, and no preview
        // screen opens.
        if(activity.dataViewModel.captureOnResult){//设置了主动返回
            val intent = Intent()
            intent.putExtra("key_capture_uri", uri)
            activity.setResult(22, intent)
            activity.finish()
            return
        }
        val input = TemplateInput().apply {
            this.sourceId = activity.dataViewModel.detailResp.function
            this.title = activity.dataViewModel.detailResp.material
            this.mode = activity.dataViewModel.detailDesResp.facenum
            // The captured URI is added to imageUris and also used as the faceDataMap key for the
            // view model's face data, which ties the two entries together.
            imageUris.add(uri)
            faceDataMap[uri] = activity.dataViewModel.faceData
        }
        TemplatePreviewActivity.startActivity(activity, input)
        activity.finish()
    }


    companion object{

        /**
         * These extras go into the intent that onCreate later passes to
         * dataViewModel.loadFromIntent.
         */
        fun createIntent(context: Context, detailResp: GeniusMenuDetailResp, detailDesResp: GeniusMenuDetailDesResp, captureOnResult: Boolean):Intent {
            val intent = Intent(context, PhotoCaptureActivity::class.java)
            intent.putExtra("key_input_detail_resp", detailResp)
            intent.putExtra("key_input_detail_des_resp", detailDesResp)
            intent.putExtra("key_capture_on_result", captureOnResult)
            return intent
        }

    }
}
