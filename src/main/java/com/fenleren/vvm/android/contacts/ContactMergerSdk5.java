/*
 * Looks up a phone number in the Android contacts provider and returns an IMergedContact. That
 * contact prefers the address-book name, email and organization over the values in the source
 * ContactIdentity. When the number is empty or unmatched, it falls back to a contact with UNKNOWN
 * type and no Uri. The class also finds a contact Uri by number plus display name, deletes every
 * contact whose display name equals the app_name string, and inserts such a contact through one
 * batch of provider operations. Each lookup closes its cursor in a finally block.
 */
package com.fenleren.vvm.android.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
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
import java.util.ArrayList;

/**
 * Holds no state besides the log tag; every method gets its Context or ContentResolver as a
 * parameter, so one instance can serve any caller.
 */
@SuppressWarnings("deprecation")
class ContactMergerSdk5 implements ContactMerger
{
    private static final String TAG = Tags.getTag( ContactMergerSdk5.class );

    @Override
    public final IMergedContact mergeWithLocalData(Context context, ContactIdentity sourceContact)
    {
        // A missing or empty number cannot be looked up, so the result keeps the source data with
        // UNKNOWN type and a null contact Uri.
        String phoneNumber = sourceContact.getPhoneNumber();
        if (!Strings.hasValue( phoneNumber ))
        {
        	return createDefaultMergedContact(sourceContact);
        }

        // The number is Uri-encoded so characters such as '+' or '#' stay inside one path segment
        // of the filter Uri.
        Uri phoneLookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        // Column order matters: the reads below use a running index 0, 1, 2 instead of column
        // names.
        String[] projection = new String[]
        		                          {
        		                              PhoneLookup._ID,
        		                              PhoneLookup.TYPE,
        		                              PhoneLookup.DISPLAY_NAME
        		                          };

        Cursor c = context.getContentResolver().query(phoneLookupUri, projection, null, null, null);
        try
        {
            // Only the first matching row is used when several contacts share the number.
            if (c.moveToFirst())
            {
                int idx = 0;
                int contactId = c.getInt(idx++);
                int pnType = c.getInt(idx++);
                String name = c.getString(idx++);
                // The local display name wins when present; e.g. source name 'J Doe' with
                // address-book name 'Jane Doe' yields 'Jane Doe', and an empty local name keeps 'J
                // Doe'.
                String personalName = sourceContact.getPersonalName();
                if (Strings.hasValue(name))
                {
                    personalName = name;
                }

                PhoneNumberType phoneNumberType = mapPhoneNumberType(pnType);

                // Email precedence is: the contact's first email Data row, then the source's own
                // address, then a second lookup through Email.CONTENT_URI. The last step can still
                // leave the value null.
                String emailAddress = getEmailData(context, contactId);
                if (!Strings.hasValue(emailAddress))
                {
                	emailAddress = sourceContact.getEmailAddress();
                	if (!Strings.hasValue(emailAddress))
                    {
                        emailAddress = lookupEmailAddress(context, contactId);
                    }
                }

                // Name, email and organization are written to the object returned by
                // sourceContact.clone(), not to sourceContact itself; organization fields change
                // only if the contact has an organization row.
                ContactIdentity mergedIdentity = sourceContact.clone();
                mergedIdentity.setPersonalName(personalName);
                mergedIdentity.setEmailAddress(emailAddress);
                getOrganizationData(context, contactId, mergedIdentity);

                // A non-null contact Uri is what makes the result report isLocallyKnown() as true
                // and lets it stream the contact photo.
                Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);

                IMergedContact mergedContact = new MergedContactSdk5(mergedIdentity, phoneNumberType, contactUri);

                return mergedContact;
            }
            else
            {
                // No address-book row matched the number.
                IMergedContact mergedContact = createDefaultMergedContact(sourceContact);

                return mergedContact;
            }
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

    }

	
/**
 * Reads the first Organization Data row of the contact and copies its DATA and TITLE columns into
 * mergedIdentity. It returns that same object. With no row or a null cursor, the identity is left
 * untouched; a row with null columns sets null values.
 */
private ContactIdentity getOrganizationData(Context context, long contactId, ContactIdentity mergedIdentity)
{
	String[] projection = new String[]
                		  {
                              ContactsContract.CommonDataKinds.Organization.DATA,
                              ContactsContract.CommonDataKinds.Organization.TITLE,
                          };

    // Restricts Data rows to this contact and the organization MIME type; e.g. id 42 gives
    // contact_id = 42 AND mimetype='vnd.android.cursor.item/organization'.
    String where = ContactsContract.Data.CONTACT_ID + " = " + contactId + " AND  "+ ContactsContract.Data.MIMETYPE + "=" + "'"+ ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE+"'";
    String orgName = "";
    String orgTitle = "";
    Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, null, null);
    try
    {
		if (cursor != null && cursor.moveToFirst()) 
		{
			orgName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.DATA));
			orgTitle = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.TITLE));
		
	        mergedIdentity.setOrganizationName(orgName);
	        mergedIdentity.setOrganizationTitle(orgTitle);
		}
    }
    finally
    {
		if (cursor != null) 
		{
			cursor.close();
		}
    }
	return mergedIdentity;
}

