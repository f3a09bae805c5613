/*
 * Builds a developer diagnostics screen at runtime. onCreate assembles an ordered list of
 * SettingSection values, each holding read-only info rows (ToggleItem) and button groups
 * (ConfigItem) whose labels are paired with click lambdas; renderSections then turns every section
 * into views appended to binding.llParent. Info rows read app, device, domain and network values
 * once, while the list is built, so they show the state at creation and do not refresh after a
 * button changes a stored value. Buttons clear caches, reset stored counters, switch the
 * environment and end the process, or send payment and ad requests. orderNo is shared between two
 * buttons: the payment test stores the returned transaction id and the verify button sends it, so
 * verification only has a real id after a successful payment test.
 */
package com.video.ritmo.ui.debug

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.ad.AdRequest
import app.ads2.AdShowCounter
import app.ads2.AdState
import app.config.AppInfo
import config.ConfigStore
import app.device.DeviceHelper
import deviceid.DeviceIdUtils
import media.util.FileUtils
import app.upload.enqueue
import app.filter.type.AppPrefs
import api.request.PayOrderCheckRequest
import api.request.PayOrderQueryRequest
import api.request.PayPreorderRequest
import app.settings.ConfigItem
import app.settings.SettingSection
import app.settings.ToggleItem
import app.media.ScreenUtils
import app.media.ThreadUtils
import app.wxpay.WeChatPayHelper
import com.mirezo.ad.AdControlManager
import com.video.ritmo.base.component.BaseActivity
import com.video.ritmo.base.utils.MmkvUtils
import com.video.ritmo.common.ad.Ads
import com.video.ritmo.databinding.ActivityAppDebugBinding
import com.video.ritmo.libhttp.http.HttpClient
import com.video.ritmo.ui.home.HomeDataRepo
import com.video.ritmo.ui.pay.PayLaunchController
import com.video.ritmo.ui.template.repo.TemplateDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.Date
import java.util.UUID
import kotlin.system.exitProcess

/**
 * Holds no state beyond the section list, the last order number and the view binding; all
 * behaviour is wired up inside onCreate.
 */
class AppDebugActivity : BaseActivity() {
    /**
     * Filled exactly once in onCreate and then walked by renderSections; the position of a section
     * in this list decides its background stripe.
     */
    private val sections = mutableListOf<SettingSection>()
    /**
     * Written by the payment test's success callback and read by the verify button. It starts as
     * an empty string, so verifying before any payment test sends an empty order number.
     */
    private var orderNo = ""
    /**
     * Assigned in onCreate before renderSections runs, because renderSections adds every section
     * view to binding.llParent.
     */
    private lateinit var binding: ActivityAppDebugBinding

