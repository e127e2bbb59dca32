/*
 * A BootReceiver subclass that declares no members of its own.
 */
package com.ixroto.vvm.ixroto;

import com.fenleren.vvm.android.services.BootReceiver;

public class BrandedBootReceiver extends BootReceiver
{
}
