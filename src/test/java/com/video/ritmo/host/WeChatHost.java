/*
 * Helper that plays WeChat's side of a payment under Robolectric, so the app's real WeChat SDK
 * code runs against it. install registers WeChat's package, nextPayRequest rebuilds the PayReq
 * from the next intent aimed at that package, and answer turns a PayResp into the SDK's message
 * and starts the intent that message produces. purchase runs these steps in that order on a pay
 * screen and reports the toast and the screen that result. All state lives in Robolectric's
 * package manager and started-activity queue.
 */
package com.video.ritmo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part in a WeChat purchase: a WeChat app installed beside this one, the pay request
 * the app hands it, and the answer it sends back once the user has paid or cancelled. The WeChat
 * SDK's own classes read the request and send the answer.
 */
public final class WeChatHost {
    /**
     * Taken from the SDK's constants, so the installed package, the request check and the answer's
     * sender all carry the same name the SDK expects.
     */
    private static final String WECHAT = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;

    private WeChatHost() {
    }

    /**
     * Installs a package standing for the WeChat app as the SDK looks it up: WeChat's package name,
     * the certificate the SDK checks it by (read from the SDK) and the pay entry it declares.
     */
    public static void install() throws ReflectiveOperationException {
        // The field is static and not public, so setAccessible is needed and get(null) reads it;
        // if the SDK lacks the field, install throws NoSuchFieldException.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = WECHAT;
        wechat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = WECHAT;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", ConstantsAPI.WXApp.WXAPP_MSG_ENTRY_CLASSNAME);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** The pay request the app next hands to WeChat, waiting up to the given seconds; null when it hands none. */
    public static PayReq nextPayRequest(int seconds) throws InterruptedException {
        Intent sent = Host.nextStarted(seconds);
        // An intent to any other package, or none within the wait, gives null, so another screen
        // the app starts is never taken for a pay request.
        if (sent == null || !WECHAT.equals(sent.getComponent().getPackageName())) {
            return null;
        }
        PayReq request = new PayReq();
        // fromBundle reads back the fields the app wrote into the intent's extras, so prepayId and
        // extData arrive as the app sent them.
        request.fromBundle(sent.getExtras());
        return request;
    }

    /**
     * WeChat's answer to the request: a result with this code echoing the request's extData, sent
     * from WeChat's package to the app's pay entry activity, which the host then starts.
     */
    public static Activity answer(PayReq request, int errCode) throws Exception {
        PayResp result = new PayResp();
        result.errCode = errCode;
        // Copying prepayId and extData makes the answer name the same order as the request it
        // replies to.
        result.prepayId = request.prepayId;
        result.extData = request.extData;
        Bundle extras = new Bundle();
        result.toBundle(extras);
        extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Context app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The target is the pay entry under the app's own package; a package p gives
        // p.wxapi.WXPayEntryActivity.
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = extras;
        // Sending through a context for WeChat's package makes the message come from WeChat rather
        // than from the app itself.
        MMessageActV2.send(app.createPackageContext(WECHAT, 0), args);
        // Under Robolectric the SDK's start is only recorded, so the recorded intent is started
        // here; null when none arrives within 5.
        Intent delivered = Host.nextStarted(5);
        return delivered == null ? null : Host.start(delivered);
    }

    /**
     * A purchase on a pay screen with WeChat installed: taps the pay button, lets WeChat answer the
     * request the app hands it as paid, and prints what the screen then shows. The pay server alone
     * decides whether the order is paid.
     */
    public static void purchase(Activity pay, int payButton) throws Exception {
        install();
        // A false result from the click ends the purchase with nothing printed.
        if (!Host.click(pay, payButton)) {
            return;
        }
        PayReq request = nextPayRequest(10);
        if (request == null) {
            System.out.println("-- stops: " + pay.getClass().getSimpleName() + " handed WeChat no pay request");
            return;
        }
        System.out.println("  WeChat: pay request for " + request.prepayId + ", answered with success (errCode 0)");
        // The toast count is taken before the answer, so the loop waits for a new toast, up to
        // 10000 in steps of 100 (100 rounds), instead of reading an older one.
        int toasts = ShadowToast.shownToastCount();
        answer(request, 0);
        for (int waited = 0; waited < 10000 && ShadowToast.shownToastCount() == toasts; waited += 100) {
            Host.idle(100);
        }
        // When no new toast appears within the wait, nothing is printed, and the screen is shown
        // either way.
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Host.show(pay);
    }
}
