/*
 * Base for AsyncTask subclasses that each perform one HTTP request, described by fields set at
 * construction. These are the URL, GET or POST, form parameters, optional Basic credentials, a
 * flag for the alternative HTTPS client, a dialog id and caller data. Subclasses read these
 * protected fields in their lifecycle hooks and report through the two-callback listener. Each
 * result is tagged with reqID, so one listener can serve several tasks.
 */
package com.peldevo.library.comm;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public abstract class HttpAsyncTask<T, V, Z>
extends AsyncTask<T, V, Z> {
	
	/**
	 * BinaryHttpAsyncTask calls onBackgroundTaskFinished from doInBackground and
	 * onSimpleHttpAsyncTaskFinished from onPostExecute. Both callbacks receive the task itself, so
	 * a listener can read getReqID or getUserData.
	 */
	public static interface HttpAsyncTaskListener<Z> {
		public abstract void onSimpleHttpAsyncTaskFinished(int reqID, Z result, HttpAsyncTask<?, ?, ?> task);
		public abstract void onBackgroundTaskFinished(int reqID, Z result, HttpAsyncTask<?, ?, ?> task);
	}
	
	/**
	 * The -1 defaults mark no dialog and no request id. Each constructor overwrites only the
	 * fields it takes, and the rest keep these values.
	 */
	protected int dialogID = -1;
	protected String url = null;
	protected Activity activity = null;
	protected int reqID = -1;
	protected boolean isPost = false;
	protected List<BasicNameValuePair> params = null;
	protected String userLogin = null;
	protected String userPass = null;
	protected boolean needsTrustyHttpClient = false;
	protected Object userData = null;
	
	public HttpAsyncTask(Activity _activity, int _dialogID, String _url, int _reqID) {
		dialogID = _dialogID;
		url = _url;		
		activity = _activity;
		reqID = _reqID;
	}
	
	public HttpAsyncTask(Activity _activity, int _dialogID, String _url, int _reqID, boolean _isPost,
			List<BasicNameValuePair> _params) {
		dialogID = _dialogID;
		url = _url;		
		activity = _activity;
		reqID = _reqID;

		isPost = _isPost;
		params = _params;
	}
		
	public HttpAsyncTask(Activity _activity, int _dialogID, String _url, int _reqID, boolean _isPost,
			List<BasicNameValuePair> _params, String _userLogin, String _userPass) {
		dialogID = _dialogID;
		url = _url;		
		activity = _activity;
		reqID = _reqID;

		isPost = _isPost;
		params = _params;
		
		userLogin = _userLogin;
		userPass = _userPass;
	}

	public HttpAsyncTask(Activity _activity, int _dialogID, String _url, int _reqID, boolean _isPost,
			List<BasicNameValuePair> _params, String _userLogin, String _userPass, boolean _needsTrustyHttpClient) {
		dialogID = _dialogID;
		url = _url;		
		activity = _activity;
		reqID = _reqID;

		isPost = _isPost;
		params = _params;
		
		userLogin = _userLogin;
		userPass = _userPass;
		
		needsTrustyHttpClient = _needsTrustyHttpClient;
	}

	public HttpAsyncTask(Activity _activity, int _dialogID, String _url, int _reqID, boolean _isPost,
			List<BasicNameValuePair> _params, String _userLogin, String _userPass, boolean _needsTrustyHttpClient, Object _userData) {
		dialogID = _dialogID;
		url = _url;		
		activity = _activity;
		reqID = _reqID;

		isPost = _isPost;
		params = _params;
		
		userLogin = _userLogin;
		userPass = _userPass;
		
		needsTrustyHttpClient = _needsTrustyHttpClient;
		
		// Only this constructor sets userData; a task built with any other constructor returns
		// null from getUserData.
		userData = _userData;
	}

	public int getReqID() {
		return reqID;
	}
	
	public Object getUserData() {
		return userData;
	}

	/**
	 * Redeclared abstract, so every subclass must supply its own pre-execute step instead of
	 * inheriting AsyncTask's empty one.
	 */
	protected abstract void onPreExecute();

	@Override
	protected abstract Z doInBackground(T... params);

	/**
	 * Run on the UI thread after {@link #publishProgress} is invoked.
	 * The specified values are the values passed to {@link #publishProgress}.
	 * 
	 * @see #publishProgress
	 * @see #doInBackground
	 */
	@Override
	protected abstract void onProgressUpdate(V... values);

	@Override
	protected abstract void onPostExecute(Z result);
	
	/**
	 * Runs on the UI thread after {@link #cancel(boolean)} is invoked and
	 * {@link #doInBackground(Object[])} has finished.
	 * 
	 * @see #cancel(boolean)
	 * @see #isCancelled()
	 */
	@Override
	protected abstract void onCancelled();
}