/**
 * Returns the address from the contact's first email Data row, or null when there is none or the
 * query yields no cursor. It uses the same selection pattern as the organization lookup, with the
 * email MIME type.
 */
private String getEmailData(Context context, long contactId)
{
        String[] projection = new String[]
        		                          {
        		                              ContactsContract.CommonDataKinds.Email.DATA,
        		                          };

        String where = ContactsContract.Data.CONTACT_ID + " = " + contactId + " AND  "+ ContactsContract.Data.MIMETYPE + "=" + "'"+ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE+"'";
    	String emailID = null;

        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, null, null);
        try
        {
		if (cursor != null && cursor.moveToFirst()) 
		{
			emailID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
		}
        }
        finally
        {
		if (cursor != null) 
		{
			cursor.close();
		}
        }
		return emailID;
 }

    /**
     * Fallback email lookup through the Email content Uri, with the contact id bound as a ?
     * argument; it returns the first address found or null.
     */
    private String lookupEmailAddress(Context context, int contactId)
    {
        String emailAddress = null;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor =
            contentResolver.query(
                Email.CONTENT_URI,
                new String[] { Email.DATA },
                Email.CONTACT_ID + "=?",
                new String[] { String.valueOf(contactId) },
                null);

        try
        {
            if (cursor.moveToFirst())
            {
                emailAddress = cursor.getString(0);//DATA
            }
        }
        finally
        {
            cursor.close();
        }

        return emailAddress;
    }

    /**
     * Result for numbers not found locally: a clone of the source, UNKNOWN type and a null Uri, so
     * isLocallyKnown() is false and no photo is loaded.
     */
    private IMergedContact createDefaultMergedContact(ContactIdentity sourceContact)
    {
        IMergedContact mergedContact = new MergedContactSdk5(sourceContact.clone(), PhoneNumberType.UNKNOWN, null);
        return mergedContact;
    }

    /**
     * Collapses the provider's phone TYPE codes into the app's categories; e.g. TYPE_PAGER maps to
     * MOBILE, TYPE_OTHER_FAX to FAX and TYPE_ASSISTANT to WORK. Any int not listed stays UNKNOWN.
     */
    private PhoneNumberType mapPhoneNumberType(int pnType)
    {
        PhoneNumberType phoneNumberType = PhoneNumberType.UNKNOWN;
        switch (pnType)
        {
            case Phone.TYPE_CUSTOM:
            case Phone.TYPE_MAIN:
            case Phone.TYPE_OTHER:
            case Phone.TYPE_CALLBACK:
            case Phone.TYPE_ISDN:
            case Phone.TYPE_RADIO:
            case Phone.TYPE_TELEX:
            case Phone.TYPE_TTY_TDD:
                phoneNumberType = PhoneNumberType.OTHER;
                break;
            case Phone.TYPE_FAX_HOME:
            case Phone.TYPE_FAX_WORK:
            case Phone.TYPE_OTHER_FAX:
                phoneNumberType = PhoneNumberType.FAX;
                break;
            case Phone.TYPE_HOME:
                phoneNumberType = PhoneNumberType.HOME;
                break;
            case Phone.TYPE_MOBILE:
            case Phone.TYPE_PAGER:
            case Phone.TYPE_CAR:
            case Phone.TYPE_MMS:
                phoneNumberType = PhoneNumberType.MOBILE;
                break;
            case Phone.TYPE_WORK:
            case Phone.TYPE_WORK_MOBILE:
            case Phone.TYPE_WORK_PAGER:
            case Phone.TYPE_COMPANY_MAIN:
            case Phone.TYPE_ASSISTANT:
                phoneNumberType = PhoneNumberType.WORK;
                break;
        }

        return phoneNumberType;
    }
    /**
     * Provides the Uri to the contact associated with the Phone Number and Display Name.
     * @param contentResolver to access contacts database.
     * @param phoneNumber which specifies the contact.
     * @param displayName which specifies the contact.
     * @return <b>Uri</b> to the contact if it exists; <b>null</b> otherwise.
     * */
	public Uri getContactUri(ContentResolver contentResolver, String phoneNumber, String displayName) {
		// The number is Uri-encoded for the same reason as in mergeWithLocalData.
		Uri phoneLookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		String[] projection = new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME };
		// -1 means no match. It is also restored when the display name differs, so a number match
		// alone does not produce a Uri.
		int contactId = -1;
		Cursor c = contentResolver.query(phoneLookupUri, projection, null, null, null);
		try {
			if ((c != null) && (c.moveToFirst())) {
				int idx = 0;
				contactId = c.getInt(idx++);
				String name = c.getString(idx++);
				// Names compare ignoring case; e.g. 'jane doe' matches 'Jane Doe', while 'Jane'
				// does not match.
				if (!name.equalsIgnoreCase(displayName)) {
					contactId = -1;
				}
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		// Appends the id as a path segment to Contacts.CONTENT_URI, or returns null for the -1
		// sentinel.
		return contactId>=0 ? Uri.withAppendedPath(Contacts.CONTENT_URI, Long.toString(contactId)) : null;
	}

	/**
	 * Delete the contact whose display name is set to that of the application brand name.
	 * @param ctx Application's content context
	 */
	public void deleteContactIfExists(Context ctx) 
	{
		Resources res = ctx.getResources();
		String bname=res.getString(R.string.app_name);//Application's brand name
		int id=0,n;
		ContentResolver cr=ctx.getContentResolver();
		String idColumn = Contacts._ID;
		 // Matches display names exactly equal to the app_name string; several contacts can match.
		 Cursor contacts=cr.query(Contacts.CONTENT_URI,new String[]{idColumn},
				 Contacts.DISPLAY_NAME +"=?", new String[]{bname}, null );
		 try
		 {
			 // A null cursor is only logged; an empty cursor simply skips the loop below.
			 if(contacts==null)
			 {
				 Log.d(TAG,"Contact not found for brand name "+bname);
			 }
			 else
			 {
				 int idx=contacts.getColumnIndex(Contacts._ID);
				 n=contacts.getCount();
				 Log.d(TAG,n+" contacts found with brand name "+bname);
				 // For each match, all raw contacts linked to that contact id are deleted; n is
				 // reused to hold the delete count for logging.
				 while(contacts.moveToNext())
				 {
					id=contacts.getInt(idx);
					Log.d(TAG,"Contact ID of the contact is "+id);
					String selection=ContactsContract.RawContacts.CONTACT_ID+" =?";
					n=ctx.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,selection,new String[] {String.valueOf(id) });
					Log.d(TAG, n + " row(s) deleted");
				}
		   }
		 }
		 finally
		 {
			 if(contacts!=null)
			 {
				 contacts.close();
			 }
		 }
	}

	/**
	 * Add a new contact for the application brand to the address book.
	 * @param ctx Application's content context
	 */
	public void addNewContactsSdk(Context ctx)
	{
		String enablecallno=null,disablecallno=null;
		Resources res = ctx.getResources();
		String bname=res.getString(R.string.app_name);//Application's brand name
		String help_no=res.getString(R.string.support_phone_number);
		String email=res.getString(R.string.support_email_address);
		String notes=null;
		// The three arrays are read in parallel: index i of carrier_names pairs with index i of
		// the enable and disable code arrays. They therefore need at least as many entries as
		// carrier_names.
		String carrier_name[]=res.getStringArray(R.array.carrier_names);
		String enable_service_code[]=res.getStringArray(R.array.enable_callforwarding_service_codes);
		String disable_service_code[]=res.getStringArray(R.array.disable_callforwarding_service_codes);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator name is matched against each carrier entry. It matches when it equals the
		// entry ignoring case or contains it.
		String CarrierName = tm.getNetworkOperatorName();
		// Each pass resets both numbers, so only the pass that breaks out of the loop decides the
		// final values.
		for(int i=0;i<carrier_name.length;i++){
			enablecallno=null;
			disablecallno=null;
		if(CarrierName.equalsIgnoreCase(carrier_name[i])||CarrierName.contains(carrier_name[i]))
		{
			// The enable number is the carrier's enable code followed by the stored Pdn
			// preference, or by nothing if that preference is unset. The note is formatted from
			// the note resource with the brand name and both numbers.
			enablecallno = enable_service_code[i]+sharedPref.getString(PreferenceNames.Pdn, "");
			disablecallno = disable_service_code[i];
			notes=res.getString(R.string.note,bname,enablecallno,disablecallno);
		}
		// Entries 0, 4 and 5 are checked on every pass regardless of i. When one matches, it
		// overrides the values and appends '#' after the Pdn, so a match on entry 5 is already
		// found on the first pass. These checks need at least six carrier entries.
		if(CarrierName.equalsIgnoreCase(carrier_name[0])||CarrierName.contains(carrier_name[0])) {
			enablecallno = enable_service_code[0]+sharedPref.getString(PreferenceNames.Pdn, "")+"#";
			disablecallno = disable_service_code[0];
			notes=res.getString(R.string.note,bname,enablecallno,disablecallno);
		}else if(CarrierName.equalsIgnoreCase(carrier_name[4])||CarrierName.contains(carrier_name[4])) {
			enablecallno = enable_service_code[4]+sharedPref.getString(PreferenceNames.Pdn, "")+"#";
			disablecallno = disable_service_code[4];
			notes=res.getString(R.string.note,bname,enablecallno,disablecallno);
		}else if(CarrierName.equalsIgnoreCase(carrier_name[5])||CarrierName.contains(carrier_name[5])) {
			enablecallno = enable_service_code[5]+sharedPref.getString(PreferenceNames.Pdn, "")+"#";
			disablecallno = disable_service_code[5];
			notes=res.getString(R.string.note,bname,enablecallno,disablecallno);
		}
		// Stops at the first pass that produced any number. With no match anywhere, both numbers
		// and notes stay null and are inserted as null.
		if((!TextUtils.isEmpty(enablecallno))||(!TextUtils.isEmpty(disablecallno)))
			break;
						
		}
         ContentResolver cr = ctx.getContentResolver();
         ArrayList<ContentProviderOperation> op_list=new ArrayList<ContentProviderOperation>();

         // The raw contact insert must stay first, because each later operation back-references
         // index 0 of this batch for its RAW_CONTACT_ID. Null account type and name create a
         // contact with no sync account.
         op_list.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
  	      .withValue(RawContacts.ACCOUNT_TYPE,null)
	      .withValue(RawContacts.ACCOUNT_NAME,null).build());

  // Name
  op_list.add(ContentProviderOperation.
		          newInsert(ContactsContract.Data.CONTENT_URI)
		          .withValueBackReference(Data.RAW_CONTACT_ID, 0)
		          .withValue(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE)
		          .withValue(StructuredName.DISPLAY_NAME,bname)
		          .build());
  // Email
  op_list.add(ContentProviderOperation.
          newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, 0)
          .withValue(Data.MIMETYPE,Email.CONTENT_ITEM_TYPE)
          .withValue(Email.DATA,email)
          .build());
  // Notes 
  op_list.add(ContentProviderOperation.
          newInsert(ContactsContract.Data.CONTENT_URI)
          .withValueBackReference(Data.RAW_CONTACT_ID, 0)
          .withValue(Data.MIMETYPE,Note.CONTENT_ITEM_TYPE)
          .withValue(Note.NOTE,notes)
          .build());
  // Enable Phone number 
  op_list.add(ContentProviderOperation.
        		  newInsert(ContactsContract.Data.CONTENT_URI)
        		  .withValueBackReference(Data.RAW_CONTACT_ID, 0)
        		  .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
        		  .withValue(Phone.NUMBER,enablecallno)
	.withValue(Phone.TYPE,Phone.TYPE_CUSTOM)
	.withValue(Phone.LABEL,"Enable")
         .build());
