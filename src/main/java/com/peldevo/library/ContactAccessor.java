package com.peldevo.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/*
 * This abstract class and subclasses are used for accessing Contact information in a 
 * backwards compatible manner. 
 */
public abstract class ContactAccessor {

  /**
   * Request codes to pass to startActivityForResult and to check in onActivityResult.
   */
  public static final int RC_VIEW_CONTACT = 1;
  public static final int RC_PICK_CONTACT = 2;
  public static final int RC_ADD_CONTACT = 3;
  
  private static ContactAccessor sInstance;

  /**
   * Built lazily and cached. On failure the exception is only printed and null is returned, so the
   * lookup is retried on the next call.
   */
  public static ContactAccessor getInstance() {
     if (sInstance == null) {
        String className;
        
        // Choose between OldApi / NewApi versions.        
        if (Integer.parseInt(Build.VERSION.SDK) < 5) {
          // Build.VERSION.SDK is a string and must be parsed before comparing. Level 5 is the
          // first to use the ContactsContract implementation.
          className = "ContactAccessorOldApi";
        } else {
          className = "ContactAccessorNewApi";
        }
            
        try {
            // Loading the subclass by name means the other implementation is never loaded. Both
            // classes must stay in this package with a public no-argument constructor.
            String classFQDN = ContactAccessor.class.getPackage().getName() + "." + className;
            Class<? extends ContactAccessor> clazz = 
            Class.forName(classFQDN).asSubclass(ContactAccessor.class);
            sInstance = clazz.newInstance();
        } catch (Exception e) {
          e.printStackTrace();
        }   
      }
      return sInstance;
   }

  /*
   * Returns the Intent for picking a contact. Must be launched via this call:
   * startActivityForResult(getContactPickerIntent(), RC_PICK_CONTACT);
   * 
   * The results are returned to the calling activity's onActivityResult method.
   */
   public abstract Intent getContactPickerIntent();

   /*
    * Returns the Intent to insert / add a contact. Must be launched via this call:
    * startActivityForResult(getInsertContactIntent(name, phone, email, address), RC_ADD_CONTACT);
    * 
    * The results are returned to the calling activity's onActivityResult method.
    */
   public abstract Intent getInsertContactIntent(final String _nameToAdd, final String _phoneToAdd, final String _emailToAdd, final String _addressToAdd);

   /*
    * Gives an Intent for displaying a contact. Call startActivity on the Intent to launch
    */
   public abstract Intent getViewContactIntent(final String userId);

   /*
    * Gets the Content Uri for the contacts
    */
   public abstract Uri getContactContentUri();
   
   /*
    * Gets the id String for the ContactsProvider
    */
   public abstract String getContactIdString();
   
   /*
    * Gets the name String for the ContactsProvider
    */
   public abstract String getContactNameString();
   /*
    * Gets the display name String for the ContactsProvider
    */
   public abstract String getContactDisplayNameString();
   
}
