/*
 * Holds the capture flow's data in two groups: inputs read from the launching Intent and results
 * set by the capture screen. loadFromIntent must run before any read of the lateinit fields or
 * detailDesCount, or those reads throw.
 */
package com.video.ritmo.ui.camera

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import androidx.lifecycle.AndroidViewModel
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailDesResp
import com.video.ritmo.libhttp.http.bean.body.GeniusMenuDetailResp
import com.video.ritmo.tensor.face.bean.FaceData

class PhotoDataViewModel(application: Application) : AndroidViewModel(application) {

    // From Intent
    lateinit var detailResp: GeniusMenuDetailResp
    lateinit var detailDesResp: GeniusMenuDetailDesResp
    var captureOnResult: Boolean = false


    // Local state
    var photoUri: Uri? = null
    var faceData: FaceData? = null

    fun loadFromIntent(intent: Intent) {
        // The casts throw if an extra is absent or has a different type.
        detailResp = intent.getParcelableExtra<Parcelable>(
            "key_input_detail_resp"
        ) as GeniusMenuDetailResp
        detailDesResp = intent.getParcelableExtra<Parcelable>(
            "key_input_detail_des_resp"
        ) as GeniusMenuDetailDesResp
        captureOnResult = intent.getBooleanExtra(
            "key_capture_on_result",
            false
        )
    }

    /**
     * Read on each access from detailDesResp.facenum; 0 means the capture screen skips face
     * detection.
     */
    val detailDesCount get() = detailDesResp.facenum

}
