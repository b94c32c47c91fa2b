import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;

/**
 * Writes the bitmap fonts /font (Latin) and /font__ru (Russian) read by BitmapFont.readFontData.
 *
 * Layout: s fontCount; per font an image record (b 0 = single frame, s len, PNG); UTF allowed = "";
 * UTF mapChar = ""; s 0 (no accent flags); s 0; s 0; then per font UTF imageChars, s 2 properties:
 * type 1 (width table, one byte per glyph) and type 8 (space advance). Each PNG is one row of glyphs:
 * upper letters, lower letters, then imageChars, each cell as wide as its table entry.
 * Glyphs are drawn without antialiasing, so every pixel is opaque or fully transparent.
 */
public class FontMaker {
	/** Font roles 0..2 (role 3 reuses role 1): focused menu item, menu item, dialogue text. */
	static final Color[] COLORS = { new Color(0xFFE040), Color.WHITE, Color.BLACK };
	static final Font[] FONTS = {
		new Font("SansSerif", Font.BOLD, 11), new Font("SansSerif", Font.BOLD, 11), new Font("SansSerif", Font.PLAIN, 10) };

	static final String PUNCT = "0123456789.,!?:;'\"()-+/%#*=<>_[]{}&@$^~`|\\";
	static final String LATIN = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	/** U+0410..U+044F: the upper and lower Russian letter ranges of BitmapFont.selectLanguage. */
	static final String RUSSIAN = range('\u0410', '\u044F');
	/** Extra symbols of /font__ru after the Russian letters: Ё ё « » — … № and the Latin letters. */
	static final String RU_EXTRA = PUNCT + LATIN + "\u0401\u0451\u00AB\u00BB\u2014\u2026\u2116";

	public static void write(File dir) throws Exception {
		dir.mkdirs();
		write(new File(dir, "font"), LATIN, PUNCT);
		write(new File(dir, "font__ru"), RUSSIAN, RU_EXTRA);
	}

	static String range(char first, char last) {
		StringBuilder s = new StringBuilder();
		for (char c = first; c <= last; c++) s.append(c);
		return s.toString();
	}

	/** letters: the upper then lower letter ranges exactly as BitmapFont.selectLanguage expects them. */
	static void write(File file, String letters, String extra) throws Exception {
		String glyphs = letters + extra;
		byte[][] tables = new byte[FONTS.length][];
		byte[] spaces = new byte[FONTS.length];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(FONTS.length);
		for (int f = 0; f < FONTS.length; f++) {
			tables[f] = new byte[glyphs.length()];
			Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
			setHints(g);
			FontRenderContext frc = g.getFontRenderContext();
			Font font = FONTS[f];
			spaces[f] = (byte) g.getFontMetrics(font).charWidth(' ');
			// ink box of every glyph of both files, so /font and /font__ru get the same height and baseline
			Rectangle all = font.createGlyphVector(frc, LATIN + RUSSIAN + RU_EXTRA).getPixelBounds(frc, 0, 0);
			int[] left = new int[glyphs.length()];
			int stripWidth = 0;
			for (int i = 0; i < glyphs.length(); i++) {
				char c = glyphs.charAt(i);
				Rectangle ink = font.createGlyphVector(frc, String.valueOf(c)).getPixelBounds(frc, 0, 0);
				int advance = g.getFontMetrics(font).charWidth(c);
				left[i] = Math.min(0, ink.x);
				tables[f][i] = (byte) (Math.max(advance, ink.x + ink.width) - left[i]);
				stripWidth += tables[f][i];
			}
			BufferedImage strip = new BufferedImage(stripWidth, all.height, BufferedImage.TYPE_INT_ARGB);
			g = strip.createGraphics();
			setHints(g);
			g.setFont(font);
			g.setColor(COLORS[f]);
			for (int i = 0, x = 0; i < glyphs.length(); x += tables[f][i++]) {
				g.setClip(x, 0, tables[f][i], all.height);
				g.drawString(String.valueOf(glyphs.charAt(i)), x - left[i], -all.y);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(strip, "png", png);
			out.writeByte(0);
			out.writeShort(png.size());
			png.writeTo(out);
		}
		out.writeUTF("");
		out.writeUTF("");
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0);
		for (int f = 0; f < FONTS.length; f++) {
			out.writeUTF(extra);
			out.writeShort(2);
			out.writeByte(1);
			out.writeShort(tables[f].length);
			out.write(tables[f]);
			out.writeByte(8);
			out.writeByte(spaces[f]);
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bytes.writeTo(fos);
		}
	}

	static void setHints(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
	}

	public static void main(String[] args) throws Exception {
		write(new File(args[0]));
	}
}
