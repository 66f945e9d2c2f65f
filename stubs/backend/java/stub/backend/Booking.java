/*
 * Stand-in for the booking office's server (TimeReservation in raw/configuration), which can't be
 * had. Two GET addresses:
 *   /booking/times?skod=OFFICE&szrkod=CATEGORY&utkod=CASE[&sessionId=S][&parancs=Px1|Px2]
 *       a week (Monday to Friday) of an office's times for a case, from next week on; Px1 steps a
 *       week forward, Px2 back. The reply opens a session (SessionId) and gives a new captcha.
 *   /booking/reserve?sessionId=S&eid=TIME&kod=CODE&nev=NAME
 *       books the time if the code is the session's captcha and the time is free; a wrong one
 *       gives the error and a new captcha.
 * Replies: {SessionId, Hiba ([] when ok, else the error), Form:{Napok:[{ID, NapNeve, EID, Datum,
 * idopontok:[{EID, Foglalt, Kivalasztott, Tol, Ig}]}], EllenorzoKep:{kep, EID}}} and {Hiba, Uzenet,
 * Form.EllenorzoKep on error}. Offices, cases, the times taken every week and the captcha codes are
 * read from data/booking; sessions and bookings are kept while the server runs.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import javax.imageio.ImageIO;

public class Booking {
	private static final String[] DAY_NAMES = { "Hétfő", "Kedd", "Szerda", "Csütörtök", "Péntek" };
	private static final DateTimeFormatter DATE = DateTimeFormatter.BASIC_ISO_DATE;
	/** Office key -> its fields: key, title, szakrendszerek, days open, from, to, minutes a time. */
	private static final Map<String, String[]> offices = new HashMap<String, String[]>();
	/** Case id -> its szakrendszer. */
	private static final Map<String, String> cases = new HashMap<String, String>();
	/** "office day(1..5) HH:mm": taken every week. */
	private static final Set<String> weekly = new HashSet<String>();
	/** "office yyyyMMdd HH:mm": booked here. */
	private static final Set<String> booked = new HashSet<String>();
	private static final List<String> codes = new ArrayList<String>();
	/** Session id -> office, szrkod, utkod, week (from next week), captcha code, captcha id. */
	private static final Map<String, String[]> sessions = new HashMap<String, String[]>();
	private static int drawn;

	static {
		reset();
	}

	/** Back to the records of data/booking: no session, nothing booked, the codes from the first. */
	public static synchronized void reset() {
		offices.clear();
		for (String s : Backend.lines("booking", "offices.txt")) offices.put(s.split("\\|")[0], s.split("\\|"));
		cases.clear();
		for (String s : Backend.lines("booking", "cases.txt")) cases.put(s.split(" ")[0], s.split(" ")[1]);
		weekly.clear();
		weekly.addAll(Backend.lines("booking", "taken.txt"));
		codes.clear();
		codes.addAll(Backend.lines("booking", "captchas.txt"));
		booked.clear();
		sessions.clear();
		drawn = 0;
	}

	public static synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = Backend.query(ex);
		try {
			if (ex.getRequestURI().getPath().equals("/booking/times"))
				Backend.sendJson(ex, week(q).toString());
			else if (ex.getRequestURI().getPath().equals("/booking/reserve"))
				Backend.sendJson(ex, reserve(q).toString());
			else
				Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject week(Map<String, String> q) throws JSONException {
		String[] office = offices.get(String.valueOf(q.get("skod")));
		if (office == null)
			return error("Ismeretlen ügyfélszolgálat.").put("SessionId", "");
		if (!("," + office[2] + ",").contains("," + q.get("szrkod") + ",") || !String.valueOf(q.get("szrkod")).equals(cases.get(q.get("utkod"))))
			return error("Ez az ügyfélszolgálat ebben az ügyben nem foglal időpontot.").put("SessionId", "");
		String id = q.get("sessionId");
		String[] session = sessions.get(id);
		if (session == null) {
			id = "S" + (sessions.size() + 1001);
			session = new String[] { office[0], q.get("szrkod"), q.get("utkod"), "0", "", "" };
			sessions.put(id, session);
		}
		int w = Integer.parseInt(session[3]);
		if ("Px1".equals(q.get("parancs"))) w++;
		if ("Px2".equals(q.get("parancs")) && w > 0) w--;
		session[3] = String.valueOf(w);
		JSONArray days = new JSONArray();
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).plusWeeks(w);
		for (int d = 0; d < 5; d++) {
			LocalDate day = monday.plusDays(d);
			JSONArray times = new JSONArray();
			List<LocalTime> starts = times(office, day);
			for (int i = 0; i < starts.size(); i++) {
				times.put(new JSONObject().put("EID", Integer.parseInt(day.format(DATE)) * 100 + i).put("Foglalt", taken(office, day, starts.get(i)))
						.put("Kivalasztott", false).put("Tol", starts.get(i).toString()).put("Ig", starts.get(i).plusMinutes(Integer.parseInt(office[6])).toString()));
			}
			days.put(new JSONObject().put("ID", Integer.parseInt(day.format(DATE))).put("NapNeve", DAY_NAMES[d]).put("EID", day.format(DATE))
					.put("Datum", day.format(DATE)).put("idopontok", times));
		}
		return new JSONObject().put("SessionId", id).put("Hiba", new JSONArray())
				.put("Form", new JSONObject().put("Napok", days).put("EllenorzoKep", captcha(session)));
	}

	private static JSONObject reserve(Map<String, String> q) throws JSONException {
		String[] session = sessions.get(q.get("sessionId"));
		if (session == null)
			return error("A foglalás ideje lejárt, kezdje elölről.");
		String code = session[4];
		// a code is good for one try
		JSONObject fresh = new JSONObject().put("EllenorzoKep", captcha(session));
		if (!code.equals(q.get("kod")))
			return error("Hibás ellenőrző kód.").put("Form", fresh);
		String[] office = offices.get(session[0]);
		LocalDate day;
		LocalTime from;
		try {
			int eid = Integer.parseInt(String.valueOf(q.get("eid")));
			day = LocalDate.parse(String.valueOf(eid / 100), DATE);
			from = times(office, day).get(eid % 100);
		} catch (RuntimeException e) {
			return error("Ismeretlen időpont.").put("Form", fresh);
		}
		if (taken(office, day, from))
			return error("Ez az időpont már foglalt, válasszon másikat.").put("Form", fresh);
		booked.add(office[0] + " " + day.format(DATE) + " " + from);
		Backend.log("booked " + office[0] + " " + day + " " + from + " for " + q.get("nev") + ", case " + session[2]);
		return new JSONObject().put("Hiba", new JSONArray()).put("Uzenet", "Időpontját rögzítettük: " + office[1] + ", "
				+ day.format(DateTimeFormatter.ofPattern("yyyy.MM.dd.")) + " " + from + "–" + from.plusMinutes(Integer.parseInt(office[6])) + ", " + q.get("nev")
				+ ". Az ügyintézéshez hozza magával személyazonosító igazolványát.");
	}

	/** The starts of an office's times on a day: none on a day it is closed. */
	private static List<LocalTime> times(String[] office, LocalDate day) {
		List<LocalTime> r = new ArrayList<LocalTime>();
		if (office[3].contains(String.valueOf(day.getDayOfWeek().getValue())))
			for (LocalTime t = LocalTime.parse(office[4]); t.isBefore(LocalTime.parse(office[5])); t = t.plusMinutes(Integer.parseInt(office[6])))
				r.add(t);
		return r;
	}

	private static boolean taken(String[] office, LocalDate day, LocalTime from) {
		return weekly.contains(office[0] + " " + day.getDayOfWeek().getValue() + " " + from) || booked.contains(office[0] + " " + day.format(DATE) + " " + from);
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("Hiba", new JSONArray().put(message));
	}

	/** The session's next captcha: the next code of captchas.txt (then from the top again), drawn as a PNG. */
	private static JSONObject captcha(String[] session) throws JSONException {
		String code = codes.get(drawn++ % codes.size());
		session[4] = code;
		session[5] = "K" + drawn;
		BufferedImage image = new BufferedImage(150, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF2EFE4));
		g.fillRect(0, 0, 150, 50);
		Random r = new Random(drawn);
		g.setColor(new Color(0xA0A0B4));
		for (int i = 0; i < 8; i++)
			g.drawLine(r.nextInt(150), r.nextInt(50), r.nextInt(150), r.nextInt(50));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
		g.setColor(new Color(0x1E3264));
		for (int i = 0; i < code.length(); i++)
			g.drawString(code.substring(i, i + 1), 14 + i * 25, 34 + r.nextInt(8));
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return new JSONObject().put("kep", Base64.getEncoder().encodeToString(png.toByteArray())).put("EID", session[5]);
	}
}
