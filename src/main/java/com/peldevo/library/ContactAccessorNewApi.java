/*
 * Builds the Android intents and column names for contacts on top of ContactsContract.Contacts,
 * the API that ContactAccessor.getInstance picks when the SDK level is 5 or above. getInstance
 * loads this class by its simple name through reflection, so the class name and its public
 * no-argument constructor must stay as they are.
 */
package com.peldevo.library;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

/*
 * ContactAccessor for API Level 5 and up (Android 2.0+)
 */
public class ContactAccessorNewApi extends ContactAccessor {

  /*
   * Pick a contact.
   */
  @Override
  public Intent getContactPickerIntent() {
    return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
  }
  
  /*
   * Insert / Add a contact.
   */
  @Override
  public Intent getInsertContactIntent(final String _nameToAdd, final String _phoneToAdd, final String _emailToAdd, final String _addressToAdd) {
    Intent addContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
    addContactIntent.putExtra("name", _nameToAdd);
    // The phone, email and postal extras are added only when their values are non-null and
    // non-empty, while the name extra is always added, even when it is null.
    if (!(_phoneToAdd == null || _phoneToAdd.equals(""))) {
      addContactIntent.putExtra("phone", _phoneToAdd);
    }
    if (!(_emailToAdd == null || _emailToAdd.equals(""))) {
      addContactIntent.putExtra("email", _emailToAdd);
    }
    if (!(_addressToAdd == null || _addressToAdd.equals(""))) {
      addContactIntent.putExtra("postal", _addressToAdd);
    }
    return addContactIntent;
  }
  
  /*
   * View a contact.
   */
  @Override
  public Intent getViewContactIntent(final String _userId) {
   
    // The id becomes a path segment of the contacts URI, so "42" points at the contact whose _ID
    // is 42.
    return new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(
                      ContactsContract.Contacts.CONTENT_URI, _userId));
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
    // This method and getContactDisplayNameString both return DISPLAY_NAME, so callers get the
    // same column from either one.
    return ContactsContract.Contacts.DISPLAY_NAME;
  }
  
  @Override
  public String getContactDisplayNameString() {
    return ContactsContract.Contacts.DISPLAY_NAME;
  }
}
