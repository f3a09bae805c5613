/*
 * Stores avoid state in the adsdk_avoider1 preferences and detects changes in SIM country, locale
 * country and VPN. An instance holds the last known CountryState, loaded when it is built;
 * detectLocation compares against it and saves any change. Static helpers read and write the
 * request time, the noad flag, the frequency TimeRecord and the sefCal flag, and loadState
 * combines these into a CdaysState. Every write uses commit.
 */
package ad.avoid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import logging.Logger;

import app.valsanor.TimeRecord;

import java.util.Locale;

import manager.SdkSettings;

import prefs.PrefsFactory;

import util.NetUtil;
import util.PhoneInfo;

/**
 * <br>Description: 屏蔽状态加载器</br>
 */
public class AvoidStore {

    public CountryState mLocation;

    /**
     * clone and equals ignore checked, so a clone always starts unchecked.
     */
    public static class CountryState {

        public final String simCountry;
        public final String localCountry;
        public final boolean vpnConnected;
        public final boolean hasSim;

        public CountryState(String simCty, String localCty, boolean vpnCon, boolean sim) {
            simCountry = simCty;
            localCountry = localCty;
            vpnConnected = vpnCon;
            hasSim = sim;
        }

        @Override
        public CountryState clone() {
            return new CountryState(simCountry, localCountry, vpnConnected, hasSim);
        }

        /**
         * Set only on the copy that detectLocation returns after a change.
         */
        public boolean checked;

        public boolean isChecked() {
            return checked;
        }

        public CountryState setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        @Override
        public boolean equals(Object obj) {
            // Equal only when both country strings are non-null and match and both flags match. So
            // a state with a null country never equals another, and detectLocation treats it as
            // changed each time.
            CountryState another = (CountryState) obj;
            return simCountry != null && simCountry.equals(another.simCountry)
                    && localCountry != null && localCountry.equals(another.localCountry)
                    && hasSim == another.hasSim && vpnConnected == another.vpnConnected;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("mSIMCountry=").append(simCountry);
            sb.append(" mLocalCountry=").append(localCountry);
            sb.append(" mVpnConnected=").append(vpnConnected);
            sb.append(" mHasSIM=").append(hasSim);
            return sb.toString();
        }
    }

    /**
     * Inputs for calculateCDays: server time, cached first time, the selfCal flag and whether the
     * frequency record is valid.
     */
    public static class CdaysState {
        public final long currentTime, startTime;
        public final boolean selfCal, isRequestLogged;

        public CdaysState(long cur, long start, boolean self, boolean isLogged) {
            currentTime = cur;
            startTime = start;
            selfCal = self;
            isRequestLogged = isLogged;
        }
    }

    /**
     * Writes only when the key is absent, so the first value sticks: selfCal is the opposite of
     * the smart shutdown setting at that moment.
     */
    public static void initSefCal(Context context) {
        SharedPreferences sp = getPrefs(context);
        if (!sp.contains("sefCal")) {
            boolean smartShutDownEnabled = SdkSettings.getInstance(context).isSmartShutDownEnabled();
            sp.edit().putBoolean("sefCal", !smartShutDownEnabled).commit();
        }
    }

    public AvoidStore(Context context) {
        mLocation = loadLocation(context);
    }

    public static CountryState loadLocation(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String simCty = prefs.getString("simc", null);
        String loacalCty = prefs.getString("localc", null);
        boolean vpnCon = prefs.getBoolean("vpnCon", false);
        boolean hasSim = prefs.getBoolean("hasSim", false);
        return new CountryState(simCty, loacalCty, vpnCon, hasSim);
    }

    public static TimeRecord loadFreq(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return new TimeRecord(prefs.getLong("freqReq", 0), prefs.getLong("freqServerTime", 0),
                prefs.getLong("freqFirstTime", 0));
    }

    public static long getReqTime(Context context) {
        SharedPreferences prefs = getPrefs(context);
        long reqTime = prefs.getLong("reqTime", 0);
        return reqTime;
    }

    public static SharedPreferences getPrefs(Context context) {
        return PrefsFactory.getSharedPreferences(context, "adsdk_avoider1", Context.MODE_PRIVATE);
    }

    public static CdaysState loadState(Context c) {
        SharedPreferences sp = getPrefs(c);
        TimeRecord valsaNor = loadFreq(c);

        boolean isLogged = valsaNor.isValid();
        long ct = valsaNor.getServerTime();
        long it = valsaNor.getCachedTime();
        // Defaults to true when initSefCal has never run.
        boolean selfCal = sp.getBoolean("sefCal", true);
        return new CdaysState(ct, it, selfCal, isLogged);
    }

    public static void saveLocation(Context context, CountryState location) {
        if (location == null) {
            return;
        }
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor edt = sp.edit();
        edt.putString("simc", location.simCountry);
        edt.putString("localc", location.localCountry);
        edt.putBoolean("vpnCon", location.vpnConnected);
        edt.putBoolean("hasSim", location.hasSim);
        edt.commit();
    }

    public static void saveFreq(Context context, TimeRecord freq) {
        long time = freq != null ? freq.getServerTime() : 0L;
        // Ignores a record without a positive server time. A missing request time is replaced by
        // now.
        if (time <= 0L) {
            return;
        }
        long reqTime = freq.getRequestTime();
        if (reqTime <= 0L) {
            reqTime = System.currentTimeMillis();
        }
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor edt = sp.edit();
        // freqFirstTime is written only once, so it keeps the earliest server time saved.
        if (0L == sp.getLong("freqFirstTime", 0L)) {
            edt.putLong("freqFirstTime", time);
        }
        edt.putLong("freqReq", reqTime);
        edt.putLong("freqServerTime", time);
        edt.commit();
    }

    public static void saveNoAd(Context context, boolean isNoAd) {
        SharedPreferences prefs = getPrefs(context);
        // Writes only on a change, but the broadcast below is sent every time and limited to this
        // app's package.
        if (prefs.getBoolean("noad", false) != isNoAd) {
            prefs.edit().putBoolean("noad", isNoAd).commit();
        }

        Intent i = new Intent("com.cs.bd.ad.noadupdate");
        i.putExtra("isNoad", isNoAd);
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }

    public static void saveReqTime(Context context, long reqTime) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putLong("reqTime", reqTime).commit();
    }

    public CountryState detectLocation(Context c) {
        final String simCountry = PhoneInfo.getSimCountry(c);
        // The locale country is upper-cased; hasSim just means the SIM country is non-empty.
        final String localCountry = Locale.getDefault().getCountry().toUpperCase();
        boolean hasSim = !TextUtils.isEmpty(simCountry);
        boolean vpnConnected = NetUtil.isVpnConnected();
        CountryState location = new CountryState(simCountry, localCountry, vpnConnected, hasSim);
        // On a change, mLocation takes the new state unchecked and is saved. A checked clone is
        // returned so that mLocation itself never carries the flag.
        if (!mLocation.equals(location)) {
            Logger.debug("Ad_SDK", "Detect:" + location.toString());
            mLocation = location;
            AvoidStore.saveLocation(c, mLocation);
            location = mLocation.clone().setChecked(true);
        }
        return location;
    }


}
