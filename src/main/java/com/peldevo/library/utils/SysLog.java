package com.peldevo.library.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class SysLog
{
	private String className = null;
	private Context context = null;
	
	/**
	 * Neither flag has a setter, so both stay true and every log call and requested toast goes
	 * through.
	 */
	private boolean toastEnabled = true;
	private boolean debugEnabled = true;
	
	private String prependStr = "__VIKING::";
	
	public SysLog(Context context, String className)
	{
		this.context = context;
		// The prefix is applied only here, so setPrependStr afterwards does not change the tag.
		this.className = prependStr + className;
	}
	
	public SysLog(String className)
	{
		this.className = prependStr + className;
	}		
	
	/**
	 * General Purpose alert logg
	 * 
	 * @param _msgStr
	 */
	public void logg(String _msgStr)
	{				
		// Each bracket line goes through log, so all of them are dropped when debugEnabled is
		// false.
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log(_msgStr);
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");				
	}
	
	/**
	 * General Purpose alert logg
	 * 
	 * @param _ex
	 */
	public void logg(Exception _ex)
	{				
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log(_ex);
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");				
	}

	public void log(String _msgStr)
	{
		if(debugEnabled)
		{
			YWLog.d(this.className, _msgStr);
		}
	}
	
	public void log(Exception _ex)
	{
		if(debugEnabled)
		{
			/* Get the line number */
			int _lineNo;
			// Takes the line of the third frame in the exception's own trace; an exception with
			// fewer than three frames throws ArrayIndexOutOfBoundsException here.
			_lineNo = _ex.getStackTrace()[2].getLineNumber();
			
			String _exMsg = Log.getStackTraceString(_ex);
			
			YWLog.d(
				new StringBuilder(this.className).append(":__").append(_lineNo).append("__").toString(),
				_exMsg);
		}
	}

	public void log(StackTraceElement[] traceElements, String msgStr)
	{
		if(debugEnabled)
		{
			/* Get the line number */
			int _lineNo;
			// traceElements must have at least three entries; the line number of entry 2 goes into
			// the tag, as in "__VIKING::Foo:__42__".
			_lineNo = traceElements[2].getLineNumber();
			
			YWLog.d(
				new StringBuilder(this.className).append(":__").append(_lineNo).append("__").toString(),
				msgStr);
		}
	}

	public void doLogError(String msgStr)
	{	
		if(debugEnabled)
		{
			YWLog.e(this.className, msgStr);
		}
	}
	
	public void doLogError(String msgStr, boolean withToast)
	{	
		doLogError(msgStr);
		if(toastEnabled && withToast)
			showDebugToast(msgStr);
	}
	
	public void doLogDebug(String msgStr)
	{
		if(debugEnabled)
		{
			YWLog.d(this.className, msgStr);
		}
	}

	public void doLogDebug(String msgStr, boolean withToast)
	{
		doLogDebug(msgStr);

		if(toastEnabled && withToast)
			showDebugToast(msgStr);
	}

	public void doLogWarning(String msgStr)
	{
		if(debugEnabled)
		{
			YWLog.w(this.className, msgStr);
		}
	}

	public void doLogWarning(String msgStr, boolean withToast)
	{
		doLogWarning(msgStr);

		if(toastEnabled && withToast)
			showDebugToast(msgStr);
	}

	public void doLogInfo(String msgStr)
	{
		if(debugEnabled)
		{
			YWLog.i(this.className, msgStr);
		}
	}

	public void doLogInfo(String msgStr, boolean withToast)
	{
		doLogInfo(msgStr);

		if(toastEnabled && withToast)
			showDebugToast(msgStr);
	}
	
	private void showDebugToast(String msgStr)
	{
		if(context != null)
		{
			Toast toast = Toast.makeText(this.context, msgStr, Toast.LENGTH_SHORT);
			toast.show();
		}else
		{
			// logg only writes to the log, so this path cannot request another toast.
			logg("Toast requested but syslog has no context given!");
		}
	}

	public String getPrependStr() {
		return prependStr;
	}

	public void setPrependStr(String prependStr) {
		this.prependStr = prependStr;
	}
	
}
