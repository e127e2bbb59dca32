/*
 * Reads identity and version facts about the running app and device from the Android framework.
 * The app's versionCode and versionName come from PackageManager, and the device identifier comes
 * from the first of three sources that yields one. The platform's SDK level and release version
 * are read once and cached in static fields. When the release string does not parse, the version
 * falls back to a fixed table keyed by SDK level. SdkLevel and SdkLevelPattern put an API level in
 * a Version's major part, so levels can be matched through VersionPattern and VersionMap.
 */
package com.fenleren.android.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenleren.android.common.version.Version;
import com.fenleren.android.common.version.VersionPattern;

public class Platform {

    public static class SdkLevel extends Version {
        public SdkLevel(int platformLevel) {
            super(platformLevel);
        }

        int getLevel() {
            return get(VERSION_MAJOR);
        }
    }

    /**
     * Pattern over SdkLevel values; constructors given no match level use PATTERN_EQUAL_OR_HIGHER,
     * so a pattern for level 8 matches level 8 and any higher level.
     */
    public static class SdkLevelPattern extends VersionPattern {
        public SdkLevelPattern(SdkLevel pattern) {
            super(pattern, VersionPattern.PATTERN_EQUAL_OR_HIGHER);
        }

        public SdkLevelPattern(SdkLevel platformLevel, int matchLevel) {
            super(platformLevel, matchLevel);
        }

        public SdkLevelPattern(int platformLevel) {
            super(new SdkLevel(platformLevel), VersionPattern.PATTERN_EQUAL_OR_HIGHER);
        }

        public SdkLevelPattern(int platformLevel, int matchLevel) {
            super(new SdkLevel(platformLevel), matchLevel);
        }
    }

    /**
     * Ready-made patterns, each matching its named API level or any later one.
     */
    public static final SdkLevelPattern LevelPattern_SDK_3 = new SdkLevelPattern(android.os.Build.VERSION_CODES.CUPCAKE);
    public static final SdkLevelPattern LevelPattern_SDK_4 = new SdkLevelPattern(android.os.Build.VERSION_CODES.DONUT);
    public static final SdkLevelPattern LevelPattern_SDK_5 = new SdkLevelPattern(android.os.Build.VERSION_CODES.ECLAIR);
    public static final SdkLevelPattern LevelPattern_SDK_6 = new SdkLevelPattern(android.os.Build.VERSION_CODES.ECLAIR_0_1);
    public static final SdkLevelPattern LevelPattern_SDK_7 = new SdkLevelPattern(android.os.Build.VERSION_CODES.ECLAIR_MR1);
    public static final SdkLevelPattern LevelPattern_SDK_8 = new SdkLevelPattern(android.os.Build.VERSION_CODES.FROYO);
    public static final SdkLevelPattern LevelPattern_SDK_9 = new SdkLevelPattern(android.os.Build.VERSION_CODES.GINGERBREAD);
    public static final SdkLevelPattern LevelPattern_SDK_10 = new SdkLevelPattern(android.os.Build.VERSION_CODES.GINGERBREAD_MR1);
    public static final SdkLevelPattern LevelPattern_SDK_11 = new SdkLevelPattern(android.os.Build.VERSION_CODES.HONEYCOMB);

    /**
     * Caches where null and 0 mean not yet read; getPlatformSdkVersion and getPlatformSdkLevel
     * fill them on their first call.
     */
    private static Version PLATFORM_VERSION = null;
    private static int PLATFORM_LEVEL = 0;

