import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static bitmap text renderer. Every font array is indexed by font id and filled by readFontData;
 * before a font is loaded, measuring returns -1.
 */
public final class BitmapFont {
	public static Graphics graphics;	//target of all text drawing

	public static int fontCount;       //number of "images" in the image array
	public static Image[] images;		//this is the array of "images" that can be drawn
	public static byte[] imageSpans;	//number of consecutive images sharing one set of font properties
	
	/**
	 * These defaults describe the Latin font. selectLanguage rewrites all four bounds and the
	 * derived spans on every call.
	 */
	private static int upperStart = 65;//alpha upper start
	private static int upperEnd = 90;  //alpha upper end
	private static int lowerStart = 97;//alpha lower start
	private static int lowerEnd = 122; //alpha lower end

	/**
	 * Latin spans are 90 - 65 = 25 and 122 - 97 = 25, so letterSpan = 50; frames 0..25 hold
	 * uppercase and 26..51 lowercase.
	 */
	private static int upperSpan = BitmapFont.upperEnd - BitmapFont.upperStart; //the last offset for uppercase letters
	private static int lowerSpan = BitmapFont.lowerEnd - BitmapFont.lowerStart; //the last offset for lowercase letters
	private static int letterSpan = BitmapFont.upperSpan + BitmapFont.lowerSpan;//the span of all letters lower and upper

	private static String mappedChars; //characters that are replaced by mapChar
	private static String mapChar; //replacement for each character in mappedChars
	private static byte[] mapCharFlags; //accent flag for each mapped character

	/**
	 * Shared scratch buffer for drawString; it grows to the longest string seen and never shrinks.
	 */
	private static char[] charBuffer = new char[64];

	public static String sLanguage;
	
	public static byte[] spacings;

