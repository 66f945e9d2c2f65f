/*
 * Lets the user enter a three-part capsule code, sends it to a server and reports the server's
 * answer in a dialog. The button handler checks the three fields, turns on the progress indicator
 * and starts a Communicator with this view as its delegate. The delegate callbacks later turn the
 * indicator off and, when a reply arrives, pick a dialog from its capsulecode value. On success,
 * dismissing the dialog makes the owning DolceGustoTab call chkRegistered and go back.
 */
package com.belnovo.icity.modules.dolcegusto.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;
import com.peldevo.library.fb.FbHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DolceGustoCodeView extends LinearLayout implements ViewForVTab, CommunicatorDelegate {
	
	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	Context mContext = null;
	LinearLayout layout = null;
	String callUrl = "";
	/**
	 * Created during construction, so it posts to the looper of the thread that built the view;
	 * every UI change made from the communicator callbacks goes through it.
	 */
	Handler handler = new Handler();
	/**
	 * Self reference for use inside the anonymous listener, where this would mean the listener.
	 */
	DolceGustoCodeView thisView = null;
	DolceGustoTab tab;
	
	public DolceGustoCodeView(HandlerAndResourceOwner haro, String caption, DolceGustoTab parent, String callUrl) {
		
		super(haro.getApplication());
		this.haro = haro;
		thisView = this;
		this.callUrl = callUrl;
		this.parent = parent;
		mContext = AppManager.getApplicationContext();			

		layout = (LinearLayout) AppManager.inflate(R.layout.dolce_code, null, false);
		addView(layout);
		
		Button btn = (Button) layout.findViewById(R.id.btSend);
		this.tab = parent;
		
		parent.setChildFont(layout);
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String etNum1 = ((EditText)layout.findViewById(R.id.etCode1)).getText().toString();
				String etNum2 = ((EditText)layout.findViewById(R.id.etCode2)).getText().toString();
				String etNum3 = ((EditText)layout.findViewById(R.id.etCode3)).getText().toString();
				
				// If any field is empty, no request is sent and a fill-in prompt is shown instead.
				if (etNum1.length()!=0&&etNum2.length()!=0&&etNum3.length()!=0) {

					AppManager.getLastActivity().setProgressBarIndeterminateVisibility(true);
					// The three parts are joined with en dashes (U+2013), so "AB", "CD" and "EF"
					// become capsule_code=AB–CD–EF.
					String url = thisView.callUrl+"?type=2&fb_uid="+FbHandler.getInstance().getUserId()+"&token=YOUR_API_TOKEN&capsule_code="+etNum1+"\u2013"+etNum2+"\u2013"+etNum3;
					Log.d("TST", "url:"+thisView.callUrl);
					// Passing thisView as the delegate routes the reply to
					// communicatorDataReceived, or to one of the other two callbacks when the
					// request ends without data.
					Communicator c = new Communicator(url,null, thisView, true);
					c.start(true);
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setTitle("Hiba");
			    	builder.setMessage("Kérem az összes mezőt töltse ki!");
			    	
			    	builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});
			    	
			    	AlertDialog alert = builder.create();
			    	alert.show();
				}
				
			}
		});
		
	}	
	

	@Override
	public void open(VTab tab) {
		
	}

	@Override
	public void close(VTab tab) {
		
	}
	
	@Override
	public View getView(VTab tab) {
			
		return this;
	}
	
	@Override
	public void communicatorDataReceived(Communicator c) {
		
		JSONObject jo = null;
		Log.d("TST",c.resultString);
		try {
			// If the reply is not JSON, jo stays null; the later getInt then throws, the exception
			// is caught, and capscode remains 0.
			jo = new JSONObject(c.resultString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false);
			}
		});
		
		// Starts at 0, so a missing or unreadable capsulecode is handled exactly like the server
		// answering 0.
		int capscode = 0;
		
		try {
			capscode = jo.getInt("capsulecode");
		}
		catch (Exception e) {
			
			e.printStackTrace();
		}
		
		Log.d("TST","capsulecode:"+capscode);
		
		// Cases 0 and 1 both show a dialog with a close button and the same title and differ only
		// in the message; any other value, such as 2, is treated as success.
		switch (capscode) {
		case 0:
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getLastActivity());
			    	builder.setNeutralButton("Bezár", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});
			    	builder.setTitle("Hiba");
			    	builder.setMessage("Hibás kód");
			    	AlertDialog alert = builder.create();
			    	alert.show();
				}
			});
			Log.d("TST","Hibás kód");
			break;

		case 1:
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getLastActivity());
			    	builder.setNeutralButton("Bezár", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});
			    	builder.setTitle("Hiba");
			    	builder.setMessage("Érvénytelen kód");
			    	AlertDialog alert = builder.create();
			    	alert.show();
				}
			});
			Log.d("TST","Érvénytelen kód");
			break;
			
		default:
			handler.post(new Runnable() {
						@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(AppManager.getLastActivity());
			    	builder.setNeutralButton("Bezár", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					});
			    	builder.setTitle("");
			    	builder.setMessage("Sikeres kapszula hozzáadás");
			    	AlertDialog alert = builder.create();
			    	// Fires however the dialog is closed, so chkRegistered and goBack(true) on the
			    	// owning tab follow every success dialog.
			    	alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							
							tab.chkRegistered();
							tab.goBack(true);
						}
					});
			    	alert.show();
				}
			});
			Log.d("TST","Sikeres kapszula hozzáadás");
			break;
		
		}
		
	}

	/**
	 * Both failure callbacks only turn the progress indicator off; the user sees no message.
	 */
	@Override
	public void communicatorInterrupted(Communicator c) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false);
			}
		});
	}

	@Override
	public void communicatorDataNotReceived(Communicator c) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false);
			}
		});
	}
	
}