    /**
     * Returns null rather than throwing when the package lookup fails.
     */
    public static Integer getApplicationVersionCode(Context ctx) {
        try {
            String strPackageName = ctx.getPackageName();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(strPackageName, 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns null when the package is not found or versionName does not parse, e.g. a name
     * containing letters or with more than four dotted parts.
     */
    public static Version getApplicationVersionName(Context ctx) {
        Version ver = null;
        try {
            String strPackageName = ctx.getPackageName();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(strPackageName, 0);
            ver = Version.parseVersion(pi.versionName);

        } catch (NumberFormatException e) {
            ver = null;
        } catch (PackageManager.NameNotFoundException e) {
            ver = null;
        }
        return ver;
    }

    /**
     * Tries ANDROID_ID, then the telephony device ID, then the Wi-Fi MAC address, and returns the
     * first non-null one; the result is null when all three are unavailable.
     */
    public static String getDeviceId(Context ctx) {

        // If we can read the ANDROID_ID, use it
        String id = Settings.System.getString(ctx.getContentResolver(), Settings.System.ANDROID_ID);
        if (id != null)
            return id;

        // Otherwise try the telephony ID
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
            id = tm.getDeviceId();

        if (id != null)
            return id;

        // Otherwise fall back to the WifiMacAddress
        WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo info = wm.getConnectionInfo();
            if (info != null)
                id = info.getMacAddress();
        }

        return id;
    }

    public static int getPlatformSdkLevel() {
        if (PLATFORM_LEVEL != 0)
            return PLATFORM_LEVEL;

        // Build.VERSION.SDK is a string, so it is parsed here; a non-numeric value would throw
        // NumberFormatException from this line.
        PLATFORM_LEVEL = Integer.valueOf(Build.VERSION.SDK);
        return PLATFORM_LEVEL;
    }

    public static Version getPlatformSdkVersion() {
        if (PLATFORM_VERSION != null)
            return PLATFORM_VERSION;

        Version ver = null;
        // Drops everything from the first dash on, so a release such as "2.3-update1" is parsed as
        // 2.3.
        String[] vers = Build.VERSION.RELEASE.split("-");
        if (vers != null && vers.length != 0) {

            try {
                ver = Version.parseVersion(vers[0]);

            } catch (NumberFormatException e) {
                // When the release text is not numeric, derives the version from the SDK level
                // table instead.
                ver = getPlatformSdkVersion(getPlatformSdkLevel());
            }
            try {
                // A numeric INCREMENTAL build string becomes the revision part; a non-numeric one
                // leaves the revision as parsed.
                int iBuild = Integer.parseInt(Build.VERSION.INCREMENTAL);
                ver.set(Version.VERSION_REVISION, iBuild);

            } catch (NumberFormatException e) {
                // skip patching
            }

            PLATFORM_VERSION = ver;
        }
        return PLATFORM_VERSION;
    }

    /**
     * Maps a known API level to its release version; levels below 1 give 0.0, and any level not
     * listed, including those above HONEYCOMB, gives 3.0.
     */
    public static Version getPlatformSdkVersion(int platformLevel) {
        Version ver = null;
        if (platformLevel < 1) {
            return new Version(0, 0);
        }

        switch (platformLevel) {
        case Build.VERSION_CODES.BASE:
            ver = new Version(1, 0);
            break;
        case Build.VERSION_CODES.BASE_1_1:
            ver = new Version(1, 1);
            break;
        case Build.VERSION_CODES.CUPCAKE:
            ver = new Version(1, 5);
            break;
        case Build.VERSION_CODES.DONUT:
            ver = new Version(1, 6);
            break;
        case Build.VERSION_CODES.ECLAIR:
            ver = new Version(2, 0);
            break;
        case Build.VERSION_CODES.ECLAIR_0_1:
            ver = new Version(2, 0, 1);
            break;
        case Build.VERSION_CODES.ECLAIR_MR1:
            ver = new Version(2, 1);
            break;
        case Build.VERSION_CODES.FROYO:
            ver = new Version(2, 2);
            break;
        case Build.VERSION_CODES.GINGERBREAD:
            ver = new Version(2, 3);
            break;
        case Build.VERSION_CODES.GINGERBREAD_MR1:
            ver = new Version(2, 3, 3);
            break;
        case Build.VERSION_CODES.HONEYCOMB:
            ver = new Version(3, 0);
            break;
        default: {
            ver = new Version(3, 0);
            break;
        }
        }

        return ver;
    }
}
