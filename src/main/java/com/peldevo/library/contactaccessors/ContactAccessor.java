/*
 * Abstract entry point to the device contacts provider. It picks one implementation by platform
 * API level and caches it in a static field. Subclasses supply intents, content URIs, column names
 * and cursor queries, so callers can work with contacts without knowing which provider API is
 * present.
 */
package com.peldevo.library.contactaccessors;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

public abstract class ContactAccessor {

    protected ContactAccessor() {
    }

    private static ContactAccessor sInstance;

    /**
     * The accessor is created lazily on first call and then reused for later calls.
     */
    public static ContactAccessor getInstance() {
        if (sInstance == null) {
        	String className;
        	
			// Build.VERSION.SDK is a string, so it is parsed. Level 4 selects the old API class
			// and level 5 or higher selects the new one.
			if (Integer.parseInt(Build.VERSION.SDK) < 5)
    			className = "ContactAccessorOldApi";
    		else
    			className = "ContactAccessorNewApi";

            try {
                // The class is loaded by name from this same package, so both implementations must
                // stay in this package under these exact names.
                String classFQDN =
                        ContactAccessor.class.getPackage().getName() + "." + className;
                Class<? extends ContactAccessor> clazz =
                        Class.forName(classFQDN).asSubclass(ContactAccessor.class);
                sInstance = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return sInstance;
	}

	public abstract Intent getPhonePickerIntent();
	public abstract Intent getContactPickerIntent();
	public abstract Intent getInsertContactIntent(String _nameToAdd);
	public abstract Intent getInsertContactPhoneIntent(String _phoneToAdd);
	public abstract Intent getViewContactIntent(String _userId);
	
	public abstract Uri getContactContentUri();
	public abstract String getContactIdString();
	public abstract String getContactNameString();
	public abstract String getContactDisplayNameString();
	public abstract String getPhoneNumberString();
	
	/**
	 * The cursor must be positioned on a contact row of getContactContentUri, and id is that row's
	 * contact id.
	 */
	public abstract String getContactPhoneString(String id, Cursor cur,
			ContentResolver cr);

	/**
	 * Returns the number itself when no contact matches.
	 */
	public abstract String getNameByPhone(ContentResolver cr, String phoneNum);
	
	public abstract ABContact[] getAllContacts(ContentResolver _cr);
	
	public abstract String getContactEmail(ContentResolver _cr,
			String _userId);
}
