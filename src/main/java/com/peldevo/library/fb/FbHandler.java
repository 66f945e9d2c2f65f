/*
 * Wraps one shared Facebook session object, keeps its access token in the default shared
 * preferences, and reports login, logout, post and invite outcomes to registered FbHandlerListener
 * objects. setContext and setAppID must run before the first getInstance, because the constructor
 * reads both static fields only once; changing them later has no effect on the existing instance.
 * At startup, checkLogin restores the saved token. Login then starts authorization when no valid
 * session exists, and the hosting activity forwards its results through onActivityResult so that
 * authorization can finish.
 */
package com.peldevo.library.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbHandler {

	private static FbHandler instance = null;
	/**
	 * When app_id is null, no instance field is assigned, so listeners, facebook and both
	 * preference objects stay null for the life of this instance.
	 */
	protected FbHandler()
	{
		if(app_id != null)
		{
			this.listeners = new Vector<FbHandlerListener>();
			this.facebook = new Facebook(app_id);
			this.prefReader = PreferenceManager.getDefaultSharedPreferences(context);
			this.prefWriter = prefReader.edit();
			this.facebook_hash = AppHashForFacebook.getHash(context.getApplicationContext());
		}
		else
		{
			Exception e = new Exception("Facebook app id null !");
		}
	}

	public static FbHandler getInstance()
	{
		if(instance == null)
			instance = new FbHandler();
		return instance;
	}

	public static void setContext(Context _context)
	{
		context = _context;
	}


	public static void setAppID(String id)
	{
		app_id = id;
	}

	/**
	 * Listeners are notified in the order they were added; Vector synchronizes each add, remove
	 * and element read on its own.
	 */
	private Vector<FbHandlerListener> listeners;
	
	private static Context context;    
	protected SharedPreferences prefReader;
	protected SharedPreferences.Editor prefWriter;
	private String facebook_hash;
	
	/**
	 * Duplicates are found with equals, so adding the same listener twice leaves one entry and one
	 * notification per event.
	 */
	public void addListener(FbHandlerListener listener)
	{
		if(!this.listeners.contains(listener))
		{
			this.listeners.add(listener);
		}
	}

	public void removeListener(FbHandlerListener listener)
	{
		if(this.listeners.contains(listener))
		{
			this.listeners.remove(listener);
		}
	}

	private Facebook facebook;
	private String permissions[];
	private static String app_id;

	/**
	 * Replaces the stored array rather than adding to it; Login will not start while this is still
	 * null.
	 */
	public void addPermissions(String permissions[])
	{
		this.permissions = permissions;
	}



	/**
	 * Restores the token and expiry saved by Login. A missing token or an expiry of 0 leaves the
	 * session object's own value unchanged, so call this before isValid.
	 */
	public void checkLogin() {
		String access_token = prefReader.getString("AccessToken", null);
		long expires = prefReader.getLong("AccessExpires", 0);
		if(access_token != null) {	
			facebook.setAccessToken(access_token);
		}
		if(expires != 0) {
			facebook.setAccessExpires(expires);
		}
	}  

	public String getUserId()
	{
		// Stays "" when any listed exception is caught; optString also yields "" when the response
		// has no id field.
		String s = "";
		try {
			// Blocking HTTP request on the calling thread.
			s = facebook.request("me");
			JSONObject json_info = Util.parseJson(s);
			s = json_info.optString("id");	
		} 
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (FacebookError e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public boolean isValid()
	{
		return this.facebook.isSessionValid();  
	}

	public String getHash()
	{  
		return this.facebook_hash;  
	}

	public void Login(Activity activity)
	{
		// Does nothing, and notifies no listener, when the session is already valid or no
		// permissions were added.
		if (!facebook.isSessionValid() && this.permissions != null) {
			facebook.authorize(activity, this.permissions, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) { 
					// The token is saved before listeners run, so a listener that calls isValid or
					// checkLogin sees the new session.
					prefWriter.putString("AccessToken", facebook.getAccessToken());
					prefWriter.putLong("AccessExpires", facebook.getAccessExpires());
					prefWriter.commit(); 	
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onLoginSucceeded();
						}
					}
				}
				@Override
				public void onFacebookError(FacebookError error) {
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onLoginFailed();
						}
					}
				}

				@Override
				public void onError(DialogError e) {
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onLoginFailed();
						}
					}
				}
				// A cancelled login notifies no listener.
				@Override
				public void onCancel() {  
				}
			});
		}
	}


	/**
	 * Runs on a new thread, so listeners get onLogoutSucceeded or onLogoutFailed off the caller's
	 * thread; the saved keys are removed only if logout returns without throwing.
	 */
	public void Logout(final Context context)
	{
		Thread thread = new Thread()
		{
			@Override
			public void run() 
			{
				try
				{
					facebook.logout(context);
					prefWriter.remove("AccessToken");
					prefWriter.remove("AccessExpires");
					prefWriter.commit();
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onLogoutSucceeded();
						}
					}
				}
				catch(Exception e)
				{
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onLogoutFailed();
						}
					}
				}
			}
		};
		thread.start();     
	}



	public void postSimpleTextToWall(String text_to_post)
	{
		try
		{
			// Both requests block the calling thread.
			String s = facebook.request("me");

			Bundle parameters = new Bundle();
			parameters.putString("message", text_to_post);
			s = facebook.request("me/feed", parameters, "POST");

			// A null, empty or "false" body counts as failure; any other text counts as success.
			if (s == null || s.equals("") || s.equals("false"))
			{
				if(this.listeners != null)
				{
					for(int i=0; i<listeners.size(); i++)
					{
						listeners.elementAt(i).onPostFailed();
					}
				}
				return;
			}
			else
			{ 
				if(this.listeners != null)
				{
					for(int i=0; i<listeners.size(); i++)
					{
						listeners.elementAt(i).onPostSucceeded();
					}
				}
			}
		}
		catch (Exception e)
		{
			if(this.listeners != null)
			{
				for(int i=0; i<listeners.size(); i++)
				{
					listeners.elementAt(i).onPostFailed();
				}
			}

		}       
	}



	public void postWithDialogToWall(Context context, String permission, String name, String caption, String description, String picture_url, String app_link)
	{
		try
		{
			Bundle parameters = new Bundle();
			parameters.putString("message", "");
			
			// Builds the attachment JSON by hand. Each value goes through JSONObject.quote, which
			// adds the surrounding quotes and escapes inner quotes and backslashes, so a name such
			// as Tom's "Game" still yields valid JSON. app_link is used twice, as the attachment
			// href and as the image link.
			String attachement = "{\"name\":"+JSONObject.quote(name)+",\"href\":"+JSONObject.quote(app_link)+",\"caption\":"+JSONObject.quote(caption)+
								 ",\"description\":"+JSONObject.quote(description)+",\"media\":[{\"type\":\"image\",\"src\":"+
								  JSONObject.quote(picture_url)+",\"href\":"+JSONObject.quote(app_link)+"}]}"; 
			parameters.putString("attachment", attachement);
			// permission is passed as the dialog action; cancelling the dialog notifies nobody.
			facebook.dialog(context, permission , parameters, new Facebook.DialogListener() {
				@Override
				public void onComplete(final Bundle values) { 
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onPostSucceeded();
						}
					}
				}

				@Override
				public void onFacebookError(FacebookError error) {
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onPostFailed();
						}
					}
				}

				@Override
				public void onError(DialogError e) {
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onPostFailed();
						}
					}
				}

				@Override
				public void onCancel() {
				}
			});
		}
		catch(Exception e)
		{
			if(this.listeners != null)
			{
				for(int i=0; i<listeners.size(); i++)
				{
					listeners.elementAt(i).onPostFailed();
				}
			}
		}
	}
	
	
	/**
	 * Hands the activity result to the Facebook object so an authorization started by Login can
	 * complete.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		this.facebook.authorizeCallback(requestCode, resultCode, data);	
	}
	
	/**
	 * Returns null when the request, the parsing or the "data" lookup fails; getJSONArray throws
	 * on a missing key, and the catch turns that into null.
	 */
	public JSONArray getFriends()
	{
		JSONArray data = null;
		try
		{
			String result = this.facebook.request("me/friends");
		    JSONObject json = Util.parseJson(result);
		    
		    if(json != null)
		    	data = json.getJSONArray("data");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return data;
	}
	
	
	/**
	 * ids is sent unchanged as the dialog's "to" parameter. Outcomes reuse onPostSucceeded and
	 * onPostFailed, and cancelling notifies nobody.
	 */
	public void sendInvites(Context context, String ids, String message)
	{
		try
		{
			Bundle parameters = new Bundle();
			parameters.putString("message", message);
			parameters.putString("to", ids);

			facebook.dialog(context, "apprequests", parameters, new Facebook.DialogListener() {
				@Override
				public void onComplete(final Bundle values) { 
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onPostSucceeded();
						}
					}
				}

				@Override
				public void onFacebookError(FacebookError error) {
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onPostFailed();
						}
					}
				}

				@Override
				public void onError(DialogError e) {
					if(listeners != null)
					{
						for(int i=0; i<listeners.size(); i++)
						{
							listeners.elementAt(i).onPostFailed();
						}
					}
				}

				@Override
				public void onCancel() {
				}
			});
		}
		catch(Exception e)
		{
			if(this.listeners != null)
			{
				for(int i=0; i<listeners.size(); i++)
				{
					listeners.elementAt(i).onPostFailed();
				}
			}
		}
	}
	
	


}
