/*
 * A scrolling vertical menu for a MIDP canvas: it holds DisplayItem rows, tracks the focused row
 * and the visible slice, turns key codes into focus moves, value cycling and command dispatch, and
 * paints the title, soft-key labels, scroll arrows and rows. Rows are added with addItem, addRow
 * or addRowWrapped (text is wrapped by wrapText), then focusFirst sets topIndex, visibleCount and
 * selected. handleKey drives moveSelection and updateLabels and reports focus changes and chosen
 * items to the listener. paint reads the same state, and while an animated menu is painted the
 * static animThread repaints the shared static display every 100 ms.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuView implements Runnable {

    /**
     * Static and volatile, so a single animation thread serves every menu; run polls it, so
     * nulling or replacing it from paint ends the old loop.
     */
    public static volatile Thread animThread;
    public GameCanvas listener;
    public static GameCanvas display;
    public boolean disabled;
    public DisplayItem leftCommand;
    public DisplayItem rightCommand;
    private Image leftIcon;
    private Image rightIcon;
    private String leftLabel;
    private String rightLabel;
    public int itemAnchor = Graphics.TOP | Graphics.HCENTER;
    /**
     * The constructor always replaces this with a quarter of the width.
     */
    public int paddingX = -20;
    /**
     * Vertical offset of the first row; computeVisible also subtracts it from the list area.
     */
    public int paddingY = 16;
    public Vector items = new Vector();
    public DisplayItem selected;
    /**
     * Index into items of the focused row, or -1 until focusFirst finds one.
     */
    public int focusIndex = -1;
    private int topIndex;
    /**
     * Number of rows that fit starting at topIndex; -1 until computeVisible runs.
     */
    private int visibleCount = -1;
    public int width;
    /**
     * After the constructor this is the height left under the title, subtitle and spacer, which
     * paint translates past, so the bottom edge still lines up with the original bottom.
     */
    public int height;
    /**
     * When positive, replaces height - paddingY as the list area in computeVisible.
     */
    public int listHeight = -1;
    public boolean animated;
    public int titleIndex = -1;
    public int subtitleIndex = -1;
    /**
     * Bits tested here: 0x200 turns off wrap-around, 0x40 draws scroll arrows from image 5, and 2
     * gives every selectable row layoutMode 3.
     */
    public int flags;
    public boolean leftArrow;
    public boolean rightArrow;

    /**
     * Example: w=128, h=160, a title image 20 high and a font-1 height of 10 give height
     * 160-20-10-4 = 126 and paddingX 32.
     */
    public MenuView(final int w, final int h, final int t, final int f) {
        width = w;
        height = h;
        if (t >= 0) {
            titleIndex = t;
            height -= GMIDlet.imageHeight(t);
        }
        if (f >= 0) {
            subtitleIndex = f;
            height -= BitmapFont.getFontHeight(1);
        }
        if(f>= 0 || t >= 0) {
            //Spacer between title/subtitle and menu items.
            height -= 4;
        }
        paddingX = w >> 2;
    }

    public final void addItem(final DisplayItem i) {
        items.addElement(i);
        i.ownerScreen = this;
    }

    /**
     * Type 2 with String content is split at newlines, each piece wrapped to width-12 in the given
     * font, and every line becomes a type-1 row with offsetY 2 and layoutMode set to the font; it
     * returns null because it adds many rows, and those rows get no ownerScreen. A String[]
     * recurses per element; any other type adds one owned row and returns it.
     */
    public final DisplayItem addRowWrapped(final int t, final Object c, final int font) {
        DisplayItem i;
        if (t == 2 && c != null) {
            if (c instanceof String) {
                int end;
                String text;
                // An empty string still adds a one-space row so it keeps a line of height.
                if ((end = (text = (String) c).length()) == 0) {
                    i = new DisplayItem(1, null, " ");
                    i.offsetY = 2;
                    i.layoutMode = font;
                    items.addElement(i);
                    return null;
                }
                int next = 0;
                if ((end = text.indexOf("\n")) < 0) {
                    end = text.length();
                }
                // next is the start of the current piece and end the next newline or text end; for
                // "ab\ncd" the pieces are 0..2, then 3..5.
                while (next < end) {
                    String[] s;
                    int u = (s = wrapText(text.substring(next, end), width-12, font)).length;
                    for (int k = 0; k < u; k++) {
                        i = new DisplayItem(1, null, s[k]);
                        i.offsetY = 2;
                        i.layoutMode = font;
                        items.addElement(i);
                    }
                    // end + 1 steps over the newline itself.
                    if ((end = text.indexOf("\n", (next = end + 1))) < 0) {
                        end = text.length();
                    }
                }
            } else {
                for (int m = 0, k = ((String[]) c).length; m < k; m++) {
                    addRowWrapped(2, ((String[]) c)[m], font);
                }
            }
            return null;
        }
        i = new DisplayItem(t, null, c);
        items.addElement(i);
        i.ownerScreen = this;
        return i;
    }

    /**
     * Same splitting as addRowWrapped but always in font 3 with no layoutMode set; an empty string
     * makes end 0, so it adds nothing.
     */
    public final DisplayItem addRow(final int t, final Object c) {
        DisplayItem i;
        if (t == 2 && c != null) {
            if (c instanceof String) {
                int end;
                String text;
                int next = 0;
                if ((end = (text = (String) c).indexOf("\n")) < 0) {
                    end = text.length();
                }
                while (next < end) {
                    String[] s;
                    int u = (s = wrapText(text.substring(next, end), width-12, 3)).length;
                    for (int k = 0; k < u; k++) {
                        i = new DisplayItem(1, null, s[k]);
                        i.offsetY = 2;
                        items.addElement(i);
                    }

                    if ((end = text.indexOf("\n", (next = end + 1))) < 0) {
                        end = text.length();
                    }
                }
            } else {
                for (int m = 0, k = ((String[]) c).length; m < k; m++) {
                    addRow(2, ((String[]) c)[m]);
                }
            }
            return null;
        }
        i = new DisplayItem(t, null, c);
        items.addElement(i);
        i.ownerScreen = this;
        return i;
    }

    /**
     * Scrolls back to the top, recounts the visible rows and moves focus to the first selectable
     * visible row. The listener is told only when a row ends up selected.
     */
    public final void focusFirst() {
        topIndex = 0;
        focusIndex = -1;
        computeVisible();
        // The search is limited to rows visible from the top.
        int l = Math.min(visibleCount, items.size());
        while (++focusIndex < l && !((DisplayItem) items.elementAt(focusIndex)).isSelectable());
        // No selectable visible row: focus rests on the last visible one. With an empty list l is
        // 0, so focusIndex returns to -1 and selected is left unchanged.
        if (focusIndex == l) {
            focusIndex = l - 1;
        }
        DisplayItem lastSelected = selected;
        if (focusIndex >= 0) {
            selected = (DisplayItem) items.elementAt(focusIndex);
        }
        updateLabels();

        if (selected != null && listener != null) {
            listener.onFocusChanged(this, lastSelected, selected);
        }
    }

    // Counts how many items fit into the available height, starting at the top item.
    private void computeVisible() {
        int y = 0;
        int n = items.size();
        int available = height - paddingY;
        if (listHeight > 0) {
            available = listHeight;
        }
        // Keeps room for one font-3 line, the soft-key labels. Example: height 126 and paddingY 16
        // give 110; a font height of 10 gives a limit of 101; with rows of 12+2 the totals run
        // 14..98 for seven rows, the eighth reaches 112, and visibleCount is 7.
        int limit = available - (BitmapFont.getFontHeight(3) - 1);
        int k;
        for (k = topIndex; k < n; k++) {
            DisplayItem item = (DisplayItem) items.elementAt(k);
            if ((y += item.getHeight() + item.offsetY) > limit) {
                break;
            }
        }
        visibleCount = k - topIndex;
    }

    /**
     * Moves focus one step, scrolling the window a row when focus leaves it, or wrapping to the
     * other end when focus sits on the boundary row and flag 0x200 is clear.
     */
    private void moveSelection(final boolean up) {
        int j, n;
        if ((n = items.size()) <= 0) {
            return;
        }
        DisplayItem previous = selected;
        if (up) {
            // j is the row just above the window, or 0 at the top.
            j = Math.max(0, topIndex - 1);
            if (focusIndex == j && (flags & 0x200) == 0) {
                focusIndex = items.size() - 1;
                selected = (DisplayItem) items.elementAt(focusIndex);
                // Uses the old visibleCount so that the last item lands at the bottom of the
                // window; computeVisible then recounts from there.
                topIndex = items.size() - visibleCount;
                computeVisible();
                updateLabels();
                if (listener != null) {
                    listener.onFocusChanged(this, previous, selected);
                }
                return;
            }
            // Steps back past non-selectable rows; when the row above is not selectable but the
            // current one is, focus returns to the current row and stops.
            while (focusIndex > j) {
                if (!((DisplayItem) items.elementAt(--focusIndex)).isSelectable()) {
                    if (((DisplayItem) items.elementAt(focusIndex + 1)).isSelectable()) {
                        ++focusIndex;
                        break;
                    }
                    continue;
                }
                break;
            }
            if (focusIndex < topIndex) {
                --topIndex;
                computeVisible();
            }
        } else {
            // j is the first row below the window, clamped to the last item.
            j = Math.min(items.size() - 1, topIndex + visibleCount);
            if (focusIndex == j && (flags & 0x200) == 0) {
                focusIndex = 0;
                selected = (DisplayItem) items.elementAt(focusIndex);
                topIndex = 0;
                computeVisible();
                updateLabels();
                if (listener != null) {
                    listener.onFocusChanged(this, previous, selected);
                }
                return;
            }
            while (focusIndex < j && !((DisplayItem) items.elementAt(++focusIndex)).isSelectable());
            if (focusIndex >= topIndex + visibleCount) {
                ++topIndex;
                computeVisible();
            }
        }
        selected = (DisplayItem) items.elementAt(focusIndex);

        updateLabels();
        if (listener != null) {
            listener.onFocusChanged(this, previous, selected);
        }
        // The click plays only when focus moves between two different selectable rows.
        if (previous != null && previous.isSelectable() && selected != previous && selected.isSelectable()) {
            GMIDlet.playSound(4);
        }
    }

    /**
     * Recomputes the soft-key texts from the focused row. For a type-0 row with a type-4 left
     * command, texts[0] and the command's image are used. Otherwise texts[16] applies when the
     * content is neither String nor DisplayItem and there are no ids, or when captionIndex is set,
     * and texts[15] applies in all other cases. Types 8 and 3 always get texts[15], and any other
     * case falls back to the left command's own label.
     */
    public final void updateLabels() {
        leftLabel = null;
        rightLabel = null;
        leftIcon = null;
        if (selected != null) {
            if (selected.type == 0) {
                if ((leftCommand != null) && (leftCommand.type == 4)) {
                    leftLabel = GameCanvas.texts[0];
                    leftIcon = (Image) leftCommand.content;
                } else {
                    // Java precedence reads this as (A && B && C) || D, so a set captionIndex
                    // alone picks texts[16].
                    leftLabel = ((!(selected.content instanceof String)) && (!(selected.content instanceof DisplayItem)) && (selected.ids == null) || (selected.captionIndex != -1)) ? GameCanvas.texts[16] : GameCanvas.texts[15];
                }
            } else {
                if (selected.type == 8 || selected.type == 3) {
                    leftLabel = GameCanvas.texts[15];
                }
            }
        }
        if (leftLabel == null) {
            leftLabel = itemLabel(leftCommand);
        }
        // The right label is hidden while the focused row is active; handleKey applies the same
        // test before taking rightCommand.
        if (rightLabel == null && (selected == null || !selected.active)) {
            rightLabel = itemLabel(rightCommand);
        }
    }

    /**
     * Type 0 uses a String content directly or else texts[ids[0]]; type 3 always uses
     * texts[ids[0]]; other types and null yield null.
     */
    private static String itemLabel(final DisplayItem i) {
        if (i != null) {
            if (i.type == 0) {
                return (i.content instanceof String) ? ((String) i.content) : GameCanvas.texts[i.ids[0]];
            }
            if (i.type == 3) {
                return GameCanvas.texts[i.ids[0]];
            }
        }
        return null;
    }

    public final void handleKey(final int code) {
        DisplayItem chosen = null;
        // 56 and 50 are the MIDP key codes for the digits 8 and 2, which act as down and up beside
        // the mapped keys.
        if (((code == GMIDlet.keyCodes[8]) || (code == 56)) && !disabled) {
            moveSelection(false);
            display.repaint();
        } else if (((code == GMIDlet.keyCodes[7]) || (code == 50)) && !disabled) {
            moveSelection(true);
            display.repaint();
        } else if (selected != null && (selected.type == 0 || selected.type == 3 || selected.type == 8)) {
            // On rows of type 0, 3 or 8 these keys either activate or cycle a value; 53 is the
            // digit 5.
            if (code == GMIDlet.keyCodes[9] || (code == GMIDlet.keyCodes[10]) || (code == GMIDlet.keyCodes[4]) || (code == GMIDlet.keyCodes[11]) || (code == GMIDlet.keyCodes[3]) || (code == 53)) {
                chosen = selected;
                if ((selected.content instanceof Object[]) && selected.type == 0) {
                    if (code == GMIDlet.keyCodes[9]) {
                        // keyCodes[9] steps back and the other keys step forward, wrapping around:
                        // with three options, going back from index 0 gives 2.
                        if (--selected.index < 0) {
                            selected.index = ((Object[]) selected.content).length - 1;
                        }
                    } else if (++selected.index == ((Object[]) selected.content).length) {
                        selected.index = 0;
                    }
                } else {
                    if (selected.ids != null && selected.ids.length > 1 && selected.type == 0) {
                        if (code == GMIDlet.keyCodes[9]) {
                            if (--selected.index < 0) {
                                selected.index = selected.ids.length - 1;
                            }
                        } else if (++selected.index >= selected.ids.length) {
                            selected.index = 0;
                        }
                    } else {
                        // Rows with nothing to cycle ignore keyCodes[9] and keyCodes[10] rather
                        // than activating.
                        if ((code == GMIDlet.keyCodes[9]) || (code == GMIDlet.keyCodes[10])) {
                            chosen = null;
                        }
                    }
                }
            }
            display.repaint();
        }
        // When no row took the key, select keys fall through to the left command; digit 5 does
        // this only while the menu is enabled.
        if (chosen == null && (code == GMIDlet.keyCodes[11] || (code == GMIDlet.keyCodes[3]) || (code == GMIDlet.keyCodes[4]) || (!disabled && (code == 53)))) {
            if (leftCommand != null) {
                chosen = leftCommand;
            }
        }
        if (chosen == null && (code == GMIDlet.keyCodes[12])) {
            if (rightCommand != null && !disabled && (selected == null || !selected.active)) {
                chosen = rightCommand;
            }
        }

        // A type-3 choice opens the submenu held in its content: the listener hears of it first,
        // the submenu is then shown, and its focus change is reported with no previous item.
        if (chosen != null && chosen.type == 3) {
            if (listener != null) {
                listener.handleItem(chosen, this);
            }
            display.showMenu((MenuView) chosen.content);
            listener.onFocusChanged((MenuView) chosen.content, null, selected);
            chosen = null;
        }
        // Every other choice goes to the listener and plays sound 5.
        if (chosen != null) {
            if (listener != null) {
                listener.handleItem(chosen, this);
            }
            GMIDlet.playSound(5);
        }
    }

    public final void paint(final Graphics g) {
        // A menu without the animated flag clears the shared thread field, which ends any running
        // loop.
        if (animated) {
            if (animThread == null) {
                (animThread = new Thread(this)).start();
            }
        } else {
            animThread = null;
        }
        // Title and subtitle are drawn and then translated past by the same amounts the
        // constructor took from height.
        if (titleIndex >= 0) {
            GMIDlet.drawImageById(titleIndex, width >> 1, 4, Graphics.TOP | Graphics.HCENTER);
            g.translate(0, GMIDlet.imageHeight(titleIndex));
        }
        if (subtitleIndex >= 0) {
            BitmapFont.drawString(1, GameCanvas.texts[subtitleIndex], width >> 1, 4, Graphics.TOP | Graphics.HCENTER);
            g.translate(0, BitmapFont.getFontHeight(1));
        }
        if (titleIndex >= 0 || subtitleIndex >= 0) {
            g.translate(0, 4);
        }
        if (leftLabel != null || rightLabel != null) {
            // Subtracting the translation puts the labels at the screen's edges whatever
            // horizontal offset is in force.
            int leftX = -g.getTranslateX() + 1;
            int anchorLeft = Graphics.LEFT | Graphics.BOTTOM;
            int rightX = -g.getTranslateX() + width - 1;
            int anchorRight = Graphics.RIGHT | Graphics.BOTTOM;
            // When keyCodes[11] equals keyCodes[1], the label sides and anchors are swapped.
            if (GMIDlet.keyCodes[11] == GMIDlet.keyCodes[1]) {
                int swap = leftX;
                leftX = rightX;
                rightX = swap;
                anchorLeft = Graphics.RIGHT | Graphics.BOTTOM;
                anchorRight = Graphics.LEFT | Graphics.BOTTOM;
            }
            if (leftIcon != null) {
                g.drawImage(leftIcon, leftX, height - 1 - leftIcon.getHeight(), anchorLeft);
            } else {
                if (leftLabel != null) {
                    BitmapFont.drawString(3, leftLabel, leftX, height - 1, anchorLeft);
                }
            }
            if (rightIcon != null) {
                g.drawImage(rightIcon, rightX, height - 1 - rightIcon.getHeight(), anchorRight);
            } else {
                if (rightLabel != null) {
                    BitmapFont.drawString(3, rightLabel, rightX, height - 1, anchorRight);
                }
            }
        }

        int centerX = width >> 1;
        boolean down = canScrollDown(), up = canScrollUp();

        // Scroll arrows use tile 3 centred by default, sitting side by side when both show. Flag
        // 0x40 uses image 5 instead, cut into thirds: the top third for up and the middle third
        // for down, placed around menuCenterY.
        if (down || up || leftArrow || rightArrow) {
            int tileW = GMIDlet.imageWidth(3);
            int y = height - (GMIDlet.imageHeight(3) >> 1) - 2;
            if (down) {
                if ((flags & 0x40) == 0) {
                    GMIDlet.drawTile(3, centerX + (up ? -tileW : -(tileW >> 1)), y, 1, 2, 0, 1);
                } else {
                    int h = GMIDlet.imageHeight(5) / 3;
                    int w = GMIDlet.imageWidth(5);
                    // The shift binds looser than the minus, so this is (getWidth() - w) >> 1.
                    int x2 = listener.getWidth() - w >> 1;
                    int y2 = GameCanvas.menuCenterY - h - 1;
                    if (up) {
                        x2 += w >> 1;
                    }
                    GMIDlet.graphics.drawRegion(GMIDlet.images[5], 0, h, w, h, 0, x2, y2, 0);
                }
            }
            if (up) {
                if ((flags & 0x40) == 0) {
                    GMIDlet.drawTile(3, centerX + (down ? 0 : -(tileW >> 1)), y, 1, 2, 0, 0);
                } else {
                    int h = GMIDlet.imageHeight(5) / 3;
                    int w = GMIDlet.imageWidth(5);
                    int x2 = listener.getWidth() - w >> 1;
                    int y2 = GameCanvas.menuCenterY - h - 2;
                    if (down) {
                        x2 -= w >> 1;
                    }
                    GMIDlet.graphics.drawRegion(GMIDlet.images[5], 0, 0, w, h, 0, x2, y2, 0);
                }
            }
            int arrowY = y - (tileW >> 1);
            if (leftArrow) {
                GMIDlet.drawTile(3, centerX - (tileW << 1), arrowY, 2, 1, 0, 0);
            }
            if (rightArrow) {
                GMIDlet.drawTile(3, centerX + tileW + (tileW >> 1), arrowY, 2, 1, 1, 0);
            }
        }
        // Rows begin at the padding offset, each drawn below the previous.
        g.translate(paddingX, paddingY);
        int remaining = visibleCount;
        int k = topIndex;
        DisplayItem item;
        while (k < items.size()) {
            // Selectable row types get layoutMode 0 when focused and 1 otherwise, or 3 for all of
            // them when flag 2 is set.
            if ((item = (DisplayItem) items.elementAt(k)).type == 0 || item.type == 8 || item.type == 3 || item.type == 9) {
                if (k == focusIndex) {
                    if ((flags & 2) != 0) {
                        item.layoutMode = 3;
                    } else {
                        item.layoutMode = 0;
                    }
                } else {
                    if ((flags & 2) != 0) {
                        item.layoutMode = 3;
                    } else {
                        item.layoutMode = 1;
                    }
                }
            }
            // The clip is reset to the whole display, in translated coordinates, before each row.
            g.setClip(-g.getTranslateX(), -g.getTranslateY(), display.getWidth(), display.getHeight());
            item.paint(g, itemAnchor);
            if (GameCanvas.choosingLanguage && focusIndex == k) {
                GMIDlet.graphics.drawImage(GMIDlet.images[17], -GameCanvas.iconX, GameCanvas.iconY, 0);
            }
            // On the level menus the row index maps to a levelUnlocked slot: stage rows map
            // directly, training rows add lastLevel, and factory rows add lastLevel - worldSize.
            // Status 2 draws the top 10x9 cell of image 19, and status 0 draws the cell below it.
            if (GameCanvas.currentMenu == display.stageMenu || GameCanvas.currentMenu == display.trainingMenu || GameCanvas.currentMenu == display.factoryMenu) {
                int id = k;
                if (GameCanvas.currentMenu == display.trainingMenu) {
                    id += GameCanvas.lastLevel;
                }
                if (GameCanvas.currentMenu == display.factoryMenu) {
                    id += GameCanvas.lastLevel - GameCanvas.worldSize;
                }
                if (GameCanvas.levelUnlocked[id] == 2) {
                    GMIDlet.graphics.drawRegion(GMIDlet.images[19], 0, 0, 10, 9, 0, -GameCanvas.textWidth, (item.getHeight() - 9) >> 1, Graphics.TOP | Graphics.LEFT);
                }
                if (GameCanvas.levelUnlocked[id] == 0) {
                    GMIDlet.graphics.drawRegion(GMIDlet.images[19], 0, 9, 10, 9, 0, -GameCanvas.textWidth, (item.getHeight() - 9) >> 1, Graphics.TOP | Graphics.LEFT);
                }
            }
            // Advances by the row's height plus its offsetY; drawing stops after visibleCount
            // rows.
            g.translate(0, item.offsetY + item.getHeight());
            if (--remaining == 0) {
                break;
            }
            ++k;
        }
        
    }

    /**
     * Text that fits comes back as one line. Otherwise end jumps from space to space while cut
     * keeps the previous boundary. Once start..end reaches the width, cut backs off one character
     * at a time until the text fits, and the line ends there; the space after it is skipped when
     * more spaces follow. The last piece is added when end reaches the text length and still fits.
     */
    public final static String[] wrapText(final String txt, final int w, final int font) {
        if (BitmapFont.getStringWidth(font, txt) > w) {
            Vector lines = new Vector();
            int start = 0;
            int end = 1;
            int cut = 1;
            while (start < end) {
                if (BitmapFont.getStringWidth(font, txt.substring(start, end)) >= w) {
                    while (BitmapFont.getStringWidth(font, txt.substring(start, cut)) >= w) {
                        --cut;
                    }
                    int nextSpace = txt.indexOf(' ', cut + 1);
                    // With no space after cut, a space more than one character past start is
                    // searched for backwards, and the break moves to just after it.
                    if (nextSpace == -1) {
                        int k = cut;
                        while (k > start) {
                            k--;
                            if (txt.charAt(k) == ' ') {
                                break;
                            }
                        }
                        if (k > start + 1) {
                            cut = k + 1;
                        }
                        lines.addElement(txt.substring(start, cut));
                        start = cut;
                    } else {
                        lines.addElement(txt.substring(start, cut));
                        start = cut + 1;
                    }
                } else if (end == txt.length()) {
                    lines.addElement(txt.substring(start, end));
                    break;
                }
                cut = end;
                // With no further space, cut and end both jump to the end of the text, so the next
                // pass tests the remainder.
                if ((end = txt.indexOf(' ', end + 1)) == -1) {
                    cut = end = txt.length();
                }
            }
            String[] out = new String[lines.size()];
            lines.copyInto(out);
            return out;
        }
        return new String[]{txt};
    }

    /**
     * True once the window has scrolled off the first row.
     */
    public final boolean canScrollUp() {
        return topIndex > 0;
    }

    public final boolean canScrollDown() {
        return topIndex + visibleCount < items.size();
    }

    /**
     * Sleeps 100 ms per frame. The check after waking keeps a thread that was replaced during its
     * sleep from issuing one more repaint.
     */
    public final void run() {
        while (animThread == Thread.currentThread()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException i) {
            }
            if (animThread != Thread.currentThread()) {
                return;
            }
            display.repaint();
        }
    }
}
