/*
 * Tells the app server about a device's GCM registration id. It builds a path-style URL from the
 * configuration and starts a Communicator request for it. It then marks the id as registered on
 * the server in GCMRegistrar.
 */
package com.belnovo.icity;

import android.content.Context;

import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.ConfigManager;
import com.google.android.gcm.GCMRegistrar;
import com.zalmerel.AppManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class GCM_ServerUtilities {
	/**
	 * Returns false only when an exception is thrown. When there is no application context,
	 * nothing is sent and true is still returned.
	 */
	public static boolean register(final Context context, final String regId) {

        boolean success = true;
        try {
        if (AppManager.getApplicationContext() != null)
        {
	        String url = ConfigManager.getInstance().pushRegistrationUrl;
	        if (url.endsWith("/hello") || url.endsWith("/hello/"))
	        {
	        	url = ConfigManager.getInstance().url.replace("android", "hello_android");
	        }
	        
	
	        if (!url.contains("hello"))
	        {
	            if (!url.endsWith("/"))
	            {
	            	url += "/";
	            }
	            url += "hello";
	        }
			if (!url.endsWith("/"))
			{
				url += "/";
			}
	
	        // The id is URL-encoded because it becomes a path segment. The final URL has the form
	        // base/hello/id/appCode/lan.
	        String encoded_reg_id = URLEncoder.encode(regId);
	
	        url += encoded_reg_id;
	        url += "/";
	        url += ConfigManager.getInstance().appCode;
	        url += "/";
	        url += ConfigManager.getInstance().lan;

			Communicator communicator = new Communicator(url, null, null, true);
			communicator.start(false);
	
	        // The flag is set as soon as the request is started, without waiting for its reply.
	        // GCM_Handler.register skips the server call while the flag is set.
	        GCMRegistrar.setRegisteredOnServer(context, true);
	        
        }
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	success = false;
        }
        return success;
	}

	public static void unregister(final Context context, final String regId) {
	}
	
 	private static void post(String endPoint, ArrayList<BasicNameValuePair> params) {	
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(endPoint);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);
			HttpResponse response;
			response = httpclient.execute(httppost);
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 8192);
			getResult(br);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getResult(BufferedReader in) {
		StringBuffer xml = new StringBuffer("");
		String line, NL = System.getProperty("line.separator");
		try {
			while ((line = in.readLine()) != null) {
				xml.append(line + NL);
			}
			in.close();
		} catch (Exception e) {
		}
		String result = xml.toString().replace("\r", "");
		result = result.replace("\n", "");
		result = result.replace("\r\n", "");
		return result;
	}
}
