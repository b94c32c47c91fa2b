/*
 * Models one entry of a menu screen and both draws and measures it. An entry can show text looked
 * up in GameCanvas.texts by id, a literal string or string list, an image or tile, an animated
 * Sprite, or nested DisplayItem children. The constructors set layoutMode, which paint, getHeight
 * and getWidth pass to BitmapFont as the font index: 1 for types 0, 3 and 8, and 3 for all others.
 * paint draws an optional caption in font 3 and shifts the origin below it, then draws the
 * content, then any ids text, and finally undoes the shift. getHeight and getWidth follow the same
 * type branches, so a container can lay items out; BitmapFont must be loaded first, or its height
 * and width queries return -1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DisplayItem {
	/**
	 * Decides how content and ids are read in paint, getHeight and getWidth.
	 */
	public final int type;
	/**
	 * Indexes into GameCanvas.texts. It stays null when a single-id constructor gets a negative
	 * id, and then no ids text is drawn or measured.
	 */
	public int[] ids;
	
	/**
	 * Picks the shown element of a String[], DisplayItem[] or ids array. In type 7 it is instead
	 * the x distance from innerX to the right edge of the second string.
	 */
	public int index;
	public Object content;
	
	/**
	 * Drawing position relative to the current Graphics translation. Type 7 also uses innerY as
	 * extra height when its two strings wrap.
	 */
	public int innerX = 0;
	public int innerY = 1;
	public int extra;
	
	/**
	 * Font index handed to BitmapFont. Font 3 is font 1 drawn and measured 3 pixels shorter.
	 */
	public int layoutMode;
	/**
	 * Index into GameCanvas.texts for the caption, or -1 for no caption.
	 */
	public int captionIndex;
	
	public boolean active;
	public int offsetY;
	/**
	 * Read only by type 6 painting, so it must be set before a sprite item is painted.
	 */
	public MenuView ownerScreen;
	
	/**
	 * Keeps the given ids array itself. Type 6 content must be a Sprite, which is reset and set to
	 * loop.
	 */
	public DisplayItem(int type, int[] ids, Object content) {
		this.type = type;
		this.ids = ids;
		this.content = content;
		this.captionIndex = -1;
		
		switch (type) {
			case 0:
			case 3:
			case 8:
				this.layoutMode = 1;
				return;
			case 6:
				((Sprite)this.content).reset();
				((Sprite)this.content).looping = true;
				
				this.layoutMode = 3;
				return;
			default:
				this.layoutMode = 3;
				return;
		}
	}
	
	/**
	 * A negative id leaves ids null, so the item shows only its content.
	 */
	public DisplayItem(int type, int id, Object content) {
		this.type = type;
		if (id >= 0) {
			this.ids = new int[1];
			this.ids[0] = id;
		}
		this.content = content;
		this.captionIndex = -1;
		
		switch (type) {
			case 0:
			case 3:
			case 8:
				this.layoutMode = 1;
				return;
			case 6:
				((Sprite)this.content).reset();
				((Sprite)this.content).looping = true;
				
				this.layoutMode = 3;
				return;
			default:
				this.layoutMode = 3;
				return;
		}
	}
	
	public DisplayItem(int type, int id) {
		this.type = type;
		if (id >= 0) {
			this.ids = new int[1];
			this.ids[0] = id;
		}
		this.content = null;
		this.captionIndex = -1;
		
		switch (type) {
			case 0:
			case 3:
			case 8:
				this.layoutMode = 1;
				return;
			case 6:
				// This constructor always leaves content null, so the sprite setup is skipped
				// here.
				if (this.content != null) {
					((Sprite)this.content).reset();
					((Sprite)this.content).looping = true;
				}
				
				this.layoutMode = 3;
				return;
			default:
				this.layoutMode = 3;
				return;
		}
	}
	
	public final void paint(Graphics g, int align) {
		// draw the caption and shift the content below it
		int captionHeight = 0;
		
		if (this.captionIndex != -1) {
			captionHeight = BitmapFont.getFontHeight(3);
			
			BitmapFont.drawString(3, GameCanvas.texts[this.captionIndex], this.innerX, this.innerY, align);
			// Moves the origin down by the caption height so the content's innerY stays unchanged.
			// The same amount is undone on both exit paths.
			g.translate(0, captionHeight);
		}
		
		// draw content
		if (this.content != null) {
			switch (this.type) {
				case 0:
					// Content is tested in the order String, String[], DisplayItem, Image;
					// anything else is cast to DisplayItem[].
					if (this.content instanceof String) {
						BitmapFont.drawString(this.layoutMode, (String)this.content, this.innerX, this.innerY, align);
					} else if (this.content instanceof String[]) {
						BitmapFont.drawString(this.layoutMode, ((String[])this.content)[this.index], this.innerX, this.innerY, align);
					} else if (this.content instanceof DisplayItem) {
						((DisplayItem)this.content).paint(g, align);
					} else if (this.content instanceof Image) {
						// Images are drawn at x 0, so innerX does not apply to them.
						GMIDlet.drawImage((Image)this.content, 0, this.innerY, align);
					} else {
						((DisplayItem[])this.content)[this.index].paint(g, align);
					}
					break;
				case 1:
					BitmapFont.drawString(this.layoutMode, (String)this.content, this.innerX, this.innerY, align);
					break;
				case 4:
					if (this.content instanceof byte[]) {
						// A two-byte array goes to drawImageById; a longer one passes its first
						// five bytes to drawTile.
						if (((byte[])this.content).length == 2) {
							GMIDlet.drawImageById(((byte[])this.content)[0], this.innerX, this.innerY, ((byte[])this.content)[1]);
						} else {
							GMIDlet.drawTile(((byte[])this.content)[0], this.innerX, this.innerY, ((byte[])this.content)[1], ((byte[])this.content)[2], ((byte[])this.content)[3], ((byte[])this.content)[4]);
						}
					}
					break;
				case 6: {
					// The animation advances only while the owning screen is animated.
					if (this.ownerScreen.animated) {
						((Sprite)this.content).nextFrame();
					}
					
					// the sprite is drawn in absolute coordinates
					int tx = g.getTranslateX();
					int ty = g.getTranslateY();
					// Sprite.draw takes no Graphics, so the translation is cancelled and the
					// absolute position is passed instead, then the translation is restored.
					g.translate(-tx, -ty);
					
					((Sprite)this.content).draw(this.innerX + tx, this.innerY + ty);
					
					g.translate(tx, ty);
				} break;
				case 7: {
					String[] strs = (String[])this.content;
					// Anchor 20 is TOP|LEFT; the second string uses 24, TOP|RIGHT, so it ends at
					// innerX + index.
					BitmapFont.drawString(this.layoutMode, strs[0], this.innerX, this.innerY, 20);
					int w1 = BitmapFont.getStringWidth(this.layoutMode, strs[0]);
					int w2 = BitmapFont.getStringWidth(this.layoutMode, strs[1]);
					
					// move the second string to the next line when both do not fit
					int dy = 0;
					// Example: widths 40 and 50 with innerX 10 and index 70 give 90 > 80, so the
					// second string drops one font height.
					if (w1 + w2 > this.innerX + this.index) {
						dy = BitmapFont.getFontHeight(this.layoutMode);
					}
					
					BitmapFont.drawString(this.layoutMode, strs[1], this.innerX + this.index, this.innerY + dy, 24);
				} break;
				case 8:
					// Type 8 draws one line per string, each one font height below the last.
					int y = this.innerY;
					int dy = BitmapFont.getFontHeight(this.layoutMode);
					for (int j = 0; j < ((String[])this.content).length; j++) {
						BitmapFont.drawString(this.layoutMode, ((String[])this.content)[j], this.innerX, y, align);
						y += dy;
					}
					
					break;
				case 9: { // sub items side by side
						DisplayItem[] items = (DisplayItem[])this.content;
						
						// Each child is drawn at the current origin, which then moves right by
						// that child's width. After the loop the x translation is set back to its
						// saved value.
						int translateBkp = g.getTranslateX();
						for (int j = 0; j < items.length; j++) {
							DisplayItem item = items[j];
							item.paint(g, align);
							g.translate(item.getWidth(), 0);
						}
						g.translate(translateBkp - g.getTranslateX(), 0);
					}
					break;
			}
			
			// skip string, will be drawn by inner item
			if (this.type == 0) {
				// Nested items draw their own text, so the ids text is skipped. The caption shift
				// is still undone before returning.
				if (this.content instanceof DisplayItem || this.content instanceof DisplayItem[]) {
					g.translate(0, -captionHeight);
					return;
				}
			}
		}
		
		// draw strings
		if (this.ids != null) {
			switch (this.type) {
				case 0:
				case 3:
					// With several ids, index picks the text. If index is past the end, or there
					// is only one id, ids[0] is used.
					if (this.ids.length > 1 && this.index < this.ids.length) {
						BitmapFont.drawString(this.layoutMode, GameCanvas.texts[this.ids[this.index]], this.innerX, this.innerY, align);
					} else {
						BitmapFont.drawString(this.layoutMode, GameCanvas.texts[this.ids[0]], this.innerX, this.innerY, align);
					}
					break;
				case 1:
					BitmapFont.drawString(this.layoutMode, GameCanvas.texts[this.ids[0]], this.innerX, this.innerY, align);
					break;
				case 8:
					// Unlike the content branch, the offset starts at 0 and is added to innerY.
					int y = 0;
					int dy = BitmapFont.getFontHeight(this.layoutMode);

					for (int i = 0; i < this.ids.length; i++) {
						BitmapFont.drawString(this.layoutMode, GameCanvas.texts[this.ids[i]], this.innerX, this.innerY + y, align);
						y += dy;
					}
					break;
			}
		}
		
		// undo the caption shift
		g.translate(0, -captionHeight);
	}
	
	public final boolean isSelectable() {
		// These are the same types that get font 1 in the constructors, plus type 9.
		return ((this.type == 3 || this.type == 0) || this.type == 8 || this.type == 9);
	}
	
	public final int getHeight() {
		int h = 0;
		
		if (this.captionIndex != -1) {
			h += BitmapFont.getFontHeight(3);
		}
		
		if (this.content != null) {
			switch (this.type) {
				case 0:
				case 1:
					// Nested content uses the child's height; any other content counts as one text
					// line.
					if (this.content instanceof DisplayItem) {
						return h + ((DisplayItem)this.content).getHeight();
					}
					if (this.content instanceof DisplayItem[]) {
						return h + ((DisplayItem[])this.content)[this.index].getHeight();
					}
					
					return h + BitmapFont.getFontHeight(this.layoutMode);
				case 4:
					if (this.content instanceof byte[]) {
						if (((byte[])this.content).length == 2) {
							return h + GMIDlet.imageHeight(((byte[])this.content)[0]);
						}
						// Tile height is the image height divided by the third byte.
						return h + GMIDlet.imageHeight(((byte[])this.content)[0])/((byte[])this.content)[2];
					}
					// falls through
				case 6:
					// Sprite height is its vertical extent, maxY minus minY.
					return h - ((Sprite)this.content).getMinY() + ((Sprite)this.content).getMaxY();
				case 7:
					// Example: font height 10, innerY 1, strings that wrap: -2 + 11 + 10 = 19.
					// Without wrapping the result is 8.
					h -= 2;
					if (BitmapFont.getStringWidth(this.layoutMode, ((String[])this.content)[0])
						+ BitmapFont.getStringWidth(this.layoutMode, ((String[])this.content)[1])
						> this.innerX + this.index) {
						h += this.innerY + BitmapFont.getFontHeight(this.layoutMode);
					}
					return h + BitmapFont.getFontHeight(this.layoutMode);
				case 8:
					return h + ((String[])this.content).length * BitmapFont.getFontHeight(this.layoutMode);
				case 9: { // sub item(s)
						// Children sit side by side, so the tallest one sets the height.
						int maxHeight = 0;
						int height;
							
						DisplayItem[] items = (DisplayItem[])this.content;
						for (int j = 0; j < items.length; j++) {
							height = items[j].getHeight();
							if (height > maxHeight) {
								maxHeight = height;
							}
						}
						return h + maxHeight;
					}
				default:
			}
		}
		
		if (this.ids != null) {
			switch (this.type) {
				case 0:
				case 3:
					return h + BitmapFont.getFontHeight(this.layoutMode);
				case 1:
					return h + BitmapFont.getFontHeight(this.layoutMode);
				case 8:
					// Each id adds one line, matching the type 8 loop in paint.
					return h + this.ids.length * BitmapFont.getFontHeight(this.layoutMode);
			}
		}
		return h;
	}
	
	public final int getWidth() {
		int w = 0;
		
		switch (this.type) {
			case 0:
			case 1:
			case 3:
				// Type 3 is always measured from its ids, even when it has content.
				if (this.content != null && this.type != 3) {
					if (this.content instanceof String) {
						w = BitmapFont.getStringWidth(this.layoutMode, (String)this.content);
					} else if (this.content instanceof String[]) {
						w = BitmapFont.getStringWidth(this.layoutMode, ((String[])this.content)[this.index]);
					} else if (this.content instanceof DisplayItem) {
						w = ((DisplayItem)this.content).getWidth();
					} else if (this.content instanceof DisplayItem[]) {
						w = ((DisplayItem[])this.content)[this.index].getWidth();
					}
				} else {
					if (this.ids != null) {
						if (this.ids.length > 1 && this.index < this.ids.length) {
							w = BitmapFont.getStringWidth(this.layoutMode, GameCanvas.texts[this.ids[this.index]]);
						} else {
							w = BitmapFont.getStringWidth(this.layoutMode, GameCanvas.texts[this.ids[0]]);
						}
					}
				}
				break;
			case 4:
				if (this.content != null) {
					byte[] tile;
					int tx = 0;
					
					// Content is either a tile byte[] or an Object[] of a label String and a tile
					// byte[]. The label width is added in front of the tile.
					if (this.content instanceof byte[]) {
						tile = (byte[])this.content;
					} else {
						tx = BitmapFont.getStringWidth(this.layoutMode, (String)((Object[])this.content)[0]);
						tile = (byte[])((Object[])this.content)[1];
					}
					
					if (tile.length == 2) {
						w = tx + GMIDlet.imageWidth(tile[0]);
					} else {
						// Tile width is the image width divided by the second byte.
						w = tx + GMIDlet.imageWidth(tile[0])/tile[1];
					}
				}
				break;
			case 8:
				if (this.content != null) {
					String[] values = (String[])this.content;
					for (int i = 0; i < values.length; i++) {
						// The widest line sets the width.
						w = Math.max(w, BitmapFont.getStringWidth(this.layoutMode, values[i]));
					}
				}
				break;
			case 9: { // sub item(s)
				DisplayItem[] items = (DisplayItem[])this.content;
				
				// Widths add up, matching how paint moves the origin between children.
				for (int j = 0; j < items.length; j++) {
					w += items[j].getWidth();
				}
			} break;
		}
		
		if (this.captionIndex != -1) {
			// A caption wider than the content widens the item.
			w = Math.max(w, BitmapFont.getStringWidth(3, GameCanvas.texts[this.captionIndex]));
		}
		
		return w;
	}
}
