/*
 * Downloads HTTP content into byte arrays in one of two ways. The static getData and getString
 * block the calling thread. An instance instead runs a background thread that fetches with an
 * optional POST body and reports through a CommunicatorDelegate. Both paths make up to
 * MAX_TRY_COUNT attempts and pause 100 ms after each failed one. Both can share one lazily built
 * static client, whose cookie store and context persist across requests. An instance must be
 * constructed and then started once. interrupt detaches the worker, which then stops at its next
 * check and drops its result without a further callback.
 */
package com.belnovo.icity.application.data;

import com.zalmerel.AppManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Communicator {
	/**
	 * Total attempts per download, not extra retries: 2 means one retry.
	 */
	private static final int MAX_TRY_COUNT = 2;

	/**
	 * Read buffer size. A read that fills the whole buffer keeps that buffer as a block without
	 * copying.
	 */
	private static final int BLOCK_SIZE = 4096;
	/**
	 * Connection timeout (10 s) and socket read timeout (60 s), applied to every client built
	 * here.
	 */
	private static final int DEF_CONN_TIMEOUT_MS = 10000;
	private static final int DEF_SOCK_TIMEOUT_MS = 60000;
	
	/**
	 * resultString and resultData are filled before communicatorDataReceived and cleared right
	 * after it, so delegates must copy them during the callback.
	 */
	public String resultString;
	public byte[] resultData;
	/**
	 * Written only by the worker on a failed attempt, so it holds the latest attempt's exception.
	 */
	public Exception lastException;
	
	/**
	 * Built together on the first shared-client request. localContext carries cookieStore and is
	 * passed to every execute call, including those on separate clients, so cookies are shared
	 * whenever it exists.
	 */
	public static CookieStore cookieStore;
	static HttpClient httpClient;
	static HttpContext localContext;

	public CommunicatorDelegate delegate;
	public String url;
	
	/**
	 * The worker allowed to deliver a result. The worker compares itself with this field between
	 * steps, so setting it to null cancels the download.
	 */
	Thread thread;
	
	/**
	 * Only builds the worker; nothing is fetched until start. A null post selects GET, and any
	 * other value is sent as the POST body.
	 */
	public Communicator(final String addres,final String post,CommunicatorDelegate delegate,final boolean separatedHttpClient) {
		this.delegate = delegate;
		this.url = addres;
		
		thread = new Thread() {
			public void run() {
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
				// Raises the priority at both the Java level and the Linux thread level, where 0
				// is the default nice value.
				android.os.Process.setThreadPriority(0);
				resultData = getDataInThread(url,post,separatedHttpClient);
				CommunicatorDelegate d;
				// A null result covers non-200 responses, exceptions, exhausted attempts and
				// cancellation alike.
				if (resultData!=null) {
					resultString = Communicator.convertDataToString(resultData);
					if ((d = Communicator.this.delegate)!=null) d.communicatorDataReceived(Communicator.this);
				} else
					if ((d = Communicator.this.delegate)!=null) d.communicatorDataNotReceived(Communicator.this);
				// Dropping the delegate and payload after the callback lets the instance be
				// collected. It also means the result fields are only valid inside the callback.
				Communicator.this.delegate = null; thread = null; resultData = null; resultString = null;
			}
		};
	}
	
	/**
	 * Call once per instance: the worker thread cannot be started again, and it is set to null
	 * after its run.
	 */
	public synchronized void start(boolean tick) {
		thread.start();
	}
	
	/**
	 * Cancels by setting thread to null. The delegate hears communicatorInterrupted only if notify
	 * is true and the worker is still alive. Nothing is closed here, so the worker stops at its
	 * next check.
	 */
	public synchronized void interrupt(boolean notify) {
		if (thread!=null&&thread.isAlive()&&notify&&delegate!=null)
			delegate.communicatorInterrupted(this);
		thread = null; delegate = null;
	}
	
	/**
	 * Decodes as UTF-8. For example, the five bytes EF BB BF 41 42 yield "AB". Returns null for
	 * null input or a failed decode.
	 */
	public static String convertDataToString(byte resultData[]) {
		String r = null;
		if (resultData!=null) {
			try {
				// skip the UTF-8 byte order mark
				if (	(resultData.length>=3)
						&&(resultData[0]==(byte)0xEF)
						&&(resultData[1]==(byte)0xBB)
						&&(resultData[2]==(byte)0xBF)
					) r = new String(resultData,3,resultData.length-3,"UTF-8");
				else
					r = new String(resultData,"UTF-8");
			} catch (Exception ex) {
				AppManager.log("Can't convert to string.");
			}
		}
		return r;
	}
	
	/**
	 * Blocking GET followed by UTF-8 decoding. Returns null when the download failed.
	 */
	public static String getString(final String addres,final String userName,final String userPassword,final boolean separatedHttpClient) {
		byte[] data = Communicator.getData(addres,userName,userPassword,separatedHttpClient);
		return Communicator.convertDataToString(data);
	}
	
	/**
	 * Blocking GET on the calling thread. Credentials, when given with a non-empty user name, are
	 * registered for the URL's host and port. Returns the whole body, or null after every attempt
	 * failed.
	 */
	public static byte[] getData(String url,final String userName,final String userPassword,final boolean separatedHttpClient) {
		byte[] result = null;
		int tryCount = MAX_TRY_COUNT;
		while (result==null&&tryCount>0) {
			InputStream is = null;
			
			HttpClient hc = null;
			try {
				// The shared client, cookie store and context are created together only when
				// httpClient is null. After resetHttpClient, all three are rebuilt here.
				if (!separatedHttpClient) {
					if (httpClient==null) {
						cookieStore = new BasicCookieStore();
				        localContext = new BasicHttpContext();
				        localContext.setAttribute(ClientContext.COOKIE_STORE,cookieStore);
						
						HttpParams p = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(p, DEF_CONN_TIMEOUT_MS);
						HttpConnectionParams.setSoTimeout(p, DEF_SOCK_TIMEOUT_MS);
						httpClient = new DefaultHttpClient(p);
					}
					hc = httpClient;
				} else {
					HttpParams p = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(p, DEF_CONN_TIMEOUT_MS);
					HttpConnectionParams.setSoTimeout(p, DEF_SOCK_TIMEOUT_MS);
					hc = new DefaultHttpClient(p);
				}
				
				if (hc!=null) {
					// Locking the client serializes requests that share it, including credential
					// changes. A per-call client is locked only by this call.
					synchronized (hc) {
						if (!url.toLowerCase().startsWith("http"))
							url = "http://"+url;
						if (userName!=null&&!userName.equals("")&&userPassword!=null) {
							// A missing port (-1) falls back to the scheme default, e.g. 80 for
							// http, so the credential scope matches the host and port actually
							// contacted.
							URL authUrl = new URL(url);
							((DefaultHttpClient)hc).getCredentialsProvider().setCredentials(new AuthScope(authUrl.getHost(),authUrl.getPort()==-1?authUrl.getDefaultPort():authUrl.getPort()),
							new UsernamePasswordCredentials(userName,userPassword));
						}

						AppManager.log("Communicator is starting to download something from this URL: "+url);
						HttpGet httpRequest;
						httpRequest = new HttpGet(new URL(url).toURI());
						// gzip is only requested here. The body is unwrapped below only if the
						// server confirms gzip in Content-Encoding.
						httpRequest.setHeader("Accept-Encoding", "gzip");
						HttpResponse resp = hc.execute(httpRequest,localContext);
						// Any status other than 200 leaves is null, so the attempt counts as
						// failed and is retried.
						if (resp.getStatusLine().getStatusCode()==200) {
							HttpEntity entity = resp.getEntity();
							if (entity!=null) {
								is = new BufferedHttpEntity(entity).getContent();
								Header contentEncoding = resp.getFirstHeader("Content-Encoding");
								// если оказался gzip поток, то надо обернуть is в GZIPInputStream
								if (is!=null&&contentEncoding!=null&&contentEncoding.getValue().equalsIgnoreCase("gzip"))
									is = new GZIPInputStream(is);
							}
						}
						
						// Reads until end of stream and trims each short read to its length, so
						// the blocks add up to fullSize. For example, reads of 4096, 4096 and 1808
						// give fullSize 10000. Zero-length reads add nothing.
						if (is!=null) {
							Vector<byte[]> blocks = new Vector<byte[]>();
							int len; int fullSize = 0;
							do {
								byte[] chunk = new byte[BLOCK_SIZE];
								len = is.read(chunk,0,BLOCK_SIZE);
								if (len>0) {
									if (len==BLOCK_SIZE) blocks.add(chunk);
									else {
										byte[] smallChunk = new byte[len];
										System.arraycopy(chunk,0,smallChunk,0,len);
										blocks.add(smallChunk);
									}
									fullSize+=len;
								}
							} while (len>-1);
							result = new byte[fullSize];
							int copyPos = 0;
							// Concatenates the blocks in order and removes each one from the list
							// once copied.
							while (blocks.size()>0) {
								byte[] chunk = blocks.elementAt(0);
								System.arraycopy(chunk,0,result,copyPos,chunk.length);
								copyPos+=chunk.length;
								blocks.remove(0);
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any failure, such as a timeout or a malformed URL, is only logged and leaves
				// result null for the next attempt.
				AppManager.log(ex.toString()+" ("+url+")");
			} finally {
				if (is!=null) {
					try {
						is.close();
					} catch (Exception ex2) {}
				}
				// Only a per-call client is shut down; the shared one stays open for later calls.
				if (separatedHttpClient&&hc!=null) hc.getConnectionManager().shutdown();
			}
			// дадим небольшой шанс отработать другой
			if (result==null)
				try {
					Thread.currentThread().sleep(100);
				} catch (Exception exx) {}
			tryCount--;
		}

		return result;
	}
	
	/**
	 * The worker-side download. It works like getData but without credentials and with an optional
	 * POST. After each step it checks that this thread is still the current worker, so interrupt
	 * ends the attempts and discards partial data.
	 */
	private byte[] getDataInThread(String addres,final String post,final boolean separatedHttpClient) {
		byte[] result = null;
		int tryCount = MAX_TRY_COUNT;
		while (result==null&&tryCount>0&&Thread.currentThread()==thread) {
			InputStream is = null;
			
			HttpClient hc = null, sharedHc = null;
			try {
				// Sets the JVM-wide http.keepAlive property, which applies to the whole process
				// and not just this request.
				System.setProperty("http.keepAlive","false");
				
				// https addresses never use the shared client and get a fresh client on every
				// attempt. The kind of client depends on whether a raw resource named kekkh exists
				// in AppManager.MAIN_PACKAGE; an id of 0 means it was not found.
				if (addres.startsWith("https://")) {
					int id = AppManager.getApplicationContext().getResources().getIdentifier("kekkh","raw",AppManager.MAIN_PACKAGE);
					if (id==0) hc = new MyHttpClient(AppManager.getApplicationContext());
					else {
						HttpParams p = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(p, DEF_CONN_TIMEOUT_MS);
						HttpConnectionParams.setSoTimeout(p, DEF_SOCK_TIMEOUT_MS);
						hc = new DefaultHttpClient(p);
					}
				} else {
					if (!separatedHttpClient) {
						if (httpClient==null) {
							cookieStore = new BasicCookieStore();
					        localContext = new BasicHttpContext();
					        localContext.setAttribute(ClientContext.COOKIE_STORE,cookieStore);
							
							HttpParams p = new BasicHttpParams();
							HttpConnectionParams.setConnectionTimeout(p, DEF_CONN_TIMEOUT_MS);
							HttpConnectionParams.setSoTimeout(p, DEF_SOCK_TIMEOUT_MS);
							httpClient = new DefaultHttpClient(p);
						}
						// sharedHc marks the shared client so that finally leaves it open.
						hc = sharedHc = httpClient;
					} else {
						HttpParams p = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(p,DEF_CONN_TIMEOUT_MS);
						HttpConnectionParams.setSoTimeout(p,DEF_SOCK_TIMEOUT_MS);
						hc = new DefaultHttpClient(p);
					}
				}
				
				if (hc!=null) {
					synchronized (hc) {
						if (!addres.toLowerCase().startsWith("http")) addres = "http://"+addres;
						AppManager.log(
							"Communicator is starting to download something from this URL: "+addres
						);
						HttpUriRequest httpRequest;
						// A POST body is sent as UTF-8 with a SOAP 1.2 content type and does not
						// request gzip; only GET asks for gzip.
						if (post!=null) { // add POST params
							httpRequest = new HttpPost(new URL(addres).toURI());
							((HttpPost)httpRequest).setEntity(new StringEntity(post,"UTF8"));
							((HttpPost)httpRequest).setHeader("Content-Type", "application/soap+xml; charset=utf-8");
						} else {
							httpRequest = new HttpGet(new URL(addres).toURI());
							httpRequest.setHeader("Accept-Encoding", "gzip");
						}
						HttpResponse resp = hc.execute(httpRequest,localContext);
						if (resp.getStatusLine().getStatusCode()==200) {
							HttpEntity entity = resp.getEntity();
							if (entity!=null) {
								is = new BufferedHttpEntity(entity).getContent();
								Header contentEncoding = resp.getFirstHeader("Content-Encoding");
								// если оказался gzip поток, то надо обернуть is в GZIPInputStream
								if (is!=null&&contentEncoding!=null&&contentEncoding.getValue().equalsIgnoreCase("gzip"))
									is = new GZIPInputStream(is);
							}
						}
						// A cancelled worker skips reading. An interrupt during reading stops the
						// loop after the current block, and the buffered blocks are then
						// discarded.
						if (is!=null&&Thread.currentThread()==thread) {
							Vector<byte[]> blocks = new Vector<byte[]>();
							int len; int fullSize = 0;
							do {
								byte[] chunk = new byte[BLOCK_SIZE];
								len = is.read(chunk, 0, BLOCK_SIZE);
								if (len>0) {
									if (len==BLOCK_SIZE) blocks.add(chunk);
									else {
										byte[] smallChunk = new byte[len];
										System.arraycopy(chunk, 0, smallChunk, 0, len);
										blocks.add(smallChunk);
									}
									fullSize+=len;
								}
							} while (len>-1&&Thread.currentThread()==thread);
							if (Thread.currentThread()==thread) {
								result = new byte[fullSize];
								int copyPos = 0;
								while (blocks.size()>0) {
									byte[] chunk = blocks.elementAt(0);
									System.arraycopy(chunk,0,result,copyPos,chunk.length);
									copyPos+=chunk.length;
									blocks.remove(0);
									System.gc();
								}
								AppManager.log(fullSize+" bytes received.");
							}
						}
					}
				}
			} catch (Exception ex) {
				// Overwritten by each later failure and never cleared on success.
				lastException = ex;
				AppManager.log(ex.toString()+" ("+addres+")");
			} finally {
				if (is!=null) {
					try {
						is.close();
					} catch (Exception ex2) {}
				}
				// Per-attempt clients, whether https or separated, are shut down; only the shared
				// one is kept.
				if (hc!=null&&hc!=sharedHc) hc.getConnectionManager().shutdown();
			}
			// дадим небольшой шанс отработать другой
			if (result==null)
				try {
					Thread.currentThread().sleep(100);
				} catch (Exception ex) {}
			tryCount--;
		}

		return result;

	}
	
	/**
	 * The next shared-client request then builds a new client with a fresh cookie store and
	 * context, so earlier cookies are lost.
	 */
	public static void resetHttpClient() {
		httpClient = null;
	}
}
