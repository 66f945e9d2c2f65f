/*
 * Provides a tracking tab whose search button builds a SOAP trace request from a comma-separated
 * list of consignment ids and sends it with a Communicator, using this tab as delegate. A received
 * response is parsed. The tab tags the first event of each run of consecutive equal consignment
 * ids, then pushes a TrackingListView of the results as the next page. An empty or unparsable
 * response shows a "no result" alert, and a failed transfer shows a different alert. Views and
 * dialogs are created only inside runnables posted to a handler.
 */
package com.belnovo.icity.modules.tracking;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.belnovo.icity.application.control.MessageCenter;
import com.belnovo.icity.application.control.MessageCenterDelegate;
import com.belnovo.icity.application.data.Communicator;
import com.belnovo.icity.application.data.CommunicatorDelegate;
import com.belnovo.icity.application.data.ConfigManager;
import com.belnovo.kekkh.R;
import com.zalmerel.AppManager;
import com.zalmerel.XMLElement;
import com.zalmerel.XMLManager;
import com.peldevo.library.HandlerAndResourceOwner;
import com.peldevo.library.VTabForPagedContent;
import com.peldevo.library.ViewForVTab;

import java.util.ArrayList;

public class TrackingTab extends VTabForPagedContent implements
		CommunicatorDelegate, MessageCenterDelegate, Animation.AnimationListener {

	ViewFlipper viewFlipper;
	Handler hander = new Handler();
	LinearLayout zipList;
	public ArrayList<String> resultList = new ArrayList<String>();

	/**
	 * new Handler() binds to the looper of the constructing thread, so the posts below run on that
	 * thread.
	 */
	private Handler handler = new Handler();

	String savedTitle;

	public TrackingTab(HandlerAndResourceOwner haro, String caption, final String url) {
		super(haro, caption, ConfigManager.getInstance().headerColor);
		savedTitle = caption;

		MessageCenter.getInstance().subscribe(this);

		LinearLayout layout = null;

		layout = (LinearLayout) AppManager.inflate(R.layout.tracking, null,
				false);

		subContent.addView(layout);

		this.zipList = (LinearLayout) layout.findViewById(R.id.ziplist);

		final EditText etConsignment = (EditText) layout
				.findViewById(R.id.etConsignment);

		ImageView searchZip = (ImageView) layout.findViewById(R.id.tracking_search);

		searchZip.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Earlier result views are cleared before each new search.
				zipList.removeAllViewsInLayout();
				
				String consignment = etConsignment.getText().toString();
				// Tokens are not trimmed, so "A1, B2" sends " B2" with a leading space. An empty
				// field still sends one empty id, because splitting an empty string gives one
				// element.
				String[] tokens = consignment.split(",");
				// Math.random() is below 1, so the message id falls between 0 and
				// Integer.MAX_VALUE - 1.
				Integer random = (int) (Math.random() * (Integer.MAX_VALUE));
				String messageId = random.toString();

				String request = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:com=\"http://xmlns.posta.hu/Common\" xmlns:eert=\"http://posta.hu/eert\" xmlns:arr=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\"><soap:Header><com:RequestHeader><com:MessageId>"
						+ messageId
						+ "</com:MessageId><com:MessageFlowId></com:MessageFlowId><com:OSBCorrelationId></com:OSBCorrelationId><com:CallerSystem>Android</com:CallerSystem><com:CallerUser>MobilUser</com:CallerUser><com:CallerNode>OS4</com:CallerNode><com:Timeout>100</com:Timeout><com:RequestRecordCount>10</com:RequestRecordCount></com:RequestHeader></soap:Header><soap:Body><eert:GetEERTTrace><eert:ConsignmentId>";
				for (int i = 0; i < tokens.length; i++) {
					request += "<arr:string>" + tokens[i] + "</arr:string>";
				}
				request += "</eert:ConsignmentId></eert:GetEERTTrace></soap:Body></soap:Envelope>";

				Communicator m_communicator = new Communicator(
						url, request, TrackingTab.this, true);
				m_communicator.start(true);
			}

		});

	}

	@Override
	public void willShow(Object data) {

	}

	@Override
	public void willHide() {

	}

	@Override
	public Object infoRequired(String id, Object data) {
		return null;
	}

	@Override
	public boolean messageReceived(String id, Object data) {
		return false;
	}

	@Override
	public void communicatorDataReceived(Communicator communicator) {
		final XMLElement rootElement = XMLManager.openXML(
				communicator.resultString, false);

		if (rootElement != null) {
			// Looks up the trace result through the pipe-separated element path. Each child of
			// that result is one event.
			XMLElement body = XMLManager.findElement(rootElement,
					"body|GetEERTTraceResponse|GetEERTTraceResult");
			if (body != null && body.getChildCount() > 0) {

				String first = null;
				for (int i = 0; i < body.getChildCount(); i++) {
					XMLElement item = body.getElement(i);
					String ConsignmentId = null;
					for (int j = 0; j < item.getChildCount(); j++) {
						XMLElement child = item.getElement(j);
						if (child.getName().equalsIgnoreCase("ConsignmentId")) {
							ConsignmentId = child.getText();
						}
					}
					// Only a change from the previous event's id is tagged. For ids A, A, B, A the
					// first, third and fourth events get the attribute.
					if (ConsignmentId != null && (first == null || !ConsignmentId.contentEquals(first))) {
						item.addAttribute("first", ConsignmentId);
						first = ConsignmentId;
					}
				}
				final XMLElement results = body;
				handler.post(new Runnable() {
					public void run() {
						
						TrackingListView tlv = new TrackingListView(haro,
								"Nyomkövetés",TrackingTab.this, results);
						
						TrackingTab.this.goToNextPage((ViewForVTab) tlv, true);

					}
				});

			} else {

				// Reached when the result element is missing or has no events.
				handler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								AppManager.getLastActivity());
						alert.setMessage("Nincs találat");
						alert.setPositiveButton("OK", null);
						alert.setCancelable(true);
						AlertDialog ad = alert.create();
						ad.show();
					}
				});

			}
		} else {

			// Reached when the response text couldn't be parsed as XML, and shows the same alert
			// as an empty result.
			handler.post(new Runnable() {
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							AppManager.getLastActivity());
					alert.setMessage("Nincs találat");
					alert.setPositiveButton("OK", null);
					alert.setCancelable(true);
					AlertDialog ad = alert.create();
					ad.show();
				}
			});
		}
	}

	@Override
	public void communicatorInterrupted(Communicator communicator) {

	}

	@Override
	public void communicatorDataNotReceived(Communicator communicator) {
		// Posted through the owner's handler so the dialog is built on its thread.
		haro.getHandler().post(new Runnable() {
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						AppManager.getLastActivity());
				alert.setMessage("Az időpontfogláshoz kapcsolja be az internetet");
				alert.setPositiveButton("OK", null);
				alert.setCancelable(true);
				AlertDialog ad = alert.create();
				ad.show();
			}
		});
	}

}
