/*
 * Fixes the brand this build uses: its package name, its brand string, and class references to the
 * branded background service and boot receiver.
 */
package com.fenleren.vvm.android.application;

import com.ixroto.vvm.ixroto.BrandedBackgroundService;
import com.ixroto.vvm.ixroto.BrandedBootReceiver;

public class Brand {
    public static final Class<BrandedBackgroundService> BrandedBackgroundServiceClass = BrandedBackgroundService.class;
    public static final Class<BrandedBootReceiver> BrandedBootReceiverClass = BrandedBootReceiver.class;

    public static String getCurrentBrandPackage() {
        return "com.ixroto.vvm.ixroto";
    }

    public static String getCurrentBrand() {
        return "ixroto";
    }
}
