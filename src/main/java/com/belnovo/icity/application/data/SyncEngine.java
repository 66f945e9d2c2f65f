/*
 * Loads place and event data into the local database, first from bundled raw resources when no
 * stored version exists and then from remote endpoints, while driving a progress dialog and
 * telling a delegate when the sync ends. performSync picks the source: a bundled SQLite file with
 * an optional "json_other" resource, a bundled "json" resource followed by "json_other", or a
 * direct call to startRemoteUpdate. Remote replies come back through the CommunicatorDelegate
 * callbacks, and each one is passed to parse. parse writes records, collects ids whose full
 * records must still be fetched, and reports whether the sync is complete.
 * communicatorDataReceived then fetches those ids in batches and, once the main feed finishes,
 * starts one request to the other feed, flagged here as xr, while sync_state, thread_count and the
 * two id lists are shared across these calls and threads.
 */
package com.belnovo.icity.application.data;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.modules.places.core.data.Place;
import com.belnovo.icity.modules.places.core.data.PlaceCategory;
import com.belnovo.icity.modules.programs.data.Program;
import com.belnovo.icity.modules.programs.data.ProgramCategory;
import com.belnovo.icity.modules.programs.data.ProgramDate;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * startRemoteUpdate resets sync_state, version, xrComm, thread_count and answered, but this class
 * never clears the two id lists or maxcount, so they keep their contents between runs on the same
 * instance.
 */
public class SyncEngine implements CommunicatorDelegate {

    /*** FIELDS ***/

    private static final int SYNC_STATE_LOCAL = -1;
    /**
     * Phases of sync_state: LOCAL while a bundled resource is parsed, INIT until the first remote
     * reply is parsed, NEXT while batched record requests are outstanding, and FINISHED once parse
     * finds nothing pending and no request in flight.
     */
    private static final int SYNC_STATE_INIT = 0;
    private static final int SYNC_STATE_NEXT = 1;
    private static final int SYNC_STATE_FINISHED = 2;

    /**
     * Message key sent through MessageCenter after the other (xr) feed has been parsed and its
     * version stored.
     */
    public static final String SYNC_PERFORMED_PLEASE_UPDATE = "SPPU";

    /**
     * Results of parse: ERROR when the top-level JSON could not be read or an exception escaped
     * the section handlers, OK when ids are still pending or requests are in flight, and
     * OK_FINISHED when neither remains.
     */
    private static final int PARSE_RESULT_ERROR = -1;
    private static final int PARSE_RESULT_OK = 0;
    private static final int PARSE_RESULT_OK_FINISHED = 1;
    /**
     * Resource files are read in 64 KiB chunks. A shorter read is copied into an array of its
     * exact length, so the chunks can later be joined without padding.
     */
    private static final int BLOCK_SIZE = 65536;

    /**
     * Receives syncFinished with an error message or null, plus whether the main feed brought a
     * newer version.
     */
    SyncEngineDelegate delegate = null;

    int sync_state;
    /**
     * Version read from the last parsed main-feed JSON. startRemoteUpdate sets it to -1, so a
     * reply without a version key does not overwrite the stored one.
     */
    long version;
    /**
     * media_root from the last main-feed JSON; it is saved as a SyncProperty whenever it is
     * non-null after the main feed finishes.
     */
    String media_root;
    /**
     * Request to the other feed. Once it is set during a sync, a second finished main-feed reply
     * cannot start another one.
     */
    Communicator xrComm = null;
    /**
     * Version from the last parsed other-feed JSON. It is stored as the "xrVersion" property and
     * used as the last path segment of the next other-feed request.
     */
    long xrVersion;
    /**
     * Set by every callback; it stops the progress ticker started in startRemoteUpdate.
     */
    boolean answered;
    /**
     * Number of remote requests currently in flight, including the xr request.
     */
    long thread_count;
    /**
     * Largest number of pending ids seen during the NEXT phase. It is the denominator of the
     * progress target, so that target rises as the queue drains.
     */
    long maxcount;
    /**
     * Ids, as decimal strings, of places that were listed only by id and method and are waiting to
     * be fetched in full. An id is removed when a full record or a delete for it is parsed.
     */
    ArrayList<String> placeIdsToUpdate;
    /**
     * Same role as placeIdsToUpdate, for events.
     */
    ArrayList<String> eventIdsToUpdate;
    /**
     * May be null; each use in this class checks it first.
     */
    ProgressDialog progressDialog;
    /**
     * Used to post delegate callbacks, the delayed remote start and the progress ticker.
     * performSync posts to it without a null check.
     */
    Handler handler;
    /**
     * Background thread that parses a bundled resource; the thread sets this field back to null
     * when it ends.
     */
    Thread localThread;
    /**
     * True when a stored "version" property above zero existed as performSync began. Together with
     * erroronupdate it decides whether failures reach the delegate as errors.
     */
    boolean updatemode;
    boolean erroronupdate;

