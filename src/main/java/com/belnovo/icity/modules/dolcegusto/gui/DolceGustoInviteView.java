/*
 * Lists the user's friends from FbHandler by name, lets several be checked, and sends them an
 * invite. The constructor builds a sorted name array for the list adapter. The footer button maps
 * each checked name back to a friend ID by matching it against the same friends array, then passes
 * the comma-separated IDs to sendInvites. open and close register and unregister the view as an
 * FbHandler listener, and a successful post sends the tab back.
 */
package com.belnovo.icity.modules.dolcegusto.gui;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;
import com.peldevo.library.fb.FbHandler;
import com.peldevo.library.fb.FbHandlerListener;

import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DolceGustoInviteView extends LinearLayout implements ViewForVTab, FbHandlerListener {
	
	HandlerAndResourceOwner haro = null;
	VTabForPagedContent parent = null;
	Context mContext = null;
	LinearLayout layout = null;
	
	VTab tab;
	
	public DolceGustoInviteView(HandlerAndResourceOwner haro, String caption, VTab tab) {
		
		super(haro.getApplication());
		this.haro = haro;
		this.tab = tab;
		this.mContext = AppManager.getApplicationContext();			

		layout = (LinearLayout) AppManager.inflate(R.layout.dolce_invite, null, false);
		addView(layout);
		
		JSONArray friends = FbHandler.getInstance().getFriends();
	    // list holds only names, and after sorting its positions no longer follow the order of
	    // friends, so IDs are looked up by name later.
	    String[] list = new String[friends.length()];
	    try {
	        for (int i=0; i<friends.length(); i++) {
	            list[i] = friends.getJSONObject(i).getString("name");
	        }
	    } catch (Exception e) {}

	    Arrays.sort(list);
	    
	    final ListView   listView   = (ListView)layout.findViewById(R.id.List);

	    Button btnInvite = new Button(AppManager.getApplicationContext());

	    btnInvite.setText("Meghívás");
	    
	    btnInvite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SparseBooleanArray checked = listView.getCheckedItemPositions();
		        String invite_ids = "";

		        // Checked positions come back in ascending order. For example, friends Bob (id 2)
		        // and Ann (id 1) sort to Ann, Bob; checking both gives positions 0 and 1 and
		        // invite_ids "1,2".
		        for (int i = 0; i < checked.size(); i++) {
		            // Item position in adapter
		            int position = checked.keyAt(i);
		            // Add temp if item is checked
		            if (checked.valueAt(i) == true) {
		                try {
							// Wrapping both sides in commas makes the check match whole IDs only:
							// with invite_ids "12", the text ",12," does not contain ",1,", so ID
							// 1 can still be added.
							String temp_name = list[position];
			                // Loop through friends and add their ID if correct
			                  for (int y=0; y<friends.length(); y++) {
			                	  // Friends who share a name resolve to the first match whose ID
			                	  // has not been added yet; the loop stops at that hit.
			                	  if (temp_name.contentEquals(friends.getJSONObject(y).getString("name"))
			                			  && !("," + invite_ids + ",").contains("," + friends.getJSONObject(y).getString("id") + ",")) {
			                		  String id = friends.getJSONObject(y).getString("id");
			                		  if (invite_ids.length() > 0) {
			                			  invite_ids +=",";
			                		  }
			                		  invite_ids += id;
			                		  break;
			                	  }
			                  }
						} catch (Exception e) {}

		            }   
		        }

		        // Nothing is sent when no checked position resolves to an ID.
		        if (invite_ids.length() > 0) {
		            FbHandler.getInstance().sendInvites(AppManager.getLastActivity(),invite_ids, "Check this awesome app!");
		        }
				
			}
		});
	    
	    // The footer is added before setAdapter, which older Android versions require for list
	    // footers.
	    listView.addFooterView(btnInvite);
	    listView.setAdapter(new ArrayAdapter<String>(AppManager.getLastActivity(),android.R.layout.simple_list_item_multiple_choice,list));
	    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    
	}

	public class MyComparable implements Comparator<JSONObject>{

	    @Override
	    public int compare(JSONObject o1, JSONObject o2) {
	         int r = 0;
	         try
	         {
	            r = o1.getString("name").compareTo(o2.getString("name"));   //ascending order
	         }
	         catch(Exception ex)
	         {
	         }
	        return r;
	    }

	}
	

	@Override
	public void open(VTab tab) {
		
		FbHandler.getInstance().addListener(this);
	}

	@Override
	public void close(VTab tab) {
		
		FbHandler.getInstance().removeListener(this);
	}
	
	@Override
	public View getView(VTab tab) {
			
		return this;
	}


	@Override
	public void onLoginSucceeded() {
		
		
	}


	@Override
	public void onLoginFailed() {
		
		
	}


	@Override
	public void onLogoutSucceeded() {
		
		
	}

	@Override
	public void onLogoutFailed() {
		
		
	}

	@Override
	public void onPostSucceeded() {
		
		// A successful post reported by FbHandler sends the tab back through goBack(true).
		tab.goBack(true);
	}

	@Override
	public void onPostFailed() {
		
		
	}
}
