package com.fenleren.android.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Getters create their directories as a side effect. External getters return null when external
 * storage is not mounted.
 */
public class Paths {

    private static final String CACHE_DIR = "cache";

    /**
     * Resolves to <external root>/Android/data/<package>/cache.
     */
    private static class ExternalAppCacheDir_sdk1 {
        public static File getExternalAppCacheDir(String packageName) {
            File dir = null;
            File base = getExternalAppDir(packageName);
            if (base != null) {
                dir = Files.combinePath(base, CACHE_DIR);
                dir.mkdirs();
            }
            return dir;
        }
    }

    /**
     * Appends the package name to the platform's external cache dir, so this resolves to a
     * different path from the level 1 variant.
     */
    private static class ExternalAppCacheDir_sdk8 {
        public static File getExternalAppCacheDir(Context context) {
            File dir = null;
            File base = context.getExternalCacheDir();
            if (base != null) {
                dir = new File(base, context.getPackageName());
                dir.mkdirs();
            }

            return dir;
        }
    }

    /**
     * Clears application cache dir on both internal and external storages
     * 
     * @param context The context
     */
    public static void clearAppCacheDir(Context context) {
        // Both clears are attempted and their results are discarded.
        clearExternalAppCacheDir(context);
        clearInternalAppCacheDir(context);
    }

    /**
     * Clears application tmp dir on both internal and external storages
     * 
     * @param context The context
     */
    public static void clearAppTmpDir(Context context) {
        // Both clears are attempted and their results are discarded.
        clearExternalAppTmpDir(context);
        clearInternalAppTmpDir(context);
    }

    /**
     * Clears application cache dir on external storage
     * 
     * @param context The context
     * @return <code>true</code> if dir has been deleted, <code>false</code>
     *         otherwise
     */
    public static boolean clearExternalAppCacheDir(Context context) {
        // true only means the directory could be resolved. Whether the delete succeeded is not
        // checked. The directory is recreated empty afterwards.
        File dir = getExternalAppCacheDir(context);
        if (dir != null) {
            Files.delete(dir);
            dir.mkdirs();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears application tmp dir on external storage
     * 
     * @param context The context
     * @return <code>true</code> if dir has been deleted, <code>false</code>
     *         otherwise
     */
    public static boolean clearExternalAppTmpDir(Context context) {
        File dir = getExternalAppTmpDir(context);
        if (dir != null) {
            Files.delete(dir);
            dir.mkdirs();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears common cache dir
     * 
     * @return <code>true</code> if dir has been deleted, <code>false</code>
     *         otherwise
     */
    public static boolean clearExternalCommonCacheDir() {
        File dir = getExternalCommonCacheDir();
        if (dir != null) {
            Files.delete(dir);
            dir.mkdirs();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same delete-and-recreate pattern, applied to context.getCacheDir().
     */
    public static boolean clearInternalAppCacheDir(Context context) {
        File dir = getInternalAppCacheDir(context);
        if (dir != null) {
            Files.delete(dir);
            dir.mkdirs();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears application tmp dir immediately
     * 
     * @param context The context
     * @return <code>true</code> if dir has been deleted, <code>false</code>
     *         otherwise
     */
    public static boolean clearInternalAppTmpDir(Context context) {
        File dir = getInternalAppTmpDir(context);
        if (dir != null) {
            Files.delete(dir);
            dir.mkdirs();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Falls back to internal storage only when the external directory resolves to null.
     */
    public static File getAppCacheDir(Context context) {
        File dir = getExternalAppCacheDir(context);
        if (dir == null) {
            dir = getInternalAppCacheDir(context);
        }
        return dir;
    }

    public static File getAppTmpDir(Context context) {
        File dir = getExternalAppTmpDir(context);
        if (dir == null) {
            dir = getInternalAppTmpDir(context);
        }
        return dir;
    }

    /**
     * @return Application cache dir on external storage
     */
    public static File getExternalAppCacheDir(Context context) {
        // The level 8 call sits in its own nested class, so it is only resolved when that class is
        // first used on level 8 or above.
        return (Platform.getPlatformSdkLevel() < Build.VERSION_CODES.FROYO) ? ExternalAppCacheDir_sdk1
                .getExternalAppCacheDir(context.getPackageName()) : ExternalAppCacheDir_sdk8
                .getExternalAppCacheDir(context);
    }

    /**
     * Returns application folder on external storage
     * <p>
     * Creates directory if it does not exist.
     * 
     * @param context The context
     * @return Application folder on external storage or <code>null</code>
     *         otherwise
     */
    public static File getExternalAppDir(Context context) {
        return getExternalAppDir(context.getPackageName());
    }

    /**
     * Returns application folder on external storage
     * <p>
     * Creates directory if it does not exist.
     * 
     * @param packageName The packageName
     * @return Application folder on external storage; <code>null</code>
     *         otherwise
     */
    public static File getExternalAppDir(String packageName) {
        // Creates <external root>/Android/data/<packageName>, or returns null when external
        // storage is not mounted.
        File dir = null;
        File base = getExternalDataDir();
        if (base != null) {
            dir = Files.combinePath(base, packageName);
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return Application tmp folder on external storage or <code>null</code>
     *         otherwise
     */
    public static File getExternalAppTmpDir(Context context) {
        File dir = null;
        File base = getExternalAppDir(context);
        if (base != null) {
            dir = Files.combinePath(base, "tmp");
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return 'cache' folder inside the common folder on external storage,
     *         null otherwise
     */
    public static File getExternalCommonCacheDir() {
        File dir = null;
        File base = getExternalCommonDir();
        if (base != null) {
            dir = Files.combinePath(base, CACHE_DIR);
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * @return Common folder on external storage or <code>null</code>
     *         otherwise
     */
    public static File getExternalCommonDir() {
        // The folder name is fixed, so every app using this library shares it, and any one of them
        // can clear its cache.
        File dir = null;
        File base = getExternalDataDir();
        if (base != null) {
            dir = Files.combinePath(base, "com.fenleren.android.common");
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns the Android/data directory on external storage, creating it if needed
     *
     * @return Android/data directory, or <code>null</code> if external storage is not mounted
     */
    private static File getExternalDataDir() {
        File dataDir = null;
        File externalDir = Environment.getExternalStorageDirectory();
        // Requires both a mounted state and a non-null storage root.
        if (isExternalStorageMounted() && externalDir != null) {
            // Only path[1] and path[2] are used. The root is passed separately, giving
            // <root>/Android/data.
            String[] path = new String[] { Environment.getExternalStorageDirectory().getAbsolutePath(), "Android",
                    "data" };
            dataDir = Files.combinePath(Environment.getExternalStorageDirectory(), path[1], path[2]);
            dataDir.mkdirs();
        }
        return dataDir;
    }

    /**
     * 
     * @param context the context
     * @return Application cache folder on internal storage
     */
    public static File getInternalAppCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * Returns application directory on internal storage
     * <p>
     * Creates directory if it does not exist
     * 
     * @param context the context
     * @return Application folder on internal storage or <code>null</code>
     *         otherwise
     */
    public static File getInternalAppDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * Returns application temporary directory on internal storage
     * <p>
     * Creates directory if it does not exist
     * 
     * @param context The context
     * @return Application temporary folder on internal storage or
     *         <code>null</code> otherwise
     */
    public static File getInternalAppTmpDir(Context context) {
        // Resolves to <files dir>/tmp on internal storage.
        File dir = null;
        File base = getInternalAppDir(context);
        if (base != null) {
            dir = Files.combinePath(base, "tmp");
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount returns false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
