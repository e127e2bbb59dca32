/*
 * Result type for the legacy Contacts.People provider: it carries the merged identity and phone
 * type, and loads a photo by person id. Whether it counts as locally known depends only on the
 * contact Uri, not on the person id.
 */
package com.fenleren.vvm.android.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;
import android.widget.ImageView;

import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.PhoneNumberType;

@SuppressWarnings("deprecation")
class MergedContactSdk4 implements IMergedContact
{
    private ContactIdentity mergedIdentity;
    private PhoneNumberType phoneNumberType;
    /**
     * Id appended to the People content Uri; when null, no photo lookup is attempted.
     */
    private String personId;
    private Uri contactUri;

    public MergedContactSdk4(ContactIdentity identity, PhoneNumberType phoneNumberType, Uri contactUri, String personId)
    {
        this.mergedIdentity = identity;
        this.phoneNumberType = phoneNumberType;
        this.contactUri = contactUri;
        this.personId = personId;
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
     * Returns null without a person id. Otherwise it asks the legacy provider for the person's
     * photo, passing R.drawable.face as the placeholder resource.
     */
    private final Bitmap getPhoto(Context context)
    {
        if (personId == null)
        {
            return null;
        }
        else
        {
            Uri contactPhotoUri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, personId);
            return Contacts.People.loadContactPhoto(context, contactPhotoUri, R.drawable.face, null);
        }
    }

    /**
     * Returns true only when a bitmap came back and was set on the view; otherwise the view is
     * left unchanged.
     */
    public final boolean setPhotoToImageView(ImageView imageView)
    {
        Bitmap photo = getPhoto(imageView.getContext());
        boolean retVal = false;
        if (photo != null)
        {
            imageView.setImageBitmap(photo);
            retVal = true;
        }
        return retVal;
    }

    public final boolean isLocallyKnown()
    {
        return this.contactUri != null;
    }
}
