/*
 * Bridges VVM server caller data and the pre-Eclair Contacts provider. mergeWithLocalData looks up
 * the caller's number through the phone filter URI. It copies the first matching person's name,
 * first email and first organization onto a clone of the server identity, and wraps that with a
 * mapped phone type and the person's URI; with no number or no match it wraps an unchanged clone.
 * getContactUri repeats the number lookup to return just the person URI. deleteContactIfExists and
 * addNewContactsSdk manage a branded support contact named after the app: the first removes every
 * person with that name, the second writes a fresh one carrying call-forwarding codes.
 */
package com.fenleren.vvm.android.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenleren.android.common.utils.Strings;
import com.fenleren.android.common.utils.Tags;
import com.fenleren.vvm.android.R;
import com.fenleren.vvm.android.entities.ContactIdentity;
import com.fenleren.vvm.android.entities.PhoneNumberType;
import com.fenleren.vvm.android.misc.PreferenceNames;

import java.io.ByteArrayOutputStream;

class ContactMergerSdk4 implements ContactMerger {

    private final static String TAG = Tags.getTag(ContactMergerSdk4.class);
		
	@Override
    public final IMergedContact mergeWithLocalData(
            Context context, ContactIdentity contactInfoFromServer) {
		
		// This API requires the phone number be non-null, if it is then just return the 
        // pure info we've got so far
		String secondAttemptAtInfo = contactInfoFromServer.getPhoneNumber();
        // Without a number the filter URI cannot be built, so the caller gets the server data with
        // UNKNOWN type and no URI or id.
        if (null == secondAttemptAtInfo) {
            return createDefaultMergedContact(contactInfoFromServer);
        }
		
		final String inboundNumber = secondAttemptAtInfo;
        
        // Use the Phones.CONTENT_FILTER_URL to get the normalized number.
        Uri phonesFilterUri = Uri.withAppendedPath(
            Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(inboundNumber));
        
        // Read by position below: person id, type, display name, phone id. Position 0 is
        // Phones.PERSON_ID for contactId and position 3 is Phones._ID for phoneId.
        final String[] PHONE_PROJECTION = new String[] {
            Contacts.Phones.PERSON_ID, Contacts.Phones.TYPE, Contacts.Phones.DISPLAY_NAME,
            Contacts.Phones._ID
        };
        Cursor c = context.getContentResolver().query(phonesFilterUri, PHONE_PROJECTION,
            null, null, null);
        
        try {
            // Only the first matching row is used; if several people share the number, the
            // provider's row order decides which one wins.
            if (c.moveToFirst()) {
                int cIdx = 0;
                // The post-increment index walks the projection in order, so reordering
                // PHONE_PROJECTION without changing these reads would mix up the columns.
                final int contactId = c.getInt(cIdx++);
                final int phoneType = c.getInt(cIdx++);
                final String displayName = c.getString(cIdx++);
                final String phoneId = c.getString(cIdx++);
                Log.d(TAG, "Contact id: " + contactId + " phone id:" + phoneId + 
                    " for phone number " + inboundNumber);
                final PhoneNumberType type = mapPhoneNumberType(phoneType);
                ContactIdentity contactInfoWeAreBuilding = contactInfoFromServer.clone();
                // Name, email and organization are written onto the clone rather than onto
                // contactInfoFromServer; the phone-side display name replaces whatever name the
                // server sent.
                contactInfoWeAreBuilding.setPersonalName(displayName);
                String emailFromPhone = getEmailData(context, contactId);
                // A local email wins; the server address is used only when Strings.hasValue
                // rejects the local one, e.g. null when the person has no email row.
                if (!Strings.hasValue(emailFromPhone)) {
                    emailFromPhone = contactInfoFromServer.getEmailAddress();
                }
                contactInfoWeAreBuilding.setEmailAddress(emailFromPhone);
                // Return value ignored: company and title are written straight into
                // contactInfoWeAreBuilding and left as they were when no organization row exists.
                getOrganizationData(context, contactId, contactInfoWeAreBuilding);
                // For person 42 this appends 42 to the People content URI, and "42" becomes the
                // merged contact's id.
                final Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId);                
                return new MergedContactSdk4(contactInfoWeAreBuilding, type, uri, String.valueOf(contactId));
            }
            else {
                Log.d(TAG,"Contact not found for phone number " + inboundNumber);
                return createDefaultMergedContact(contactInfoFromServer);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
	}
	
	// TODO - can we factor and reuse somehow with v5?
    private ContactIdentity getOrganizationData(Context context, long contactId,
            ContactIdentity contactInfoWeAreBuilding) {
        final String[] ORGANIZATION_PROJECTION =
            new String[] { Contacts.Organizations.COMPANY, Contacts.Organizations.TITLE };

        Cursor orgCursor = context.getContentResolver().query(
            Contacts.Organizations.CONTENT_URI, ORGANIZATION_PROJECTION,
            Contacts.Organizations.PERSON_ID + " = " + contactId, null, null);
        try {
            // Only the person's first organization row is read; any further rows are ignored.
            if (orgCursor != null && orgCursor.moveToFirst()) {
                final String organizationName = orgCursor.getString(
                    orgCursor.getColumnIndexOrThrow(Contacts.Organizations.COMPANY));
                final String organizationTitle = orgCursor.getString(
                        orgCursor.getColumnIndexOrThrow(Contacts.Organizations.TITLE));
                contactInfoWeAreBuilding.setOrganizationName(organizationName);
                contactInfoWeAreBuilding.setOrganizationTitle(organizationTitle);
            }
        } finally {
            if (orgCursor != null) {
                orgCursor.close();
            }
        }
        return contactInfoWeAreBuilding;
    }
    
    // TODO - can we factor and reuse somehow with v5?
    private String getEmailData(Context context, long contactId) {
        final String[] CONTACT_EMAIL_PROJECTION =
            new String[] { Contacts.ContactMethods.DATA };

        Cursor emailCursor = context.getContentResolver().query(
            Contacts.ContactMethods.CONTENT_EMAIL_URI, CONTACT_EMAIL_PROJECTION,
            Contacts.ContactMethods.PERSON_ID + " = " + contactId, null, null);
        String emailID = null;
        try {
            // Only the first email row is returned; null means the person has none or the query
            // gave no cursor.
            if (emailCursor != null && emailCursor.moveToFirst()) {
                emailID = emailCursor.getString(emailCursor.getColumnIndexOrThrow(Contacts.ContactMethods.DATA));
            }
        } finally {
            if (emailCursor != null) {
                emailCursor.close();
            }
        }
        return emailID;
    }

    private IMergedContact createDefaultMergedContact(ContactIdentity vvmInfo) {
		// Fallback result: a clone of the server data with UNKNOWN type and null URI and id.
		return new MergedContactSdk4(
            vvmInfo.clone(), PhoneNumberType.UNKNOWN, null, null);
	}

	/**
	 * Collapses provider phone types onto the app's smaller enum: both fax kinds become FAX, pager
	 * counts as MOBILE, custom and other become OTHER, and any code not listed stays UNKNOWN.
	 */
	private PhoneNumberType mapPhoneNumberType(int phoneType) {
		PhoneNumberType type = PhoneNumberType.UNKNOWN;
		switch(phoneType) {
		case Contacts.PhonesColumns.TYPE_HOME: {
		    type = PhoneNumberType.HOME; 
		    break;
		}
		case Contacts.PhonesColumns.TYPE_WORK: {
            type = PhoneNumberType.WORK;
		    break;
		}
		case Contacts.PhonesColumns.TYPE_FAX_HOME: 
		case Contacts.PhonesColumns.TYPE_FAX_WORK: {
            type = PhoneNumberType.FAX;
		    break;
		}
		case Contacts.PhonesColumns.TYPE_MOBILE: 
		case Contacts.PhonesColumns.TYPE_PAGER: {
		    type = PhoneNumberType.MOBILE;
		    break;
		}
		case Contacts.PhonesColumns.TYPE_CUSTOM: 
		case Contacts.PhonesColumns.TYPE_OTHER: {
		    type = PhoneNumberType.OTHER;
		    break;
		}
		}
		return type;
	}

	/**
     * Looks up the person owning the given phone number and returns the people Uri for it.
     */
    @Override
    public Uri getContactUri(ContentResolver resolver, String phoneNumber, String personName) {
        Uri ret = null;
        final String[] ADDR_PROJECTION = new String[] {
            Contacts.PeopleColumns.DISPLAY_NAME,
            Contacts.PhonesColumns.NUMBER,
            Contacts.Phones.PERSON_ID,
        };

        // The lookup goes by phone number alone; personName plays no part in the query.
        Uri uri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(phoneNumber));
        Cursor c = resolver.query(uri, ADDR_PROJECTION, null, null, null);      
        // -1 stays when the cursor has no rows, so the check below leaves ret null.
        long personId = -1;
        try {
            if (c.moveToFirst()) {
                personId = c.getLong(c.getColumnIndex(Contacts.Phones.PERSON_ID));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        if (personId >= 0) {
            ret = Uri.withAppendedPath(Contacts.People.CONTENT_URI, Long.toString(personId));
        }
        return ret;
    }


    @Override
    public void deleteContactIfExists(Context ctx){
    	String brandname=ctx.getResources().getString(R.string.app_name);    	
    	         
        Uri peopleUri = Contacts.People.CONTENT_URI;  
        final String[] PERSON_PROJECTION = new String[] {Contacts.People._ID};
        final String WHERE_NAME = Contacts.People.NAME + " =?";
        // Matching is on the exact app name, so every person with that name is found, whoever
        // created it.
        Cursor cp = ctx.getContentResolver().query(peopleUri,PERSON_PROJECTION,WHERE_NAME,new String[] {brandname},null); 
       try{
        if(cp==null){
        	Log.d(TAG,"Contact not found for brand name " + brandname);
        }
        else{
        	   int idIndex = cp.getColumnIndex(Contacts.People._ID);        	
        	   int count = cp.getCount();
        	   Log.d(TAG,count + " contacts found with brand name " + brandname);  	   
        	   
        	   // moveToNext starts before the first row, so the loop visits each match once and
        	   // deletes it by its _ID.
        	   while (cp.moveToNext()) {
        		   	int contactID = cp.getInt(idIndex);
        		   	Log.d(TAG,"Contact ID of the contact is "+ contactID);
        	   
        	   final String WHERE_ID = Contacts.People._ID + " =?";        	   
        	   
               int deleted=ctx.getContentResolver().delete(peopleUri,WHERE_ID ,new String[] {String.valueOf(contactID)});
               
               Log.d(TAG,deleted + " row(s) deleted");        	   
        	   }
         }            
       }
       
       finally{	
        if (cp != null) {
           cp.close();
		}       
       }
   }

    
    @Override
    public void addNewContactsSdk(Context ctx){
   	
    	Resources res = ctx.getResources();   
   	   	
       String enablecallno=null;
       String disablecallno=null;
   	
       String brandname=res.getString(R.string.app_name);
       
       String helpno =res.getString(R.string.support_phone_number);
       String emailid=res.getString(R.string.support_email_address);  
       String notes = null;
   	   	   	
   	   // The three arrays are parallel by index: carrier_names[i] pairs with the enable and
   	   // disable codes at i, so they need the same order and length, and at least six entries
   	   // because indices 0, 4 and 5 are read directly.
   	   String carrier_name[] = res.getStringArray(R.array.carrier_names);
   	   String enableservicecode[]=res.getStringArray(R.array.enable_callforwarding_service_codes);
   	   String disableservicecode[]=res.getStringArray(R.array.disable_callforwarding_service_codes);
   	   SharedPreferences preferences = PreferenceManager
		.getDefaultSharedPreferences(ctx);
   	   TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
   	   String carriername = manager.getNetworkOperatorName();
   	   
   	 for(int i=0;i<carrier_name.length;i++){
   		 
   		 enablecallno=null;
   		 disablecallno=null;
   	   	  
  	   // Equality ignores case but contains does not; a match at index i builds the enable number
  	   // as code plus the stored Pdn preference, with no trailing #.
  	   if(carriername.equalsIgnoreCase(carrier_name[i]) || carriername.contains(carrier_name[i])){	   			   		
  		   		enablecallno=enableservicecode[i] + preferences.getString(PreferenceNames.Pdn, "");
    			disablecallno=disableservicecode[i];
    			
    			notes = res.getString(R.string.note, brandname,enablecallno, disablecallno);
    			
    		}
  	
   		
  	 // These checks run on every pass regardless of i and override the result above, appending #
  	 // for carriers 0, 4 and 5; so on the very first pass a match with carrier 4 already takes
  	 // index 4's codes.
  	 if(carriername.equalsIgnoreCase(carrier_name[0]) || carriername.contains(carrier_name[0])){
   			
    		enablecallno=enableservicecode[0] + preferences.getString(PreferenceNames.Pdn, "") + "#";
    		disablecallno=disableservicecode[0];
     		notes = res.getString(R.string.note, brandname,enablecallno, disablecallno);
   			
   		}
   		
 	 else if(carriername.equalsIgnoreCase(carrier_name[4]) || carriername.contains(carrier_name[4])){
   			
    		enablecallno=enableservicecode[4] + preferences.getString(PreferenceNames.Pdn, "") + "#";
    		disablecallno=disableservicecode[4];
    		notes = res.getString(R.string.note, brandname,enablecallno, disablecallno);
   			
   		}
   	 
 	else if(carriername.equalsIgnoreCase(carrier_name[5]) || carriername.contains(carrier_name[5])){
	
 		enablecallno=enableservicecode[5] + preferences.getString(PreferenceNames.Pdn, "") + "#";
 		disablecallno=disableservicecode[5];
 		notes = res.getString(R.string.note, brandname,enablecallno, disablecallno);
	
	}
   	 
   		// Stops at the first pass that produced a number; if no carrier matches, both numbers and
   		// notes stay null and the contact is still created with them.
   		if(!TextUtils.isEmpty(enablecallno) || ! TextUtils.isEmpty(disablecallno))
   			break;	
   	 }  	 
   	   	       
   	  
  	 ContentResolver cr = ctx.getContentResolver();
  	 
  	 // Creating new content 
  	 
  	 ContentValues values = new ContentValues();
  	 // The app name is also the key deleteContactIfExists searches for, so calling that beforehand
  	 // removes any earlier copy.
  	 values.put(Contacts.People.NAME, brandname);
  	 values.put(Contacts.People.NOTES, notes);
  	 
  	 // Phones, email and photo below are all attached under this returned person URI.
  	 Uri newContactUri = cr.insert(Contacts.People.CONTENT_URI, values); 
  	
  	 // Adding Phones to the newly created contact  
  	 	 
  	 Uri phoneUri = Uri.withAppendedPath(newContactUri, Contacts.People.Phones.CONTENT_DIRECTORY);
  	 values.clear();
  	 // TYPE_CUSTOM makes the LABEL text the name shown for each number.
  	 values.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_CUSTOM);
  	 values.put(Contacts.People.Phones.LABEL, "Enable ");
  	 values.put(Contacts.People.Phones.NUMBER, enablecallno);
  	 cr.insert(phoneUri, values);
  	
  	 phoneUri = Uri.withAppendedPath(newContactUri, Contacts.People.Phones.CONTENT_DIRECTORY);
  	 values.clear();
  	 values.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_CUSTOM);
  	 values.put(Contacts.People.Phones.LABEL, "Disable");
  	 values.put(Contacts.People.Phones.NUMBER, disablecallno);
  	 cr.insert(phoneUri, values);
  	
  
  	 phoneUri = Uri.withAppendedPath(newContactUri, Contacts.People.Phones.CONTENT_DIRECTORY);
  	 values.clear();
  	 values.put(Contacts.People.Phones.TYPE, Contacts.People.Phones.TYPE_CUSTOM);
  	 values.put(Contacts.People.Phones.LABEL, brandname+" Support");
  	 values.put(Contacts.People.Phones.NUMBER, helpno);
  	 cr.insert(phoneUri, values);

  	 
  	 // Adding Email to the newly created contact 
  	 
  	 Uri emailUri = Uri.withAppendedPath(newContactUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
  	 values.clear();
  	
  	 values.put(Contacts.People.ContactMethods.KIND,Contacts.KIND_EMAIL );
  	 values.put(Contacts.People.ContactMethods.DATA, emailid);
  	 values.put(Contacts.People.ContactMethods.TYPE, Contacts.People.ContactMethods.TYPE_HOME);
  	 cr.insert(emailUri, values);
  	
  	// Adding icon 
  	 
  	 values.clear();
  	 // The app icon is re-encoded as PNG bytes because setPhotoData takes raw image data.
  	 Bitmap bm= BitmapFactory.decodeResource(res, R.drawable.icon);
  	 ByteArrayOutputStream blob = new ByteArrayOutputStream();
  	 bm.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, blob);
  	 byte[] bitmapdata = blob.toByteArray();
  	 Log.d("********", "msg" + bitmapdata);
	   	 Contacts.People.setPhotoData(cr, newContactUri, bitmapdata);
  	
  	 // The person id is the URI's last path segment, e.g. a URI ending in /42 gives "42" and then
  	 // 42; a non-numeric segment would make Integer.valueOf throw.
  	 String personIdSegment = newContactUri.toString().substring((newContactUri.toString().lastIndexOf("/")+1) );
  	 int personID = Integer.valueOf(personIdSegment); 
  	 
  	 // Adding the contact to my group
  	 Contacts.People.addToMyContactsGroup(cr, personID);
  
    }
}
