/*
 * Implements the same accessor contract on the older Contacts provider. It uses the People and
 * Phones tables for contacts and numbers and ContactMethods for email addresses. Query methods
 * open a cursor, read it and close it before returning. getAllContacts issues one email lookup per
 * phone row, keyed by the row's person id.
 */
package com.peldevo.library.contactaccessors;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;

/**
 * This is the implementation that works on older SDKs. 
 */
@SuppressWarnings("deprecation")
public class ContactAccessorOldApi extends ContactAccessor {

	@Override
	public Intent getPhonePickerIntent() {
        // Picks among individual phone rows, whereas getContactPickerIntent picks whole people.
        return new Intent(Intent.ACTION_PICK,
                Contacts.Phones.CONTENT_URI);
	}

	@Override
	public Intent getContactPickerIntent() {
        return new Intent(Intent.ACTION_PICK,
        		Contacts.People.CONTENT_URI);
	}

	@Override
	public Intent getInsertContactIntent(String _nameToAdd) {
		Intent addContactIntent = new Intent(android.content.Intent.ACTION_INSERT,
				Contacts.People.CONTENT_URI);
		addContactIntent.putExtra(Contacts.Intents.Insert.NAME, _nameToAdd);

		return addContactIntent;
	}

	@Override
	public Intent getInsertContactPhoneIntent(String _phoneToAdd) {
		Intent addContactIntent = new Intent(android.content.Intent.ACTION_INSERT,
				Contacts.People.CONTENT_URI);
		addContactIntent.putExtra(Contacts.Intents.Insert.PHONE, _phoneToAdd);

		return addContactIntent;
	}

	@Override
	public Intent getViewContactIntent(String _userId) {
        // The id is appended as a path segment and must be a People _ID.
        return new Intent(Intent.ACTION_VIEW,
				Uri.withAppendedPath(Contacts.People.CONTENT_URI, _userId));
	}

	@Override
	public Uri getContactContentUri() {
		return Contacts.People.CONTENT_URI;
	}
	
	@Override
	public String getContactIdString() {
		return Contacts.People._ID;
	}
	
	@Override
	public String getContactNameString() {
		return Contacts.People.NAME;
	}

	@Override
	public String getContactDisplayNameString() {
		// Unlike the new API, the name and display-name getters return different People columns
		// here.
		return Contacts.People.DISPLAY_NAME;
	}

	@Override
	public String getPhoneNumberString() {
		return Contacts.Phones.NUMBER;
	}
	
	
	public String getContactPhoneString(String id,
			android.database.Cursor cur, ContentResolver cr) {
		String _phoneNum = null;
		// A primary phone id above zero is taken to mean the person has a phone. A null value in
		// that column means the person has no phone.
		String primaryPhoneId = cur.getString(cur.getColumnIndex(Contacts.People.PRIMARY_PHONE_ID));
		if (primaryPhoneId != null && Integer.parseInt(primaryPhoneId) > 0) {
			Cursor pCur = cr.query(
					Contacts.Phones.CONTENT_URI, null, 
					Contacts.Phones.PERSON_ID + " = ?", 
					new String[]{id}, null);
			// Only the first row is read, so the number returned is the first phone row for the
			// person in provider order.
			int pCount = pCur.getCount();
			String[] phoneNum = new String[pCount];
			String[] phoneType = new String[pCount];
			int i = 0;
			if (pCur.moveToFirst()) {
				phoneNum[i] = pCur.getString(
						pCur.getColumnIndex(Contacts.Phones.NUMBER));
				phoneType[i] = pCur.getString(
						pCur.getColumnIndex(Contacts.Phones.TYPE));
				_phoneNum = phoneNum[i];
				i++;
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
				Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(phoneNum));
		Cursor c = cr.query(uri, new String[] {
				Contacts.People.DISPLAY_NAME }, null, null, null);
		if ( c.moveToFirst() ) {
			name = c.getString(0);
		}
		c.close();

		return name;
	}
	
	public ABContact[] getAllContacts(ContentResolver _cr) {
		ABContact[] abContacts = null;
		
		// Rows are phone entries, so each person appears once per number, and people without a
		// number are absent.
		Uri uri = Contacts.Phones.CONTENT_URI;

    	Cursor c = _cr.query(uri,	
    			null, null, null, null);
    	
    	// A null cursor or zero rows gives a null result, not an empty array.
    	if ((c != null) && (c.getCount() > 0)) {
    		abContacts = new ABContact[c.getCount()];
    		int i = 0;
    		while (c.moveToNext()) {
    			abContacts[i] = new ABContact();
				abContacts[i].setName(c.getString(c.getColumnIndex(
						Contacts.People.DISPLAY_NAME)));
				// The phone row's person id is the key for the email lookup.
				abContacts[i].setEmail(getContactEmail(_cr, c.getString(c.getColumnIndex(
						Contacts.Phones.PERSON_ID))));
				abContacts[i].setPhone(c.getString(c.getColumnIndex(
						Contacts.Phones.NUMBER)));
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
		// Sorting on ISPRIMARY descending puts the address flagged as primary ahead of the others.
		Cursor emailCur = _cr.query(
				Contacts.ContactMethods.CONTENT_EMAIL_URI, 
				new String[] {Contacts.ContactMethods.DATA},
				Contacts.ContactMethods.PERSON_ID + " = ?", 
				new String[]{_userId},
				Contacts.ContactMethods.ISPRIMARY + " DESC");
		// Only the first row is read, so with several addresses the first in that order is
		// returned. The result is null when there are none.
		if (emailCur.moveToFirst()) {
			_email = emailCur.getString(emailCur.getColumnIndex(Contacts.ContactMethods.DATA));
		}
		emailCur.close();
		
		return _email;
	}
}
