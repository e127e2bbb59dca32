package com.fenleren.vvm.android.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.fenleren.vvm.android.entities.ContactIdentity;

/**
 * <P>A superclass for platform-dependent helper classes.  A rich conceptual model for a contact
 * apparently doesn't exist in android 1.5 but does in 2.0+ so this interface captures the things we
 * need in common.
 */
public interface ContactMerger {

    /**
     * Deletes a Contact in Android DB as per the BRAND NAME
     * Parameters
     * Context ctx
     */
    public void deleteContactIfExists(Context ctx);

    /**
     * Adds a Contact to the Android DB with brand name,service codes and other details
     *          * Parameters
     * Context ctx
     */
    public void addNewContactsSdk(Context ctx);
    /**
     * Called to provide pure vvm data to the merger with hopes of it inspecting local data
     * (e.g. from the contacts manager) and returning an up-to-date contact object.  Note the
     * return value will never be null.
     *
     * @param ctx gives access to data resources
     * @param vvm the input data from the VVM server.  Note this router generated info may
     *        not include the name associated with a caller, or may include some bizarre upper 
     *        or lower case formatting, etc.
     * @return will never be null
     */
    public IMergedContact mergeWithLocalData(Context ctx, ContactIdentity vvm);
     
    /**
     * Attempt to find the information for the caller corresponding to the phone number
     * @return will be null if it can't be found
     */
    public Uri getContactUri(ContentResolver resolver, String phoneNumber, String personName);
}
