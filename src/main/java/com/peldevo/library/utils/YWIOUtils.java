/*
 * Static helpers that read whole contents from assets, raw resources, app-private files and
 * filesystem paths, list asset or directory entries, copy an asset to a path, and store or load
 * one Java-serialized object in an app-private directory. Each reader only opens a stream and
 * hands it to one of the two drain methods, which read it to the end and close it. Failures are
 * logged through YWLog and turned into null or false instead of exceptions, so callers must check
 * results.
 */
package com.peldevo.library.utils;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class YWIOUtils {

	public static final String LOG_TAG = YWIOUtils.class.getSimpleName();
    /**
     * Only gates the success message in copyAssetFile; the error logging here is controlled by
     * YWLog alone.
     */
    public static boolean DEBUG = false;
    public static void setDebugEnabledFromManifest(Context _context) {
        DEBUG = SysTools.getDebugFlag(_context);
    }

    /**
     * Relies on the three-argument form returning a String when getAsBytes is false; null when the
     * asset cannot be opened or read.
     */
    public static String getFileContentFromAssets(Context context, String filePath) {
        return (String) getFileContentFromAssets(context, filePath, false);
    }

    /**
     * Returns either a String or a byte[], so callers cast to the type that matches getAsBytes;
     * null if the asset cannot be opened or the read fails.
     */
    public static Object getFileContentFromAssets(Context context, String filePath, boolean getAsBytes) {

        InputStream _inputStream;

        try {
            _inputStream = context.getAssets().open(filePath);
        }
        catch (IOException e) {
            YWLog.log(LOG_TAG, e);
            return null;
        }

        return getAsBytes
                ? getFileContentFromInputStreamAsBytes(_inputStream)
                : getFileContentFromInputStream(_inputStream);
    }

    /**
     * Raw resources are read as text only; a missing id gives null instead of the
     * NotFoundException.
     */
    public static String getFileContentFromResource(Context context, int resId) {

        InputStream _inputStream;
        try {
            _inputStream = context.getResources().openRawResource(resId);
        }
        catch (Resources.NotFoundException e) {
            YWLog.log(LOG_TAG, e);
            return null;
        }

        return getFileContentFromInputStream(_inputStream);
    }

    /**
     * openFileInput resolves the name inside the app's private files directory, so it must be a
     * bare file name, not a path; a missing file gives null.
     */
    public static String getFileContentFromFile(Context context, String _fileName) {

        FileInputStream _inputStream;

        try {
            _inputStream = context.openFileInput(_fileName);
        }
        catch (FileNotFoundException e) {
            YWLog.log(LOG_TAG, e);
            return null;
        }

        return getFileContentFromInputStream(_inputStream);
    }

    /**
     * Takes any filesystem path; every exception while opening, such as a missing file or a denied
     * permission, yields null. Cast the result as in the assets variant.
     */
    public static Object getFileContentFromExternalStorage(Context context, String filePath, boolean getAsBytes) {

        FileInputStream _inputStream;
        try {
            _inputStream = new FileInputStream(new File(filePath));
        }
        catch (Exception e) {
            YWLog.log(LOG_TAG, e);
            return null;
        }

        return getAsBytes
            ? getFileContentFromInputStreamAsBytes(_inputStream)
            : getFileContentFromInputStream(_inputStream);
    }

    /**
     * Drains the stream one byte at a time into memory and decodes it with the platform default
     * charset; an empty stream gives an empty string, a read error null. The stream is closed on
     * every path, so the caller must not reuse it.
     */
    public static String getFileContentFromInputStream(InputStream _inputStream) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            int nextByte = _inputStream.read();
            while (nextByte != -1) {
                byteArrayOutputStream.write(nextByte);
                nextByte = _inputStream.read();
            }

            _inputStream.close();
        }
        catch (IOException e) {
            YWLog.log(LOG_TAG, e);
            return null;
        }
        finally {
            try {
                _inputStream.close();
            }
            catch (IOException e) {
                YWLog.log(LOG_TAG, e);
            }
        }

        return byteArrayOutputStream.toString();
    }

    /**
     * Same drain as the text variant but returns the raw bytes; an empty stream gives a
     * zero-length array, a read error null.
     */
    public static byte[] getFileContentFromInputStreamAsBytes(InputStream _inputStream) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            int nextByte = _inputStream.read();
            while (nextByte != -1) {
                byteArrayOutputStream.write(nextByte);
                nextByte = _inputStream.read();
            }

            _inputStream.close();
        }
        catch (IOException e) {
            YWLog.log(LOG_TAG, e);
            return null;
        }
        finally {
            try {
                _inputStream.close();
            }
            catch (IOException e) {
                YWLog.log(LOG_TAG, e);
            }
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Writes one object with Java serialization to _fileName inside the app-private directory
     * _dir, which getDir creates when absent, replacing any earlier file. A non-serializable
     * object or an I/O error is logged and gives false.
     */
    public static boolean persistObjectToPrivate(Context _context, String _dir, String _fileName, Object _object) {

    	File _dirF = _context.getDir(_dir, Context.MODE_PRIVATE);
    	File _fileF = new File(_dirF, _fileName);
    	
        FileOutputStream _fos = null;
        ObjectOutputStream _oos = null;
        
        try {
            _fos = new FileOutputStream(_fileF);
            _oos = new ObjectOutputStream(_fos);
            _oos.writeObject(_object);
            _oos.flush();
            
            return true;
        } 
        catch (Exception e) {
            YWLog.log(LOG_TAG, e);
        }
        finally {
        	try {
        		if (_oos != null) {
        			_oos.close();
        		}
        		if (_fos != null) {
        			_fos.close();
        		}
        	}
        	catch (Exception e) {
        		YWLog.log(LOG_TAG, e);
        	}
        }
        
        return false;
    }

    /**
     * Reads back an object written by persistObjectToPrivate for the caller to cast. Null means a
     * missing file, unreadable data or an unresolvable class, and is also what a stored null
     * gives, so these cases cannot be told apart.
     */
    public static Object loadObjectFromPrivate(Context _context, String _dir, String _fileName) {

    	File _dirF = _context.getDir(_dir, Context.MODE_PRIVATE);
    	File _fileF = new File(_dirF, _fileName);
    	
        FileInputStream _fis = null;
        ObjectInputStream _is = null;
        
        try {
            _fis = new FileInputStream(_fileF);
            _is = new ObjectInputStream(_fis);
            return _is.readObject();
        } 
        catch (Exception e) {
            YWLog.log(LOG_TAG, e);
        }
        finally {
        	try {
        		if (_fis != null) {
        			_fis.close();
        		}
        		if (_is != null) {
        			_is.close();
        		}
        	}
        	catch (Exception e) {
        		YWLog.log(LOG_TAG, e);
        	}
        }
        
        return null;
    }

    public static enum FileSource {
        FS_RESOURCE,
        FS_EXTERNAL, //External storage
        FS_ASSETS,
        FS_PRIVATE
    }

    /**
     * Lists the entry names of one asset folder, optionally keeping only those matching one of the
     * affixes at the start (isPrefix true) or the end (false); the matching and its case handling
     * are done by ArrayUtils.
     */
    public static String[] getFileListFromAssets(Context context,
                                                 String filePath,
                                                 String[] affixes,
                                                 boolean isPrefix,
                                                 boolean affixesCaseSensitive) {

        String[] fileNamesO;
        String[] fileNames = (String[]) null;
        try {
            // A null path lists the asset root, the empty string.
            fileNamesO = context.getAssets().list(filePath == null ? "" : filePath);
            if (affixes != null) {
                if (isPrefix) {
                    fileNames = ArrayUtils.getAllStringsWithPrefixes(fileNamesO, affixes, affixesCaseSensitive);
                }
                else {
                    fileNames = ArrayUtils.getAllStringsWithSuffixes(fileNamesO, affixes, affixesCaseSensitive);
                }
            }
            else {
                fileNames = fileNamesO;
            }
        }
        catch (IOException e) {
            // On an I/O error fileNames is still null, and that is what the caller gets.
            YWLog.log(LOG_TAG, e);
        }

        return fileNames;
    }

    /**
     * Unfiltered listing of one asset folder.
     */
    public static String[] getFileListFromAssets(Context context, String filePath) {
        return getFileListFromAssets(context, filePath, null, false, false);
    }

    public static String[] getFileListFromAssets(Context context) {
        return getFileListFromAssets(context, null, null, false, false);
    }

    /**
     * Same filtering as getFileListFromAssets, but over the plain files in a filesystem path; a
     * path that is no directory gives an empty list, any other failure null.
     */
    public static String[] getFileListFromExternal(Context context,
                                                 String filePath,
                                                 String[] affixes,
                                                 boolean isPrefix,
                                                 boolean affixesCaseSensitive) {

        String[] fileNamesO;
        String[] fileNames = (String[]) null;
        try {
            // true asks listDir for plain files only, so subdirectories never appear; a null path
            // becomes the empty path.
            fileNamesO = YWIOUtils.listDir(filePath == null ? "" : filePath, true);
            if (affixes != null) {
                if (isPrefix) {
                    fileNames = ArrayUtils.getAllStringsWithPrefixes(fileNamesO, affixes, affixesCaseSensitive);
                }
                else {
                    fileNames = ArrayUtils.getAllStringsWithSuffixes(fileNamesO, affixes, affixesCaseSensitive);
                }
            }
            else {
                fileNames = fileNamesO;
            }
        }
        catch (Exception e) {
            YWLog.log(LOG_TAG, e);
        }

        return fileNames;
    }

    public static String[] getFileListFromExternal(Context context, String filePath) {
        return YWIOUtils.getFileListFromExternal(context, filePath, null, false, false);
    }

    public static String[] getFileListFromExternal(Context context) {
        return YWIOUtils.getFileListFromExternal(context, null, null, false, false);
    }

    /**
     * Copies one asset to an absolute destination path, creating or truncating that file. Errors
     * are logged and swallowed, so the caller gets no signal that the copy failed.
     */
    public static void copyAssetFile(Context context, String sourcePath, String destinationPath) {

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(sourcePath);
            out = new FileOutputStream(destinationPath);
            YWIOUtils.copyFile(in, out);
            if (DEBUG) {
                YWLog.log(LOG_TAG, String.format("%s copied to %s", sourcePath, destinationPath));
            }
        }
        catch (Exception e) {
            YWLog.e(LOG_TAG, e);
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception e) {
                YWLog.e(LOG_TAG, e);
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until end of stream, writing only the bytes each read returned,
     * e.g. 2500 bytes go out as 1024, 1024 and 452. Neither stream is closed or flushed here; the
     * caller owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * mkdirs also creates missing parents, mkdir only the last component; both give false when the
     * directory already exists or cannot be made.
     */
    public static boolean createDir(String dir, boolean recursive) {
        File file = new File(dir);
        return recursive ? file.mkdirs() : file.mkdir();
    }

    /**
     * True for any existing path, file or directory alike; a null path throws inside new File and
     * is caught, giving false.
     */
    public static boolean dirExists(String dir) {

        boolean dirExists = false;
        try {
            File galleryDir = new File(dir);
            dirExists = galleryDir.exists();
        }
        catch (Exception e) {
            YWLog.log(LOG_TAG, e);
        }

        return dirExists;
    }

    /**
     * Returns bare names, not paths. onlyFiles drops subdirectories; order follows listFiles,
     * which does not guarantee one. A path that is no directory lists nothing.
     */
    public static String[] listDir(String dir, boolean onlyFiles) {
        File f = new File(dir);
        File[] files = f.listFiles();
        // listFiles returns null for a path that is no directory or cannot be read; the empty
        // array keeps the loop below valid.
        if (files == null) files = new File[0];
        List<String> fileList = new ArrayList<String>();
        for (File inFile : files) {
            if (inFile.isDirectory()) {
                if (!onlyFiles) {
                    fileList.add(inFile.getName());
                }
            }
            else {
                fileList.add(inFile.getName());
            }
        }
        String[] result = fileList.toArray(new String[0]);
        return result;
    }
}