	/**
	 * Reads the current language's font resource, unless selectLanguage reports that the same font
	 * is already in memory.
	 */
	public static final void loadFont(Class midlet) {
		if (BitmapFont.selectLanguage() == false) {
			//dont reload same lang.
			return;
		}

		InputStream is = midlet.getResourceAsStream(sLanguage);
		DataInputStream dis = new DataInputStream(is);

		try {
			BitmapFont.readFontData(dis);
		} catch (Exception e) {
		}
		finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets the letter ranges for the current language. Returns true when the font must be read:
	 * the file name differs, or no images exist yet.
	 */
	private static boolean selectLanguage() {
		boolean isNewFont;
		String sNewLanguage;

		//do you need to load a new lang font?
		if (GameCanvas.languageNames[GameCanvas.languageIndex].toLowerCase().equals("el")) {
			sNewLanguage = "/font__el"; //load greek font
			BitmapFont.upperStart = 913;
			BitmapFont.upperEnd = 937;
			BitmapFont.lowerStart = 945;
			BitmapFont.lowerEnd = 969;
		} else if (GameCanvas.languageNames[GameCanvas.languageIndex].toLowerCase().equals("ru")) {
			sNewLanguage = "/font__ru"; //load russian font
			BitmapFont.upperStart = 0x0410;
			BitmapFont.upperEnd = 0x042F;
			BitmapFont.lowerStart = 0x0430;
			BitmapFont.lowerEnd = 0x044F;
		} else {
			sNewLanguage = "/font";
			BitmapFont.upperStart = 65;
			BitmapFont.upperEnd = 90;
			BitmapFont.lowerStart = 97;
			BitmapFont.lowerEnd = 122;
		}
		
		// Spans are recomputed even without a reload, so the ranges always follow the current
		// language. Lowercase always starts 32 above uppercase (97 - 65, 945 - 913, 0x430 -
		// 0x410), which normalizeChar relies on. Greek spans are 24, Russian 31.
		BitmapFont.upperSpan = BitmapFont.upperEnd - BitmapFont.upperStart;
		BitmapFont.lowerSpan = BitmapFont.lowerEnd - BitmapFont.lowerStart;
		BitmapFont.letterSpan = BitmapFont.upperSpan + BitmapFont.lowerSpan;

		isNewFont = !sNewLanguage.equals(sLanguage);
		// Dropping the old frames lets their memory be reclaimed before the new font is read.
		if (isNewFont && (images != null) && (images.length > 0)) {
			for (int i = images.length - 1; i > -1; i--) {
				images[i] = null;
			}
		}
		sLanguage = sNewLanguage;
		
		if (isNewFont || (images == null)) {
			return true;
		}
		
		return false;
	}

	// structure of font after data after load
	private static byte[] glyphHeights;	//how high the font is
	private static byte[] glyphWidths;	//fixed glyph width, -1 when a width table is used
	private static byte[] spaceWidths;
	private static byte[] baseHeights;	//height of the font image
	
	private static byte[] xOffsets;
	private static byte[] altYOffsets;
	private static byte[] yOffsets;
	
	private static byte[][] widthTables; //width of each glyph
	
	private static String[] imageChars;
	private static boolean[] caseMapped;	//does this font treat upper and lower case the same
	private static boolean[] wideFlags;
	
	/**
	 * Reads frame images, the symbol mapping tables, then one property block per group of images.
	 * Fields are read strictly in file order, so any change here must match the file byte for
	 * byte.
	 */
	public static final void readFontData(DataInputStream dis) throws IOException {
		// read font header data and image frames
		BitmapFont.fontCount = dis.readShort();    //how many "images" are the in the image array
		BitmapFont.images = new Image[BitmapFont.fontCount];
		BitmapFont.imageSpans = new byte[BitmapFont.fontCount];
		
		// The loop steps by imageSpans[i], so readFrames must store a positive group size there.
		for (int i = 0; i < BitmapFont.fontCount; i += BitmapFont.imageSpans[i]) {
			GMIDlet.readFrames(dis, BitmapFont.images, BitmapFont.imageSpans, i, -1);
		}
		
		BitmapFont.mappedChars = dis.readUTF();
		BitmapFont.mapChar = dis.readUTF();
		
		//read font special mappings
		int flagCount = dis.readShort();
		BitmapFont.mapCharFlags = new byte[flagCount];
		if (BitmapFont.mapCharFlags.length > 0) {
			dis.readFully(BitmapFont.mapCharFlags, 0, BitmapFont.mapCharFlags.length);
		}
		
		// Read and discarded to keep the stream aligned with the next field.
		dis.readShort();
		
		//arrays for frame properties
		BitmapFont.imageChars = new String[BitmapFont.fontCount];		//chars that are used as one frame
		BitmapFont.glyphHeights = new byte[BitmapFont.fontCount];
		BitmapFont.glyphWidths = new byte[BitmapFont.fontCount];

		BitmapFont.baseHeights = new byte[BitmapFont.fontCount];
		BitmapFont.xOffsets = new byte[BitmapFont.fontCount];
		BitmapFont.altYOffsets = new byte[BitmapFont.fontCount];
		BitmapFont.yOffsets = new byte[BitmapFont.fontCount];
		BitmapFont.caseMapped = new boolean[BitmapFont.fontCount];
		BitmapFont.wideFlags = new boolean[BitmapFont.fontCount];
		
		BitmapFont.widthTables = new byte[BitmapFont.fontCount][];
		BitmapFont.spacings = new byte[BitmapFont.fontCount];
		BitmapFont.spaceWidths = new byte[BitmapFont.fontCount];
		
		// Also discarded; the per-group property blocks follow.
		dis.readShort();
		
		for (int i = 0; i < BitmapFont.fontCount; i++) {
			int imageSpan = BitmapFont.imageSpans[i];
			
			BitmapFont.imageChars[i] = dis.readUTF();
			int len = BitmapFont.imageChars[i].length();

			// Line height is the image height plus a quarter: a 12-pixel image gives 12 + 3 = 15,
			// unless property 4 sets it directly.
			BitmapFont.baseHeights[i] = BitmapFont.glyphHeights[i] = (byte) BitmapFont.images[i].getHeight();
			int scale = BitmapFont.glyphHeights[i] >> 2;
			BitmapFont.glyphHeights[i] += scale;
			
			BitmapFont.caseMapped[i] = false;
			BitmapFont.widthTables[i] = null;
			BitmapFont.spacings[i] = 0;
			
			// Type codes: 0 case mapping, 1 width table, 2 spacing, 3 and 6 accent y offsets, 4
			// line height, 5 accent x offset, 7 wide flag, 8 space width. A type outside 0..8
			// consumes no value bytes.
			int pairCount = dis.readShort();
			int propertyType;
			
			//each property is a type byte followed by its value
			while (--pairCount >= 0) {
				propertyType = dis.readByte();
				switch (propertyType) {
					case 0:
						BitmapFont.caseMapped[i] = dis.readBoolean();
						break;
					case 1:
						int tableSize = dis.readShort();
						BitmapFont.widthTables[i] = new byte[tableSize];
						
						if (BitmapFont.widthTables[i].length > 0) {
							dis.readFully(BitmapFont.widthTables[i]);
						}
						break;
					case 2:
						BitmapFont.spacings[i] = dis.readByte();
						break;
					case 3:
						BitmapFont.yOffsets[i] = dis.readByte();
						break;
					case 4:
						BitmapFont.glyphHeights[i] = dis.readByte();
						break;
					case 5:
						BitmapFont.xOffsets[i] = dis.readByte();
						break;
					case 6:
						BitmapFont.altYOffsets[i] = dis.readByte();
						break;
					case 7:
						BitmapFont.wideFlags[i] = dis.readByte() != 0;
						break;
					case 8:
						BitmapFont.spaceWidths[i] = dis.readByte();
						break;
				}
			}
			
			// -1 in glyphWidths marks per-glyph widths. Without a positive space width, the first
			// table entry serves as the space advance.
			if (BitmapFont.widthTables[i] != null) {
				BitmapFont.glyphWidths[i] = -1;
				
				if (BitmapFont.spaceWidths[i] <= 0) {
					BitmapFont.spaceWidths[i] = BitmapFont.widthTables[i][0];
				}
			} else {
				// Fixed cells split the image width evenly: a 600-pixel image with 10 symbols and
				// Latin spans gives 600 / (50 + 10) = 10, or 600 / (25 + 10) = 17 when case
				// mapped.
				if (BitmapFont.caseMapped[i]) {
					BitmapFont.glyphWidths[i] = (byte) (BitmapFont.images[i].getWidth() / (BitmapFont.letterSpan - BitmapFont.lowerSpan + len));
				} else {
					BitmapFont.glyphWidths[i] = (byte) (BitmapFont.images[i].getWidth() / (BitmapFont.letterSpan + len));
				}
			}

			//the following images of the span share these properties
			for (; imageSpan > 1; imageSpan--) {
				// Only the first image of a group has a block in the file; the rest copy it. i
				// advances here too, so the outer loop resumes after the group.
				i++;
				BitmapFont.imageChars[i] = BitmapFont.imageChars[i - 1];
				len = BitmapFont.imageChars[i].length();
				
				BitmapFont.glyphHeights[i] = BitmapFont.glyphHeights[i - 1];
				
				BitmapFont.glyphWidths[i] = BitmapFont.glyphWidths[i - 1];
				
				BitmapFont.baseHeights[i] = BitmapFont.baseHeights[i - 1];
				BitmapFont.caseMapped[i] = BitmapFont.caseMapped[i - 1];
  				BitmapFont.widthTables[i] = BitmapFont.widthTables[i - 1];
  				BitmapFont.spacings[i] = BitmapFont.spacings[i - 1];
  				BitmapFont.spaceWidths[i] = BitmapFont.spaceWidths[i - 1];
  				BitmapFont.xOffsets[i] = BitmapFont.xOffsets[i - 1];
  				BitmapFont.altYOffsets[i] = BitmapFont.altYOffsets[i - 1];
  				BitmapFont.yOffsets[i] = BitmapFont.yOffsets[i - 1];
				BitmapFont.wideFlags[i] = BitmapFont.wideFlags[i - 1];
			}
		}
	}

	/**
	 * Draws len chars from offset. Font 3 draws with font 1's image; only the height used for
	 * vertical alignment is 3 pixels less. flags uses the Graphics anchor bits 0x08 RIGHT, 0x01
	 * HCENTER, 0x20 BOTTOM and 0x02 VCENTER; otherwise text is drawn from the top-left.
	 */
	public static final void drawChars(int fontIndex, char[] text, int offset, int len, int iX, int iY, int flags) {
		boolean usingSmallFont = false;

		if (fontIndex == 3) {
			fontIndex = 1;
			usingSmallFont = true;
		}
		Image img = BitmapFont.images[fontIndex];

		byte xOff = BitmapFont.xOffsets[fontIndex];
		byte altYOff = BitmapFont.altYOffsets[fontIndex];
		byte yOff = BitmapFont.yOffsets[fontIndex];

		boolean caseFlag = BitmapFont.caseMapped[fontIndex];

		//how wide is the string
		if ((flags & 0x08) != 0) {//flag to draw  right aligned
			iX -= BitmapFont.getCharsWidth(fontIndex, text, offset, len);
		} else if ((flags & 0x01) != 0) {   //center aligment
			iX -= (BitmapFont.getCharsWidth(fontIndex, text, offset, len) >> 1);
		}
		
		byte sizeY = BitmapFont.glyphHeights[fontIndex];

		if (usingSmallFont) {
			sizeY -= 3;
		}
		
		if ((flags & 0x20) != 0) {//flag to draw text bottom aligned
			iY -= sizeY;
		} else if ((flags & 0x02) != 0) {   //center aligment
			iY -= sizeY >> 1;
		}

		int srcX = 0;
		int srcY = 0;

		//advance of the space char
		byte spaceAdv = (BitmapFont.glyphWidths[fontIndex] != -1 ? BitmapFont.glyphWidths[fontIndex] : BitmapFont.spaceWidths[fontIndex]);
		// In fixed-width mode every cell, the space included, is glyphWidths wide, and w keeps
		// that width for all chars.
		byte w = spaceAdv;
		byte h = BitmapFont.baseHeights[fontIndex];

		int i = 0;
		int letter = 0;
		byte space = BitmapFont.spacings[fontIndex];

		int end = 0;

		// end bounds the width table walk and locates the accent cells at its tail.
		if (BitmapFont.glyphWidths[fontIndex] == -1) {
			end = BitmapFont.widthTables[fontIndex].length;
		}

		//index of the first symbol frame after the letters
		int spacer = 2 + BitmapFont.letterSpan;
		// 26 uppercase + 26 Latin lowercase frames put symbol 0 at 2 + 50 = 52. A case-mapped font
		// has no lowercase frames, so symbol 0 sits at 1 + 25 = 26.
		if (caseFlag) {
			spacer = 1 + BitmapFont.lowerSpan;
		}

		len += offset;

		//print text over every string till the end
		for (i = offset; i < len; i++) {
			char c = text[i];
			boolean isLetter = false;

			if (caseFlag) {   
				// Lowercase of the current script is shifted to uppercase, and so is Latin a..z
				// when the script is not Latin: 'b' (98) becomes 'B' (66) through the common 32
				// offset.
				if (// map the char
				   ((c >= BitmapFont.upperStart) && (c <= BitmapFont.upperEnd)) ||
				   ((c >= BitmapFont.lowerStart) && (c <= BitmapFont.lowerEnd)) ||
				   ((BitmapFont.lowerStart != 97) && (c >= 97) && (c <= 122))) {
					c = normalizeChar(c);
				}
			}
			boolean upper = ((c >= BitmapFont.upperStart) && (c <= BitmapFont.upperEnd));
			boolean lower = ((!caseFlag) && (!upper) && (c >= BitmapFont.lowerStart) && (c <= BitmapFont.lowerEnd));
			
			int flag = 0;
			//if the char is not in an alpha range then its either one of the
			//specified chars not covered by the char loop
			if ((!upper) && (!lower)) {
				// find the symbol
				int symbolCount = BitmapFont.mappedChars.length();
				// A hit swaps in the base char from mapChar and picks up its accent flag; the
				// ranges are then tested again on the base char.
				for (int charIndex = 0; charIndex < symbolCount; ++charIndex) {
					// if found break
					if (BitmapFont.mappedChars.charAt(charIndex) == c) {
						c = BitmapFont.mapChar.charAt(charIndex);
						
						flag = BitmapFont.mapCharFlags[charIndex];
						if (caseFlag) {
							c = BitmapFont.normalizeChar(c);
						}
						break;
					}
				}
				
				upper = ((c >= BitmapFont.upperStart) && (c <= BitmapFont.upperEnd));
				lower = ((!caseFlag) && (!upper) && (c >= BitmapFont.lowerStart) && (c <= BitmapFont.lowerEnd));
			}

			//its an upper case char draw from image array
			if (upper) {
				letter = c - BitmapFont.upperStart; //find char
				if (caseFlag) {
					isLetter = true;
				}
			} else if (lower) {
				isLetter = true;
				letter = c - BitmapFont.lowerStart + BitmapFont.upperSpan + 1; //find char
			} else {
				// A space draws nothing and only advances by the space width plus spacing.
				if (c == 32) {
					iX += spaceAdv + space;
					continue;
				}

				//loop till the char is found, else the first glyph
				letter = 0;
				// A char found neither as a letter nor in imageChars falls back to frame 0.
				int frameCount = BitmapFont.imageChars[fontIndex].length();
				char altSource = c;
				// 199 is 231 minus the same 32, so a case-mapped font also matches that form in
				// imageChars.
				if (caseFlag && (c == 231)) {
					altSource = 199;
				}
				for (int k = 0; k < frameCount; ++k) {
					char frameValue = BitmapFont.imageChars[fontIndex].charAt(k);
					//the image frame index is for the frames is after the spacer
					if (
					   (frameValue == c) ||
					   (
					   caseFlag &&
					   (frameValue == altSource)
					   )) {
						letter = spacer + k;
						break;
					}
				}
			}

			// Widths 5, 6, 7 put letter 2 at x = 11 with w = 7.
			if (BitmapFont.glyphWidths[fontIndex] == -1) {
				//source x is the sum of the widths of all glyphs before this one
				int index = 0;
				srcX = 0;
				while ((letter > index) && (letter < end)) { 
					srcX += BitmapFont.widthTables[fontIndex][index];
					++index;
				}
				w = BitmapFont.widthTables[fontIndex][index];
			} else {
				// With 8-pixel cells, letter 26 starts at x = 208.
				srcX = w * letter;
			}

			//draw the char
			srcY = 0;
			graphics.drawRegion(img, srcX, 0, w, h, 0, iX, iY, Graphics.TOP | Graphics.LEFT);			
			
			//draw the accent taken from the last frames of the image
			if (flag > 0) {
				// The accent is a half-height cell counted from the image's right end. Flags 1-3
				// use the 4th cell from the end, 4-5 the 3rd, 6-7 the 2nd, and above 7 the last.
				// Odd flags 3, 5, 7 and 9 take the lower half; flag 2 shifts the accent right by
				// half a cell.
				int xtra = w >> 1;
				int split = 4;
				if (flag == 4 || flag == 5) {
					split = 3;
				} else if (flag == 6 || flag == 7) {
					split = 2;
				} else if (flag > 7) {
					split = 1;
				}
				
				int quad;
				if (BitmapFont.glyphWidths[fontIndex] == -1) {
					// With a width table, the accent cells are its last entries: widths 6, 6, 6, 6
					// at the end of a 300-pixel image put the 4th-from-last cell at x = 276.
					quad = BitmapFont.widthTables[fontIndex][end - split];
					int quadX = img.getWidth();
					for (int k = split; k > 0; --k) {
						quadX -= BitmapFont.widthTables[fontIndex][end - k];
					}
					srcX = quadX;
				} else {
					quad = w;
					int quadX = img.getWidth() - quad * split;
					srcX = quadX;
				}
				
				if (flag == 3 || flag == 5 || flag == 7 || flag == 9) {
					srcY = h >> 1;
				}
				
				if (flag == 2) {
					xtra += quad >> 1;
				}
				int dx = xtra + xOff;
				int dy = yOff;
				// Lowercase letters, and every char of a case-mapped font, use the alternate y
				// offset.
				if (isLetter || caseFlag) {
					dy = altYOff;
				}
				// BOTTOM|HCENTER centres the accent over the glyph, shifted by xOff, with its
				// bottom on the offset line.
				graphics.drawRegion(img, srcX, srcY, quad, h >> 1, 0, iX + dx, iY + dy, Graphics.BOTTOM | Graphics.HCENTER);
				srcY = 0;
			}

			//adds the font spacing
			iX += w + space;
		}
	}


	/**
	 * All calls share the buffer, so callers must use it before the next copy.
	 */
	private static int copyToCharBuffer(String text) {
		int len = text.length();
		if (BitmapFont.charBuffer.length < len) {
			BitmapFont.charBuffer = new char[len];
		}
		text.getChars(0, len, BitmapFont.charBuffer, 0);
		
		return len;
	}

	public static final void drawString(int fontID, String text, int iX, int iY, int anchor) {
		int len = BitmapFont.copyToCharBuffer(text);
		BitmapFont.drawChars(fontID, BitmapFont.charBuffer, 0, len, iX, iY, anchor);
	}

	/**
	 * Each char adds the spacing, so one spacing is taken back for the gap after the last char:
	 * three 5-pixel chars with spacing 1 give 18 - 1 = 17.
	 */
	public static final int getStringWidth(int fid, String text) {
		if (fid == 3) {
			fid = 1;
		}
		int width = 0;

		for (int i = 0, len = text.length(); i < len; i++) {
			width += getCharWidth(fid, text.charAt(i));

		}
		
		return width - BitmapFont.spacings[fid];
	}

	public static final int getCharsWidth(int fid, char[] chars, int offset, int len) {
		if (fid == 3) {
			fid = 1;
		}

		int width = 0;
		for (int i = offset; i < offset + len; i++) {
			width += BitmapFont.getCharWidth(fid, chars[i]);
		}
		
		return width - BitmapFont.spacings[fid];
	}

	/**
	 * Returns -1 before a font is loaded or for an unknown font id. The width includes the
	 * spacing, except for a space in width-table mode.
	 */
	public static final int getCharWidth(int fid, char c) {
		if (fid == 3) {
			fid = 1;
		}

		if (BitmapFont.widthTables == null) {
			return -1;
		}

		if (fid >= BitmapFont.widthTables.length) {
			return -1;
		}

		boolean caseFlag = BitmapFont.caseMapped[fid];

		int index = 0;
		int w = BitmapFont.glyphWidths[fid];
		if (w == -1) {
			if ((c < BitmapFont.upperStart || c > BitmapFont.upperEnd) && (c < BitmapFont.lowerStart || c > BitmapFont.lowerEnd)) {
				int readCount = BitmapFont.mappedChars.length();
				for (int i = 0; i < readCount; ++i) {
					if (BitmapFont.mappedChars.charAt(i) == c) {
						c = BitmapFont.mapChar.charAt(i);
						break;
					}
				}
			}

			if (caseFlag && (// map the char
			   ((c >= upperStart) && (c <= upperEnd)) ||
			   ((c >= lowerStart) && (c <= lowerEnd)) ||
			   ((BitmapFont.lowerStart != 97) && (c >= 97) && (c <= 122)))) {
				c = BitmapFont.normalizeChar(c);
			}
			
			if ((c >= BitmapFont.upperStart) && (c <= BitmapFont.upperEnd)) {
				//the char is in the upper case of the rage
				index = c - BitmapFont.upperStart;
			} else if ((c >= BitmapFont.lowerStart) && (c <= BitmapFont.lowerEnd)) {
				//the char is in the low case of the range
				index = c - BitmapFont.lowerStart + BitmapFont.upperSpan + 1;
				// In a case-mapped table, lowercase shares the uppercase entries.
				if (caseFlag) {
					index -= BitmapFont.upperSpan + 1;
				}
			} else {
				if (c == ' ') {
					return BitmapFont.spaceWidths[fid];
				}
				//char is somewhere else in the range
				int readCount = BitmapFont.imageChars[fid].length();
				for (int k = 0; k < readCount; ++k) {
					if (BitmapFont.imageChars[fid].charAt(k) == c) {
						if (caseFlag) {
							// These match drawChars' symbol positions: for Latin, 26 + k when case
							// mapped and 52 + k otherwise. An unknown char keeps index 0.
							index = k + BitmapFont.letterSpan - BitmapFont.lowerSpan + 1;
						} else {
							index = k + BitmapFont.letterSpan + 2;
						}
						break;
					}
				}
			}

			w = BitmapFont.widthTables[fid][index] + BitmapFont.spacings[fid];
		} else {
			w += BitmapFont.spacings[fid];
		}
		
		return w;
	}

	//maps the passed in letter to its upper case form
	public static final char normalizeChar(char c) {
		// Any char outside the uppercase range is shifted down by 32, so only letters may be
		// passed.
		if ((c >= upperStart) && (c <= upperEnd)) {
			return c;
		}
		// 962 would shift to 930, so it is given its own uppercase target.
		if (c == 962) {
			return '\u03a3';
		}
		return (char) (c + upperStart - lowerStart);
	}

	/**
	 * Returns -1 before a font is loaded; font 3 is font 1 made three pixels shorter.
	 */
	public static final int getFontHeight(int fid) {
		boolean smallFont = false;
		if (fid == 3) {
			fid = 1;
			smallFont = true;
		}

		if (BitmapFont.glyphHeights == null) {
			return -1;
		}
		if (fid >= BitmapFont.glyphHeights.length) {
			return -1;
		}

		byte h = BitmapFont.glyphHeights[fid];
		if (smallFont) {
			//make the font smaller
			h -= 3;
		}

		return h;
	}
}
