package com.fenleren.vvm.android.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.text.TextUtils;

import com.fenleren.android.common.utils.Strings;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.misc.PreferenceNames;
import com.fenleren.vvm.android.misc.WizardHelper;

/**
 * Chooses between viewing an existing contact and opening a prefilled add-contact screen. An
 * unknown contact whose merged identity is anonymous gets no activity at all.
 */
public class ContactActivityHelper {

    /**
     * Start the appropriate contacts activity given the current contact.  E.g. if the given
     * IMergedContact is already in the user's contacts list, open the view contact activity.  If
     * it's not in the list, then open the add contact activity with the phone number and name
     * filled in. NOTE: this call will invoke the ContactMerger to do a query for info from the
     * phone/android repository, information which may not be available locally due to errors of
     * omission from the user or due to transient communication failures with android. So if you
     * have 'pure' data, such as directly from a vvm server, this call may NOT be the best one to make.
     * 
     * @param ctx Context
     * @param contactInfoPureVvm identification info straight from vvm server 
     * @param mergedContact the contact merged with local data, deciding
     *                  whether the contact is viewed or added.
     */
    public static void startContactActivity(Context ctx, ContactIdentity contactInfoPureVvm, IMergedContact mergedContact) {
        if (mergedContact.isLocallyKnown()) {
            final ContactMerger merger = ContactMergerFactory.getContactMerger(ctx);
            // The lookup uses the merged number and name. Per the ContactMerger contract the
            // result is null when nothing matches, and the VIEW intent then carries that null Uri.
            final Uri uri = merger.getContactUri(ctx.getContentResolver(),
            		mergedContact.getMergedIdentity().getPhoneNumber(),
            		mergedContact.getMergedIdentity().getPersonalName());
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            ctx.startActivity(intent);
            // Tracking runs only after the activity has been started, and only when a tracker
            // exists. The Pdn preference falls back to empty when it is unset.
            if (null != WizardHelper.getGoogleAnalyticsTracker(ctx)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                WizardHelper.getGoogleAnalyticsTracker(ctx).trackEvent("Inbox List Event",
                        ctx.getResources().getString( R.string.user_viewed_contact), preferences.getString(PreferenceNames.Pdn, ""), 0);
            }


        }
        else if (!mergedContact.getMergedIdentity().isAnonymous()){
            final Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
            // Only digits-only numbers are prefilled, so a number containing "+" or dashes is left
            // for the user to type.
            if (Strings.hasValue(contactInfoPureVvm.getPhoneNumber()) && TextUtils.isDigitsOnly(contactInfoPureVvm.getPhoneNumber())) {
                intent.putExtra("phone", contactInfoPureVvm.getPhoneNumber());
            }
            // A name made only of digits is not prefilled, which keeps a number the server echoed
            // as a name out of the name field.
            if (!TextUtils.isDigitsOnly(contactInfoPureVvm.getPersonalName()) && !(mergedContact.getMergedIdentity().isAnonymous()) ) {
                intent.putExtra("name", contactInfoPureVvm.getPersonalName());
            }
            // The email extra is always added, whether or not the server gave one.
            intent.putExtra("email", contactInfoPureVvm.getEmailAddress());

            ctx.startActivity(intent);
            if (null != WizardHelper.getGoogleAnalyticsTracker(ctx)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                WizardHelper.getGoogleAnalyticsTracker(ctx).trackEvent("Inbox List Event",
                        ctx.getResources().getString( R.string.user_added_contact), preferences.getString(PreferenceNames.Pdn, ""), 0);               
            
            }
        }
    }
}
