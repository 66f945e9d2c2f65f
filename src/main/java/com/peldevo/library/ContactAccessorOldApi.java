/*
 * Supplies the same intents and column names as the newer accessor, but built on the deprecated
 * Contacts.People provider. ContactAccessor.getInstance picks this class when the SDK level is
 * below 5, and it loads the class reflectively by its simple name. The insert intent uses the same
 * extra keys and empty-value rules as the newer accessor, so callers can build their input the
 * same way on both paths.
 */
package com.peldevo.library;

import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;

/*
 * ContactAccessor for API Levels below 5
 */
public class ContactAccessorOldApi extends ContactAccessor {

  /*
   * Pick a contact.
   */
  @Override
  @SuppressWarnings("deprecation")
  public Intent getContactPickerIntent() {
    return new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
  }
  
  /*
   * Insert / Add a contact.
   */
  @Override
  @SuppressWarnings("deprecation")
  public Intent getInsertContactIntent(final String _nameToAdd, 
                                       final String _phoneToAdd, 
                                       final String _emailToAdd,
                                       final String _addressToAdd) {
    Intent addContactIntent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
    addContactIntent.putExtra("name", _nameToAdd);
    // As with the newer accessor, optional extras are skipped when their value is null or "", but
    // the name extra is always put.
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
  @SuppressWarnings("deprecation")
  public Intent getViewContactIntent(final String _userId) {
    // The id string is appended to the People URI as a path segment, so it must be the same _ID
    // value that getContactIdString names.
    return new Intent(Intent.ACTION_VIEW,  Uri.withAppendedPath(
        Contacts.People.CONTENT_URI, _userId));
  }

  @Override
  @SuppressWarnings("deprecation")
  public Uri getContactContentUri() {
    return Contacts.People.CONTENT_URI;
  }
  
  @Override
  @SuppressWarnings("deprecation")
  public String getContactIdString() {
    return Contacts.People._ID;
  }
  
  @Override
  @SuppressWarnings("deprecation")
  public String getContactNameString() {
    // Unlike the newer accessor, the name column here is People.NAME, which is a different column
    // from the display-name column returned below.
    return Contacts.People.NAME;
  }
  
  @Override
  public String getContactDisplayNameString() {
    // This returns a literal column name rather than a constant from Contacts.People.
    return "display_name";
  }
  
}
