/*
 * Stand-in backend part for the Tracking module: the parcel-tracking SOAP 1.2 service. A POSTed
 * GetEERTTrace envelope names consignment ids (arr:string); the answer holds, for each id in the
 * request's order, the events stubs/backend/data/tracking/consignments.json has for it, one
 * EERTTrace element an event with ConsignmentId first. An id it doesn't know adds nothing.
 *   POST /tracking/...   GetEERTTrace -> GetEERTTraceResponse/GetEERTTraceResult
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

public class Tracking {
	static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
	static final String EERT = "http://posta.hu/eert";
	static final String ARRAYS = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";

	public static void handle(HttpExchange ex) throws IOException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document request = null;
			try {
				request = f.newDocumentBuilder().parse(ex.getRequestBody());
			} catch (org.xml.sax.SAXException e) {}
			if (request == null || request.getElementsByTagNameNS(EERT, "GetEERTTrace").getLength() == 0) {
				Backend.send(ex, 400, "text/plain", "GetEERTTrace expected".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JSONObject consignments = new JSONObject(new String(Files.readAllBytes(new File(Backend.DATA, "tracking/consignments.json").toPath()), StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><GetEERTTraceResponse xmlns=\"" + EERT + "\"><GetEERTTraceResult>");
			NodeList ids = request.getElementsByTagNameNS(ARRAYS, "string");
			for (int i = 0; i < ids.getLength(); i++) {
				String id = ids.item(i).getTextContent().trim();
				JSONArray events = consignments.optJSONArray(id);
				for (int j = 0; events != null && j < events.length(); j++) {
					JSONObject e = events.getJSONObject(j);
					sb.append("<EERTTrace><ConsignmentId>").append(Rss.xml(id)).append("</ConsignmentId><ConsignmentPlace>").append(Rss.xml(e.getString("place")))
							.append("</ConsignmentPlace><Date>").append(e.getString("date")).append("</Date><Information>").append(Rss.xml(e.getString("information")))
							.append("</Information></EERTTrace>");
				}
			}
			sb.append("</GetEERTTraceResult></GetEERTTraceResponse></s:Body></s:Envelope>");
			Backend.send(ex, 200, "application/soap+xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException | javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e);
		}
	}
}
