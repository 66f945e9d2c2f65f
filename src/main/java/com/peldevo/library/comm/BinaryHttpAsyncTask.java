/*
 * Runs one HTTP request on a background thread and returns the response body as raw bytes, showing
 * an optional dialog on the owning activity while it runs. The request settings live in the fields
 * of HttpAsyncTask. doInBackground picks the matching HttpHelper.getBytesFromURL overload. The
 * listener is told of the result twice: first on the worker thread, then on the UI thread.
 */
package com.peldevo.library.comm;

import android.app.Activity;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BinaryHttpAsyncTask
	extends HttpAsyncTask<Void, Void, byte []> {

	public static interface BinaryHttpAsyncTaskListener extends HttpAsyncTaskListener<byte []> {}
	
	private BinaryHttpAsyncTaskListener listener = null;
	
	public BinaryHttpAsyncTask(Activity _activity, BinaryHttpAsyncTaskListener _listener, int _dialogID, String _url, int _reqID) {
		super(_activity, _dialogID, _url, _reqID);
		listener = _listener;		
	}
	
	public BinaryHttpAsyncTask(Activity _activity, BinaryHttpAsyncTaskListener _listener, int _dialogID, String _url, int _reqID,
			boolean _isPost, List<BasicNameValuePair> _params) {
		super(_activity, _dialogID, _url, _reqID, _isPost, _params);
		listener = _listener;
	}

	public BinaryHttpAsyncTask(Activity _activity, BinaryHttpAsyncTaskListener _listener,
			int _dialogID, String _url, int _reqID, boolean _isPost,
			List<BasicNameValuePair> _params, String _userLogin, String _userPass) {
		super(_activity, _dialogID, _url, _reqID, _isPost, _params, _userLogin, _userPass);
		listener = _listener;
	}

	public BinaryHttpAsyncTask(Activity _activity, BinaryHttpAsyncTaskListener _listener,
			int _dialogID, String _url, int _reqID, boolean _isPost,
			List<BasicNameValuePair> _params, String _userLogin, String _userPass, boolean needsTrustyHttpClient) {
		super(_activity, _dialogID, _url, _reqID, _isPost, _params, _userLogin, _userPass, needsTrustyHttpClient);
		listener = _listener;
	}

	@Override
	protected void onPreExecute() {            
		// A negative dialogID means no dialog. The same check guards removeDialog later, so
		// showing and removing stay paired.
		if (dialogID >= 0  &&  activity != null) {
			activity.showDialog(dialogID);
		}
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		byte [] _ret;
		
		// Credentials count only when both login and password are non-null. If either is missing,
		// the request is sent without an Authorization header.
		if (userLogin != null  &&  userPass != null  &&  needsTrustyHttpClient) {
			_ret = HttpHelper.getBytesFromURL(url, isPost, this.params, userLogin, userPass, true);			
		}
		else if (userLogin != null  &&  userPass != null) {
			_ret = HttpHelper.getBytesFromURL(url, isPost, this.params, userLogin, userPass);			
		}
		else if (needsTrustyHttpClient) {
			_ret = HttpHelper.getBytesFromURL(url, isPost, this.params, null, null, true);			
		}
		else {
			_ret = HttpHelper.getBytesFromURL(url, isPost, this.params);
		}
		
        // This runs on the worker thread before the result is handed back, so the listener must
        // not touch views here. _ret is null if the request or the read failed.
        if (listener != null) {
        	listener.onBackgroundTaskFinished(reqID, _ret, this);
        }		
		return _ret;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) { }

	@Override
	protected void onPostExecute(byte[] result) {
		if (dialogID >= 0  &&  activity != null) {
			activity.removeDialog(dialogID);
		}
		// Cleared after the dialog is removed, so the finished task keeps no reference to the
		// activity.
		activity = null;
        if (listener != null) {
        	listener.onSimpleHttpAsyncTaskFinished(reqID, result, this);
        }
		
	}
	
	@Override
	protected void onCancelled() {		
		if (dialogID >= 0  &&  activity != null) {
			activity.removeDialog(dialogID);
		}
		activity = null;
	}
	
}