    /**
     * Builds all sections eagerly, then renders them. Every subtitle below is evaluated here,
     * once, so a row such as the free-purchase flag keeps showing the value read at this moment
     * until the screen is opened again.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The layout is inflated and set as content before any section view is created, since
        // renderSections needs binding to exist.
        binding = ActivityAppDebugBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The launcher is created once, here, and captured by the four style buttons below, which
        // all reuse this same instance.
        val launcher = PayLaunchController.registerLauncher(this)
        // Items are built in display order. ToggleItem entries become text rows and ConfigItem
        // entries become button groups; a ConfigItem with enabled = true lays its buttons out in a
        // row, and one with enabled = false stacks them vertically.
        sections.addAll(
            listOf(
                SettingSection(
                    title = "App信息",
                    items =
                        listOf(
                            ToggleItem(
                                title = "当前包名",
                                subtitle = packageName,
                            ),
                            ToggleItem(
                                title = "当前环境",
                                subtitle = AppPrefs.getEnvironment(),
                            ),
                            ToggleItem(
                                title = "版本号",
                                subtitle = AppInfo.getVersionCode().toString(),
                            ),
                            ToggleItem(
                                title = "版本名称",
                                subtitle = AppInfo.getVersionName(),
                            ),
                            ToggleItem(
                                title = "安装时间",
                                subtitle = Date(AppPrefs.installTime()).toString(),
                            ),
                            ToggleItem(
                                title = "国家语言",
                                subtitle = resources.configuration.locale
                                    .toLanguageTag(),
                            ),
                            ToggleItem(
                                title = "AndroidId",
                                subtitle = DeviceIdUtils.getAndroidId(this@AppDebugActivity),
                            ),
                            ToggleItem(
                                title = "是否为新用户",
                                enabled = AppPrefs.isNewUser(),
                            ),
                            ToggleItem(
                                title = "进入app次数",
                                subtitle = AppPrefs.enterAppCount().toString(),
                            ),
                            ToggleItem(
                                title = "配置包名",
                                subtitle = AppInfo.getPackageName(),
                            ),
                        ),
                ),
                SettingSection(
                    title = "域名信息",
                    items =
                        listOf(
                            ToggleItem(
                                title = "统计域名",
                                subtitle = AppInfo.getStatsDomain(),
                            ),
                            ToggleItem(
                                title = "面相域名",
                                subtitle = AppInfo.getFaceDomain(),
                            ),
                            ToggleItem(
                                title = "图形域名",
                                subtitle = AppInfo.getGraphDomain(),
                            ),
                            ToggleItem(
                                title = "后台域名",
                                subtitle = AppInfo.getBackendDomain(),
                            ),
                            ToggleItem(
                                title = "cloud域名",
                                subtitle = AppInfo.getCloudDomain(),
                            ),
                            ToggleItem(
                                title = "cfg_commerce_cid",
                                subtitle = ConfigStore(this@AppDebugActivity).get("cfg_commerce_cid"),
                            ),
                            ToggleItem(
                                title = "cfg_commerce_custom_domain",
                                subtitle =
                                    ConfigStore(this@AppDebugActivity).get("cfg_commerce_custom_domain"),
                            ),
                            ToggleItem(
                                title = "NetworkInfo",
                                subtitle = describeNetwork(),
                            ),
                            ToggleItem(
                                title = "NetworkType",
                                subtitle = describeNetworkType(),
                            ),
                        ),
                ),
                SettingSection(
                    title = "缓存清除",
                    items =
                        listOf(
                            ConfigItem(
                                enabled = true,
                                config =
                                    listOf(
                                        "清空卡点下载资源" to {
                                            // The template repository's cache is cleared first,
                                            // then the "template" folder under externalCacheDir is
                                            // deleted, so both the repository's cache and the
                                            // files on disk are removed before the toast reports
                                            // completion.
                                            TemplateDataRepo.clearCache()
                                            FileUtils.deleteFile(File(externalCacheDir, "template"))
                                            Toast
                                                .makeText(
                                                    this@AppDebugActivity,
                                                    "清除完成",
                                                    Toast.LENGTH_SHORT,
                                                ).show()
                                        },
                                        "App进入次数清零" to {
                                            // Resets both stored values that track app entry: the
                                            // has-entered flag goes back to false and the entry
                                            // counter goes back to 0.
                                            MmkvUtils.putBoolean("key_has_app_enter", false)
                                            MmkvUtils.putInt("key_enter_app_count", 0)
                                            Toast
                                                .makeText(
                                                    this@AppDebugActivity,
                                                    "清除完成",
                                                    Toast.LENGTH_SHORT,
                                                ).show()
                                        },
                                        "广告展示记录清零" to {
                                            // Clears both ad show counters and also zeroes
                                            // AdState.count, so all three ad counters touched here
                                            // start from zero again.
                                            AdShowCounter.resetInShowCount()
                                            AdShowCounter.resetFlowShowCount()
                                            AdState.count = 0
                                            Toast.makeText(this@AppDebugActivity, "完成", Toast.LENGTH_SHORT).show()
                                        },
                                    ),
                            ),
                        ),
                ),
                SettingSection(
                    title = "配置切换",
                    items =
                        listOf(
                            ConfigItem(
                                enabled = true,
                                config =
                                    listOf(
                                        "切换到正式服" to {
                                            // Both repository caches are cleared before the
                                            // environment value is written, and scheduleRestart
                                            // then ends the process; the running process is not
                                            // switched over in place.
                                            TemplateDataRepo.clearCache()
                                            HomeDataRepo.instance.clearCache()
                                            AppPrefs.setEnvironment("product")
                                            scheduleRestart()
                                        },
                                        "切换到测试服" to {
                                            // Same sequence as the production switch, but stores
                                            // "dev". Caches are cleared first, then the value is
                                            // written, then the process exit is scheduled.
                                            TemplateDataRepo.clearCache()
                                            HomeDataRepo.instance.clearCache()
                                            AppPrefs.setEnvironment("dev")
                                            scheduleRestart()
                                        },
                                    ),
                            ),
                        ),
                ),
                SettingSection(
                    title = "请求测试",
                    items =
                        listOf(
                            ConfigItem(
                                enabled = true,
                                config =
                                    listOf(
                                        "强制刷新资源" to {
                                            // Passes true to forceRefresh on both the template
                                            // repository and the home repository; nothing is shown
                                            // to confirm it.
                                            TemplateDataRepo.forceRefresh(true)
                                            HomeDataRepo.instance.forceRefresh(true)
                                        },
                                        "订单请求" to {
                                            // Sends a payment record query for the current user id
                                            // with the fixed arguments 1 and 10. Success is judged
                                            // only by response.isSuccessful, the HTTP status, and
                                            // not by anything in the body; a transport failure
                                            // shows "net error" instead.
                                            HttpClient.apiService
                                                .submitPaymentRecord(PayOrderQueryRequest(1, 10), DeviceHelper.getUserId(this@AppDebugActivity))
                                                .enqueue(
                                                    onSuccess = { response ->
                                                        if (response.isSuccessful) {
                                                            Toast
                                                                .makeText(
                                                                    this@AppDebugActivity,
                                                                    "success!",
                                                                    Toast.LENGTH_SHORT,
                                                                ).show()
                                                        } else {
                                                            Toast
                                                                .makeText(
                                                                    this@AppDebugActivity,
                                                                    "failed!",
                                                                    Toast.LENGTH_SHORT,
                                                                ).show()
                                                        }
                                                    },
                                                    onFailure = { _ ->
                                                        Toast
                                                            .makeText(
                                                                this@AppDebugActivity,
                                                                "net error",
                                                                Toast.LENGTH_SHORT,
                                                            ).show()
                                                    },
                                                )
                                        },
                                        "支付测试" to {
                                            // Submits a fixed test preorder: tranType 0, amount 1,
                                            // currency "CNY", product code "1111", provider 0, no
                                            // attach info, for the current user id. The callbacks
                                            // below decide what happens with the result.
                                            HttpClient.apiService
                                                .submitPayOrder(
                                                    PayPreorderRequest(
                                                        tranType = 0,
                                                        amount = 1,
                                                        currencyCode = "CNY",
                                                        productCode = "1111",
                                                        payProvider = 0,
                                                        body = "Test",
                                                        detail = "Test detail",
                                                        attachInfo = null,
                                                    ),
                                                    accountId = DeviceHelper.getUserId(this@AppDebugActivity),
                                                ).enqueue(
                                                    onSuccess = { response ->
                                                        if (response.isSuccessful) {
                                                            // On an HTTP success the toast appears first. The
                                                            // order number and the WeChat request follow even if
                                                            // the body turns out to be empty.
                                                            Toast
                                                                .makeText(
                                                                    this@AppDebugActivity,
                                                                    "success!",
                                                                    Toast.LENGTH_SHORT,
                                                                ).show()
                                                            // Saves the transaction id for the verify button. If
                                                            // the body, its data or tranId is null, orderNo is
                                                            // reset to an empty string rather than keeping an
                                                            // older id.
                                                            orderNo = response.body()?.data?.tranId ?: ""
                                                            // The WeChat call runs in lifecycleScope on the main
                                                            // dispatcher, so it is tied to this activity's
                                                            // lifecycle and is cancelled if the activity is
                                                            // destroyed first.
                                                            lifecycleScope.launch(Dispatchers.Main) {
                                                                // Without wechatProvider data the coroutine returns
                                                                // here and no payment request is sent; the
                                                                // "success!" toast has already been shown by then.
                                                                val res = response.body()?.data?.wechatProvider ?: return@launch
                                                                // Hands the provider transaction id plus the nonce,
                                                                // timestamp and signature from wechatProvider to
                                                                // WeChatPayHelper. A missing provider transaction id
                                                                // is passed as an empty string, not skipped.
                                                                WeChatPayHelper.sendPayRequest(
                                                                    this@AppDebugActivity,
                                                                    response.body()?.data?.providerTranId ?: "",
                                                                    res.noncestr,
                                                                    res.timestamp,
                                                                    res.sign,
                                                                )
                                                            }
                                                        } else {
                                                            // An unsuccessful HTTP status shows "failed!" and
                                                            // leaves orderNo unchanged.
                                                            Toast
                                                                .makeText(
                                                                    this@AppDebugActivity,
                                                                    "failed!",
                                                                    Toast.LENGTH_SHORT,
                                                                ).show()
                                                        }
                                                    },
                                                    onFailure = { _ ->
                                                        Toast
                                                            .makeText(
                                                                this@AppDebugActivity,
                                                                "net error",
                                                                Toast.LENGTH_SHORT,
                                                            ).show()
                                                    },
                                                )
                                        },
                                        "验单接口" to {
                                            // Verifies whatever orderNo currently holds. Success
                                            // requires data.paySuccess to be exactly true; a
                                            // missing body, null data, null paySuccess or false
                                            // all show "failed!". Unlike the two requests above, a
                                            // network failure also shows "failed!" and not "net
                                            // error".
                                            HttpClient.apiService
                                                .verifyPayment(
                                                    PayOrderCheckRequest(orderNo),
                                                    DeviceHelper.getUserId(this@AppDebugActivity),
                                                ).enqueue(
                                                    onSuccess = { response ->
                                                        val data = response.body()?.data
                                                        if (data?.paySuccess == true) {
                                                            Toast
                                                                .makeText(
                                                                    this@AppDebugActivity,
                                                                    "success!",
                                                                    Toast.LENGTH_SHORT,
                                                                ).show()
                                                        } else {
                                                            Toast
                                                                .makeText(
                                                                    this@AppDebugActivity,
                                                                    "failed!",
                                                                    Toast.LENGTH_SHORT,
                                                                ).show()
                                                        }
                                                    },
                                                    onFailure = { _ ->
                                                        Toast
                                                            .makeText(
                                                                this@AppDebugActivity,
                                                                "failed!",
                                                                Toast.LENGTH_SHORT,
                                                            ).show()
                                                    },
                                                )
                                        },
                                    ),
                            ),
                        ),
                ),
                SettingSection(
                    title = "支付样式跳转测试",
                    items =
                        listOf(
                            ConfigItem(
                                enabled = true,
                                config =
                                    listOf(
                                        "Style1" to { PayLaunchController.launchPayForStyle(launcher, 1) },
                                        "Style2" to { PayLaunchController.launchPayForStyle(launcher, 2) },
                                        "Style3" to { PayLaunchController.launchPayForStyle(launcher, 3) },
                                        "Style4" to { PayLaunchController.launchPayForStyle(launcher, 4) },
                                    ),
                            ),
                        ),
                ),
                SettingSection(
                    title = "支付调试",
                    items =
                        listOf(
                            ToggleItem(
                                title = "当前账号id",
                                subtitle = DeviceHelper.getUserId(this),
                            ),
                            ToggleItem(
                                title = "0元购",
                                subtitle =
                                    MmkvUtils
                                        .getBoolean(
                                            "debug_is_free_for_all_product",
                                            false,
                                        ).toString(),
                            ),
                            ConfigItem(
                                enabled = false,
                                config =
                                    listOf(
                                        "账号id重置" to {
                                            // Replaces the stored user id with a fresh random
                                            // UUID. Rows already built (such as the account id row
                                            // above) keep the old value, and the toast asks for
                                            // the process to be killed by hand.
                                            MmkvUtils.putString("key_save_user_id_provider", UUID.randomUUID().toString())
                                            Toast
                                                .makeText(
                                                    this@AppDebugActivity,
                                                    "完成, 需要手动杀进程",
                                                    Toast.LENGTH_SHORT,
                                                ).show()
                                        },
                                        "商品设置为1分钱" to {
                                            // Only ever writes true; no button on this screen
                                            // writes this key back to false.
                                            MmkvUtils.putBoolean("d58asd48fd84we4", true)
                                            Toast.makeText(this@AppDebugActivity, "完成", Toast.LENGTH_SHORT).show()
                                        },
                                        "商品使用周期缩短" to {
                                            // Turns the shortened product period on. The info row
                                            // below this group describes the effect, and the next
                                            // button writes false to the same key.
                                            MmkvUtils.putBoolean("is_shorten_product_period", true)
                                            Toast.makeText(this@AppDebugActivity, "完成", Toast.LENGTH_SHORT).show()
                                        },
                                        "恢复商品使用周期" to {
                                            // Writes false to the same key that the previous
                                            // button sets to true, turning the shortened period
                                            // off.
                                            MmkvUtils.putBoolean("is_shorten_product_period", false)
                                            Toast.makeText(this@AppDebugActivity, "完成", Toast.LENGTH_SHORT).show()
                                        },
                                        "0元购" to {
                                            // Toggles the flag by reading its current value (false
                                            // when unset) and writing the opposite. No toast is
                                            // shown, and the "0元购" row above keeps the value read
                                            // in onCreate.
                                            MmkvUtils.putBoolean(
                                                "debug_is_free_for_all_product",
                                                !MmkvUtils.getBoolean("debug_is_free_for_all_product", false),
                                            )
                                        },
                                    ),
                            ),
                            ToggleItem(
                                title = "缩短商品使用周期后",
                                subtitle = "购买1年 = 10分钟, 购买1月 = 5分钟",
                            ),
                        ),
                ),
                SettingSection(
                    title = "广告测试",
                    items =
                        listOf(
                            ConfigItem(
                                enabled = true,
                                config =
                                    listOf(
                                        "请求开屏广告" to {
                                            // Any onLoadFailed call shows the failure toast,
                                            // whatever index it reports. The splash ad is rendered
                                            // with a null container.
                                            AdControlManager.loadAd(
                                                this,
                                                AdRequest(
                                                    adDescriptor = Ads.COLD_FIRST_SPLASH,
                                                    onLoaded = { adHolder ->
                                                        adHolder.adRenderer.render(this, null)
                                                        Toast.makeText(this@AppDebugActivity, "请求成功!", Toast.LENGTH_SHORT).show()
                                                    },
                                                    onLoadFailed = { _ ->
                                                        Toast.makeText(this@AppDebugActivity, "请求失败!", Toast.LENGTH_SHORT).show()
                                                    },
                                                ),
                                            )
                                        },
                                        "请求激励广告" to {
                                            // Loads the common reward ad. Like the splash request
                                            // it renders with a null container, and any load
                                            // failure shows the failure toast.
                                            AdControlManager.loadAd(
                                                this,
                                                AdRequest(
                                                    adDescriptor = Ads.COMMON_REWARD,
                                                    onLoaded = { adHolder ->
                                                        adHolder.adRenderer.render(this, null)
                                                        Toast.makeText(this@AppDebugActivity, "请求成功!", Toast.LENGTH_SHORT).show()
                                                    },
                                                    onLoadFailed = { _ ->
                                                        Toast.makeText(this@AppDebugActivity, "请求失败!", Toast.LENGTH_SHORT).show()
                                                    },
                                                ),
                                            )
                                        },
                                        "请求插屏广告" to {
                                            // The interstitial renders into the window's decor
                                            // view cast to FrameLayout; if the decor view were not
                                            // a FrameLayout the cast would throw a
                                            // ClassCastException inside this callback.
                                            AdControlManager.loadAd(
                                                this,
                                                AdRequest(
                                                    adDescriptor = Ads.SAVE_HOME_INTERSTITIAL,
                                                    onLoaded = { adHolder ->
                                                        adHolder.adRenderer.render(this, window.decorView as FrameLayout)
                                                        Toast.makeText(this@AppDebugActivity, "请求成功!", Toast.LENGTH_SHORT).show()
                                                    },
                                                    onLoadFailed = { _ ->
                                                        Toast.makeText(this@AppDebugActivity, "请求失败!", Toast.LENGTH_SHORT).show()
                                                    },
                                                ),
                                            )
                                        },
                                        "请求信息流广告" to {
                                            // The info-flow ad is loaded and rendered exactly like
                                            // the interstitial, into the decor view cast to
                                            // FrameLayout.
                                            AdControlManager.loadAd(
                                                this,
                                                AdRequest(
                                                    adDescriptor = Ads.INFO_FLOW,
                                                    onLoaded = { adHolder ->
                                                        adHolder.adRenderer.render(this, window.decorView as FrameLayout)
                                                        Toast.makeText(this@AppDebugActivity, "请求成功!", Toast.LENGTH_SHORT).show()
                                                    },
                                                    onLoadFailed = { _ ->
                                                        Toast.makeText(this@AppDebugActivity, "请求失败!", Toast.LENGTH_SHORT).show()
                                                    },
                                                ),
                                            )
                                        },
                                    ),
                            ),
                        ),
                ),
            ),
        )
        // Rendering happens only after the full list is built, so every section is turned into
        // views in a single pass.
        renderSections()
    }

    /**
     * Builds one vertical container per section, in list order: the title first, then one view per
     * item, then the container is added to llParent. Calling it again would append a second copy
     * of every section.
     */
    private fun renderSections() {
        for (idx in sections.indices) {
            val section = sections[idx]
            val container = createSectionLayout()
            // Stripes alternate by index: sections 0, 2, 4 and 6 get the light grey #f2f3f4, and
            // sections 1, 3, 5 and 7 get white.
            if (idx % 2 == 0) {
                container.setBackgroundColor(Color.parseColor("#f2f3f4"))
            } else {
                container.setBackgroundColor(Color.WHITE)
            }
            container.addView(buildSectionTitle(section))

            // Each item maps to exactly one view: a text row for ToggleItem, a button group for
            // ConfigItem. An item of any other type would add no view.
            section.items.forEach { item ->
                when (item) {
                    is ToggleItem -> container.addView(buildInfoRow(item))
                    is ConfigItem -> container.addView(buildActionGroup(item))
                }
            }
            // Sections are appended to llParent in the order of the list, so reordering the list
            // in onCreate reorders the screen.
            binding.llParent.addView(container)
        }
    }

