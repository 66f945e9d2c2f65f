import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder art of the buttons that have no word of their own: one solid rounded
 * shape each with a short word on it, in DejaVu Sans Condensed Bold (fonts-dejavu-core).
 * Run from the project's root: java scripts/ButtonArt.java
 */
public class ButtonArt {
	static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf";

	public static void main(String[] args) throws Exception {
		Font font = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
		// name, width, height, inset of the shape, fill, text colour, word, largest font size
		Object[][] buttons = {
			// the places header's right button, drawn at the size its Button shows it (88 x 48 dp)
			{"search", 88, 48, 6, 0xFFFFFF, 0x1E5AA8, "Keres", 18},
			{"catalog", 88, 48, 6, 0xFFD54F, 0x3E2723, "Lista", 18},
			{"landscape_decrase", 32, 32, 1, 0xC62828, 0xFFFFFF, "A\u2212", 0},
			{"landscape_lettersize", 32, 32, 1, 0x1565C0, 0xFFFFFF, "Alap", 0},
			{"landscape_increase", 32, 32, 1, 0x2E7D32, 0xFFFFFF, "A+", 0},
			{"zip_search_button", 96, 40, 2, 0x1565C0, 0xFFFFFF, "Keresés", 0},
			// parking_startstop.xml: start, and stop while parking (selected)
			{"parking_start", 64, 64, 2, 0x2E7D32, 0xFFFFFF, "Indít", 0},
			{"parking_stop", 64, 64, 2, 0xC62828, 0xFFFFFF, "Stop", 0},
			{"programlistdetails_facebook", 64, 32, 1, 0x3B5998, 0xFFFFFF, "Megoszt", 0},
			// a channel's live stream: start it, and stop it while it plays
			{"programlist_live", 36, 36, 1, 0x2E7D32, 0xFFFFFF, "Élő", 0},
			{"programlist_stop", 36, 36, 1, 0xC62828, 0xFFFFFF, "Stop", 0},
			{"photomaker_remove", 48, 24, 1, 0xC62828, 0xFFFFFF, "Töröl", 0},
			// a video's play button, stretched over the screen's width and 70 dp (WebAndImagesView)
			{"play", 320, 70, 10, 0x2E7D32, 0xFFFFFF, "Lejátszás", 22},
		};
		for (Object[] b : buttons) {
			int w = (Integer) b[1], h = (Integer) b[2], inset = (Integer) b[3];
			String word = (String) b[6];
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g.setColor(new Color((Integer) b[4]));
			int sw = w - 2 * inset, sh = h - 2 * inset;
			float arc = Math.min(sw, sh) * 0.4f;
			g.fill(new RoundRectangle2D.Float(inset, inset, sw, sh, arc, arc));
			// the largest size whose word fits the shape with a margin
			float size = (Integer) b[7] > 0 ? (Integer) b[7] : sh;
			Rectangle2D r;
			do {
				g.setFont(font.deriveFont(size));
				r = g.getFont().createGlyphVector(g.getFontRenderContext(), word).getVisualBounds();
				size -= 0.5f;
			} while (r.getWidth() > sw - 4 || r.getHeight() > sh * 0.6f);
			g.setColor(new Color((Integer) b[5]));
			g.drawString(word, (float) (w - r.getWidth()) / 2 - (float) r.getX(), (float) (h - r.getHeight()) / 2 - (float) r.getY());
			g.dispose();
			ImageIO.write(image, "png", new File("res/drawable/" + b[0] + ".png"));
		}
	}
}
