/*
 * A BackgroundService subclass that declares no members of its own.
 */
package com.ixroto.vvm.ixroto;

import com.fenleren.vvm.android.services.BackgroundService;

public class BrandedBackgroundService extends BackgroundService
{
}
