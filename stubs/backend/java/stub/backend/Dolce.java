/*
 * Stand-in for the capsule game's server (the DolceGusto module's URL): one GET address whose
 * "type" picks the request, for the Facebook user fb_uid (any token is accepted):
 * 1 registration status ({"capsule", "lottery"} for a registered player), 2 a capsule code
 * ("capsulecode" 0 unknown, 1 used or no player, 2 credited), 3 registration, 4 a slot play that
 * spends a capsule ("type" 1..5 a win, 0 a loss). The known codes and the machine's results are
 * read from data/dolce; players and used codes are kept while the server runs.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Dolce {
	private static final Map<String, Map<String, String>> players = new HashMap<String, Map<String, String>>();
	private static final Set<String> codes = new HashSet<String>();
	private static final Set<String> usedCodes = new HashSet<String>();
	private static final List<Integer> plays = new ArrayList<Integer>();
	private static int played;

	static {
		reset();
	}

	/** Back to the records of data/dolce: no players, no code used, the results from the first. */
	public static synchronized void reset() {
		players.clear();
		usedCodes.clear();
		codes.clear();
		codes.addAll(Backend.lines("dolce", "codes.txt"));
		plays.clear();
		for (String s : Backend.lines("dolce", "plays.txt"))
			plays.add(Integer.parseInt(s));
		played = 0;
	}

	public static synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = Backend.query(ex);
		String uid = q.containsKey("fb_uid") ? q.get("fb_uid") : "";
		Map<String, String> player = players.get(uid);
		String type = String.valueOf(q.get("type"));
		if (type.equals("1") && player != null) {
			Backend.sendJson(ex, "{\"successfull\":1," + counts(player) + "}");
		} else if (type.equals("2")) {
			String code = String.valueOf(q.get("capsule_code"));
			int answer = !codes.contains(code) ? 0 : usedCodes.contains(code) || player == null ? 1 : 2;
			if (answer == 2) {
				usedCodes.add(code);
				add(player, "capsule", 1);
			}
			Backend.sendJson(ex, "{\"capsulecode\":" + answer + "}");
		} else if (type.equals("3") && uid.length() > 0) {
			q.remove("token");
			q.put("capsule", player != null ? player.get("capsule") : "0");
			q.put("lottery", player != null ? player.get("lottery") : "0");
			players.put(uid, q);
			Backend.sendJson(ex, "{\"successfull\":1}");
		} else if (type.equals("4") && player != null && Integer.parseInt(player.get("capsule")) > 0) {
			int result = plays.get(played++ % plays.size());
			add(player, "capsule", result == 1 ? 0 : result == 2 ? 1 : result == 3 ? 2 : result == 5 ? 0 : -1);
			add(player, "lottery", result == 4 || result == 5 ? 1 : 0);
			Backend.sendJson(ex, "{\"type\":" + result + "," + counts(player) + "}");
		} else {
			Backend.sendJson(ex, "{\"successfull\":0}");
		}
	}

	private static void add(Map<String, String> player, String key, int n) {
		player.put(key, String.valueOf(Integer.parseInt(player.get(key)) + n));
	}

	private static String counts(Map<String, String> player) {
		return "\"capsule\":" + player.get("capsule") + ",\"lottery\":" + player.get("lottery");
	}
}
