package com.belnovo.icity.application.data;

import android.content.Context;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * HttpClient for the https addresses of Communicator. http goes to port 80 as usual; https goes
 * to port 443 through the standard socket factory, which verifies certificates and host names.
 */
public class MyHttpClient extends DefaultHttpClient {
	private static final int CONN_TIMEOUT_MS = 10000;
	private static final int SOCK_TIMEOUT_MS = 60000;

	final Context context;

	public MyHttpClient(Context context) {
		this.context = context;
		HttpConnectionParams.setConnectionTimeout(getParams(), CONN_TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(getParams(), SOCK_TIMEOUT_MS);
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new ThreadSafeClientConnManager(getParams(), registry);
	}
}
