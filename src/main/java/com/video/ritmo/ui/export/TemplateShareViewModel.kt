/*
 * Holds the export info for the share screen and sends its analytics events, tagged with the
 * export's function type code and resource id.
 */
package com.video.ritmo.ui.export

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.analytics.Analytics
import app.filter.type.FunctionTypeMapper
import com.video.ritmo.libhttp.http.bean.body.GeniusResourceResp
import com.video.ritmo.ui.template.entity.VideoExportInfo

class TemplateShareViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var exportInfo: VideoExportInfo

    fun track(opCode: String,
              extInfo: String? = null,
              resource: GeniusResourceResp? = null
    ) {
        // Events for functions the mapper does not support are dropped silently. Calling track
        // before exportInfo is set throws.
        if (!FunctionTypeMapper.isSupportedFunction(exportInfo.function)) {
            return
        }
        Analytics.sendEvent(
                opCode = opCode,
                extInfo = extInfo,
                themeTypeCode = FunctionTypeMapper.getTypeCode(exportInfo.function),
                materialId = exportInfo.resource.id.toString()
        )
    }
}
