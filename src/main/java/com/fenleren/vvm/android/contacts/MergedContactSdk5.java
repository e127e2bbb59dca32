/*
 * Result of a ContactsContract lookup: it carries the merged identity and phone type. The contact
 * Uri serves both to report whether the number is in the address book and to stream that contact's
 * photo into an ImageView. A null Uri means no local contact and no photo.
 */
package com.fenleren.vvm.android.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.fenleren.android.common.utils.Streams;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.PhoneNumberType;

import java.io.InputStream;

@SuppressWarnings("deprecation")
class MergedContactSdk5 implements IMergedContact
{
    private ContactIdentity mergedIdentity;
    private PhoneNumberType phoneNumberType;
    private Uri contactUri;

    public MergedContactSdk5(ContactIdentity identity, PhoneNumberType phoneNumberType, Uri contactUri)
    {
        this.mergedIdentity = identity;
        this.phoneNumberType = phoneNumberType;
        this.contactUri = contactUri;
    }

    public final ContactIdentity getMergedIdentity()
    {
        return mergedIdentity;
    }

    public final PhoneNumberType getPhoneNumberType()
    {
        return phoneNumberType;
    }

    /**
     * Returns null when there is no contact Uri. The provider call also returns null when the
     * contact has no photo.
     */
    public final InputStream openPhotoStream(Context context)
    {
        if (contactUri == null)
        {
            return null;
        }

        return ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
    }

    public final boolean isLocallyKnown()
    {
        return this.contactUri != null;
    }

    /**
     * Returns false when no photo stream exists. Otherwise it decodes the stream into a Drawable,
     * sets it on the view and returns true. The stream is closed in finally even if decoding
     * throws.
     */
    public boolean setPhotoToImageView(ImageView imageView)
    {
        boolean contactHasPhoto = false;

        InputStream photoStream = openPhotoStream(imageView.getContext());
        if (photoStream == null)
        {
            return contactHasPhoto;
        }

        try
        {
            Drawable photoDrawable = Drawable.createFromStream(photoStream, "photoStream");
            imageView.setImageDrawable(photoDrawable);
            contactHasPhoto = true;
        }
        finally
        {
            Streams.closeQuietly(photoStream);
        }

        return contactHasPhoto;
    }
}
