/*
 * Static logcat wrapper switched by shared flags: nothing is written until ENABLED is true,
 * LOG_LONG prefixes every tag with LOG_TAG, and LOG_TO_FILE mirrors each line to a file on
 * external storage. The log and logg helpers all end in d or e, which apply these switches before
 * calling android.util.Log. Calling setDebugEnabledFromManifest first sets ENABLED and derives the
 * tag prefix and log file name from the package name; without it the prefix stays "YWLog" and the
 * file name has no package part.
 */
package com.peldevo.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class YWLog {

    public static boolean ENABLED = false;
    public static boolean LOG_TO_FILE = false;
    public static boolean LOG_LONG = false; //Log target prefixed with package name
    public static String DEFAULT_LOG_TAG = "YWLog";
    /**
     * Used both as the prefix added in long mode and as the whole tag in short mode; after
     * setDebugEnabledFromManifest it is the package name plus "::".
     */
    public static String LOG_TAG = DEFAULT_LOG_TAG;
    /**
     * Forms the log file name; empty until setDebugEnabledFromManifest runs.
     */
    public static String PACKAGE_LOG_TAG = "";

    public static void setDebugEnabledFromManifest(Context _context) {
        ENABLED = SysTools.getDebugFlag(_context);
        PACKAGE_LOG_TAG = _context.getPackageName();
        LOG_TAG = PACKAGE_LOG_TAG + "::";
    }

	public static void log(String _text) {
		log(plainTag(), _text);
    }

    /**
     * In long mode d and e prepend LOG_TAG themselves, so the short default is returned here; e.g.
     * package com.example.app gives the tag "com.example.app::YWLog" in long mode and
     * "com.example.app::" in short mode.
     */
    private static String plainTag() {
        return LOG_LONG ? DEFAULT_LOG_TAG : LOG_TAG;
    }
	
    public static void log(String _logTag, String _text) {
        if (ENABLED) {
            YWLog.d(_logTag, _text);
        }
    }

    public static void log(Exception _e) {
        log(plainTag(), _e);
    }

    /**
     * Writes the exception's message and stack trace at error level.
     */
    public static void log(String _logTag, Exception _e) {
        if (ENABLED) {
            YWLog.e(_logTag, getMessage(_e));
        }
    }

    public static void logg(Exception _e) {
        log(plainTag(), _e);
    }

    //Log with lots of x to make the log entries stand out on a crowded logcat.
    public static void logg(String _logTag, Exception _e) {
        if (ENABLED) {
            logg(_logTag, getMessage(_e));
        }
    }

    //Log with lots of x to make the log entries stand out on a crowded logcat.
    public static void logg(String _text) {
        logg(plainTag(), _text);
    }

    //Log with lots of x to make the log entries stand out on a crowded logcat.
    public static void logg(String _logTag, String _text) {
        // Each of the seven lines goes through log, so the whole banner is dropped when ENABLED is
        // false.
        YWLog.log(_logTag, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        YWLog.log(_logTag, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        YWLog.log(_logTag, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        YWLog.log(_logTag, _text);
        YWLog.log(_logTag, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        YWLog.log(_logTag, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        YWLog.log(_logTag, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
    }

    public static void d(String _logTag, String _text) {
        if (ENABLED) {
            _logTag = LOG_LONG ? LOG_TAG + _logTag : _logTag;
            Log.d(_logTag, _text);
            if (LOG_TO_FILE) {
                logToFile(_logTag, _text);
            }
        }
    }

    public static void e(String _logTag, String _text) {
        if (ENABLED) {
            _logTag = LOG_LONG ? LOG_TAG + _logTag : _logTag;
            Log.e(_logTag, _text);
            if (LOG_TO_FILE) {
                logToFile(_logTag, _text);
            }
        }
    }

    public static void e(String _logTag, Exception _e) {
        if (ENABLED) {
            _logTag = LOG_LONG ? LOG_TAG + _logTag : _logTag;
            Log.e(_logTag, getMessage(_e));
            if (LOG_TO_FILE) {
                logToFile(_logTag, getMessage(_e));
            }
        }
    }

    public static void i(String _logTag, String _text) {
        if (ENABLED) {
            _logTag = LOG_LONG ? LOG_TAG + _logTag : _logTag;
            Log.i(_logTag, _text);
            if (LOG_TO_FILE) {
                logToFile(_logTag, _text);
            }
        }
    }

    public static void w(String _logTag, String _text) {
        if (ENABLED) {
            _logTag = LOG_LONG ? LOG_TAG + _logTag : _logTag;
            Log.w(_logTag, _text);
            if (LOG_TO_FILE) {
                logToFile(_logTag, _text);
            }
        }
    }

    /**
     * Message followed by the full stack trace; an exception without a message starts with "null".
     */
    private static String getMessage(Exception _e) {
        return
                _e.getMessage()
                + " " + Log.getStackTraceString(_e);
    }

    public static void logRect(String _logTag, Object _rect) {
        if (ENABLED) {
            // Other types, including null, are ignored without output.
            if (_rect instanceof Rect) {
                Rect rect = (Rect) _rect;
                YWLog.log(_logTag, String.format("x:%d y:%d width:%d height:%d", rect.left, rect.top, rect.width(), rect.height()));
            }
            else if (_rect instanceof RectF) {
                RectF rect = (RectF) _rect;
                YWLog.log(_logTag, String.format("x:%f y:%f width:%f height:%f", rect.left, rect.top, rect.width(), rect.height()));
            }
        }
    }

    public static void logCanvas(String _logTag, Canvas _canvas) {
        if (ENABLED) {
            YWLog.log(_logTag, String.format("width:%d height:%d", _canvas.getWidth(), _canvas.getHeight()));
        }
    }

    public static void logBitmap(String _logTag, Bitmap _bitmap) {
        if (ENABLED) {
            YWLog.log(_logTag, String.format("Bitmap width:%d height:%d", _bitmap.getWidth(), _bitmap.getHeight()));
        }
    }

    public static void logStackTrace(String _logTag) {
        YWLog.log(_logTag, "Dumping stacktrace..");
        // The captured trace belongs to the calling thread and includes this method's own frame.
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        for (StackTraceElement ste : stackElements) {
            YWLog.log(_logTag, ste + "\n");
        }
        YWLog.log(_logTag, "// Dumping stacktrace..");
    }

    /**
     * Appends one timestamped line per call, opening and closing the file each time; it does not
     * check ENABLED itself, and does nothing when the external storage root is not writable.
     */
    public static void logToFile(String _logTag, String _text) {

        try {
            File root = Environment.getExternalStorageDirectory();
            if (root.canWrite()){
                File logfile = new File(root, PACKAGE_LOG_TAG + "_log.txt");
                FileWriter logwriter = new FileWriter(logfile, true);
                BufferedWriter out = new BufferedWriter(logwriter);
                try {
                    Date d = new Date();
                    out.write(d.toLocaleString() + " " + _logTag + "() : " + _text + "\n");
                } finally {
                    try {
                        out.close();
                    } finally {
                        logwriter.close();
                    }
                }
            }
        }
        catch (IOException e) {
            // Reports straight to Log.e and not through e, which would call logToFile again while
            // LOG_TO_FILE is on.
            Log.e(DEFAULT_LOG_TAG, getMessage(e));
        }
    }
}
