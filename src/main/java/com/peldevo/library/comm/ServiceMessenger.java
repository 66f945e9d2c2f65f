/*
 * Binds to an Android service on construction and sends it Message objects through the Messenger
 * built from the returned binder. The messenger arrives asynchronously in onServiceConnected.
 * Sends made before that, or after a disconnect, are logged and dropped rather than queued.
 */
package com.peldevo.library.comm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.peldevo.library.utils.YWLog;

public class ServiceMessenger {
	public static final String LOG_TAG = ServiceMessenger.class.getSimpleName();
	
	private Context context = null;
		
	private Messenger messenger = null;
	private Intent serviceIntent = null;
	private boolean isServiceBound = false;

	public ServiceMessenger(Context _context, Class<?> _serviceClass) {
		context = _context;
		
		serviceIntent = new Intent(context, _serviceClass);
		
		// connect to service
		doBindService();		
	}
	
	/**
	 * Field initializers run before the constructor body, so this connection already exists when
	 * the constructor calls doBindService.
	 */
	private ServiceConnection svcConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	    	YWLog.log(LOG_TAG, "onServiceConnected");	    	
	    	messenger = new Messenger(service);
	    }

	    public void onServiceDisconnected(ComponentName className) {
	    	YWLog.log(LOG_TAG, "onServiceDisconnected");
	    	messenger = null;	    	
	    }
	};
	
	public void doBindService() {
		// Skipped while a bind is pending or a messenger is held, so repeated calls do not bind
		// twice. isServiceBound records whether bindService accepted the request, not whether the
		// connection is up yet.
		if (messenger == null  &&  !isServiceBound) {
			isServiceBound = context.bindService(serviceIntent, svcConnection, Context.BIND_AUTO_CREATE);
			YWLog.log(LOG_TAG, "bindservice " + (isServiceBound?"attached.":"failed to attach."));
		}
	}

	public void doUnbindService() {
	    if (isServiceBound) {
	    	// Detach our existing connection.
	    	context.unbindService(svcConnection);
	    	isServiceBound = false;
	    }
	}
	
	public void doStopService() {
		doUnbindService();
		context.stopService(serviceIntent);
	}
	
	public Messenger getMessenger() {
		return messenger;
	}

	public void sendMsgToSvc(int _sipCmd, Object _obj, Handler _responseHandler) {
		if (messenger != null) {
			try {            					
				// The command code goes in what and the object in obj. replyTo is set only when a
				// handler is given, so the service can answer through that handler.
				Message msg = Message.obtain(null, _sipCmd);
				msg.obj = _obj;
				if (_responseHandler != null) {				
					msg.replyTo = new Messenger(_responseHandler);
				}
				messenger.send(msg);				
			} catch (RemoteException e) {
				YWLog.log(LOG_TAG, e);
			}
		}
		else {
			YWLog.log(LOG_TAG, "_messenger is null, failed to send msg.");
		}		
	}
	
	public void sendMsgToSvc(int _sipCmd, Object _obj) {
		sendMsgToSvc(_sipCmd, _obj, null);		
	}

	public void sendMsgToSvc(int _sipCmd) {
		sendMsgToSvc(_sipCmd, null, null);		
	}

}
