/*
 * Writes and deletes files either in an app-private directory from Context.getDir or under the
 * external storage root, and reports the outcome as a boolean. Exceptions are caught and logged
 * through the SysLog made in the constructor; the external-storage write catches only IOException.
 */
package com.peldevo.library.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileMgr {
	/* Members
	****************************************/
	protected Context context = null;
	protected SysLog sysLog = null;
	
	/* Constructors
	****************************************/
	public FileMgr(Context _context) {
		context = _context;
		sysLog = new SysLog(_context, this.toString());
	}
	
	/* Public methods
	****************************************/
	public boolean writeFileToPrivate(String _dir, String _fileName, byte[] _data) {
		boolean _success = false;
		try {
			// getDir creates the named directory if it is missing, so the first write needs no
			// setup.
			File _dirF = context.getDir(_dir, Context.MODE_PRIVATE);
			File _fileF = new File(_dirF, _fileName);
			FileOutputStream _fos = new FileOutputStream(_fileF);
			try {
				_fos.write(_data);
				_fos.flush();
			} finally {
				// Closing in finally releases the stream even when write throws; the exception
				// then reaches the outer catch and the method returns false.
				_fos.close();
			}
			_success = true;
			sysLog.log("File stored in " + _fileF.getPath());
		} catch (Exception e) {
			sysLog.log(e);
		}
		return _success;
	}
	
	public boolean removeFileInPrivate(String _dir, String _fileName) {
		boolean _success = false;
		try {
			File _dirF = context.getDir(_dir, Context.MODE_PRIVATE);
			File _fileF = new File(_dirF, _fileName);
			// delete() returns false for an absent file, which becomes the result without an
			// exception.
			_success = _fileF.delete();
			sysLog.log("File stored in " + _fileF.getPath());
		} catch (Exception e) {
			sysLog.log(e);
		}
		return _success;
	}
	
	public boolean writeFileToSDCard(String _dir, String _fileName, byte[] _data) {
		boolean _success = false;
		try {
			//	root dir of the external storage
			File _rootDir = Environment.getExternalStorageDirectory();
			if(_rootDir.canWrite()) {
				String _path = "";
				// A null _dir puts the file in the storage root; a non-null _dir must already
				// exist, because no directories are created here.
				if(_dir == null)
					_path = _fileName;
				else
					_path = _dir + "/" + _fileName;
				File _file = new File(_rootDir, _path);
				FileOutputStream _fos = new FileOutputStream(_file);
				try {
					_fos.write(_data);
					_fos.flush();
				} finally {
					_fos.close();
				}
				_success = true;
				sysLog.log(String.format("File stored in %s/%s.", _rootDir, _path));
			}
			else
				sysLog.log(String.format("Can't write to dir : %s.", _rootDir.getPath()));
		} catch (IOException e) {
			sysLog.log(e);
		}
		return _success;
	}
}
