/*
 * Runs one HTTP request off the UI thread and passes the response text to a listener twice: once
 * on the background thread right after the fetch, and once after the task completes through
 * onPostExecute. Before the request, an optional dialog is shown, selected by a non-negative
 * inherited dialog id. The dialog is removed on completion or cancellation, and then the activity
 * reference is dropped. Which request variant is used (plain, with credentials, with the trusty
 * client, or both) depends on inherited fields set by the superclass constructors.
 */
package com.peldevo.library.comm;

import android.app.Activity;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SimpleHttpAsyncTask extends HttpAsyncTask<Void , Void , String> {

	public static String LOG_TAG = "SimpleHttpAsyncTask";
	
	/**
	 * Adds no methods of its own; it only fixes the listener's result type to String.
	 */
	public interface SimpleHttpAsyncTaskListener extends com.peldevo.library.comm.HttpAsyncTask.HttpAsyncTaskListener<String> {
		
	}
	
	private SimpleHttpAsyncTaskListener listener = null;
	
	public SimpleHttpAsyncTask(Activity _activity, SimpleHttpAsyncTaskListener _listener,
			int _dialogID, String _url, int _reqID) {
		super(_activity, _dialogID, _url, _reqID);
		listener = _listener;
	}

	public SimpleHttpAsyncTask(Activity _activity, SimpleHttpAsyncTaskListener _listener,
			int _dialogID, String _url, int _reqID, boolean _isPost,
			List<BasicNameValuePair> _params) {
		super(_activity, _dialogID, _url, _reqID, _isPost, _params);
		listener = _listener;
	}

	public SimpleHttpAsyncTask(Activity _activity, SimpleHttpAsyncTaskListener _listener,
			int _dialogID, String _url, int _reqID, boolean _isPost,
			List<BasicNameValuePair> _params, String _userLogin, String _userPass) {
		super(_activity, _dialogID, _url, _reqID, _isPost, _params, _userLogin,
				_userPass);
		listener = _listener;
	}

	public SimpleHttpAsyncTask(Activity _activity, SimpleHttpAsyncTaskListener _listener,
			int _dialogID, String _url, int _reqID, boolean _isPost,
			List<BasicNameValuePair> _params, String _userLogin,
			String _userPass, boolean _needsTrustyHttpClient) {
		super(_activity, _dialogID, _url, _reqID, _isPost, _params, _userLogin,
				_userPass, _needsTrustyHttpClient);
		listener = _listener;
	}
	
	public SimpleHttpAsyncTask(Activity _activity, SimpleHttpAsyncTaskListener _listener,
			int _dialogID, String _url, int _reqID, boolean _isPost,
			List<BasicNameValuePair> _params, String _userLogin,
			String _userPass, boolean _needsTrustyHttpClient, Object _userData) {
		super(_activity, _dialogID, _url, _reqID, _isPost, _params, _userLogin,
				_userPass, _needsTrustyHttpClient, _userData);
		listener = _listener;
	}

	@Override
	protected void onPreExecute() {
		// A negative dialog id means no dialog is wanted, and a null activity skips it as well.
		if ((dialogID >= 0) && (activity != null)) {
			activity.showDialog(dialogID);
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String _ret;

		// Credentials are used only when both the login and the password are non-null. For
		// example, a login with a null password falls through to the trusty-client branch or the
		// plain branch.
		if ((userLogin != null) && (userPass != null) && (needsTrustyHttpClient)) {
			_ret = HttpHelper.getStringFromURL(url, isPost, this.params, userLogin, userPass, true);
		} else if ((userLogin != null) && (userPass != null)) {
			_ret = HttpHelper.getStringFromURL(url, isPost, this.params, userLogin, userPass);
		} else if (needsTrustyHttpClient) {
			_ret = HttpHelper.getStringFromURL(url, isPost, this.params, null, null, true);
		} else {
			_ret = HttpHelper.getStringFromURL(url, isPost, this.params);
		}
		
		// This runs on the background thread before onPostExecute, so the listener must not touch
		// views in this callback.
		if (listener != null) {
			listener.onBackgroundTaskFinished(reqID, _ret, this);
		}
		
		return _ret;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
	}
	
	@Override
	protected void onPostExecute(String result) {
		if ((dialogID >= 0) && (activity != null)) {
			activity.removeDialog(dialogID);
		}
		// Clearing the activity means the finished task no longer holds the Activity, and any
		// later dialog handling is skipped.
		activity = null;
		
		if (listener != null) {
			listener.onSimpleHttpAsyncTaskFinished(reqID, result, this);
		}
	}
	
	@Override
	protected void onCancelled() {
		// On cancellation only the dialog is cleaned up, and the listener is not notified.
		if ((dialogID >= 0) && (activity != null)) {
			activity.removeDialog(dialogID);
		}
		activity = null;
	}
}
