package com.video.ritmo.common.ab

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c

/**
 * Every field is nullable and defaults to null, so callers must handle any key absent from the
 * response.
 */
@Keep
class AbConfigResponse {

    @c("datas")
    var datas : Map<String,Data>? = null

    @c("status")
    var status : Int? = null

    @c("success")
    var  success : Boolean? = null

    @c("message")
    var message : String? = null

    @Keep
    class Data{
        @c("filter_id")
        var filterId : Int? = null
        @c("abtest_id")
        var abtestId : Int? = null
        @c("cfgs")
        var cfgs : List<BaseAbConfig> ? = null
    }
}
