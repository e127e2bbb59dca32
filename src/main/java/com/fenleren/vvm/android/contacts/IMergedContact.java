/*
 * Contract for a contact after merging with the address book: identity, phone type, whether it is
 * local, and photo binding.
 */
package com.fenleren.vvm.android.contacts;

import android.widget.ImageView;

import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.PhoneNumberType;

public interface IMergedContact
{
    boolean setPhotoToImageView(ImageView imageView);

    boolean isLocallyKnown();
    
    ContactIdentity getMergedIdentity();
    
    PhoneNumberType getPhoneNumberType();
}