    /**
     * Creates one button per label/lambda pair, in list order, inside a full-width LinearLayout
     * whose direction comes from value.enabled. An empty config gives an empty group.
     */
    private fun buildActionGroup(value: ConfigItem): LinearLayout {
        val group =
            LinearLayout(this).apply {
                layoutParams =
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                // enabled = true gives a horizontal row of buttons; enabled = false gives a
                // vertical stack, which on this screen is used only by the payment debugging
                // group.
                orientation = if (value.enabled) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            }
        value.config.forEachIndexed { index, pair ->
            val button =
                Button(this).apply {
                    // Button text size is fixed at 14 dip, so it ignores the user's font scale,
                    // unlike sp units.
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    text = pair.first
                    layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        ).apply {
                            // Spacing goes only between buttons: the first button gets no margin.
                            // Three buttons in a row get left margins of 0, 6dp and 6dp; in a
                            // vertical stack the same values go to topMargin instead.
                            if (index != 0) {
                                if (value.enabled) {
                                    leftMargin = dpToPx(6)
                                } else {
                                    topMargin = dpToPx(6)
                                }
                            }
                        }
                    // The click simply invokes the paired lambda on the main thread; any
                    // background work it needs, such as the HTTP calls, is started from inside
                    // that lambda.
                    setOnClickListener { pair.second.invoke() }
                }
            group.addView(button)
        }
        return group
    }

    /**
     * Builds the text by appending pieces in a fixed order: title and ": ", subtitle and two
     * spaces, then a coloured status for checked, then one for enabled, each only when present.
     * For example, the new-user row with enabled = true and no subtitle reads "是否为新用户: 是" with the
     * last character in green.
     */
    private fun buildInfoRow(value: ToggleItem): TextView =
        TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(Color.BLACK)
            // A null or empty title is skipped together with its ": " separator, so the row then
            // starts directly with the subtitle or the status.
            if (!value.title.isNullOrEmpty()) {
                append(value.title)
                append(": ")
            }
            value.subtitle?.let {
                append(it)
                append("  ")
            }
            // checked uses the 有/无 label set and enabled uses the 是/否 set. No ToggleItem built in
            // onCreate sets checked.
            value.checked?.let {
                append(buildStatusText(it, false))
            }
            value.enabled?.let {
                append(buildStatusText(it, true))
            }
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                ).apply {
                    // Adds a 2dp gap above every info row, separating consecutive rows within a
                    // section.
                    topMargin = dpToPx(2)
                }
        }

    /**
     * Each section container is full width, grows with its content and has 16dp padding on all
     * four sides.
     */
    private fun createSectionLayout(): LinearLayout =
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16))
        }

    /**
     * Section titles are 22 dip and bold, with 12dp of bottom padding that separates them from the
     * first item.
     */
    private fun buildSectionTitle(section: SettingSection): TextView =
        TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            setTextColor(Color.BLACK)
            typeface = Typeface.DEFAULT_BOLD
            text = section.title
            setPadding(0, 0, 0, dpToPx(12))
        }

    /**
     * Converts dp to pixels through ScreenUtils for this activity; all margins and paddings on
     * this screen go through it.
     */
    private fun dpToPx(dp: Int): Int = ScreenUtils.dpToPx(this, dp.toFloat())

    // "是"/"否" when enabled, else "有"/"无"; green for true, red otherwise.
    private fun buildStatusText(
        value: Boolean?,
        enabled: Boolean,
    ): CharSequence {
        // Both label sets are chosen first, and then the value picks one of them.
        val trueLabel = if (enabled) "是" else "有"
        val falseLabel = if (enabled) "否" else "无"
        // Only an exact true counts as true; both false and null fall through to the false label.
        // For example, value = null with enabled = true gives "否" in red.
        val label = if (value == true) trueLabel else falseLabel
        val color = if (value == true) Color.parseColor("#28B32C") else Color.RED
        // The colour span covers the whole label, from index 0 to its length, and is exclusive at
        // both ends so that text appended after it is not coloured.
        return SpannableString(label).apply {
            setSpan(ForegroundColorSpan(color), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Returns the active network's toString output, or the literal text "null" when there is no
     * active network.
     */
    private fun describeNetwork(): String {
        val info =
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return info?.toString() ?: "null"
    }

    /**
     * The lint suppression only silences the build-time permission warning; the runtime permission
     * check still happens, which is why the call is wrapped in try below.
     */
    @SuppressLint("MissingPermission")
    private fun describeNetworkType(): String {
        val manager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return try {
            // networkType is an int constant and is shown as its raw number, not as a name.
            manager.networkType.toString()
        } catch (e: Exception) {
            // Any exception, such as a SecurityException when the phone-state permission is
            // missing, is turned into its text and shown as the subtitle, so the screen still
            // opens.
            e.toString()
        }
    }

    // Ends the process after a one-second delay.
    private fun scheduleRestart() {
        // The toast is shown before the delayed exit is posted, so it has time to appear before
        // the process ends.
        Toast.makeText(this, "完成, 准备重启进程", Toast.LENGTH_SHORT).show()
        // exitProcess(0) ends the whole process from the main thread once the delay has passed;
        // nothing here starts the app again.
        ThreadUtils.postToMainDelayed({ exitProcess(0) }, 1000L)
    }
}
