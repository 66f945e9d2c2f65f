/*
 * Implements the accessor on ContactsContract. Intents target the Contacts or Phone URIs, and
 * column-name getters return ContactsContract constants. Each query method opens a cursor, reads
 * from it and closes it before returning. getAllContacts walks every phone row and calls
 * getContactEmail for each one, so it issues one extra email query per phone row.
 */
package com.peldevo.library.contactaccessors;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * This is the implementation that works on version 5 of the SDK and later. 
 */
public class ContactAccessorNewApi extends ContactAccessor {

	@Override
	public Intent getPhonePickerIntent() {
        // Picks among individual phone rows, whereas getContactPickerIntent picks whole contacts.
        return new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
	}

	@Override
	public Intent getContactPickerIntent() {
        return new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
	}

	@Override
	public Intent getInsertContactIntent(String _nameToAdd) {
		Intent addContactIntent = new Intent(android.content.Intent.ACTION_INSERT,
	            ContactsContract.Contacts.CONTENT_URI);
		// The name is only prefilled in the insert screen, and the user still confirms the new
		// contact.
		addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, _nameToAdd);

		return addContactIntent;
	}

	@Override
	public Intent getInsertContactPhoneIntent(String _phoneToAdd) {
		Intent addContactIntent = new Intent(android.content.Intent.ACTION_INSERT,
	            ContactsContract.Contacts.CONTENT_URI);
		addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, _phoneToAdd);

		return addContactIntent;
	}

	@Override
	public Intent getViewContactIntent(String _userId) {
        // The id is appended as a path segment, so it must be the contact's _ID value.
        return new Intent(Intent.ACTION_VIEW,
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, _userId));
	}

	@Override
	public Uri getContactContentUri() {
		return ContactsContract.Contacts.CONTENT_URI;
	}

	@Override
	public String getContactIdString() {
		return ContactsContract.Contacts._ID;
	}
	
	@Override
	public String getContactNameString() {
		return ContactsContract.Contacts.DISPLAY_NAME;
	}
	
	@Override
	public String getContactDisplayNameString() {
		// Both name getters return the same column under this API.
		return ContactsContract.Contacts.DISPLAY_NAME;
	}

	@Override
	public String getPhoneNumberString() {
		return ContactsContract.CommonDataKinds.Phone.NUMBER;
	}
	
	
	/**
	 * Reads HAS_PHONE_NUMBER from the given cursor and parses it as an integer. For example, "0"
	 * returns null without any query, while "1" queries the phone rows for this contact and
	 * returns the number from the first one.
	 */
	public String getContactPhoneString(String id,
			android.database.Cursor cur, ContentResolver cr) {
		String _phoneNum = null;
		// Get the first phone number.
		if (Integer.parseInt(cur.getString(
				cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
			// The id is bound as a selection argument instead of being concatenated into the SQL.
			Cursor pCur = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
					new String[]{id}, null);
			if (pCur.moveToFirst()) {
				_phoneNum = pCur.getString(pCur.getColumnIndex(
						ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			pCur.close();
		}
		return _phoneNum;
	}

	
	public String getNameByPhone(ContentResolver cr,
			String phoneNum) {
		// Defaulting to the input means an unknown number comes back unchanged.
		String name = phoneNum;

		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));
		Cursor c = cr.query(uri, new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if ( c.moveToFirst() ) {
			name = c.getString(0);
		}
		c.close();

		return name;
	}

	
	public ABContact[] getAllContacts(ContentResolver _cr) {
		ABContact[] abContacts = null;
		
    	// Rows are phone entries, so a contact with two numbers yields two array entries and a
    	// contact with no number yields none.
    	Cursor c = _cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,	
    			null, null, null, null);
    	
    	// A null cursor or zero rows gives a null result, not an empty array.
    	if ((c != null) && (c.getCount() > 0)) {
    		abContacts = new ABContact[c.getCount()];
    		int i = 0;
    		// A new cursor starts before the first row, so moveToNext also visits row 0.
    		while (c.moveToNext()) {
    			abContacts[i] = new ABContact();
				abContacts[i].setName(c.getString(c.getColumnIndex(
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
				// Runs a separate email query for each phone row, using the row's contact id.
				abContacts[i].setEmail(getContactEmail(_cr, c.getString(c.getColumnIndex(
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID))));
				abContacts[i].setPhone(c.getString(c.getColumnIndex(
						ContactsContract.CommonDataKinds.Phone.NUMBER)));
				i++;
    		}
    	}
    	if (c != null) {
    		c.close();
    	}
    	
    	return abContacts;
	}
	
	@Override
	public String getContactEmail(ContentResolver _cr,
			String _userId) {
		String _email = null;
		Cursor emailCur = _cr.query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
				null,
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
				new String[]{_userId.toString()},	
				null);
		// The loop keeps overwriting, so with several email rows the last one read is returned,
		// and null is returned when there are none.
		while (emailCur.moveToNext()) {
			_email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
		}
		emailCur.close();
		
		return _email;
	}
}
