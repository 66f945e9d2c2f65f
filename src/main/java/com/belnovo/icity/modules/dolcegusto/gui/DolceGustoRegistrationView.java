package com.belnovo.icity.modules.dolcegusto.gui;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTab;
import com.peldevo.library.ViewForVTab;
import com.peldevo.library.fb.FbHandler;

import java.net.URLEncoder;

/**
 * Registration form of the game. Accepting the terms sends the form to callUrl (type=3) for the
 * signed in Facebook user; once the server has answered, the tab checks the registration again
 * and this page is left.
 */
public class DolceGustoRegistrationView extends LinearLayout implements ViewForVTab, CommunicatorDelegate {
	
	HandlerAndResourceOwner haro = null;
	LinearLayout layout = null;
	String callUrl = "";
	Handler handler = new Handler();
	DolceGustoTab tab;
	
	public DolceGustoRegistrationView(HandlerAndResourceOwner haro, String caption, DolceGustoTab parent, String callUrl) {
		
		super(haro.getApplication());
		this.haro = haro;
		this.callUrl = callUrl;
		this.tab = parent;

		layout = (LinearLayout) AppManager.inflate(R.layout.dolce_registration, null, false);
		addView(layout);
		parent.setChildFont(layout);
		
		Button btn = (Button) layout.findViewById(R.id.btTerms);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AppManager.getLastActivity().setProgressBarIndeterminateVisibility(true);
				String url = DolceGustoRegistrationView.this.callUrl+"?type=3&fb_uid="+FbHandler.getInstance().getUserId()+"&token=YOUR_API_TOKEN"
						+"&lastname="+field(R.id.etLastname)+"&firstname="+field(R.id.etFirstname)
						+"&phone="+field(R.id.etPhoneNumber1)+field(R.id.etPhoneNumber2)+"&email="+field(R.id.etEmail)
						+"&zip="+field(R.id.etZip)+"&city="+field(R.id.etCity)+"&address="+field(R.id.etAddress)
						+"&birthdate="+field(R.id.etBirthDate)+"&machine="+(((CheckBox)layout.findViewById(R.id.btMachine)).isChecked() ? 1 : 0);
				Log.d("TST", "url:"+DolceGustoRegistrationView.this.callUrl);
				Communicator c = new Communicator(url, null, DolceGustoRegistrationView.this, true);
				c.start(true);
			}
		});
	}
	
	/**
	 * The text of a field, encoded for the query string.
	 */
	String field(int id) {
		String s = ((EditText)layout.findViewById(id)).getText().toString();
		try {
			s = URLEncoder.encode(s, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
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
		
		Log.d("TST", c.resultString);
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				AppManager.getLastActivity().setProgressBarIndeterminateVisibility(false);
				tab.chkRegistered();
				tab.goBack(true);
			}
		});
	}

	@Override
	public void communicatorInterrupted(Communicator c) {
		
		communicatorDataNotReceived(c);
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
