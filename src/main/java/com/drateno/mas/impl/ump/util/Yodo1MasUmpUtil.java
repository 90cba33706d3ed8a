/*
 * Static helpers that gather the inputs for deciding whether the UMP consent flow applies. They
 * read the local UMP state from the helper's ad build config, the server-side flag from the
 * setting config, the stored IAB TCF purpose consents, whether the AdMob adapter is present, and
 * whether the device's country code is in a fixed list. isUmpEnable combines the local state with
 * the server flag, and the string getters expose the same inputs as text. Nothing is cached, so
 * each call reads its sources again.
 */
package com.drateno.mas.impl.ump.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.helper.Yodo1MasHelper;
import com.drateno.mas.helper.model.Yodo1MasAdBuildConfig;
import com.drateno.mas.utils.Yodo1MasSettingConfigUtil;
import com.drateno.mas.utils.Yodo1MasUtils;

import java.util.Locale;

public class Yodo1MasUmpUtil {

    private final static String TAG = "Yodo1MasUmpUtil";

    //国家code
    private static String getCounryCode(){
        Locale locale;
        try {
            // The first locale of the system configuration is used rather than the app's. Any
            // exception falls back to the JVM default locale. The result is that locale's region
            // code, which can be an empty string when the locale has no region.
            locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        } catch (Exception e) {
            locale = Locale.getDefault();
        }
        return locale.getCountry();
    }

    //本地Ump是否启用
    public static Yodo1MasAdBuildConfig.UMPState getUMPState(){
        // Returns the enum as stored in the build config, with no null check. getUmpLocalValue,
        // getUmpStateName and isUmpEnable read the same config.
        return  Yodo1MasHelper.getInstance().getAdBuildConfig().isEnableUserMessageingPlatform();
    }

    //本地Ump是否启用
    public static String getUmpLocalValue(){
        Yodo1MasAdBuildConfig.UMPState state = Yodo1MasHelper.getInstance().getAdBuildConfig().isEnableUserMessageingPlatform();
        // getValue gives the enum's own string value, unlike getUmpStateName, which gives the
        // constant's declared name.
        return state.getValue();
    }

    public static String getUmpServerValue(Application application){
         // Returns "unknown" when no server setting has been stored, so callers can tell an absent
         // setting from false. Otherwise the result is "true" or "false".
         if(!Yodo1MasSettingConfigUtil.isUmpEnableOnServerExist(application)){
             return "unknown";
         }
        return String.valueOf(Yodo1MasSettingConfigUtil.isUmpEnableOnServer(application));
    }

    //本地Ump状态名
    public static String getUmpStateName(){
        Yodo1MasAdBuildConfig.UMPState state = Yodo1MasHelper.getInstance().getAdBuildConfig().isEnableUserMessageingPlatform();
        // A null state yields an empty string instead of throwing.
        if(state != null)
            return state.name();

        return "";
    }

    // 通过TCF获取Ump是否开启
    public  static boolean getUmpValueByIAB(Context context) {
        // 获取IAB字符串标志
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // In IAB TCF, this key holds a string of 0 and 1 characters, one per purpose, starting at
        // purpose 1. A missing key defaults to empty, which returns false.
        String purpose_consent = prefs.getString("IABTCF_PurposeConsents", "");

        if(!purpose_consent.isEmpty()) {
            // Only the first character is read, so "1011" returns true and "0111" returns false.
            String c_1 = String.valueOf(purpose_consent.charAt(0));
            //1为true 0为false
            return c_1.equals("1");
        }
        return false;
    }

    //是否依赖AdMob SDK
    public static boolean isAdmobSDKExist(){
        return  Yodo1MasUtils.isNetworkExist("admob.Yodo1MasAdMobAdapter");
    }

    //判断是否欧盟国家
    public static boolean isEUCountry(){
        String countyCode = getCounryCode();
        Yodo1MasLog.d(TAG, " Current device countryCode : "+countyCode );
        String[]euCountries = getEUCountries();
        // An empty code, as from a locale with no region, returns false before any comparison.
        if(TextUtils.isEmpty(countyCode) || euCountries.length == 0)
            return false;

        for(String item : euCountries){
            // Matching is exact and case-sensitive, so "de" would not match "DE".
            // Locale.getCountry normally returns upper case.
            if(TextUtils.equals(countyCode,item)){
                return true;
            }
        }
        return false;
    }

    //Ump是否启用
    public static boolean isUmpEnable(Application application){
        // The decision goes by enum ordinal. Ordinal 1 returns true, ordinal 2 defers to the
        // server flag, and every other ordinal, including 0, returns false. Reordering the enum
        // constants would change this result.
        Yodo1MasAdBuildConfig.UMPState state = Yodo1MasHelper.getInstance().getAdBuildConfig().isEnableUserMessageingPlatform();
        // 按枚举序号判断: 1 启用, 2 由服务器决定
        switch (state.ordinal()){
            case 1:
                return  true;
            case 2:
                return Yodo1MasSettingConfigUtil.isUmpEnableOnServer(application);
        }
        return false;
    }

    //国家/地区对应的ISO 3166-1 Alpha-2 代码。
    public static String[] getEUCountries(){
        // A new array is built on each call, so a caller that edits it does not affect later
        // calls. isEUCountry scans it linearly.
        return new String[]{
                "AL",
                "DZ",
                "AO",
                "AI",
                "AW",
                "AT",
                "AD",
                "AZ",
                "BE",
                "BJ",
                "BM",
                "BA",
                "BW",
                "IO",
                "BG",
                "BF",
                "BI",
                "CM",
                "KY",
                "CF",
                "TD",
                "KM",
                "CD",
                "CG",
                "CI",
                "HR",
                "CW",
                "CY",
                "CZ",
                "DK",
                "DJ",
                "ER",
                "EE",
                "ET",
                "FO",
                "FI",
                "FR",
                "GF",
                "PF",
                "TF",
                "GA",
                "GM",
                "GE",
                "DE",
                "GH",
                "GI",
                "GR",
                "GL",
                "GP",
                "GG",
                "GN",
                "GW",
                "GY",
                "HT",
                "HU",
                "IS",
                "IE",
                "IM",
                "IT",
                "JE",
                "KE",
                "LV",
                "LS",
                "LR",
                "LI",
                "LT",
                "LU",
                "MG",
                "MW",
                "ML",
                "MT",
                "MQ",
                "MR",
                "MU",
                "YT",
                "MD",
                "MC",
                "ME",
                "MS",
                "MA",
                "MZ",
                "NA",
                "NL",
                "NC",
                "NE",
                "NG",
                "NO",
                "PN",
                "PL",
                "PT",
                "RO",
                "RW",
                "SH",
                "MF",
                "PM",
                "SM",
                "ST",
                "SN",
                "RS",
                "SC",
                "SL",
                "SX",
                "SK",
                "SI",
                "SB",
                "SO",
                "GS",
                "ES",
                "SR",
                "SJ",
                "SE",
                "CH",
                "TZ",
                "TG",
                "TN",
                "TC",
                "UG",
                "GB",
                "VG",
                "WF",
                "ZM",
                "ZW",
        };
    }

}
