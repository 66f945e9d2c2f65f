/*
 * Provides a search tab that sends the typed query to a server and shows the matching channels on
 * a new page. The constructor inflates the search layout into subContent and wires a clear button
 * and a search button. The search button hides the keyboard, shows a progress indicator and starts
 * a Communicator with this tab as its delegate. The Communicator then calls one of the three
 * delegate methods. Each of them hides the progress indicator, and any page change or dialog is
 * posted to a Handler rather than run directly in the callback.
 */
package com.belnovo.icity.modules.mindigtv;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramSearchTab extends VTabForPagedContent implements CommunicatorDelegate {

	String savedTitle;
	
	/**
	 * Base address that the encoded query is appended to as an extra path segment; it is also
	 * passed on to the result list.
	 */
	String url;
	/**
	 * Text shown in a dialog when the server returns no channels or a reply that cannot be parsed.
	 */
	String noResultMessage;
		
	private EditText etInput;
	
	Handler hander = new Handler();
	/**
	 * Created when the tab is constructed, so runnables posted from the Communicator callbacks run
	 * on that thread's looper.
	 */
	private Handler handler = new Handler();
	
	public ProgramSearchTab(HandlerAndResourceOwner haro, String caption, String url, String noResultMessage) {
		super(haro, caption, ConfigManager.getInstance().headerColor);
		
		savedTitle = caption;
		this.url = url;
		this.noResultMessage = noResultMessage;
		
		LinearLayout layout = (LinearLayout)AppManager.inflate(R.layout.mindigtv_search, null, false);
		subContent.addView(layout);
			
		etInput = (EditText) layout.findViewById(R.id.programsearch_input);
						
		Button btnClear = (Button) layout.findViewById(R.id.programsearch_input_clear);
		btnClear.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				etInput.setText("");								
			}
		});
				
		Button btnSearch = (Button) layout.findViewById(R.id.programsearch_search);		
		btnSearch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {				
				InputMethodManager inputManager = (InputMethodManager)AppManager.getLastActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				View currentFocus = AppManager.getLastActivity().getCurrentFocus();
				if(currentFocus != null) {
					inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
								
				MessageCenter.getInstance().sendMessage("SHOW_PROGRESS", null, true);
				
				try {
					// URLEncoder turns spaces into '+', and these become %20 because the query
					// sits in the path, e.g. 'a b' gives base + "/a%20b". A literal '+' typed by
					// the user is already encoded as %2B, so the replace only affects spaces.
					String url = ProgramSearchTab.this.url + "/" + URLEncoder.encode(etInput.getText().toString(), "utf-8").replace("+", "%20");
					Communicator communicator = new Communicator(url, null, ProgramSearchTab.this, true); //Itt a stringet vissza kell nyomni a servereredre és a választ egy új JSON string formájában megvárni
					communicator.start(true);							
				} catch (UnsupportedEncodingException e) {				
					e.printStackTrace();
				}			
			}
		});
	}
	
	@Override
	public void willShow(Object extras) {
		// Called as the tab appears: focuses the query field and asks for the soft keyboard so
		// typing can start at once.
		etInput.requestFocus();
		InputMethodManager inputManager = (InputMethodManager)AppManager.getLastActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput( etInput, 0);
	}

	@Override
	public void willHide() {
		InputMethodManager inputManager = (InputMethodManager)AppManager.getLastActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		View currentFocus = AppManager.getLastActivity().getCurrentFocus();
		if(currentFocus != null) {
			inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	
	// CommunicatorDelegate implementation
	@Override
	public void communicatorDataReceived(Communicator c) {		
		// Hidden before parsing so the indicator goes away whether the reply is usable or not.
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);					
		try {		
			// Expects a reply shaped like {"data":{"channels":[...]}}. A missing key or malformed
			// text throws, is caught below, and ends in the no-result dialog.
			final JSONArray channels = new JSONObject(c.resultString).getJSONObject("data").getJSONArray("channels");
												
			// Only a non-empty array opens the result page; the return keeps the no-result dialog
			// from showing as well.
			if(channels.length() > 0) {
				handler.post(new Runnable() {				
					@Override
					public void run() {
						// The list view gets the channel array and the same base URL, so it can
						// build its own requests from them.
						ProgramSearchListView searchList = new ProgramSearchListView(haro, "", ProgramSearchTab.this, channels, url);						
						goToNextPage((ViewForVTab) searchList);
					}			
				});
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}					

		// Reached for an empty channel array or for any exception while parsing.
		handler.post(new Runnable() {				
			@Override
			public void run() { 
				AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
				alert.setMessage(noResultMessage);
				alert.setPositiveButton("OK", null);
				alert.setCancelable(true);
				AlertDialog ad = alert.create();
				ad.show();
			}
		});
	}

	@Override
	public void communicatorInterrupted(Communicator c) {
		// An interrupted request only removes the progress indicator; no dialog is shown.
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);		
	}

	@Override
	public void communicatorDataNotReceived(Communicator c) {
		MessageCenter.getInstance().sendMessage("HIDE_PROGRESS", null, true);		
		// Posted on the owner's handler rather than this tab's own; the dialog asks the user to
		// turn on the internet connection.
		haro.getHandler().post(new Runnable() {				
			@Override
			public void run() { 
				AlertDialog.Builder alert = new AlertDialog.Builder(AppManager.getLastActivity());
				alert.setMessage("A keres\u00e9shez kapcsolja be az internetet");
				alert.setPositiveButton("OK", null);
				alert.setCancelable(true);
				AlertDialog ad = alert.create();
				ad.show();
			}
		});
	}
}
