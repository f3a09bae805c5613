/*
 * Gson model of the A/B config reply: nullable status fields plus a map from string keys to Data
 * entries, each holding two ids and a list of BaseAbConfig items.
 */
package com.video.ritmo.common.ab

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class AbConfigResponse {

    @SerializedName("datas")
    var datas : Map<String,Data>? = null

    @SerializedName("status")
    var status : Int? = null

    @SerializedName("success")
    var  success : Boolean? = null

    @SerializedName("message")
    var message : String? = null

    @Keep
    class Data{
        @SerializedName("filter_id")
        var filterId : Int? = null
        @SerializedName("abtest_id")
        var abtestId : Int? = null
        @SerializedName("cfgs")
        var cfgs : List<BaseAbConfig> ? = null
    }
}
