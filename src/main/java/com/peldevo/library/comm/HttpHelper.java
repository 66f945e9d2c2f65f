/*
 * Static helpers that send GET or POST requests through Apache HttpClient and read the response
 * body as a string or as bytes. Each getStringFromURL and getBytesFromURL overload calls doHttpGet
 * or doHttpPost. That call builds a fresh client from getClient or getTrustyHttpClient, adds query
 * or form parameters and an optional Basic Authorization header, and executes the request.
 * parseResponse or parseResponseToBytes then reads the entity. Failures are logged and turned into
 * null rather than thrown, so callers must check for null.
 */
package com.peldevo.library.comm;

import android.content.Context;

import com.peldevo.library.utils.JSONHelpers;
import com.peldevo.library.utils.SysTools;
import com.peldevo.library.utils.YWLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class HttpHelper {
		
	public static final String LOG_TAG = "library.comm.HttpHelper";
	
	/**
	 * Gates the extra logging in getClient, getTrustyHttpClient and getGetURLWithParams; the last
	 * logs the full request URL with its query string.
	 */
	public static boolean DEBUG = false;
	public static void setDebugEnabledFromManifest(Context _context) { DEBUG = SysTools.getDebugFlag(_context); }

	/**
	 * Both timeouts are in milliseconds and are read each time a client is built, so a change
	 * affects only requests started afterwards.
	 */
	public static int connectionTO = 20000;	// 20 seconds
	public static int soTO = 60000;			// 60 seconds

	public static String getStringFromURL(String _url) {
		String _responseStr = null;

		// A GET with no parameters or credentials. A null response means execute threw and the
		// error was logged.
		HttpResponse _response = HttpHelper.doHttpGet(_url);
		
		if (_response != null) {
			_responseStr = HttpHelper.parseResponse(_response);
		}
		return _responseStr;
	}

	public static String getStringFromURL(String _url, boolean _isPost, List<BasicNameValuePair> _params) {
		String _responseStr = null;

		HttpResponse response = null;
		if (_isPost) {
			response = HttpHelper.doHttpPost(_url, _params);			
		}
		else {
			response = HttpHelper.doHttpGet(_url, _params);
		}
		if (response != null) {
			_responseStr = HttpHelper.parseResponse(response);
		}
		return _responseStr;
	}
	
	public static String getStringFromURL(String _url, boolean _isPost, List<BasicNameValuePair> _params, String _login, String _pass) {
		String _responseStr = null;

		HttpResponse response = null;
		if (_isPost) {
			// Null is passed for the raw body, so only the form parameters are sent.
			response = HttpHelper.doHttpPost(_url, _params, _login, _pass, null, false);			
		}		
		else {
			response = HttpHelper.doHttpGet(_url, _params, _login, _pass, false);			
		}
		if (response != null) {
			_responseStr = HttpHelper.parseResponse(response);
		}
		return _responseStr;
	}

	public static String getStringFromURL(String _url, boolean _isPost, List<BasicNameValuePair> _params, String _login, String _pass, boolean needsTrustyHttps) {
		String _responseStr = null;

		HttpResponse response = null;
		if (_isPost) {
			response = HttpHelper.doHttpPost(_url, _params, _login, _pass, null, needsTrustyHttps);			
		}		
		else {
			response = HttpHelper.doHttpGet(_url, _params, _login, _pass, needsTrustyHttps);			
		}
		if (response != null) {
			_responseStr = HttpHelper.parseResponse(response);
		}
		return _responseStr;
	}

	public static byte [] getBytesFromURL(String _url) {
		byte [] _bytes = (byte [])null;
		
		HttpResponse _response = HttpHelper.doHttpGet(_url);
		
		if (_response != null) {
			_bytes = HttpHelper.parseResponseToBytes(_response);
		}
		return _bytes;
	}
	
	public static byte [] getBytesFromURL(String _url, boolean _isPost, List<BasicNameValuePair> _params) {
		byte [] _bytes = (byte [])null;
		
		HttpResponse response = null;
		if (_isPost) {
			response = HttpHelper.doHttpPost(_url, _params);
		}		
		else {
			// Same as doHttpGet(_url, _params); this GET path never uses the alternative client.
			response = HttpHelper.doHttpGet(_url, _params, null, null, false);
		}
		if (response != null) {
			_bytes = HttpHelper.parseResponseToBytes(response);
		}
		return _bytes;
	}
	
	public static byte [] getBytesFromURL(String _url, boolean _isPost, List<BasicNameValuePair> _params, String _login, String _pass) {
		byte [] _bytes = (byte [])null;
		
		HttpResponse response = null;
		if (_isPost) {
			response = HttpHelper.doHttpPost(_url, _params, _login, _pass, null, false);			
		}		
		else {
			response = HttpHelper.doHttpGet(_url, _params, _login, _pass, false);			
		}
		if (response != null) {
			_bytes = HttpHelper.parseResponseToBytes(response);
		}
		return _bytes;
	}

	public static byte [] getBytesFromURL(String _url, boolean _isPost, List<BasicNameValuePair> _params, String _login, String _pass, boolean needsTrustyHttps) {
		byte [] _bytes = (byte [])null;
		
		HttpResponse response = null;
		if (_isPost) {
			response = HttpHelper.doHttpPost(_url, _params, _login, _pass, null, needsTrustyHttps);			
		}		
		else {
			response = HttpHelper.doHttpGet(_url, _params, _login, _pass, needsTrustyHttps);			
		}
		if (response != null) {
			_bytes = HttpHelper.parseResponseToBytes(response);
		}
		return _bytes;
	}
	
	public static String parseResponse(HttpResponse response) {
		// parse response
		String result = null;
		InputStream in = null;
		try {
			in = response.getEntity().getContent();
			// Reads UTF-8 text line by line and appends a newline after each line. CRLF endings
			// therefore become LF, and any non-empty result ends with a newline; for "a\r\nb" the
			// result is "a\nb\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8192);
			StringBuilder str = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			result = str.toString();
		} catch (Exception e) {
			YWLog.e(LOG_TAG, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					YWLog.e(LOG_TAG, e);
				}
			}
		}
		return result;
	}
	
	public static byte [] parseResponseToBytes(HttpResponse response) {		
		// parse response
		byte [] _bytes = (byte [])null;
		InputStream is = null;
		try {
			is = response.getEntity().getContent();			
			BufferedInputStream bis = new BufferedInputStream(is, 8192);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			// Copies one byte at a time through the buffered stream; the ByteArrayBuffer grows
			// past its initial 50-byte capacity as needed.
			while ((current = bis.read()) != -1) {
				baf.append((byte)current);
			}
			_bytes = baf.toByteArray();
		} catch (Exception e) {
			YWLog.e(LOG_TAG, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					YWLog.e(LOG_TAG, e);
				}
			}
		}
		return _bytes;
	}

	public static HttpResponse doHttpGet(String _urlStr) {	
		return HttpHelper.doHttpGet(_urlStr, null, null, null, false);
	}

	public static HttpResponse doHttpGet(String _urlStr, List<BasicNameValuePair> _params) {	
		return HttpHelper.doHttpGet(_urlStr, _params, null, null, false);
	}
	
	public static HttpResponse doHttpPost(String _urlStr, List<BasicNameValuePair> _params) {		
		return HttpHelper.doHttpPost(_urlStr, _params, null, null, null, false);
	}
	
	public static HttpResponse doHttpPost(String _urlStr, byte [] _data) {		
		return HttpHelper.doHttpPost(_urlStr, null, null, null, _data, false);
	}

	public static HttpResponse doHttpGet(String _urlStr, 
			List<BasicNameValuePair> _params,
			String _login,
			String _pass,
			boolean _needsTrustyHttps) {

		// A new client and connection manager are built for every request, so no connection is
		// reused between calls.
		HttpClient httpClient = null;
		if (_needsTrustyHttps) {
			httpClient = getTrustyHttpClient();
		}
		else {
			httpClient = getClient();
		}		
		String _getURL = _urlStr;
		// Without parameters the URL is used as given; with them getGetURLWithParams appends a
		// query string.
		if (_params != null) {
			_getURL = HttpHelper.getGetURLWithParams(_urlStr, _params);
		}
		HttpGet getRequest = new HttpGet(_getURL);

		HttpResponse response = null;
		try {
			// user login
			if ((_login != null)  &&  (_pass != null)) {
				getRequest.setHeader("Authorization", HttpHelper.getB64Auth(_login, _pass));
			}
			// Network, timeout and protocol exceptions are logged and leave response null. HTTP
			// error statuses still return a response, and its body is parsed like any other.
			response = httpClient.execute(getRequest);			
		}
		catch (Exception e) {
			YWLog.e(LOG_TAG, e);
		}
		return response;
	}
	
	public static HttpResponse doHttpPost(String _urlStr, 
			List<BasicNameValuePair> _params,
			String _login,
			String _pass,
			byte [] _data,
			boolean _needsTrustyHttps) {

		HttpClient httpClient = null;
		if (_needsTrustyHttps) {
			httpClient = getTrustyHttpClient();
		}
		else {
			httpClient = getClient();
		}		
		HttpPost postRequest = new HttpPost(_urlStr);
		
		HttpResponse response = null;
		try {
			// post params first
			if (_params != null) {
				postRequest.setEntity(new UrlEncodedFormEntity(_params, "UTF-8"));
			}
			else if (_data != null) {
				postRequest.setEntity(new ByteArrayEntity(_data));
			}
 
			// user login
			if ((_login != null)  &&  (_pass != null)) {
				postRequest.setHeader("Authorization", HttpHelper.getB64Auth(_login, _pass));
			}			
			
			response = httpClient.execute(postRequest);			
		}
		catch (Exception e) {
			YWLog.e(LOG_TAG, e);
		}
		return response;
	}

	public static DefaultHttpClient getClient() {
		if (DEBUG)  YWLog.log(LOG_TAG, "getClient()");
		
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		
		// Turns off the Expect: 100-continue handshake, so the request body is sent at once
		// instead of waiting for an interim reply from the server.
		params.setBooleanParameter("http.protocol.expect-continue", false);
		HttpConnectionParams.setConnectionTimeout(params, connectionTO);
		HttpConnectionParams.setSoTimeout(params, soTO);
		
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http",  PlainSocketFactory.getSocketFactory(),  80));
		
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		registry.register(new Scheme("https", sslSocketFactory, 443));

		// The thread-safe manager lets the returned client be shared across threads, although each
		// helper here builds its own.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);

		return new DefaultHttpClient(manager, params);		
	}
	
	/**
	 * Differs from getClient only in the https socket factory, taken from
	 * TrustySSLSocketFactory.getSocketFactory_2, and in the hostname verifier it sets.
	 */
	public static HttpClient getTrustyHttpClient() {
		if (DEBUG)  YWLog.log(LOG_TAG, "getTrustyHttpClient()");
		
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		
		params.setBooleanParameter("http.protocol.expect-continue", false);
		HttpConnectionParams.setConnectionTimeout(params, connectionTO);
		HttpConnectionParams.setSoTimeout(params, soTO);
		
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http",  PlainSocketFactory.getSocketFactory(),  80));
		
		SSLSocketFactory sslSocketFactory = TrustySSLSocketFactory.getSocketFactory_2();
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		registry.register(new Scheme("https", sslSocketFactory, 443));

		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);

		return new DefaultHttpClient(manager, params);		
	}	
	
	public static String getFileNameFromURL(String _url) {
		String _fileName = null;
		if (_url != null) {
			int _si = _url.lastIndexOf("/", _url.length()-1);
			_fileName = _url.substring(_si+1);
		}
		return _fileName;
	}
	
	public static String getEncoded(String _text, String _enc) {
		// If encoding throws, the original text is returned unchanged; a null input therefore
		// comes back as null.
		String _encoded = _text;
		try {
			_encoded = URLEncoder.encode(_text, _enc);
		}
		catch (Exception e) {
			YWLog.e(LOG_TAG, e);
		}
		return _encoded;
	}
	
	public static String getUtf8Encoded(String _text) {
		String _encoded = _text;
		try {
			_encoded = URLEncoder.encode(_text, "UTF-8");
		}
		catch (Exception e) {
			YWLog.e(LOG_TAG, e);
		}
		return _encoded;
	}

	/**
	 * Prepare Basic Authorization string to send to the server
	 * @param login
	 * @param pass
	 * @return
	 */
	public static String getB64Auth(String login, String pass) {
		// Joins login and password with a colon and converts them with getBytes() in the platform
		// default charset. The bytes go to Base64.encode, with "Basic " put in front. For "user"
		// and "pw" the source is "user:pw", and a null argument becomes the text "null".
		String source=login+":"+pass;
		String ret="Basic "+ Base64.encode(source.getBytes());
		return ret;
	} 

	/**
	 * Create GET URL with the given parameters appended as a query string
	 * 
	 * @param _url
	 * @param _params
	 * @return
	 */
	public static String getGetURLWithParams(String _url,
			List<BasicNameValuePair> _params) {
		
		StringBuffer _sb = new StringBuffer();
		_sb.append(_url);
		if (_params != null) {
			_sb.append("?");
			// Each pair is written as name=value followed by "&". The value is URL-encoded as
			// UTF-8, and a null value is written as empty, so [a=1, b="x y"] on "u" yields
			// "u?a=1&b=x+y&".
			for (BasicNameValuePair _p : _params) {
				_sb.append(_p.getName())
					.append("=")
					.append((_p != null  && _p.getValue() != null) ? getEncoded(_p.getValue(), "UTF-8") : "")
					.append("&");
			}
		}
		String _urlFull = _sb.toString();
		
		if (DEBUG)  YWLog.log(LOG_TAG, _urlFull);
		
		return _urlFull;
	}

	public static String jsonGetOptString(JSONObject json, String key) {
		return JSONHelpers.jsonGetOptString(json, key);
	}		
}
