package com.peldevo.library.comm;

import com.peldevo.library.utils.YWLog;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket factory that trusts every server certificate and every host name. Only meant for
 * test servers with self-signed certificates: it gives no protection against a man in the middle.
 */
public class TrustySSLSocketFactory {

	public static final String LOG_TAG = "library.comm.TrustySSLSocketFactory";

	/** Accepts any certificate chain without checking it. */
	private static class TrustAllManager implements X509TrustManager {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {}
		public void checkServerTrusted(X509Certificate[] chain, String authType) {}
		public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
	}

	/**
	 * A factory for an "https" Scheme built on a TLS context with the trust-all manager. Should
	 * the TLS context be unavailable, the default (checking) factory is returned instead, so the
	 * result is never null.
	 */
	public static SSLSocketFactory getSocketFactory_2() {
		try {
			SSLContext _sslContext = SSLContext.getInstance("TLS");
			_sslContext.init(null, new TrustManager[] { new TrustAllManager() }, null);
			return new SSLSocketFactory(_sslContext, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		}
		catch (Exception e) {
			YWLog.e(LOG_TAG, e);
			return SSLSocketFactory.getSocketFactory();
		}
	}
}
