/*
 * Holds the fixed network endpoints, timeouts, dialog ids and intent request codes used by the
 * photo maker module, gathered in one place as constants.
 */
package com.belnovo.icity.modules.photomaker.data;

public class AppConstants {
    /*
     * Live streaming URL
     */
    public static final String URL_LIVE_STREAM = "http://203.0.113.10:8080/96kbit";

    /*
     * RSS feed URL
     */
    public static final String URL_RSS = "http://news.example/rss_hir.php";

    /*
     * Image upload URL
     */
    public static final String URL_UPLOAD = "http://upload.example/icity_dobozos/photo_locations/add_client_photo/";

    public static final int CONNECTION_TIMEOUT = 10000;

    public static final int SOCKET_TIMEOUT = 10000;
	
	public final int DG_FETCH_RSS = 0;
	public final int DG_WRONG_LINK = 1;

	/* Photo Maker intent request codes */
	public final static int REQUEST_TAKE_PICTURE = 19751017;
	public final static int REQUEST_GALLERY_PICTURE = 19830412;

	public final static int DURATION = 5000;
    public final static int FACEBOOK_LOGIN = 32665;

}