    /*** CONSTRUCTORS ***/

    public SyncEngine(SyncEngineDelegate delegate, ProgressDialog progressDialog, Handler handler) {
        // Both id lists start empty here.
        this.delegate = delegate;
        this.progressDialog = progressDialog;
        this.handler = handler;
        placeIdsToUpdate = new ArrayList<String>();
        eventIdsToUpdate = new ArrayList<String>();
    }

    /*** METHODS ***/

    public void performSync(boolean only_without_any_db, boolean erroronupdate) {

        // Chooses where the first data come from. A stored "version" property means a database
        // already exists. Example: stored version 12 makes updatemode true, and with
        // only_without_any_db set the method only reports success through the handler and returns.
        this.erroronupdate = erroronupdate;

        if (progressDialog != null) {
            progressDialog.setProgress(0);
        }

        SyncProperty sp = null;
        updatemode = false;
        try {
            // Building the property is how its existence is tested; any exception leaves sp null
            // and counts as no database.
            sp = new SyncProperty("version");
            updatemode = sp.longValue > 0;
        } catch (Exception ignored) {
        }

        if (sp != null && only_without_any_db) {
            handler.post(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.setProgress(100);
                    }
                    delegate.syncFinished(null, false);
                }
            });
            return;
        }

        /* ПОДКЛЮЧЕНИЕ ЛОКАЛЬНЫХ БАЗ ДАННЫХ SQLITE/JSON */
        AppManager.log("DatabaseHelper.onCreate()");
        // The raw resource named "sqlite" is looked up by name. getIdentifier returns 0 when no
        // such resource exists, and that skips this branch.
        int dbId = AppManager.getApplicationContext().getResources().getIdentifier("sqlite", "raw", AppManager.MAIN_PACKAGE);
        // Prebuilt database path, taken only when no version was stored and the bundled file
        // opens. The bundled database's own version is then read as sp2.
        if (sp == null && dbId != 0 && DatabaseHelper.getInstance().openWithResource(dbId)) {
            /* ТОЛЬКО SQLITE */
            try {
                final SyncProperty sp2 = new SyncProperty("version");

                // With a bundled "json_other" resource, the other feed is parsed on a background
                // thread and the sync ends there without a remote request. Without it, success is
                // reported at once and the remote update starts one second later from sp2.
                final int id = AppManager.getApplicationContext().getResources().getIdentifier("json_other", "raw", AppManager.MAIN_PACKAGE);
                if (id != 0) {
                    localThread = new Thread() {
                        public void run() {
                            try {
                                String jsonString = "";
                                int id = AppManager.getApplicationContext().getResources().getIdentifier("json_other", "raw", AppManager.MAIN_PACKAGE);
                                if (id != 0) {
                                    try {
                                        InputStream plistStream = AppManager.getApplicationContext().getResources().openRawResource(id);
                                        if (plistStream != null) {
                                            int aval = plistStream.available();
                                            AppManager.log("Local JSON's size: " + aval);
                                            int fullsize = 0;
                                            Vector<byte[]> blocks = new Vector<byte[]>();
                                            int readed;
                                            // Reads until read returns -1; zero-length reads add
                                            // nothing. Example: a 150000-byte resource read in
                                            // full blocks gives 65536, then 65536, then an
                                            // 18928-byte copy, so fullsize is 150000.
                                            do {
                                                byte[] block = new byte[BLOCK_SIZE];
                                                readed = plistStream.read(block, 0, BLOCK_SIZE);
                                                if (readed > 0) {
                                                    if (readed == BLOCK_SIZE) {
                                                        blocks.add(block);
                                                    } else {
                                                        byte[] subblock = new byte[readed];
                                                        System.arraycopy(block, 0, subblock, 0, readed);
                                                        blocks.add(subblock);
                                                    }
                                                    fullsize += readed;
                                                }
                                                System.gc();
                                            } while (readed > -1);
                                            // Joins the chunks in order into one array of exactly
                                            // fullsize bytes, removing each chunk once it has been
                                            // copied.
                                            byte[] response = new byte[fullsize];
                                            int offset = 0;
                                            while (blocks.size() > 0) {
                                                byte[] block = blocks.elementAt(0);
                                                System.arraycopy(block, 0, response, offset, block.length);
                                                offset += block.length;
                                                blocks.remove(0);
                                                System.gc();
                                            }
                                            AppManager.log("Loaded JSON's size: " + response.length);
                                            // Decoded as UTF-8. The log multiplies the char count
                                            // by two because each Java char takes two bytes.
                                            jsonString = new String(response, "UTF-8");
                                            AppManager.log("******************** Local data size: " + jsonString.length() + "x2 bytes");
                                            System.gc();
                                            plistStream.close();
                                        }
                                    } catch (Exception ex) {
                                        AppManager.log(ex);
                                    }
                                    // parse only moves INIT to NEXT, so LOCAL stays unless the
                                    // parse finishes. With maxpercent 15, progress is raised to at
                                    // least 15.
                                    sync_state = SYNC_STATE_LOCAL;
                                    // With xr true, categories are saved with isother set and only
                                    // the feed's "version" key is read.
                                    int pres = parse(jsonString, 15, true);
                                    if (pres != PARSE_RESULT_ERROR) {
                                        // The other feed's version is stored only when the JSON
                                        // could be parsed.
                                        new SyncProperty("xrVersion", xrVersion, "").saveToDBTable();
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            // Posted even when reading or parsing failed, so this path always ends
                            // with syncFinished on the handler.
                            handler.post(new Runnable() {
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.setProgress(100);
                                    }
                                    delegate.syncFinished(null, false);
                                }
                            });
                            localThread = null;
                        }
                    };
                    localThread.start();
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.setProgress(100);
                            }
                            delegate.syncFinished(null, false);
                        }
                    });
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            startRemoteUpdate(sp2);
                        }
                    }, 1000);
                }
            } catch (Exception ignored) {
                // A failure while reading sp2 or looking up resources still ends with a success
                // report, and no remote update is started.
                handler.post(new Runnable() {
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.setProgress(100);
                        }
                        delegate.syncFinished(null, false);
                    }
                });
            }
        } else {
            /* ТОЛЬКО JSON */
            final int id = AppManager.getApplicationContext().getResources().getIdentifier("json", "raw", AppManager.MAIN_PACKAGE);
            if (sp == null && id != 0) {
                localThread = new Thread() {
                    public void run() {
                        String jsonString = "";
                        try {
                            InputStream plistStream = AppManager.getApplicationContext().getResources().openRawResource(id);
                            if (plistStream != null) {
                                int aval = plistStream.available();
                                AppManager.log("Local JSON's size: " + aval);
                                int fullsize = 0;
                                Vector<byte[]> blocks = new Vector<byte[]>();
                                int readed;
                                do {
                                    byte[] block = new byte[BLOCK_SIZE];
                                    readed = plistStream.read(block, 0, BLOCK_SIZE);
                                    if (readed > 0) {
                                        if (readed == BLOCK_SIZE) {
                                            blocks.add(block);
                                        } else {
                                            byte[] subblock = new byte[readed];
                                            System.arraycopy(block, 0, subblock, 0, readed);
                                            blocks.add(subblock);
                                        }
                                        fullsize += readed;
                                    }
                                    System.gc();
                                } while (readed > -1);
                                byte[] response = new byte[fullsize];
                                int offset = 0;
                                while (blocks.size() > 0) {
                                    byte[] block = blocks.elementAt(0);
                                    System.arraycopy(block, 0, response, offset, block.length);
                                    offset += block.length;
                                    blocks.remove(0);
                                    System.gc();
                                }
                                AppManager.log("Loaded JSON's size: " + response.length);
                                jsonString = new String(response, "UTF-8");
                                AppManager.log("******************** Local data size: " + jsonString.length() + "x2 bytes");
                                System.gc();
                                plistStream.close();
                            }
                        } catch (Exception ex) {
                            AppManager.log(ex);
                        }
                        // Main-feed parse (xr false), which sets version, media_root and the place
                        // mass-delete id from the resource.
                        sync_state = SYNC_STATE_LOCAL;
                        int pres = parse(jsonString, 15, false);
                        // On success, version and media_root are written first. The sp built from
                        // the parsed version is later passed to startRemoteUpdate, which puts its
                        // longValue in the request path.
                        if (pres != PARSE_RESULT_ERROR) {
                            SyncProperty sp = null;
                            try {
                                sp = new SyncProperty("version", version, "");
                                sp.saveToDBTable();
                                new SyncProperty("media_root", 0, media_root).saveToDBTable();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The other feed's bundled data is parsed after the main feed, in the
                            // same way as on the SQLite path.
                            int id = AppManager.getApplicationContext().getResources().getIdentifier("json_other", "raw", AppManager.MAIN_PACKAGE);
                            if (id != 0) {
                                try {
                                    InputStream plistStream = AppManager.getApplicationContext().getResources().openRawResource(id);
                                    if (plistStream != null) {
                                        int aval = plistStream.available();
                                        AppManager.log("Local JSON's size: " + aval);
                                        int fullsize = 0;
                                        Vector<byte[]> blocks = new Vector<byte[]>();
                                        int readed;
                                        do {
                                            byte[] block = new byte[BLOCK_SIZE];
                                            readed = plistStream.read(block, 0, BLOCK_SIZE);
                                            if (readed > 0) {
                                                if (readed == BLOCK_SIZE) {
                                                    blocks.add(block);
                                                } else {
                                                    byte[] subblock = new byte[readed];
                                                    System.arraycopy(block, 0, subblock, 0, readed);
                                                    blocks.add(subblock);
                                                }
                                                fullsize += readed;
                                            }
                                            System.gc();
                                        } while (readed > -1);
                                        byte[] response = new byte[fullsize];
                                        int offset = 0;
                                        while (blocks.size() > 0) {
                                            byte[] block = blocks.elementAt(0);
                                            System.arraycopy(block, 0, response, offset, block.length);
                                            offset += block.length;
                                            blocks.remove(0);
                                            System.gc();
                                        }
                                        AppManager.log("Loaded JSON's size: " + response.length);
                                        jsonString = new String(response, "UTF-8");
                                        AppManager.log("******************** Local data size: " + jsonString.length() + "x2 bytes");
                                        System.gc();
                                        plistStream.close();
                                    }
                                } catch (Exception ex) {
                                    AppManager.log(ex);
                                }
                                sync_state = SYNC_STATE_LOCAL;
                                pres = parse(jsonString, 15, true);
                                if (pres != PARSE_RESULT_ERROR) {
                                    try {
                                        new SyncProperty("xrVersion", xrVersion, "").saveToDBTable();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // Runs on this background thread, not through the handler.
                            startRemoteUpdate(sp);
                        } else {
                            // A main-feed resource that cannot be parsed ends the sync with the
                            // wrong_data message and no remote update. This call is made from the
                            // background thread.
                            if(delegate != null)
                                delegate.syncFinished(AppManager.getApplicationContext().getResources().getString(R.string.wrong_data), false);
                        }
                        localThread = null;
                    }
                };
                localThread.start();
            } else {
                startRemoteUpdate(sp);
            }
        }
    }

    /**
     * Starts the first remote request and resets per-sync state. The path is idUpdatePath alone
     * when there is no property, or idUpdatePath plus "/" and longValue; for example version 57
     * gives idUpdatePath + "/57". thread_count is set to 1 for this request.
     */
    private void startRemoteUpdate(SyncProperty sp) {
        System.gc();
        sync_state = SYNC_STATE_INIT;
        version = -1;
        xrComm = null;
        ConfigManager cm = ConfigManager.getInstance();
        String path = cm.idUpdatePath + (sp != null ? "/" + sp.longValue : "");
        Communicator c = new Communicator(path, null, this, true);
        c.start(false);
        thread_count = 1;
        answered = false;
        // Ticker that adds one percent every 2 seconds until a callback sets answered. It runs
        // only when both a handler and a dialog exist.
        if (handler != null && progressDialog != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (!answered) {
                        progressDialog.incrementProgressBy(1);
                        handler.postDelayed(this, 2000);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Handles every remote reply, whether main feed, record batch or other feed, one at a time
     * because the method is synchronized. thread_count is lowered before parse, so parse sees zero
     * when this was the last outstanding request.
     */
    public synchronized void communicatorDataReceived(Communicator c) {
        answered = true;
        thread_count--;
        AppManager.log("******************** Remote data size: " + c.resultString.length() + "x2 bytes");
        // Progress target for this reply: 30 for the first reply and 100 otherwise. In the NEXT
        // phase it is 100 minus up to 50, scaled by how much of the queue is left. Example:
        // maxcount 40 with 10 ids left gives 100 - 500/40 = 88.
        int max = 100;
        switch (sync_state) {
            case SYNC_STATE_INIT:
                max = 30;
                break;
            case SYNC_STATE_NEXT:
                int count = placeIdsToUpdate.size() + eventIdsToUpdate.size();
                maxcount = Math.max(maxcount, count);
                // Prevents a division by zero when the queue has always been empty.
                if (maxcount == 0) {
                    maxcount = 1;
                }
                max = 100 - (int) ((count) * 50 / maxcount);
                break;
        }
        int pres;
        boolean xr;
        // A reply counts as the other feed when otherSyncUrl is set and the request URL starts
        // with it. xr then routes the reply through the other-feed parse and completion path.
        if ((ConfigManager.getInstance().otherSyncUrl.length() > 0) && c.url.startsWith(ConfigManager.getInstance().otherSyncUrl)) {
            xr = true;
        } else {
            xr = false;
        }
        if (xr) {
            pres = parse(c.resultString, max, true);
        } else {
            pres = parse(c.resultString, max, false);
        }
        // A parse error is reported unless an existing database is being updated with
        // erroronupdate false. In that case it falls to the last branch and finishes without a
        // message.
        if (pres == PARSE_RESULT_ERROR && (!updatemode || (updatemode && erroronupdate))) {
            delegate.syncFinished(AppManager.getApplicationContext().getResources().getString(R.string.wrong_data), false);
        } else if (pres == PARSE_RESULT_OK && sync_state == SYNC_STATE_NEXT) {
            ConfigManager cm = ConfigManager.getInstance();
            boolean end = false;
            // Keeps at most three requests counted in thread_count, each fetching up to 15 ids,
            // with places taken before events. Example: 40 place ids and nothing in flight give
            // requests for 15, 15 and 10 ids. Later replies start more batches while ids remain.
            while ((thread_count < 3) && !end) {
                Communicator c1 = null;
                if (placeIdsToUpdate.size() > 0) {
                    // The URL is recordUpdatePath/place/ followed by comma-separated ids, then
                    // /pubId/lanWoReg and a platform query. Ids are taken from the front of the
                    // list and removed, so each is requested once unless a later reply queues it
                    // again.
                    String url = cm.recordUpdatePath + "/place/";
                    for (int pc = 0; pc < 15 && placeIdsToUpdate.size() > 0; pc++) {
                        if (pc > 0) {
                            url += ",";
                        }
                        url += placeIdsToUpdate.get(0);
                        placeIdsToUpdate.remove(0);
                    }
                    // Place records are requested with the iOS platform parameter on API 14 and newer
                    if (Build.VERSION.SDK_INT >= 14) {
                        c1 = new Communicator(url + "/" + cm.pubId + "/" + cm.lanWoReg + "?platform=ios", null, this, true);
                    } else {
                        c1 = new Communicator(url + "/" + cm.pubId + "/" + cm.lanWoReg + "?platform=android", null, this, true);
                    }
                } else if (eventIdsToUpdate.size() > 0) {
                    String url = cm.recordUpdatePath + "/event/";
                    for (int pc = 0; pc < 15 && eventIdsToUpdate.size() > 0; pc++) {
                        if (pc > 0) {
                            url += ",";
                        }
                        url += eventIdsToUpdate.get(0);
                        eventIdsToUpdate.remove(0);
                    }
                    // Event batches always use the android platform value.
                    c1 = new Communicator(url + "/" + cm.pubId + "/" + cm.lanWoReg + "?platform=android", null, this, true);
                }
                if (c1 != null) {
                    c1.start(false);
                    thread_count++;
                } else {
                    // With no ids left the loop ends, even when fewer than three requests are in
                    // flight.
                    end = true;
                }
            }
        } else if (pres == PARSE_RESULT_OK_FINISHED) {
            // Main feed done. The stored version is read before it is overwritten, so
            // hasUpdatedData is true only when the received version is larger. Example: stored 12
            // and received 15 gives true, while -1 means no version arrived and nothing is saved.
            if (!xr) {
                boolean hasUpdatedData = false;
                if (version != -1) {
                    try {
                        try {
                            SyncProperty lsp = new SyncProperty("version");
                            hasUpdatedData = (lsp != null && version > lsp.longValue);
                        } catch (IllegalArgumentException ignored) {
                        }
                        new SyncProperty("version", version, "").saveToDBTable();
                    } catch (JSONException ignored) {
                    }
                }
                if (media_root != null) {
                    try {
                        new SyncProperty("media_root", 0, media_root).saveToDBTable();
                    } catch (JSONException ignored) {
                    }
                }
                // Records the completion time in the default shared preferences under
                // lastSyncTime.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppManager.getApplicationContext()).edit();
                editor.putLong("lastSyncTime", System.currentTimeMillis());
                editor.commit();
                // Starts the other feed at most once per sync, using the stored xrVersion in the
                // path. It is counted in thread_count like the batch requests.
                if (xrComm == null && (ConfigManager.getInstance().otherSyncUrl.length() > 0)) {
                    ConfigManager cm = ConfigManager.getInstance();
                    SyncProperty spXrVersion = new SyncProperty("xrVersion");
                    String path = cm.otherSyncUrl + "/" + cm.pubId + "/" + cm.lan + "/" + spXrVersion.longValue;
                    xrComm = new Communicator(path, null, this, true);
                    thread_count++;
                    xrComm.start(false);
                }
                // The delegate hears of completion before the other-feed reply arrives. That reply
                // only stores xrVersion and broadcasts SYNC_PERFORMED_PLEASE_UPDATE.
                delegate.syncFinished(null, hasUpdatedData);
            } else {
                if (xrVersion != -1) {
                    try {
                        new SyncProperty("xrVersion", xrVersion, "").saveToDBTable();
                    } catch (JSONException ignored) {
                    }
                }
                MessageCenter.getInstance().sendMessage(SYNC_PERFORMED_PLEASE_UPDATE, null, true);
            }
        } else {
            // Every remaining case ends the sync without a message, including a parse error in
            // update mode with erroronupdate false.
            delegate.syncFinished(null, false);
        }
    }

    /**
     * Reads one JSON document into the database and returns a PARSE_RESULT value. The optional
     * "data" object may hold place_categories, places, event_categories, date and events; each
     * section is handled on its own, so a bad section is logged and skipped. Only a failure to
     * build the top-level object, or an exception outside the section handlers, leaves the result
     * as ERROR.
     */
    private int parse(String jsonString, int maxpercent, boolean xr) {
        int res = PARSE_RESULT_ERROR;
        try {
            System.gc();
            JSONObject jo = new JSONObject(jsonString);
            int massDeleteId = 0;
            // These keys are read in order inside one try, so a missing key skips the keys after
            // it. For example, a main feed without media_root keeps its version but leaves
            // massDeleteId at 0.
            try {
                if (xr) {
                    xrVersion = jo.getInt("version");
                } else {
                    version = jo.getInt("version");
                    media_root = jo.getString("media_root");
                    massDeleteId = jo.getInt("place_mass_delete_id");
                }
            } catch (JSONException ignored) {
            }
            JSONArray pcs = null;
            JSONObject ps = null;
            JSONArray ecs = null;
            JSONObject ds = null;
            JSONObject es = null;
            if (jo.has("data")) {
                JSONObject data = jo.getJSONObject("data");
                try {
                    if (data.has("place_categories")) {
                        pcs = data.getJSONArray("place_categories");
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (data.has("places")) {
                        ps = data.getJSONObject("places");
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (data.has("event_categories")) {
                        ecs = data.getJSONArray("event_categories");
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (data.has("date")) {
                        ds = data.getJSONObject("date");
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (data.has("events")) {
                        es = data.getJSONObject("events");
                    }
                } catch (Exception ignored) {
                }
            }
            // A positive place_mass_delete_id is passed to Place.massDeleteToId before any new
            // places are written.
            if (massDeleteId > 0) {
                Place.massDeleteToId(DatabaseHelper.getInstance().db, massDeleteId);
            }
            if (pcs != null) {
                try {
                    int i, sum = pcs.length();
                    if (sum > 0) {
                        // A non-empty category list replaces the stored categories: the table is
                        // reset for this feed before each category is saved with isother set to
                        // xr.
                        PlaceCategory.resetDBTable(DatabaseHelper.getInstance().db, xr);
                        int initialPercent = 0;
                        if (progressDialog != null) {
                            initialPercent = progressDialog.getProgress();
                        }
                        // Each section takes a share of the room left between the current progress
                        // and maxpercent: 10% here, 70% for places, 20% for event categories and
                        // for dates, and all of it for events. Example: progress 0 and maxpercent
                        // 30 give 3 points here, and places then get (30 - 3) * 70 / 100 = 18.
                        int percent = (maxpercent - initialPercent) * 10 / 100;
                        for (i = 0; i < sum; i++) {
                            JSONObject item = pcs.getJSONObject(i);
                            if (item != null) {
                                PlaceCategory pc = new PlaceCategory(item);
                                pc.isother = xr;
                                pc.saveToDBTable();
                            }
                            if (progressDialog != null) {
                                progressDialog.setProgress(initialPercent + (percent * (i + 1)) / sum);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppManager.log("Error while parsing place_categories: " + e.toString());
                }
                System.gc();
            }
            if (ps != null) {
                try {
                    int sum, count = 0;
                    int initialPercent = 0;
                    if (progressDialog != null) {
                        initialPercent = progressDialog.getProgress();
                    }
                    int percent = (maxpercent - initialPercent) * 70 / 100;
                    // Keys are counted first so the progress step has a denominator.
                    Iterator itr = ps.keys();
                    while (itr.hasNext()) {
                        itr.next();
                        count++;
                    }
                    if (count > 0) {
                        sum = 0;
                        boolean is_in_transaction = false;
                        int items_in_transaction = 0;
                        itr = ps.keys();
                        JSONObject item;
                        // The loop runs once more than there are keys. That last pass has item
                        // null and commits any open transaction before the loop ends.
                        do {
                            item = null;
                            if (itr.hasNext()) {
                                item = ps.getJSONObject(itr.next().toString());
                            }
                            if (item != null) {
                                try {
                                    long just_an_id = -1;
                                    String method = "";
                                    // A place entry with a title is a full record. An entry
                                    // without one is read as an id and a method; if those are
                                    // missing too, the entry is logged and skipped.
                                    try {
                                        item.getString("title"); // CORNY WAY TO CHECK WHERE DATA IS
                                    } catch (Exception ignored) {
                                        just_an_id = item.getLong("id");
                                        method = item.getString("method");
                                    } // CORNY WAY TO CHECK WHERE DATA IS
                                    if (just_an_id == -1) {
                                        Place p = new Place(item);
                                        if (!is_in_transaction) {
                                            DatabaseHelper.getInstance().db.beginTransaction();
                                            is_in_transaction = true;
                                        }
                                        p.saveToDBTable();
                                        items_in_transaction++;
                                        // Storing a full record cancels any pending fetch for the
                                        // same id.
                                        placeIdsToUpdate.remove("" + p.id);
                                    } else {
                                        Long l = new Long(just_an_id);
                                        // Method "d", in any case, deletes the place and drops any
                                        // pending fetch. Any other method queues the id once, for
                                        // a batch request in the NEXT phase.
                                        if (method.equalsIgnoreCase("d")) {
                                            placeIdsToUpdate.remove("" + l);
                                            Place.deletePlace(DatabaseHelper.getInstance().db, l);
                                            AppManager.log("Place " + just_an_id + " will be deleted.");
                                        } else {
                                            if (!placeIdsToUpdate.contains("" + l)) {
                                                placeIdsToUpdate.add("" + l);
                                            }
                                            AppManager.log("Place " + just_an_id + " will be updated.");
                                        }
                                    }
                                } catch (Exception e) {
                                    AppManager.log("Wrong place data: " + item.toString());
                                    e.printStackTrace();
                                }
                            }
                            // Writes are grouped into transactions of ten places, and the final
                            // null pass commits any smaller remainder.
                            if (is_in_transaction && (items_in_transaction > 9 || item == null)) {
                                DatabaseHelper.getInstance().db.setTransactionSuccessful();
                                DatabaseHelper.getInstance().db.endTransaction();
                                is_in_transaction = false;
                                items_in_transaction = 0;
                            }
                            sum++;
                            if (progressDialog != null) {
                                progressDialog.setProgress(initialPercent + (percent * sum) / count);
                            }
                        } while (item != null);
                    }
                } catch (Exception e) {
                    AppManager.log("Error while parsing places: " + e.toString());
                }
                System.gc();
            }
            if (ecs != null) {
                try {
                    int i, sum = ecs.length();
                    if (sum > 0) {
                        int initialPercent = 0;
                        if (progressDialog != null) {
                            initialPercent = progressDialog.getProgress();
                        }
                        int percent = (maxpercent - initialPercent) * 20 / 100;
                        for (i = 0; i < sum; i++) {
                            JSONObject item = ecs.getJSONObject(i);
                            if (item != null) {
                                // Event categories are saved one by one, with no reset of existing
                                // rows and no transaction.
                                new ProgramCategory(item).saveToDBTable();
                            }
                            if (progressDialog != null) {
                                progressDialog.setProgress(initialPercent + (percent * (i + 1)) / sum);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppManager.log("Error while parsing event_categories: " + e.toString());
                }
                System.gc();
            }
            if (ds != null) {
                try {
                    int sum, count = 0;
                    int initialPercent = 0;
                    if (progressDialog != null) {
                        initialPercent = progressDialog.getProgress();
                    }
                    int percent = (maxpercent - initialPercent) * 20 / 100;
                    Iterator itr = ds.keys();
                    while (itr.hasNext()) {
                        itr.next();
                        count++;
                    }
                    if (count > 0) {
                        sum = 0;
                        itr = ds.keys();
                        JSONObject item;
                        do {
                            item = null;
                            if (itr.hasNext()) {
                                item = ds.getJSONObject(itr.next().toString());
                            }
                            if (item != null) {
                                // Date entries are saved one by one without a transaction; the
                                // loop ends on the first pass with no key left.
                                new ProgramDate(item).saveToDBTable();
                            }
                            sum++;
                            if (progressDialog != null) {
                                progressDialog.setProgress(initialPercent + (percent * sum) / count);
                            }
                        } while (item != null);
                    }
                } catch (Exception e) {
                    AppManager.log("Error while parsing dates: " + e.toString());
                }
                System.gc();
            }
            if (es != null) {
                try {
                    int sum, count = 0;
                    int initialPercent = 0;
                    if (progressDialog != null) {
                        initialPercent = progressDialog.getProgress();
                    }
                    // Events may use all of the remaining room up to maxpercent.
                    int percent = (maxpercent - initialPercent) * 100 / 100;
                    Iterator itr = es.keys();
                    while (itr.hasNext()) {
                        itr.next();
                        count++;
                    }
                    if (count > 0) {
                        sum = 0;
                        boolean is_in_transaction = false;
                        int items_in_transaction = 0;
                        itr = es.keys();
                        JSONObject item;
                        do {
                            item = null;
                            if (itr.hasNext()) {
                                item = es.getJSONObject(itr.next().toString());
                            }
                            // Event entries follow the same rules as places: full records are
                            // saved in transactions of ten, "d" deletes, and any other method
                            // queues the id in eventIdsToUpdate.
                            if (item != null) {
                                try {
                                    long just_an_id = -1;
                                    String method = "";
                                    try {
                                        item.getString("title"); // CORNY WAY TO CHECK WHERE DATA IS
                                    } catch (Exception ignored) {
                                        just_an_id = item.getLong("id");
                                        method = item.getString("method");
                                    } // CORNY WAY TO CHECK WHERE DATA IS
                                    if (just_an_id == -1) {
                                        Program p = new Program(item);
                                        if (!is_in_transaction) {
                                            DatabaseHelper.getInstance().db.beginTransaction();
                                            is_in_transaction = true;
                                        }
                                        p.saveToDBTable();
                                        items_in_transaction++;
                                        eventIdsToUpdate.remove("" + p.id);
                                    } else {
                                        Long l = new Long(just_an_id);
                                        if (method.equalsIgnoreCase("d")) {
                                            eventIdsToUpdate.remove("" + l);
                                            Program.deleteProgram(DatabaseHelper.getInstance().db, l);
                                            AppManager.log("Event " + just_an_id + " will be deleted.");
                                        } else {
                                            if (!eventIdsToUpdate.contains("" + l)) {
                                                eventIdsToUpdate.add("" + l);
                                            }
                                            AppManager.log("Event " + just_an_id + " will be updated.");
                                        }
                                    }
                                } catch (Exception e) {
                                    AppManager.log("Wrong event data: " + item.toString());
                                }
                            }
                            if (is_in_transaction && (items_in_transaction > 9 || item == null)) {
                                DatabaseHelper.getInstance().db.setTransactionSuccessful();
                                DatabaseHelper.getInstance().db.endTransaction();
                                is_in_transaction = false;
                                items_in_transaction = 0;
                            }
                            sum++;
                            if (progressDialog != null) {
                                progressDialog.setProgress(initialPercent + (percent * sum) / count);
                            }
                        } while (item != null);
                    }
                } catch (Exception e) {
                    AppManager.log("Error while parsing events: " + e.toString());
                }
                System.gc();
            }
            if (progressDialog != null) {
                // Progress never moves back; it is raised to maxpercent if the sections left it
                // lower.
                progressDialog.setProgress(Math.max(progressDialog.getProgress(), maxpercent));
            }
            // The sync is finished only when no ids are queued and thread_count, already lowered
            // for this reply, is zero. For example, a first main-feed reply listing three ids with
            // a non-"d" method leaves them queued, returns OK and moves INIT to NEXT.
            if (placeIdsToUpdate.size() == 0 && eventIdsToUpdate.size() == 0 && thread_count == 0) {
                res = PARSE_RESULT_OK_FINISHED;
                sync_state = SYNC_STATE_FINISHED;
            } else {
                res = PARSE_RESULT_OK;
            }
            if (sync_state == SYNC_STATE_INIT) {
                sync_state = SYNC_STATE_NEXT;
            }
            if (res == PARSE_RESULT_OK_FINISHED) {
                // On completion, the init of each model class is called with the database.
                SyncProperty.init(DatabaseHelper.getInstance().db);
                PlaceCategory.init(DatabaseHelper.getInstance().db);
                Place.init(DatabaseHelper.getInstance().db);
                ProgramCategory.init(DatabaseHelper.getInstance().db);
                Program.init(DatabaseHelper.getInstance().db);
                AppManager.log("PARSE FINISHED");
            }
        } catch (Exception e) {
            AppManager.log(e);
        }
        return res;
    }

    /**
     * An interrupted request no longer counts in thread_count. Outside update mode, or with
     * erroronupdate set, networkError decides the message; otherwise the sync ends without one.
     */
    public void communicatorInterrupted(Communicator c) {
        answered = true;
        thread_count--;
        if (!updatemode || (updatemode && erroronupdate)) {
            networkError();
        } else {
            delegate.syncFinished(null, false);
        }
    }

    /**
     * Handled the same way as communicatorInterrupted, for a request that received no data.
     */
    public void communicatorDataNotReceived(Communicator c) {
        answered = true;
        thread_count--;
        if (!updatemode || (updatemode && erroronupdate)) {
            networkError();
        } else {
            delegate.syncFinished(null, false);
        }
    }

    /**
     * Reports startNetworkError only when nothing usable exists locally: no stored version, a
     * version of 0, or no places returned by Place.getVector. When local data exists, the sync
     * ends without a message.
     */
    private void networkError() {
        SyncProperty sp = null;
        try {
            sp = new SyncProperty("version");
        } catch (Exception ignored) {
        }
        Vector<Place> places = Place.getVector(false, null, false);
        if (sp == null || sp.longValue == 0 || places == null || places.size() == 0) {
            delegate.syncFinished(ConfigManager.getInstance().startNetworkError, false);
        } else {
            delegate.syncFinished(null, false);
        }
    }
}