// Disable Phone number 
 op_list.add(ContentProviderOperation.
		  newInsert(ContactsContract.Data.CONTENT_URI)
		  .withValueBackReference(Data.RAW_CONTACT_ID, 0)
		  .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		  .withValue(Phone.NUMBER,disablecallno)
.withValue(Phone.TYPE,Phone.TYPE_CUSTOM)
.withValue(Phone.LABEL,"Disable")
 .build());
// Support Phone number
   op_list.add(ContentProviderOperation.
		          newInsert(ContactsContract.Data.CONTENT_URI)
		          .withValueBackReference(Data.RAW_CONTACT_ID, 0)
		          .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
		          .withValue(Phone.NUMBER,help_no)
		 .withValue(Phone.TYPE,Phone.TYPE_CUSTOM)
		 .withValue(Phone.LABEL,bname+" Support")
 		 .build());

 		 // Photo
  
   Bitmap bm = BitmapFactory.decodeResource(res, R.drawable.icon);// Image resource id
   // The app icon is compressed to PNG bytes for the contact photo; PNG is lossless, so the
   // quality argument 0 has no effect.
   ByteArrayOutputStream stream = new ByteArrayOutputStream();
   bm. compress(Bitmap.CompressFormat.PNG,0, stream);
   byte[] b = stream.toByteArray();
   Log.d("********","msg"+b);
   // The photo insert is the eighth and last operation of the batch.
   op_list.add(ContentProviderOperation.
   		          newInsert(ContactsContract.Data.CONTENT_URI)
   		          .withValueBackReference(Data.RAW_CONTACT_ID, 0)
   		          .withValue(Data.MIMETYPE,Photo.CONTENT_ITEM_TYPE)
   		          .withValue(Photo.PHOTO,b)
   		      .build());
  
   // All eight operations are applied in one applyBatch call. Any exception is printed and not
   // rethrown, so the method returns normally either way.
   try 
   {
        cr.applyBatch(ContactsContract.AUTHORITY, op_list);
   }
   catch(Exception e)
   {
   	e.printStackTrace();
   }
}
}
