/*
 * Stand-in for the backend's photo upload (the PhotoMaker module's URL): takes the multipart POST
 * of a photo ("image") and its fields (client_id, latitude, longitude, text or description) and
 * keeps each upload in DATA/photos as <n>.jpg, with its fields in <n>.properties.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Photos {
	public static final File DIR = new File(Backend.DATA, "photos");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");

	static void handle(HttpExchange ex) throws IOException {
		Matcher b = BOUNDARY.matcher(ex.getRequestHeaders().getFirst("Content-Type"));
		b.find();
		String boundary = "--" + b.group(1);
		// Latin-1 keeps every byte as one char, so the photo's bytes come back unchanged.
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Properties fields = new Properties();
		byte[] image = null;
		for (String part : body.split(Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			String head = end < 0 ? "" : part.substring(0, end);
			Matcher m = NAME.matcher(head);
			if (!m.find()) continue;
			// The part ends with the line break before the next boundary.
			byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) image = value;
			else fields.setProperty(m.group(1), new String(value, StandardCharsets.UTF_8));
		}
		int n;
		synchronized (Photos.class) {
			DIR.mkdirs();
			n = DIR.list((dir, name) -> name.endsWith(".jpg")).length + 1;
			Files.write(new File(DIR, n + ".jpg").toPath(), image);
			try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(DIR, n + ".properties")), StandardCharsets.UTF_8)) {
				fields.store(w, null);
			}
		}
		Backend.log("photo " + n + " kept: " + fields);
		Backend.send(ex, 200, "text/plain", ("photo " + n).getBytes(StandardCharsets.UTF_8));
	}
}
