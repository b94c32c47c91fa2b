/*
 * Runs the whole game from one canvas. A worker thread loads the resources and restores saved
 * progress from the "op" record store. It then drives a state machine in run(): gameState 2 loads,
 * 3 polls keys for the current MenuView, 4 starts a GameLevel, and 5 ticks it until the level is
 * finished or paused. paint() picks what to draw from screenState and the current menu's flag
 * bits, while keyPressed mostly stores keys in pendingKey under waitLock for the worker to take.
 * Menu commands come back through handleItem, which builds dialogs, scene menus, settings and
 * level lists and starts levels through beginLevel.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas implements Runnable {

	public static GMIDlet gameMidlet;
	public static GameLevel level;
	public final Display display;
	public DisplayItem cancelItem;
	public DisplayItem exitItem;
	public DisplayItem helpItem;
	public DisplayItem aboutItem;
	public DisplayItem mainMenuItem;
	public DisplayItem continueItem;
	public DisplayItem levelListItem;
	public DisplayItem restartItem;
	public DisplayItem okItem;
	public DisplayItem settingsItem;
	public DisplayItem playItem;
	public DisplayItem rewardsItem;
	public DisplayItem quitItem;
	public DisplayItem exitYesItem;
	public static int textWidth;
	private DisplayItem levelListYesItem;
	private DisplayItem mainMenuYesItem;
	private DisplayItem soundOptionItem;
	private DisplayItem speedOptionItem;
	private DisplayItem popupsOptionItem;
	private DisplayItem settingsBackItem;
	private DisplayItem languageOptionItem;
	private DisplayItem scenesOptionItem;
	public static String[] languageNames;
	/**
	 * Zero-based stage level indices whose completion can earn a reward. run() compares them with
	 * levelIndex - 1 after incrementing, so finishing index 9 (the tenth level) checks reward slot
	 * 0.
	 */
	public static final byte[] rewardLevels = { 9, 19, 29, 39 };
	/**
	 * Reward slot matched by the level just finished, or -1 when none matched or it was already
	 * earned. createSpriteMenu mode 8 appends labelTexts[7 + rewardIndex] to the first text line.
	 */
	private byte rewardIndex;
	/**
	 * Time after which the menu loop plays sound 0 once; Long.MAX_VALUE disarms it. checkResume
	 * arms it one second after the canvas is shown again on a menu with no level running.
	 */
	public long idleDeadline = Long.MAX_VALUE;
	public byte[][] levelData = new byte[5][];
	public MenuView mainMenu;
	public MenuView pauseMenu;
	public MenuView exitMenu;
	public static MenuView currentMenu;
	private MenuView languageMenu;
	private MenuView soundMenu;
	/**
	 * Selects the paint path: -3 draws loadingImage or the logo screen, -1 the background with the
	 * dialog sprite, 2 the current menu, and 1 hands painting to the level.
	 */
	public int screenState = -3;
	private MenuView previousMenu;
	private MenuView lastMenu;
	private Image loadingImage;
	public long startTime;
	public static int languageCount = 1;
	public static int languageIndex = 0;
	public static String[] texts;
	public static String[] menuTexts;
	public static String[] hintTexts;
	public static String[] labelTexts;
	public static String[] optionTexts;
	public static String[][] itemTexts;
	private static String[] currentTexts;
	public static int textIndex;
	public static Random random;
	public static byte[] levelUnlocked;
	public static byte frameCounter;
	/**
	 * When true, handleItem starts the chosen level directly instead of showing the chapter and
	 * intro scenes first; it is set for training levels and indices past lastLevel.
	 */
	private boolean forceReturn = false;
	/**
	 * Stays false until the chapter scene for the level has been shown, so the next pass through
	 * handleItem goes on to the level's intro scene.
	 */
	private boolean levelStarted = false;
	private int menuWidth;
	private int panelWidth;
	private int panelX;
	private int panelY;
	private int bottomY;
	private int buttonY;
	private int centerX;
	private int centerY;
	private boolean panelVisible = false;
	/**
	 * One byte per rewardLevels entry, set to 1 once earned; saved and restored with the rest of
	 * the progress.
	 */
	public static byte[] rewardsEarned = new byte[rewardLevels.length];
	/**
	 * Indices into listPositions for the stage, factory and training lists. Each entry counts how
	 * far down its list the focus was left, which buildWorldMenu replays.
	 */
	private static byte storySlot = 0;
	private static byte factorySlot = 1;
	private static byte trainingSlot = 2;
	public static byte[] listPositions = new byte[3];
	/**
	 * Index into the combined level range: [0, lastLevel - worldSize) are stage levels, [lastLevel
	 * - worldSize, lastLevel) factory levels and [lastLevel, levelCount) training levels. With
	 * lastLevel 30 and worldSize 13, index 20 is the fourth factory level.
	 */
	public static int levelIndex = 0;
	public static int levelCount = 1;
	/**
	 * Equals levelCount (1) at class load; the value used in play is read from the "/l" resource.
	 */
	public static int lastLevel = levelCount;
	public static int worldSize = 13;
	private long[] scores;
	private String[] names;
	private MenuView tempMenu;
	public static byte splashTemplate;
	public static byte dustTemplate;
	public static byte keyTemplate;
	public static byte selectedLevel;
	public static byte cursorTemplate;
	public static byte highlightTemplate;
	public static byte panelTemplate;
	private Sprite menuSprite;
	public static boolean choosingLanguage;
	public static int iconX;
	public static int iconY;
	private Sprite panelSprite;
	private Sprite dialogSprite;
	public static byte introStep;
	public static byte outroStep;
	public static byte pistonTemplate;
	public static Sprite loadingSprite;
	/**
	 * Worker state: 1 shows the canvas and spawns the thread, 2 loads, 3 runs the menu loop, 4
	 * starts a level, 5 runs the level loop, and -1 leaves run() and destroys the MIDlet.
	 */
	public static int gameState = 1;
	public int savedLevel;
	public static long lastSave;
	public static byte[] levelSkins;
	public static byte[] tileData;
	public MenuView worldMenu;
	public MenuView stageMenu;
	public MenuView trainingMenu;
	public MenuView factoryMenu;
	public static int fontSize = 1;
	private StringBuffer cheatBuffer;
	private boolean cheatOpen;
	public static Thread gameThread;
	/**
	 * One-slot key mailbox filled by keyPressed; a newer key overwrites one not yet read. The menu
	 * loop reads and clears it under waitLock.
	 */
	public static int pendingKey;
	/**
	 * Set by showNotify and zeroed by hideNotify; checkResume waits until it is positive again.
	 */
	public long shownAt;
	public long hiddenAt;
	/**
	 * The two pages of the help view; itemIndex is the page shown, switched by left and right keys
	 * in the menu loop.
	 */
	private Vector[] savedItems;
	private int itemIndex;
	public static Sprite[] sprites;
	public int iconId;
	private byte menuMode;
	private static byte menuCategory;
	private byte[] iconIds;
	private byte[] categoryIds;
	/**
	 * Per-scene tables filled by readLevelTables and indexed by the scene index given to
	 * createSpriteMenu. speakers maps each text line to the sprite that speaks it, or a negative
	 * value for none. The sprite arrays give each sprite's template, scaled position and flag.
	 */
	private static byte[][] speakers;
	private byte[][] spriteIds;
	private short[][] spriteX;
	private short[][] spriteY;
	private byte[][] spriteFlags;
	public static int tipHeight;
	private MenuView returnMenu;
	private boolean scenesEnabled;
	public static boolean hintShown;
	private int selectedSprite;
	private static int maxTipHeight;
	public static int menuCenterY;
	/**
	 * Level indices at which chapters start. findChapter returns a level's position in this array,
	 * which selects chapter scene 57 + position.
	 */
	private byte[] checkpoints;
	public static byte[][] hintTypes;
	public static byte[][] hintColumns;
	public static byte[][] hintRows;
	public static boolean hintOffered;
	public static boolean welcomeShown;
	public static boolean messageShown;
	private byte[] stats;
	private DisplayItem storyItem;
	private DisplayItem factoryItem;
	/**
	 * renderLock guards text reloads against menus painted with flag 128; waitLock guards
	 * pendingKey and is the monitor the worker sleeps on.
	 */
	private final Object renderLock;
	private final Object waitLock;
	public static boolean demoMode;
	public static String demoMessage;
	public Image logoImage;
	public Image tileImage;
	private byte lastSelected;
	/**
	 * Ticker state for drawScrollText: scrollX is the scroll offset (negative before the first
	 * draw), and scrollLimit is the offset at which the text wraps.
	 */
	private int scrollX;
	private int scrollLimit;
	private boolean scrollWrapped;

	public GameCanvas(GMIDlet midlet) {
		savedLevel = -1;
		cheatBuffer = new StringBuffer(10);
		itemIndex = 0;
		scenesEnabled = true;
		stats = new byte[6];
		renderLock = new Object();
		waitLock = new Object();
		lastSelected = -1;
		gameMidlet = midlet;
		display = Display.getDisplay(midlet);
		// Seeded with the current time; drawSpriteMenu uses it to pick idle animations.
		random = new Random(System.currentTimeMillis());
	}

	/**
	 * Runs run() on the caller's thread. With gameState 1 that only shows the canvas, spawns the
	 * worker thread and returns, so all loading happens on the worker.
	 */
	public final void startGame() {
		run();
	}

	public final void paint(Graphics g) {
		GMIDlet.graphics = g;
		BitmapFont.graphics = g;
		// Counts paints modulo 8, from 0 to 7.
		if (++frameCounter >= 8)
			frameCounter = 0;
		int w = getWidth();
		int h = getHeight();
		int cx = w >> 1;
		int cy = h >> 1;
		// Translation and clip are reset because menus and sprites can leave the Graphics
		// translated from the previous paint.
		GMIDlet.graphics.translate(-GMIDlet.graphics.getTranslateX(), -GMIDlet.graphics
				.getTranslateY());
		GMIDlet.graphics.setClip(0, 0, w, h);
		if (screenState == 1) {
			level.paint();
			return;
		}
		if (screenState == -3) {
			if (loadingImage != null) {
				GMIDlet.graphics.setColor(16777215);
				GMIDlet.graphics.fillRect(0, 0, w, h);
				GMIDlet.drawImage(loadingImage, cx, cy, 3);
			} else {
				drawLoading();
			}
			return;
		}
		if (screenState == -1) {
			drawBackground();
			return;
		}
		if (currentMenu == null)
			return;
		// Bit 16 marks overlay menus such as loading views and text pages. Bits 32 or 8 also draw
		// the wide panel 32 pixels up, bit 4 adds the loading sprite at the bottom, and bit 0x8000
		// centres texts[46].
		if (((currentMenu.flags) & 16) != 0) {
			if (((currentMenu.flags) & 32) == 0
					&& ((currentMenu.flags) & 8) == 0) {
				drawBackground();
			} else {
				drawBackground();
				panelSprite.update();
				panelSprite.drawAt(0, -32);
			}
			if (((currentMenu.flags) & 4) != 0) {
				drawLoadingBar();
				loadingSprite.drawAt(cx, h
						- (-loadingSprite.getOffsetY() + loadingSprite.getHeight()));
			}
			if (((currentMenu.flags) & 0x8000) != 0) {
				BitmapFont.drawString(1, texts[46], getWidth() >> 1,
						getHeight() >> 1, 17);
			}
			GMIDlet.graphics.translate(0, 0);
			// Menus with bit 128 (settings that include the language option) paint under
			// renderLock, so loadTexts cannot replace the string arrays while they are being
			// drawn.
			if (((currentMenu.flags) & 128) != 0) {
				synchronized (renderLock) {
					currentMenu.paint(GMIDlet.graphics);
				}
			} else
				currentMenu.paint(GMIDlet.graphics);
		} else if (((currentMenu.flags) & 64) != 0) {
			// Bit 64 marks scene menus built by createSpriteMenu.
			drawSpriteMenu();
		} else {
			int backgroundHeight = drawBackground();
			panelSprite.update();
			panelSprite.drawAt(0, 0);
			if (panelVisible) {
				// Highlight animation 6 + n matches focus item n. It is restarted only when the
				// focus changes, so the running animation is not reset every frame. Its y is h -
				// (70 >> 2) + 5, which is h - 12, using drawBackground's fixed return of 70.
				if (menuSprite.frame - 6 != currentMenu.focusIndex)
					menuSprite.setAnim(6 + currentMenu.focusIndex, false);
				if (menuSprite != null) {
					menuSprite.update();
					menuSprite.drawAt(18, h - (backgroundHeight >> 2) + 5);
				}
			}
			// A negative listHeight means the menu has not been sized yet; the first paint fits it
			// to the canvas height below paddingY.
			if (currentMenu.listHeight < 0) {
				currentMenu.listHeight = h - currentMenu.paddingY;
				currentMenu.focusFirst();
			}
			if (((currentMenu.flags) & 128) != 0) {
				synchronized (renderLock) {
					currentMenu.paint(GMIDlet.graphics);
				}
			} else
				currentMenu.paint(GMIDlet.graphics);
		}
		GMIDlet.graphics.translate(-GMIDlet.graphics.getTranslateX(),
				-GMIDlet.graphics.getTranslateY());
		// The ticker is drawn last with the translation reset; it shows only on worldMenu.
		drawScrollText();
	}

	public final void showNotify() {
		shownAt = System.currentTimeMillis();
	}

	public final void hideNotify() {
		// Zeroing shownAt makes checkResume hold the worker until showNotify runs. While the
		// canvas is hidden, the idle sound is disarmed and the player is stopped.
		hiddenAt = System.currentTimeMillis();
		shownAt = 0L;
		idleDeadline = Long.MAX_VALUE;
		GMIDlet.stopPlayer();
		if (level != null)
			level.resume();
	}

	/**
	 * Builds a text view from the language file, whose first three sections are pages: section 0
	 * is the about page, and sections 1 and 2 are the two help pages. Each section is a short
	 * count followed by that many UTF strings. The layout after the try block is applied to
	 * currentMenu, which is the new view only when reading succeeded.
	 */
	private final void showPage(int pageIndex, MenuView target) {
		currentMenu.width = panelWidth;
		try {
			InputStream in = getClass().getResourceAsStream(
					"/text__" + languageNames[languageIndex] + ".txt");
			DataInputStream data = new DataInputStream(in);
			MenuView view;
			(view = new MenuView(getWidth() - 12, getHeight(), -1, -1)).flags = 536;
			view.itemAnchor = 20;
			view.paddingX = 6;
			view.listener = this;
			view.rightCommand = new DisplayItem(3, 14, target);
			// readShort followed by skipBytes skips one UTF string, because writeUTF stores a
			// two-byte length before the bytes.
			for (int j = 0; j < pageIndex; j++) {
				int textCount = data.readShort();
				for (int i = 0; i < textCount; ++i)
					data.skipBytes(data.readShort());
			}
			int count = data.readShort();
			if (demoMode) {
				if (pageIndex == 0) {
					view.addRowWrapped(1, "DEMO", 0);
				}
			}
			while (count-- > 0) {
				view.addRowWrapped(2, data.readUTF(), 0);
			}
			// The help page keeps both item lists in savedItems. Bit 32 and the arrows let the
			// menu loop swap between them, starting on the first list.
			if (pageIndex == 1) {
				view.flags |= 32;
				view.rightArrow = true;
				savedItems = new Vector[2];
				savedItems[0] = view.items;
				view.items = new Vector();
				int segmentCount = data.readShort();
				while (segmentCount-- > 0) {
					view.addRowWrapped(2, data.readUTF(), 0);
				}
				savedItems[1] = view.items;
				itemIndex = 0;
				view.items = savedItems[0];
			}
			data.close();
			// The about page ends with the MIDlet-Version attribute from the application
			// descriptor.
			if (pageIndex == 0) {
				view.addRowWrapped(2, texts[25] + ": "
						+ gameMidlet.getAppProperty("MIDlet-Version"), 0);
			}
			view.focusFirst();
			showMenu(view);
		} catch (Exception ex) {
		}
		// Wide text panel layout: panel animation 7, a list 112 pixels high, and paddingX moved
		// left of centreY by half the panel plus 17.
		panelSprite.x = panelY;
		panelSprite.setAnim(7, false);
		currentMenu.paddingX = centerY - (panelWidth >> 1) - 17;
		currentMenu.paddingY = buttonY - 20;
		currentMenu.width = getWidth();
		currentMenu.listHeight = 112;
		currentMenu.focusFirst();
		panelVisible = false;
	}

	/**
	 * Writes the language, sound flags, savedLevel, levelUnlocked, rewardsEarned and
	 * listPositions, in the same order run() reads them back. The record has a fixed layout, so a
	 * new field needs matching changes in both places.
	 */
	public final void saveProgress() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(150);
			DataOutputStream data = new DataOutputStream(baos);
			data.writeByte(languageIndex);
			data.writeByte(GMIDlet.soundFlags);
			data.writeByte(savedLevel);
			data.write(levelUnlocked);
			data.write(rewardsEarned);
			data.write(listPositions);
			baos.close();
			data.close();
			byte[] rms = baos.toByteArray();
			boolean shouldDelete = false;
			RecordStore store = null;
			try {
				store = RecordStore.openRecordStore("op", true);
				// The store holds one record: it is added when the store is empty, and record id 1
				// is overwritten otherwise.
				if (store.getNumRecords() == 0) {
					store.addRecord(rms, 0, rms.length);
				} else {
					int recordId = 1;
					store.setRecord(recordId, rms, 0, rms.length);
				}
			} catch (Exception err) {
				// On any failure the store is deleted after closing, so the next start uses the
				// default progress instead of a partial record.
				shouldDelete = true;
			} finally {
				try {
					if (store != null) {
						store.closeRecordStore();
					}
					if (shouldDelete) {
						RecordStore.deleteRecordStore("op");
					}
				} catch (RecordStoreException e) {
				}
			}
		} catch (IOException ex) {
		}
	}

	public final void run() {
		startTime = 0L;
		while (gameState != -1) {
			switch (gameState) {
				case 1 :
					if (display.getCurrent() != this) {
						display.setCurrent(this);
					}
					gameState = 2;
					gameThread = new Thread(this);
					gameThread.start();
					return;
				// Loading sequence: splash image, logo screen, resource tables, saved record,
				// texts and menus, then a minimum display time before the first menu appears.
				case 2 : {
					boolean languageEmpty = true;
					try {
						try {
							InputStream in = getClass().getResourceAsStream(
									"/br");
							DataInputStream data = new DataInputStream(in);
							// "/br" is shown as loadingImage for one second before the logo images
							// replace it; a failure here only skips the splash.
							loadingImage = GMIDlet.readImage(data, -1);
							data.close();
							repaint();
							Thread.sleep(1000L);
						} catch (Exception ex) {
						}
						try {
							loadImages();
							loadingImage = null;
							Thread.sleep(1000L);
							repaint();
							Thread.sleep(1000L);
						} catch (Exception ex) {
						}
						// The loading screen stays up at least two seconds from this point; the
						// wait loop further down fills the rest of the bar.
						startTime = System.currentTimeMillis() + 2000L;
						MenuView.display = this;
						DataInputStream data = new DataInputStream(getClass()
								.getResourceAsStream("/l0"));
						// "/l0" layout: a short that is skipped, the key code table, the image
						// count and a second allocation argument, pixel data, and then the loading
						// sprite definition.
						data.readShort();
						data.readFully(GMIDlet.keyCodes);
						byte imageCount = data.readByte();
						GMIDlet.allocateImages(imageCount, data.readByte());
						GMIDlet.readPixelData(data);
						loadingSprite = new Sprite();
						loadingSprite.read(data);
						data.close();
						loadingSprite.refCount = 1;
						loadingSprite.init();
						loadingSprite.active = true;
						loadingSprite.prepare();
						loadingSprite.setProgress(0, 0);
						try {
							DataInputStream spriteData = new DataInputStream(
									getClass().getResourceAsStream("/ib0"));
							// Image slot 25 holds the background drawn by drawBackground; scenes
							// without their own icon reuse it.
							GMIDlet.readImage(spriteData, 25);
							spriteData.close();
						} catch (IOException ex) {
						}
						DataInputStream data2 = new DataInputStream(getClass()
								.getResourceAsStream("/lang"));
						try {
							// "/lang" starts with the language names and continues with UTF keys.
							// The loop ends only when readUTF reaches the end of the stream, so
							// the rest of loading runs inside this catch block. Exceptions thrown
							// there that are not IOException leave run().
							languageNames = GMIDlet.readStringArray(data2);
							languageCount = languageNames.length;
							// reads keys until the end of the stream ends the loop
							while (true) {
								if ("demo".equals(data2.readUTF())) {
									demoMode = true;
								}
							}
						} catch (Exception e) {
							data2.close();
							RecordStore record = null;
							try {
								record = RecordStore.openRecordStore("op",
										false);
								// The saved record's first byte is the language; finding it clears
								// languageEmpty, so the language picker is skipped.
								byte[] readAllRecord = record.getRecord(1);
								languageIndex = readAllRecord[0];
								languageEmpty = false;
							} catch (Exception exa) {
							} finally {
								if (record != null)
									try {
										record.closeRecordStore();
									} catch (RecordStoreException e1) {
									}
							}
							InputStream in2 = getClass().getResourceAsStream(
									"/sp__" + languageNames[languageIndex]);
							DataInputStream dataByte = new DataInputStream(in2);
							dialogSprite = new Sprite();
							dialogSprite.refCount = 1;
							dialogSprite.read(dataByte);
							dialogSprite.readExtra(dataByte);
							dataByte.close();
							dialogSprite.active = true;
							dialogSprite.prepare();
							dialogSprite.setProgress(0, 0);
							dialogSprite.measure();
							// Centred horizontally: the shift applies to the difference, (width -
							// spriteWidth) >> 1.
							dialogSprite.x = getWidth()
									- dialogSprite.getWidth() >> 1;
							// Placed so its bottom sits 10 pixels above the top of the loading
							// sprite, measured from mid-height.
							dialogSprite.y = (getHeight() >> 1)
									- (-loadingSprite.getOffsetY() + loadingSprite
											.getHeight()) - 10;
							dialogSprite.setAnim(0, false);
							DataInputStream mapStream = new DataInputStream(
									getClass().getResourceAsStream("/l"));
							int p = 0;
							// The first two images are needed to paint screenState -1. After the
							// switch, each further image moves the bar to p * 12 / imageCount of
							// its 19 steps; for example, 12 of 24 images gives step 6.
							GMIDlet.readImage(mapStream, p++);
							GMIDlet.readImage(mapStream, p++);
							loadingImage = null;
							screenState = -1;
							repaint();
							serviceRepaints();
							while (p < imageCount) {
								GMIDlet.readImage(mapStream, p++);
								loadingSprite.setProgress(0, p * 12 / imageCount);
								repaint();
							}
							levelCount = mapStream.readByte();
							lastLevel = mapStream.readByte();
							// Default unlocks: the first five indices, the first three factory
							// levels and the first training level. This needs levelCount above
							// lastLevel and lastLevel of at least worldSize + 5. With lastLevel 30
							// the unlocked indices are 0-4, 17-19 and 30.
							levelUnlocked = new byte[levelCount];
							levelUnlocked[0] = 1;
							levelUnlocked[1] = 1;
							levelUnlocked[2] = 1;
							levelUnlocked[3] = 1;
							levelUnlocked[4] = 1;
							levelUnlocked[lastLevel - worldSize] = 1;
							levelUnlocked[lastLevel - worldSize + 1] = 1;
							levelUnlocked[lastLevel - worldSize + 2] = 1;
							levelUnlocked[lastLevel] = 1;
							// Reset before the save is read, so a missing record leaves these
							// defaults.
							for (int k = 0; k < rewardsEarned.length; k++) {
								rewardsEarned[k] = 0;
							}
							for (int h = 0; h < listPositions.length; h++) {
								listPositions[h] = 0;
							}
							splashTemplate = mapStream.readByte();
							keyTemplate = mapStream.readByte();
							mapStream.readByte();
							cursorTemplate = mapStream.readByte();
							highlightTemplate = mapStream.readByte();
							int mapBytes = mapStream.readShort();
							levelSkins = new byte[mapBytes];
							mapStream.readFully(levelSkins);
							int tileBytes = mapStream.readShort();
							tileData = new byte[tileBytes];
							mapStream.readFully(tileData);
							selectedLevel = mapStream.readByte();
							int segmentCount = mapStream.readShort();
							GameLevel.digitWidths = new byte[segmentCount];
							GameLevel.digitOffsets = new byte[segmentCount];
							mapStream.readFully(GameLevel.digitWidths);
							int offset = 0;
							// Offsets are running sums of the widths: widths 5, 6, 4 give offsets
							// 0, 5, 11.
							for (int j = 0; j < segmentCount; j++) {
								GameLevel.digitOffsets[j] = (byte) offset;
								offset += GameLevel.digitWidths[j];
							}
							introStep = mapStream.readByte();
							outroStep = mapStream.readByte();
							pistonTemplate = mapStream.readByte();
							for (int z = 0; z < 6; z++) {
								stats[z] = mapStream.readByte();
							}
							panelTemplate = mapStream.readByte();
							dustTemplate = mapStream.readByte();
							int checkpointCount = mapStream.readShort();
							checkpoints = new byte[checkpointCount];
							mapStream.readFully(checkpoints);
							int frameCount = mapStream.readShort();
							Frames.frames = new byte[frameCount][];
							for (int f = 0; f < frameCount; f++) {
								int frameBytes = mapStream.readShort();
								Frames.frames[f] = new byte[frameBytes];
								mapStream.readFully(Frames.frames[f]);
							}
							readHints(mapStream);
							readLevelTables(mapStream);
							loadingSprite.setProgress(0, 13);
							repaint();
							GMIDlet.readSounds(mapStream);
							mapStream.close();
							BitmapFont.loadFont(getClass());
							DataInputStream spriteDef = new DataInputStream(
									getClass().getResourceAsStream("/spr"));
							int templateCount = spriteDef.readShort();
							Sprite.allocate(templateCount);
							for (int t = 0; t < templateCount; t++) {
								Sprite template = new Sprite();
								template.read(spriteDef);
								template.id = t;
								Sprite.templates[t] = template;
							}
							spriteDef.close();
							repaint();
							GameLevel.splashSprite = new Sprite(
									Sprite.templates[splashTemplate]);
							GameLevel.splashSprite.init();
							GameLevel.player = new Sprite(
									Sprite.templates[cursorTemplate]);
							GameLevel.player.init();
							menuSprite = new Sprite(
									Sprite.templates[highlightTemplate]);
							menuSprite.init();
							menuSprite.prepare();
							menuSprite.setIdle();
							menuSprite.x = 0;
							menuSprite.y = 0;
							menuSprite.setAnim(0, false);
							panelSprite = new Sprite(
									Sprite.templates[panelTemplate]);
							panelSprite.init();
							panelSprite.prepare();
							panelSprite.setIdle();
							panelSprite.active = true;
							panelSprite.setProgress(0, 0);
							panelSprite.measure();
							menuWidth = panelSprite.getWidth();
							panelSprite.setProgress(6, 0);
							panelSprite.measure();
							panelWidth = panelSprite.getWidth();
							// Panel geometry: menuWidth is the width of panel animation 0 and
							// panelWidth that of animation 6. The results are panelX = menuWidth -
							// 46, panelY = panelWidth - 65 and bottomY = height - 30. panelY and
							// centerY are horizontal positions, used as panelSprite.x and paddingX
							// for the wide panel. With menuWidth 120, panelX is 74 and centerX is
							// 74 + 60 - 12 = 122.
							panelX = menuWidth - 40 - 16;
							panelY = panelWidth - 90;
							bottomY = getHeight() - 40 - 10;
							panelX += 10;
							panelY += 25;
							bottomY += 20;
							panelSprite.y = bottomY;
							buttonY = panelSprite.y + panelSprite.getOffsetY()
									- 4;
							centerX = panelX + (menuWidth >> 1);
							centerY = panelY + (panelWidth >> 1);
							centerX -= 12;
							loadScripts();
							MenuView.display = this;
						}
					} catch (IOException ex) {
					}
					loadingSprite.setProgress(0, 14);
					repaint();
					DataInputStream data3 = null;
					RecordStore record = null;
					boolean deletedRecord = false;
					// If the record is missing, the store is deleted and data3 stays null. The
					// first read below then throws, and the defaults set during loading remain.
					try {
						record = RecordStore.openRecordStore("op", false);
						byte[] bytes = record.getRecord(1);
						data3 = new DataInputStream(
								new ByteArrayInputStream(bytes));
					} catch (Exception exa) {
						deletedRecord = true;
					} finally {
						if (record != null)
							try {
								record.closeRecordStore();
							} catch (RecordStoreException e1) {
							}
						if (deletedRecord)
							try {
								RecordStore.deleteRecordStore("op");
							} catch (RecordStoreException e1) {
							}
					}
					scores = new long[5];
					names = new String[5];
					try {
						languageIndex = data3.readByte();
						GMIDlet.soundFlags = data3.readByte();
						// Bit 8 of the restored sound flags turns story scenes on.
						scenesEnabled = false;
						if (GMIDlet.getFlag(8) == 1)
							scenesEnabled = true;
						savedLevel = data3.readByte();
						data3.readFully(levelUnlocked);
						data3.readFully(rewardsEarned);
						data3.readFully(listPositions);
					} catch (Exception exa) {

						// Only scores and names are reset here; fields read before the failure
						// keep the values already read.
						for (int w = 0; w < 5; w++) {
							scores[w] = 0L;
							names[w] = null;
						}
					} finally {
						if (data3 != null)
							try {
								data3.close();
							} catch (IOException ioe) {
							}
					}
					loadingSprite.setProgress(0, 15);
					repaint();
					loadTexts();
					loadingSprite.setProgress(0, 16);
					repaint();
					GameLevel.initView(getWidth(), getHeight(), levelCount);
					loadingSprite.setProgress(0, 17);
					repaint();
					mainMenu = new MenuView(getWidth() - 12, getHeight(),
							-1, -1);
					mainMenu.flags = 0;
					settingsItem = new DisplayItem(0, 3);
					helpItem = new DisplayItem(0, 7);
					aboutItem = new DisplayItem(0, 8);
					exitItem = new DisplayItem(0, 13);
					playItem = new DisplayItem(0, 4);
					rewardsItem = new DisplayItem(0, 41);
					quitItem = new DisplayItem(0, 1);
					exitYesItem = new DisplayItem(0, 23);
					mainMenu.addItem(playItem);
					mainMenu.addItem(settingsItem);
					mainMenu.addItem(helpItem);
					mainMenu.addItem(aboutItem);
					mainMenu.addItem(rewardsItem);
					mainMenu.addItem(exitItem);
					mainMenu.focusFirst();
					mainMenu.listener = this;
					continueItem = new DisplayItem(0, 17);
					restartItem = new DisplayItem(0, 44);
					cancelItem = new DisplayItem(0, 6);
					okItem = new DisplayItem(0, 6);
					// Tips sit above mid-screen; maxTipHeight caps a tip at the space above the
					// middle less 2 pixels.
					menuCenterY = getHeight() >> 1;
					maxTipHeight = getHeight() - menuCenterY - 2;
					levelListItem = new DisplayItem(0, 39);
					mainMenuItem = new DisplayItem(0, 38);
					// buildWorldMenu needs mainMenu for its back command and labelTexts from
					// loadTexts, so it runs after both.
					buildWorldMenu();
					exitMenu = createExitMenu();
					pauseMenu = new MenuView(getWidth() - 12, getHeight(),
							-1, -1);
					pauseMenu.addItem(continueItem);
					pauseMenu.addItem(restartItem);
					pauseMenu.addItem(settingsItem);
					pauseMenu.addItem(helpItem);
					pauseMenu.addItem(levelListItem);
					pauseMenu.addItem(mainMenuItem);
					pauseMenu.focusFirst();
					pauseMenu.listener = this;
					repaint();
					// The on/off items have two icons, so their index is 0 or 1; the speed item
					// has three text choices, with index 0 to 2.
					int[] difficultyIcons = { 22, 21 };
					soundOptionItem = new DisplayItem(0, difficultyIcons,
							null);
					soundOptionItem.captionIndex = 18;
					speedOptionItem = new DisplayItem(0, -1, new String[]{"II",
						"IIII", "IIIIII"});
					speedOptionItem.captionIndex = 33;
					scenesOptionItem = new DisplayItem(0,
							new int[]{22, 21}, null);
					scenesOptionItem.captionIndex = 36;
					popupsOptionItem = new DisplayItem(0, new int[]{22, 21}, null);
					popupsOptionItem.captionIndex = 40;
					if (languageCount > 1) {
						int[] languageIcons = new int[languageCount];
						for (int langIndex = 0; langIndex < languageCount; langIndex++) {
							languageIcons[langIndex] = 12;
						}
						languageOptionItem = new DisplayItem(0, languageIcons, null);
						languageOptionItem.captionIndex = 11;
					}
					loadingSprite.setProgress(0, 19);
					repaint();
					// remaining is the time in milliseconds until startTime. Each 200 ms step sets
					// the bar to 19 - remaining / 200 + 1; with 1000 ms left, state is 14 and the
					// bar shows 15 after the sleep. A negative state (more than 3.8 s left) resets
					// the bar to 0.
					long remaining = startTime
							- System.currentTimeMillis();
					while (remaining > 0L) {
						int state;
						if ((state = (int) (19L - remaining / 200L)) < 0) {
							loadingSprite.setProgress(0, 0);
						}
						try {
							Thread.sleep(200L);
							remaining -= 200L;
							if (state++ > 0 && state <= 19) {
								loadingSprite.setProgress(0, state);
								repaint();
							}
						} catch (InterruptedException e) {
						}
					}
					welcomeShown = false;
					// The language picker appears only when no saved language was found and
					// several languages exist. Otherwise the sound question comes first, with
					// sound flag 3 cleared.
					if (languageEmpty && languageCount > 1) {
						languageMenu = createLanguageMenu();
						showMenu(languageMenu);
					} else {
						GMIDlet.setFlag(3, 0);
						soundMenu = createSoundMenu();
						showMenu(soundMenu);
						panelSprite.x = panelY;
						panelSprite.setAnim(6, false);
						panelVisible = false;
					}
					gameState = 3;
					logoImage = null;
					tileImage = null;
					// The splash images and dialog sprite are dropped once the menus are up.
					if (dialogSprite != null && dialogSprite.visible)
						dialogSprite.release();
					continue;
				}
				case 3 : {
					// Menu loop: wait for a reshow, fire the idle sound, take the pending key,
					// route it, repaint, then sleep up to 100 ms. keyPressed does not notify, so a
					// key is picked up on the next wake.
					while (gameState == 3) {
						checkResume();
						if (System.currentTimeMillis() > idleDeadline) {
							idleDeadline = Long.MAX_VALUE;
							GMIDlet.playSound(0);
						}
						int key;
						synchronized (waitLock) {
							key = pendingKey;
							pendingKey = 0;
						}
						if (key != 0 && currentMenu != null) {
							// In the paged help view, keys 52 and 54 (the 4 and 6 keys) or
							// keyCodes[9] and [10] flip pages, and the arrows mark which
							// directions are open. With two pages, going right from page 0 sets
							// itemIndex to 1 and clears rightArrow.
							if ((currentMenu.flags & 32) != 0) {
								if (key == GMIDlet.keyCodes[10]
										|| key == GMIDlet.keyCodes[9]
										|| key == 52 || key == 54) {
									if (key == GMIDlet.keyCodes[10]
											|| key == 54) {
										if (currentMenu.rightArrow) {
											currentMenu.leftArrow = true;
											if (++itemIndex == savedItems.length
													- 1) {
												currentMenu.rightArrow = false;
											} else
												currentMenu.rightArrow = true;
										}
									} else {
										if (currentMenu.leftArrow) {
											currentMenu.rightArrow = true;
											if (--itemIndex == 0) {
												currentMenu.leftArrow = false;
											} else
												currentMenu.leftArrow = true;
										}
									}
									currentMenu.items = savedItems[itemIndex];
									currentMenu.focusFirst();
								} else {
									currentMenu.handleKey(key);
								}
							} else {
								currentMenu.handleKey(key);
							}
						}
						repaint();
						serviceRepaints();
						synchronized (waitLock) {
							try {
								waitLock.wait(100L);
							} catch (InterruptedException e) {
							}
						}
					}
					continue;
				}
				case 4 : {
					// level.start() runs on the worker thread; state 5 then ticks the level.
					level.start();
					gameState = 5;
					GMIDlet.stopPlayer();
					continue;
				}
				case 5 : {
					while (gameState == 5) {
						boolean resumed = checkResume();
						// The level keeps ticking while a hint or message is up. It also keeps
						// ticking while no keyCodes[0] is waiting and the last tick was less than
						// a second ago. A resume after hideNotify, a pending keyCodes[0] outside a
						// hint, or a second without a tick drops to the pause menu instead.
						if (((hintOffered || messageShown) && resumed == false)
								|| (resumed == false && pendingKey != GMIDlet.keyCodes[0]
										&& (level.lastTickTime == 0L || System
												.currentTimeMillis()
												- level.lastTickTime < 1000L))) {
							// In a hint, keyCodes[0] lays the hint and keyCodes[1] dismisses it.
							// Both clear the message unless the level is already won.
							if (hintOffered && level != null) {
								if (pendingKey == GMIDlet.keyCodes[0]) {
									level.layHint();
									hintOffered = false;
									if (!GameLevel.levelWon) {
										messageShown = false;
									}
									pendingKey = 0;
									GameLevel.messageLines = null;
								}
								if (pendingKey == GMIDlet.keyCodes[1]) {
									hintOffered = false;
									if (!GameLevel.levelWon) {
										messageShown = false;
									}
									pendingKey = 0;
									GameLevel.messageLines = null;
								}
							}
							// A true tick result ends the level, and the loading view for the next
							// level is shown first. Its label is hidden (-1) when the next index
							// is lastLevel or levelCount.
							if (level.tick()) {
								if (level != null) {
									GameLevel.requestStop();
								}
								int nextLevel = levelIndex + 1;
								showMenu(createLoadingMenu(false,
										nextLevel != lastLevel
												&& nextLevel != levelCount
												? nextLevel
												: -1, false));
								repaint();
								serviceRepaints();
								GMIDlet.stopPlayer();
								// A level still at 1 becomes 2 when completed and unlocks the
								// first locked level after it in its own range. For example,
								// finishing 3 with 4 already at 1 and 5 at 0 unlocks 5. Replaying
								// a completed level leaves the table unchanged.
								if (levelUnlocked[levelIndex] == 1) {
									levelUnlocked[levelIndex] = 2;
									if (levelIndex < lastLevel) {
										for (int j = levelIndex + 1; j < lastLevel; j++) {
											if (levelUnlocked[j] == 0) {
												levelUnlocked[j] = 1;
												break;
											}
										}
									}
									if (levelIndex >= lastLevel) {
										for (int j = levelIndex + 1; j < levelCount; j++) {
											if (levelUnlocked[j] == 0) {
												levelUnlocked[j] = 1;
												break;
											}
										}
									}
								}
								saveProgress();
								if (level != null) {
									GameLevel.requestStop();
									level.dispose();
									level = null;
								}
								// From here levelIndex names the next level, and the branches
								// below depend on which range it falls in.
								levelIndex++;
								if (demoMode
										&& ((levelIndex > 2 && levelIndex < lastLevel)
												|| levelIndex == levelCount)) {
									showDemoEnd();
									break;
								}
								// Still in the stage range: the list position is stored and the
								// stage list focus advanced. The reward scene follows if
								// levelIndex - 1 is an unearned reward level and popups (flag 16)
								// are on; otherwise play goes straight on.
								if (levelIndex < lastLevel - worldSize) {
									listPositions[storySlot] = (byte) (levelIndex - 1);
									saveProgress();
									stageMenu.handleKey(56);
									rewardIndex = -1;
									for (int j = 0; j < rewardLevels.length; j++) {
										if (levelIndex - 1 == rewardLevels[j]) {
											rewardIndex = (byte) j;
											if (rewardsEarned[rewardIndex] == 1)
												rewardIndex = -1;
											break;
										}
									}
									if (rewardIndex >= 0
											&& GMIDlet.getFlag(16) == 1) {
										rewardsEarned[rewardIndex] = 1;
										saveProgress();
										MenuView view = createSpriteMenu(
												62, 8);
										view.leftCommand = okItem;
										view.listener = this;
										view.focusFirst();
										showMenu(view);
										gameState = 3;
										break;
									} else {
										gameState = 3;
										// handleItem with cancelItem skips the menu-choice checks
										// and starts the scene or level for the current
										// levelIndex.
										handleItem(cancelItem, pauseMenu);
										break;
									}
								} else if (levelIndex == lastLevel - worldSize) {
									MenuView view = createSpriteMenu(61, 6);
									view.leftCommand = okItem;
									view.listener = this;
									view.focusFirst();
									showMenu(view);
									gameState = 3;
									break;
								} else if (levelIndex == lastLevel) {
									levelIndex = 0;
									MenuView view = createSpriteMenu(56, 7);
									view.listener = this;
									view.focusFirst();
									showMenu(view);
									break;
								} else if (levelIndex < levelCount) {
									if (levelIndex > lastLevel - worldSize
											&& levelIndex < lastLevel) {
										listPositions[factorySlot] = (byte) (levelIndex - (lastLevel - worldSize));
										saveProgress();
										factoryMenu.handleKey(56);
									} else {
										listPositions[trainingSlot] = (byte) (levelIndex - lastLevel);
										saveProgress();
										trainingMenu.handleKey(56);
									}
									handleItem(cancelItem, pauseMenu);
									break;
								} else {
									try {
										GameLevel.loadState(
												null, -1);
									} catch (IOException ex) {
									}
									levelIndex = lastLevel - worldSize;
									beginLevel();
									break;
								}
							}
						} else {
							pendingKey = 0;
							gameState = 3;
							level.resume();
							pauseMenu.focusFirst();
							showMenu(pauseMenu);
							if (!resumed) {
								GMIDlet.stopPlayer();
							}
							break;
						}
					}
					continue;
				}
				default :
					continue;
			}
		}
		gameMidlet.notifyDestroyed();
	}

	/**
	 * Rebuilds the three level lists, the world menu and the exit menu, so it must run again after
	 * the texts change. Each list's focus is restored by replaying key 56 (the 8 key) as many
	 * times as its saved position.
	 */
	private void buildWorldMenu() {
		worldMenu = new MenuView(getWidth() - 12, getHeight(), -1, -1);
		trainingMenu = createLevelMenu(0);
		for (int k = 0; k < listPositions[trainingSlot]; k++)
			trainingMenu.handleKey(56);
		stageMenu = createLevelMenu(2);
		for (int k = 0; k < listPositions[storySlot]; ++k)
			stageMenu.handleKey(56);
		storyItem = new DisplayItem(0, -1, labelTexts[14]);
		factoryMenu = createLevelMenu(1);
		for (int k = 0; k < listPositions[factorySlot]; k++)
			factoryMenu.handleKey(56);
		factoryItem = new DisplayItem(0, -1, labelTexts[13]);
		// The first entry opens the training list directly; the factory and story entries are
		// handled in handleItem.
		worldMenu.addItem(new DisplayItem(3, 9, trainingMenu));
		worldMenu.addItem(factoryItem);
		worldMenu.addItem(storyItem);
		worldMenu.rightCommand = new DisplayItem(3, 14, mainMenu);
		worldMenu.focusFirst();
		worldMenu.listener = this;
		lastSelected = 0;
		exitMenu = createExitMenu();
	}

	/**
	 * kind 0 builds the training list (levelCount - lastLevel entries), 1 the factory list
	 * (worldSize entries) and 2 the stage list (lastLevel - worldSize entries). The shared
	 * textWidth becomes the widest label if it is under 40, else 40. A widest label of 32 gives
	 * 32, while 55 or an empty list gives 40.
	 */
	private MenuView createLevelMenu(int kind) {
		int maxWidth = 0;
		MenuView menu = new MenuView(this.getWidth() - 12, this.getHeight(),
				-1, -1);
		menu.listHeight = 92;
		int levelBase = levelCount - lastLevel;
		if (kind == 1)
			levelBase = worldSize;
		if (kind == 2)
			levelBase = lastLevel - worldSize;
		textWidth = 0;
		for (int k = 0; k < levelBase; k++) {
			DisplayItem item = new DisplayItem(0, -1, texts[28] + " " + (k + 1));
			menu.addItem(item);
			if (item.getWidth() > maxWidth) {
				maxWidth = item.getWidth();
			}
		}
		if (textWidth < maxWidth && maxWidth < 40) {
			textWidth = maxWidth;
		} else {
			textWidth = 40;
		}
		menu.rightCommand = new DisplayItem(3, 14, worldMenu);
		menu.focusFirst();
		menu.listener = this;
		return menu;
	}

	/**
	 * Keys after # (35) are collected until * (42) or ten characters, then compared with fixed
	 * strings. The # and the collected keys still pass through to the level or to the key mailbox
	 * below.
	 */
	public final void keyPressed(int keyCode) {
		if (cheatOpen) {
			cheatBuffer.append((char) keyCode);
			if (cheatBuffer.length() == 10 || keyCode == 42) {
				String cheat = cheatBuffer.toString();
				if (cheat.equals("57*")) {
					// The branches reset the records, switch the language and rebuild, mark every
					// level complete, quit the level, or set the level's four counters to 9.
					clearRecords(0);
				} else if (cheat.equals("58*")) {
					clearRecords(1);
				} else if (cheat.equals("59*")) {
					if (languageIndex++ == languageNames.length) {
						languageIndex = 0;
					}
					loadTexts();
					BitmapFont.loadFont(getClass());
					buildWorldMenu();
				} else if (cheat.equals("865625255*")) {
					int progress = 0;
					while (progress < levelCount) {
						levelUnlocked[progress++] = 2;
					}
				} else if (cheat.equals("56*")) {
					if (level != null) {
						gameState = 3;
						GameLevel.quit();
					}
				} else if (cheat.equals("446636673*")) {
					if (level != null) {
						level.countUp = 9;
						level.countDown = 9;
						level.countLeft = 9;
						level.countRight = 9;
					}
				}
				cheatBuffer.setLength(0);
				cheatOpen = false;
			} else if (cheatBuffer.length() > 10 || keyCode == 42) {
				cheatBuffer.setLength(0);
				cheatOpen = false;
			}
		} else if (keyCode == 35) {
			cheatOpen = true;
		}
		if (screenState == 1) {
			// During play, every key except keyCodes[0] goes straight to the level on the UI
			// thread. keyCodes[0] is queued so the level loop can pause or accept a hint.
			if (keyCode != GMIDlet.keyCodes[0]) {
				level.pressKey(keyCode);
				return;
			}
		}
		synchronized (waitLock) {
			pendingKey = keyCode;
		}
	}

	public final void keyReleased(int keyCode) {
		if (screenState == 1) {
			level.releaseKey(keyCode);
		}
	}

	/**
	 * Stops any running level, shows the loading view with the level number and creates the new
	 * level; the worker starts it in state 4.
	 */
	private void beginLevel() {
		if (level != null) {
			GameLevel.requestStop();
			level = null;
		}
		forceReturn = false;
		levelStarted = false;
		selectedLevel = (byte) levelIndex;
		showMenu(createLoadingMenu(false, levelIndex, true));
		repaint();
		level = new GameLevel(this);
		level.allocRoutes();
		gameState = 4;
	}

	/**
	 * Handles commands from all menus as their listener. It is also called internally with
	 * cancelItem to start the level at levelIndex. Several separate if chains run in turn, so one
	 * call can pass through the level-selection branch and then one of the trailing branches.
	 */
	public final void handleItem(DisplayItem item, MenuView menuView) {
		if (item == null) {
			return;
		}
		// Flags 1 is the sound question: its yes command carries extra 1 and sets sound flag bits
		// 3, and any other command clears them.
		if (menuView.flags == 1) {
			if (item.extra > 0) {
				GMIDlet.setFlag(3, 3);
			} else
				GMIDlet.setFlag(3, 0);
			return;
		}
		if (item == storyItem) {
			// With scenes on, the story entry shows scene 56 in mode 1, which returns to the stage
			// list when its script ends.
			if (scenesEnabled) {
				MenuView retryMenu = createSpriteMenu(56, 1);
				retryMenu.listener = this;
				retryMenu.focusFirst();
				showMenu(retryMenu);
				lastSelected = -1;
			} else {
				showMenu(stageMenu);
				lastSelected = -1;
			}
		} else if (item == factoryItem) {
			showMenu(factoryMenu);
		}
		if (item == rewardsItem) {
			showMenu(createRewardsMenu());
			panelSprite.x = panelY;
			panelSprite.setAnim(7, false);
			currentMenu.itemAnchor = 20;
			currentMenu.paddingX = centerY - (panelWidth >> 1) - 17;
			currentMenu.paddingY = buttonY - 20;
			currentMenu.width = getWidth();
			currentMenu.listHeight = 112;
			currentMenu.focusFirst();
			panelVisible = false;
		}
		if (menuView == exitMenu && item == exitYesItem) {
			gameMidlet.stopAll();
			return;
		}
		if (item == playItem) {
			if (scenesEnabled) {
				MenuView menu = createSpriteMenu(55, 0);
				menu.listener = this;
				menu.focusFirst();
				showMenu(menu);
			} else {
				showMenu(worldMenu);
			}
		} else if (item != cancelItem
				&& (menuView != stageMenu || item == stageMenu.rightCommand)
				&& (menuView != trainingMenu || item == trainingMenu.rightCommand)
				&& (menuView != factoryMenu || item == factoryMenu.rightCommand)) {
			// OK advances the dialogue, and modes 8 and 9 step textIndex first. When the texts run
			// out, mode 8 (reward) goes on to the next level through the cancel path, mode 9
			// starts the level, and scenes with a returnMenu go back to it. Otherwise the next tip
			// is laid out.
			if (item == okItem) {
				hintShown = false;
				if (menuMode >= 8) {
					textIndex++;
				}
				if (textIndex > currentTexts.length - 1) {
					if (returnMenu == null) {
						if (menuMode == 8) {
							gameState = 3;
							releaseSprites();
							handleItem(cancelItem, pauseMenu);
						}
						if (menuMode == 9) {
							releaseSprites();
							beginLevel();
							return;
						}
					} else {
						if (menuMode == 7) {
							forceReturn = false;
							releaseSprites();
							handleItem(cancelItem, stageMenu);
							return;
						}
						releaseSprites();
						showMenu(returnMenu);
					}
					return;
				}
				layoutTip(null);
			} else if (item != continueItem && item != quitItem) {
				// Restarting from a scene menu (bit 64) frees its sprites before the level is
				// recreated.
				if (item == restartItem) {
					if ((menuView.flags & 64) != 0) {
						releaseSprites();
					}
					beginLevel();
				} else if (item == aboutItem) {
					showPage(0, menuView);
				} else if (item == helpItem) {
					showPage(1, menuView);
				}
			} else {
				// Continue or quit resumes the paused level.
				showMenu(null);
				gameState = 5;
			}
		} else {
			// The level lists map focus to levelIndex: training adds lastLevel and factory adds
			// lastLevel - worldSize, while the stage list uses the focus as is. Other callers keep
			// the current levelIndex.
			if (menuView == stageMenu || menuView == trainingMenu
					|| menuView == factoryMenu) {
				try {
					GameLevel.loadState(null, -1);
				} catch (IOException ex) {
				}
				levelIndex = menuView.focusIndex;
				if (menuView == trainingMenu)
					levelIndex += lastLevel;
				if (menuView == factoryMenu)
					levelIndex += lastLevel - worldSize;
			}
			// Locked levels (value 0) are ignored.
			boolean unlockedRequest = (levelUnlocked[levelIndex] != 0);
			if (unlockedRequest) {
				if (sprites != null) {
					releaseSprites();
				}
				if (menuView == trainingMenu || levelIndex > lastLevel)
					forceReturn = true;
				if (demoMode && levelIndex > 2 && levelIndex < lastLevel) {
					showDemoEnd();
					return;
				}
				if (forceReturn) {
					beginLevel();
				} else {
					MenuView menu = null;
					// The first visit to a chapter start shows scene 57 + chapter in mode 2 +
					// chapter. When that scene ends, checkMenuAction calls back here and
					// levelStarted leads to the level's intro scene, indexed by levelIndex, in
					// mode 9. With checkpoints {0, 10}, picking level 10 shows scene 58 and then
					// scene 10.
					byte chapter = findChapter(levelIndex);
					if ((chapter < 0)) {
						levelStarted = true;
					}
					if (!levelStarted) {
						menu = createSpriteMenu(57 + chapter, 2 + chapter);
						levelStarted = true;
					} else {
						menu = createSpriteMenu(levelIndex, 9);
						hintShown = true;
						if (currentTexts.length >= 1) {
							menu.leftCommand = okItem;
						} else {
							menu.leftCommand = okItem;
							currentTexts = null;
						}
					}
					menu.listener = this;
					menu.focusFirst();
					showMenu(menu);
				}
			}
		}
		if (item == exitItem) {
			showMenu(exitMenu);
			currentMenu.paddingX = panelX - 5;
		} else if ((item == levelListItem)) {
			// Confirmation before leaving for the level list: yes goes to the matching list, and
			// the second command returns to the pause menu.
			MenuView menu = new MenuView(panelWidth, getHeight(), -1, -1);
			menu.addRowWrapped(2, texts[5], 3);
			menu.width = getWidth() - 12;
			menu.itemAnchor = 20;
			if (levelListYesItem == null)
				levelListYesItem = new DisplayItem(0, 23, mainMenu);
			menu.leftCommand = levelListYesItem;
			menu.rightCommand = new DisplayItem(3, 24, pauseMenu);
			menu.listener = this;
			menu.focusFirst();
			menu.flags = 8192;
			showMenu(menu);
			currentMenu.paddingX -= (panelWidth >> 1) - 8;
		} else if ((item == mainMenuItem)) {
			MenuView menu = new MenuView(panelWidth, getHeight(), -1, -1);
			menu.addRowWrapped(2, texts[37], 3);
			menu.width = getWidth() - 12;
			menu.itemAnchor = 20;
			if (mainMenuYesItem == null)
				mainMenuYesItem = new DisplayItem(0, 23, mainMenu);
			menu.leftCommand = mainMenuYesItem;
			menu.rightCommand = new DisplayItem(3, 24, pauseMenu);
			menu.listener = this;
			menu.focusFirst();
			menu.flags = 4096;
			showMenu(menu);
			currentMenu.paddingX -= (panelWidth >> 1) - 8;
		} else if ((item == levelListYesItem)) {
			this.levelListYesItem = null;
			// Returns to the list that holds the current level, then disposes the level.
			if (levelIndex < lastLevel - worldSize) {
				showMenu(stageMenu);
			} else if (levelIndex >= lastLevel - worldSize
					&& levelIndex < lastLevel) {
				showMenu(factoryMenu);
			} else
				showMenu(trainingMenu);
			GameLevel.requestStop();
			level.dispose();
			level = null;
			GMIDlet.playSound(0);
		} else if ((item == mainMenuYesItem)) {
			// Cleared so the next confirmation dialog creates a fresh yes item.
			mainMenuYesItem = null;
			showMenu(mainMenu);
			GameLevel.requestStop();
			level.dispose();
			level = null;
		} else if ((item == settingsItem)) {
			// The settings list is rebuilt from the current flags each time. The language option
			// appears only outside a level, and bit 128 then makes painting wait on renderLock.
			// Back returns to the menu that opened settings.
			MenuView settingsMenu = new MenuView(getWidth() - 12, getHeight(), -1, -1);
			soundOptionItem.index = GMIDlet.getFlag(3);
			settingsMenu.addItem(soundOptionItem);
			speedOptionItem.index = GMIDlet.getFlag(96);
			settingsMenu.addItem(speedOptionItem);
			scenesOptionItem.index = GMIDlet.getFlag(8);
			settingsMenu.addItem(scenesOptionItem);
			popupsOptionItem.index = GMIDlet.getFlag(16);
			settingsMenu.addItem(popupsOptionItem);
			if (level == null && languageCount > 1) {
				languageOptionItem.index = languageIndex;
				settingsMenu.addItem(languageOptionItem);
				settingsMenu.flags |= 128;
			}
			settingsBackItem = new DisplayItem(3, 14, menuView);
			settingsMenu.rightCommand = settingsBackItem;
			settingsMenu.listHeight = 92;
			settingsMenu.listener = this;
			settingsMenu.focusFirst();
			settingsMenu.flags |= 2048;
			showMenu(settingsMenu);
		} else if ((item == soundOptionItem)) {
			GMIDlet.setFlag(3, soundOptionItem.index);
		} else if ((item == speedOptionItem)) {
			// Speed choices 0, 1 and 2 map to moveStep 2, 4 and 8.
			GMIDlet.setFlag(96, speedOptionItem.index);
			if (GMIDlet.getFlag(96) == 2)
				GameLevel.moveStep = 8;
			else if (GMIDlet.getFlag(96) == 1)
				GameLevel.moveStep = 4;

			else
				GameLevel.moveStep = 2;
			GameLevel.moveStepChanged = true;

		} else if ((item == scenesOptionItem)) {
			GMIDlet.setFlag(8, scenesOptionItem.index);
			scenesEnabled = false;
			if (GMIDlet.getFlag(8) == 1)
				scenesEnabled = true;
		} else if ((item == popupsOptionItem)) {
			GMIDlet.setFlag(16, popupsOptionItem.index);
		} else if (languageCount > 1 && item == languageOptionItem) {
			// Reloads the texts and font under renderLock, relabels the open menu and rebuilds the
			// menus that hold the old strings.
			languageIndex = (byte) languageOptionItem.index;
			synchronized (renderLock) {
				loadTexts();
				BitmapFont.loadFont(this.getClass());
			}
			currentMenu.updateLabels();
			buildWorldMenu();
		} else if ((item == settingsBackItem)) {
			// Leaving settings saves all changes.
			settingsBackItem = null;
			if (languageOptionItem != null) {
				languageOptionItem.offsetY = 0;
			}
			saveProgress();
		} else if ((menuView.flags & 1024) != 0 && languageNames.length > 1) {
			languageIndex = (byte) item.extra;
			synchronized (renderLock) {
				loadTexts();
				BitmapFont.loadFont(this.getClass());
			}
			saveProgress();
			buildWorldMenu();
			soundMenu = createSoundMenu();
			showMenu(soundMenu);
			panelVisible = false;
			choosingLanguage = false;
			languageMenu = null;
		}
	}

	/**
	 * Builds a scene from row index of the scene tables: its sprites, a tip view, an icon image in
	 * slot 31 and script slot 5 + mode (mode 7 uses slot 6, as checkMenuAction does). Mode 7 draws
	 * row 56 while menuCategory keeps the index passed in. Modes 0, 1 and 6 set returnMenu to the
	 * world, stage and main menus.
	 */
	private MenuView createSpriteMenu(int index, int mode) {
		forceReturn = false;
		MenuView view;
		sprites = null;
		menuMode = (byte) mode;
		menuCategory = (byte) index;
		if (mode == 7)
			index = 56;
		selectedSprite = -1;
		sprites = new Sprite[spriteIds[index].length];
		for (int k = 0; k < sprites.length; k++) {
			// The sprite that uses the highlight template is remembered so releaseSprites leaves
			// it alone.
			if (spriteIds[index][k] == highlightTemplate)
				selectedSprite = k;
			sprites[k] = (new Sprite(Sprite.templates[spriteIds[index][k]]));
			sprites[k].setIdle();
			sprites[k].prepare();
			sprites[k].active = true;
			sprites[k].x = spriteX[index][k];
			sprites[k].y = spriteY[index][k];
			sprites[k].setAnim(0, false);
		}
		for (int k = 0; k < sprites.length; k++) {
			Sprite initedSprite = sprites[k];
			initedSprite.refCount++;
			initedSprite.init();
		}
		view = new MenuView(getWidth() - 16 - 2, getHeight(), -1, -1);
		view.itemAnchor = 20;
		// Flags 576 are bits 512 and 64, which route painting to drawSpriteMenu.
		view.flags = 576;
		textIndex = 0;
		if (categoryIds[index] == -1) {
			currentTexts = new String[1];
			currentTexts[0] = "";
		} else if (mode != 8)
			currentTexts = itemTexts[categoryIds[index]];
		// Mode 8 copies the text array before appending the reward name, so the shared itemTexts
		// entry is not changed.
		if (mode == 8) {
			currentTexts = new String[itemTexts[categoryIds[index]].length];
			for (int aj = 0; aj < currentTexts.length; aj++) {
				currentTexts[aj] = itemTexts[categoryIds[index]][aj];
			}
			currentTexts[0] = currentTexts[0] + " "
					+ labelTexts[7 + rewardIndex];
		}
		// Only reward and intro scenes start with a tip; the others hide it with tipHeight -1.
		if (mode == 9 || mode == 8) {
			layoutTip(view);
		} else {
			tipHeight = textIndex = -1;
		}
		iconId = 31;
		// A scene's icon is loaded from "/ib" plus its number into slot 31; a value of 0 reuses
		// the background image in slot 25.
		if (iconIds[index] != 0) {
			try {
				DataInputStream data = new DataInputStream(
						getClass().getResourceAsStream("/ib" + iconIds[index]));
				GMIDlet.readImage(data, 31);
				data.close();
			} catch (IOException ex) {
			}
		} else {
			GMIDlet.images[31] = GMIDlet.images[25];
		}
		returnMenu = null;
		switch (mode) {
			case 0 :
				returnMenu = worldMenu;
				GameLevel.setSlot(5 + mode, null);
				hintShown = false;
				break;
			case 1 :
				returnMenu = stageMenu;
				GameLevel.setSlot(5 + mode, null);
				hintShown = false;
				break;
			case 2 :
			case 3 :
			case 4 :
			case 5 :
				GameLevel.setSlot(5 + mode, null);
				hintShown = false;
				break;
			case 6 :
				returnMenu = mainMenu;
				GameLevel.setSlot(5 + mode, null);
				hintShown = false;
				break;
			case 7 :
				returnMenu = null;
				GameLevel.setSlot(6, null);
				hintShown = false;
				break;
			default :
				;
		}
		return view;
	}

	/**
	 * index is turned into a position within its own list: training indices lose lastLevel and
	 * factory indices lose lastLevel - worldSize. With lastLevel 30 and worldSize 13, index 20
	 * becomes 3 and is shown as number 4. A negative index adds no label row.
	 */
	public final MenuView createLoadingMenu(boolean animate, int index,
			boolean showLevel) {
		MenuView view = new MenuView(getWidth() - 12, getHeight(), -1, -1);
		// Bits 16 and 4 paint it as an overlay with the loading sprite.
		view.flags = 16 | 4;
		MenuView.display = this;
		view.paddingY = 10;
		if (index >= 0) {
			if (index >= lastLevel) {
				index -= lastLevel;
			}
			if (index > (lastLevel - worldSize) - 1) {
				index -= lastLevel - worldSize;
			}
			if (showLevel) {
				String levelText = texts[28] + " "
						+ Integer.toString(index + 1);
				view.addItem(new DisplayItem(1, -1, levelText));
			} else {
				view.addItem(new DisplayItem(1, -1, " "));
			}
		}
		view.addItem(new DisplayItem(1, 31, null));
		if (animate) {
			loadingSprite.setAnim(0, false);
		} else {
			loadingSprite.setProgress(0, 0);
		}
		view.animated = false;
		view.listener = this;
		view.focusFirst();
		return view;
	}

	/**
	 * null resumes play: it sets screenState 1, calls level.pause() and plays sound 1. Otherwise
	 * the menu becomes current and, unless it is a scene or the language picker, it is placed in
	 * one of two layouts. Small menus (up to six items and none of the dialog, settings or sound
	 * flags) get the small panel and the highlight sprite; the rest get the wide panel.
	 */
	public final void showMenu(MenuView next) {
		if (tempMenu == next)
			tempMenu = null;
		if (next == null) {
			MenuView.animThread = null;
			screenState = 1;
			GMIDlet.stopPlayer();

			level.pause();
			GMIDlet.playSound(1);
			return;
		}
		currentMenu = next;
		screenState = 2;
		currentMenu.updateLabels();
		if (next != previousMenu) {
			previousMenu = null;
		} else if (next != lastMenu) {
			lastMenu = null;
		}
		if (next == mainMenu) {
			GMIDlet.playSound(0);
		}
		if ((next.flags & 64) != 0)
			return;
		int itemCount = next.items.size();
		if ((next.flags & 1024) == 0) {
			if (itemCount <= 6 && (next.flags & 2048) == 0
					&& (next.flags & 4096) == 0 && (next.flags & 8192) == 0
					&& (next.flags & 1) == 0 && (next.flags & 65536) == 0) {
				panelSprite.x = panelX;
				// The small panel has one animation per item count, from 0 for one item up to 5
				// for six.
				panelSprite.setAnim(itemCount - 1, false);
				next.paddingX = centerX;
				next.paddingY = buttonY;
				panelVisible = true;
				if (next == soundMenu) {
					// The sound menu is pushed down by a quarter of the panel span.
					next.paddingY += panelSprite.getSpan() >> 2;
				}
				next.width = getWidth() - 2;
			} else {
				panelSprite.x = panelY;
				panelSprite.setAnim(6, false);
				next.paddingX = centerY;
				next.paddingY = buttonY + 4;
				panelVisible = false;
				next.width = getWidth() - 2;
			}
			// Overlays with bit 4, 16 or 0x8000 are centred 64 pixels above the bottom.
			if ((next.flags & 20) != 0 || (next.flags & 32784) != 0) {
				next.paddingX = getWidth() >> 1;
				next.paddingY = getHeight() - 64;
			}
		}
	}

	/**
	 * A clearType of 0 deletes only the progress store; any positive value also deletes "le".
	 */
	public static final void clearRecords(int clearType) {
		try {
			RecordStore.deleteRecordStore("op");
		} catch (RecordStoreException e) {
		}
		if (clearType > 0)
			try {
				RecordStore.deleteRecordStore("le");
			} catch (RecordStoreException e) {
			}
	}

	/**
	 * Skips the three page sections, then reads five string arrays and a short-counted list of
	 * item text groups. If the file for the current language fails, it retries once with language
	 * 0; a failure at 0 is not retried.
	 */
	private final void loadTexts() {
		try {
			synchronized (renderLock) {
				DataInputStream data = new DataInputStream(getClass()
						.getResourceAsStream(
								"/text__" + languageNames[languageIndex]
										+ ".txt"));
				for (int i = 0; i < 3; i++) {
					int count = data.readShort();
					int j = 0;
					while (j < count) {
						j++;
						int length = data.readShort();
						data.skipBytes(length);
					}
				}
				texts = null;
				texts = GMIDlet.readStringArray(data);
				menuTexts = null;
				menuTexts = GMIDlet.readStringArray(data);
				hintTexts = null;
				hintTexts = GMIDlet.readStringArray(data);
				labelTexts = null;
				labelTexts = GMIDlet.readStringArray(data);
				optionTexts = null;
				optionTexts = GMIDlet.readStringArray(data);
				itemTexts = null;
				int groupCount = data.readShort();
				itemTexts = new String[groupCount][];
				for (int j = 0; j < groupCount; ++j) {
					itemTexts[j] = GMIDlet.readStringArray(data);
				}
				data.close();
			}
		} catch (Exception ex) {
			if (languageIndex != 0) {
				languageIndex = 0;
				loadTexts();
			}
		}
	}

	/**
	 * Without a logo the screen is plain white. With both images, the logo is centred and the tile
	 * is repeated along the top and bottom edges.
	 */
	public final void drawLoading() {
		GMIDlet.graphics.setColor(255, 255, 255);
		GMIDlet.graphics.fillRect(0, 0, getWidth(), getHeight());
		if (logoImage != null) {
			if (tileImage == null)
				return;
			GMIDlet.graphics.setClip(0, 0, getWidth(), getHeight());
			int logoWidth = logoImage.getWidth();
			int logoHeight = logoImage.getHeight();
			int drawX = getWidth() - logoWidth >> 1;
			int drawY = getHeight() - logoHeight >> 1;
			GMIDlet.graphics.drawImage(logoImage, drawX, drawY, 20);
			int coverWidth = tileImage.getWidth();
			int coverHeight = tileImage.getHeight();
			int startY = 0;
			for (int x = 0; x < getWidth(); x += coverWidth) {
				GMIDlet.graphics.drawImage(tileImage, x, startY, 20);
			}
			int bottomTileY = getHeight() - coverHeight;
			for (int x = 0; x < getWidth(); x += coverWidth) {
				GMIDlet.graphics.drawImage(tileImage, x, bottomTileY, 20);
			}
		}
	}

	/**
	 * "/lm" holds the logo and then the tile; if reading fails they stay null.
	 */
	public final void loadImages() {
		DataInputStream data = null;
		try {
			data = new DataInputStream(getClass().getResourceAsStream("/lm"));
			logoImage = GMIDlet.readImage(data, -1);
			tileImage = GMIDlet.readImage(data, -1);
		} catch (Exception ignored) {
		} finally {
			try {
				if (data != null)
					data.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * After a hide, blocks the calling worker until showNotify, checking every 100 ms, then arms
	 * the idle sound if a menu is showing with no level. Returns true once per hide, which the
	 * level loop uses to open the pause menu.
	 */
	public final boolean checkResume() {
		if (hiddenAt > 0L) {
			hiddenAt = 0L;
			while (shownAt <= 0L) {
				synchronized (waitLock) {
					try {
						waitLock.wait(100L);
					} catch (InterruptedException ignored) {
					}
				}
			}
			if (screenState == 2 && level == null) {
				idleDeadline = shownAt + 1000L;
			}
			return true;
		}
		return false;
	}

	/**
	 * Clears to black, then draws either the scene icon at the bottom-left (flags exactly 64) or
	 * the background image at the origin. While loading (screenState -1), the dialog and loading
	 * sprites are drawn on top. Returns a fixed 70 that paint uses to place the highlight sprite.
	 */
	public final int drawBackground() {
		GMIDlet.graphics.translate(-GMIDlet.graphics.getTranslateX(),
				-GMIDlet.graphics.getTranslateY());
		int w = getWidth();
		int h = getHeight();
		int cx = w >> 1;
		GMIDlet.graphics.setColor(0);
		GMIDlet.graphics.fillRect(0, 0, w, h);
		if (currentMenu != null
				&& (currentMenu.flags == 64)) {
			int icon = 31;
			GMIDlet.graphics.drawImage(GMIDlet.images[icon], 0,
					getHeight() - GMIDlet.imageHeight(icon), 20);
		}
		if (currentMenu != null
				&& (currentMenu.flags != 64)) {
			GMIDlet.graphics.drawImage(GMIDlet.images[25], 0, 0, 0);
		}
		if (screenState == -1 && dialogSprite != null
				&& dialogSprite.visible) {
			GMIDlet.graphics.drawImage(GMIDlet.images[25], 0, 0, 0);
			dialogSprite.update();
			dialogSprite.drawAt(0, 0);
			loadingSprite.drawAt(cx, h
					- (-loadingSprite.getOffsetY() + loadingSprite.getHeight()));
		}
		return 35 * 2;
	}

	private void drawLoadingBar() {
		int w = getWidth();
		int h = getHeight();
		loadingSprite.drawAt(w >> 1, h
				- (-loadingSprite.getOffsetY() + loadingSprite.getHeight()));
	}

	/**
	 * Runs the scene script on each painted frame. Once the slot's script is no longer active the
	 * scene ends, going to returnMenu or starting the level through the cancel path. The OK
	 * command is attached while a tip is shown and removed otherwise.
	 */
	private void checkMenuAction() {
		int slotIndex = 5 + menuMode;
		if (menuMode == 7)
			slotIndex = 6;
		GameLevel.runScript(slotIndex);
		if (!GameLevel.isActive(GameLevel.scriptSlots[slotIndex])) {
			if (returnMenu != null) {
				releaseSprites();
				showMenu(returnMenu);
			} else {
				releaseSprites();
				handleItem(cancelItem, stageMenu);
			}
		}
		if (hintShown) {
			if (currentMenu.leftCommand == null) {
				currentMenu.leftCommand = okItem;
				currentMenu.focusFirst();
			}
			return;
		}
		if (currentMenu.leftCommand != null) {
			currentMenu.leftCommand = null;
			currentMenu.focusFirst();
		}
	}

	private final void drawSpriteMenu() {
		// An empty scene is skipped at once, as if OK had been pressed.
		if (sprites.length == 0) {
			handleItem(okItem, currentMenu);
			return;
		}
		if (menuMode < 8 && !hintShown)
			checkMenuAction();
		GMIDlet.graphics.translate(-GMIDlet.graphics.getTranslateX(),
				-GMIDlet.graphics.getTranslateY());
		GMIDlet.drawImageById(iconId, 0, getHeight()
				- GMIDlet.imageHeight(iconId), 20);
		int spriteCount = spriteIds[menuCategory].length;
		for (int j = 0; j < spriteCount; j++) {
			Sprite sprite = sprites[j];
			if (sprite.ended) {
				// A sprite whose animation has ended draws a roll from 0 to 99. A roll of 0, 1 or
				// 3 plays that animation, and any other value calls setProgress(0, 0), so about 3
				// in 100 ends start a variant.
				int roll = Math.abs(random.nextInt() % 100);
				if (roll < 4 && roll != 2) {
					sprite.setAnim(roll, false);
				} else {
					sprite.setProgress(0, 0);
				}
			}
		}
		for (int j = 0; j < spriteCount; j++) {
			sprites[j].update();
			sprites[j].drawAt(0, 0);
		}
		// The tip frame points at the sprite that speaks the current line.
		if (tipHeight > 0) {
			drawFrame(4, menuCenterY - tipHeight, getWidth() - 8, tipHeight,
					speakers[menuCategory][textIndex]);
			currentMenu.paint(GMIDlet.graphics);
		}
	}

	/**
	 * Drops one reference and releases each scene sprite except the highlight one. Slot 31 is
	 * cleared unless it holds the shared background image.
	 */
	private void releaseSprites() {
		if (sprites != null) {
			for (int j = 0; j < sprites.length; j++) {
				if (j == selectedSprite)
					continue;
				sprites[j].refCount--;
				sprites[j].release();
			}
		}
		if (GMIDlet.images[31] != null) {
			if (!GMIDlet.images[31].equals(GMIDlet.images[25])) {
				GMIDlet.images[31] = null;
			}
		}
		System.gc();
	}

	/**
	 * Demo-limit notice with a back command to the world menu, laid out like the text pages.
	 */
	private final void showDemoEnd() {
		MenuView view = new MenuView(getWidth() - 12, getHeight(), -1, -1);
		loadDemoMessage();
		view.addRow(2, demoMessage);
		view.rightCommand = new DisplayItem(3, 14, worldMenu);
		view.listener = this;
		showMenu(view);
		panelSprite.x = panelY;
		panelSprite.setAnim(7, false);
		view.flags = 536;
		view.itemAnchor = 20;
		view.paddingX = centerY - (panelWidth >> 1) - 17;
		view.paddingY = buttonY - 20;
		view.width = getWidth();
		view.listHeight = 112;
		view.focusFirst();
		panelVisible = false;
	}

	/**
	 * Looks up "demoMsg__" plus the lowercase language name in the "/lang" key stream. After the
	 * names and one skipped string, the string that follows a matching key is the message. The end
	 * of the stream ends the loop through the catch, and demoMessage stays null if no key matched.
	 */
	private final void loadDemoMessage() {
		InputStream in = getClass().getResourceAsStream("/lang");

		try {
			DataInputStream data = new DataInputStream(in);
			GMIDlet.readStringArray(data);
			String id = languageNames[languageIndex];

			String key = "demoMsg__" + id.toLowerCase();
			String urlKey = "demoURL__" + id.toLowerCase();
			demoMessage = null;
			data.readUTF();
			// reads keys until the end of the stream ends the loop
			while (true) {
				if (key.equals(data.readUTF())) {
					demoMessage = data.readUTF();
				}
			}
		} catch (Exception ex) {
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * One block per level: a short count, then a type, column and row for each entry. Columns are
	 * stored with 1 added and rows with 3 added. If a read fails, the later entries stay null.
	 */
	private void readHints(DataInputStream in) {
		try {
			int levelCount = in.readShort();
			hintTypes = new byte[levelCount][];
			hintColumns = new byte[levelCount][];
			hintRows = new byte[levelCount][];
			for (int i = 0; i < levelCount; i++) {
				int entryCount = in.readShort();
				hintTypes[i] = new byte[entryCount];
				hintColumns[i] = new byte[entryCount];
				hintRows[i] = new byte[entryCount];
				for (int j = 0; j < entryCount; j++) {
					hintTypes[i][j] = in.readByte();
					hintColumns[i][j] = (byte) (in.readByte() + 1);
					hintRows[i][j] = (byte) (in.readByte() + 3);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sprite coordinates are authored for a 176 by 220 screen and scaled to the canvas; x 88 on a
	 * 240-wide canvas becomes 120.
	 */
	private void readLevelTables(DataInputStream in) {
		try {
			int entryCount = in.readShort();
			iconIds = new byte[entryCount];
			categoryIds = new byte[entryCount];
			speakers = new byte[entryCount][];
			spriteIds = new byte[entryCount][];
			spriteX = new short[entryCount][];
			spriteY = new short[entryCount][];
			spriteFlags = new byte[entryCount][];
			for (int i = 0; i < entryCount; i++) {
				iconIds[i] = in.readByte();
				categoryIds[i] = in.readByte();
				int t = in.readShort();
				speakers[i] = new byte[t];
				for (int u = 0; u < t; u++) {
					speakers[i][u] = in.readByte();
				}
				int v = in.readShort();
				spriteIds[i] = new byte[v];
				spriteX[i] = new short[v];
				spriteY[i] = new short[v];
				spriteFlags[i] = new byte[v];
				for (int w = 0; w < v; w++) {
					spriteIds[i][w] = in.readByte();
					spriteX[i][w] = (short) (in.readShort() * getWidth() / 176);
					spriteY[i][w] = (short) (in.readShort() * getHeight() / 220);
					spriteFlags[i][w] = in.readByte();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Image 7 holds four corner pieces whose size is half the image width: top-left at (0,0),
	 * top-right at (c+1,0), bottom-left at (0,c+2) and bottom-right at (c+1,c+2). The body is
	 * filled with five rectangles that leave the corners to the images. Two rows of outline are
	 * then drawn.
	 */
	private void drawFrame(int x, int y, int width, int height, byte level) {
		Graphics g = GMIDlet.graphics;
		Image img = GMIDlet.images[7];
		int imageSize = img.getWidth();
		int cornerSize = imageSize >> 1;
		g.setColor(16777215);
		g.fillRect(x + cornerSize, y + cornerSize, width - (cornerSize << 1),
				height - (cornerSize << 1));
		g.fillRect(x + cornerSize, y, width - (cornerSize << 1), cornerSize);
		g.fillRect(x, y + cornerSize, cornerSize,
				height - (cornerSize << 1));
		g.fillRect(x + width - cornerSize, y + cornerSize, cornerSize, height
				- (cornerSize << 1));
		g.fillRect(x + cornerSize, y + height - cornerSize, width
				- (cornerSize << 1), cornerSize);
		g.drawRegion(img, 0, 0, cornerSize, cornerSize, 0, x, y, 0);
		g.drawRegion(img, cornerSize + 1, 0, cornerSize, cornerSize, 0, x
				+ width - cornerSize, y, 0);
		g.drawRegion(img, 0, cornerSize + 2, cornerSize, cornerSize, 0, x, y
				+ height - cornerSize, 0);
		g.drawRegion(img, cornerSize + 1, cornerSize + 2, cornerSize,
				cornerSize, 0, x + width - cornerSize, y + height - cornerSize,
				0);
		g.setColor(0);
		g.drawLine(x + cornerSize, y, x + width - cornerSize, y);
		g.drawLine(x, y + cornerSize, x, y + height - cornerSize);
		g.drawLine(x + cornerSize, y + height, x + width - cornerSize - 1, y
				+ height);
		g.drawLine(x + width, y + cornerSize, x + width, y + height
				- cornerSize - 1);
		g.setColor(10395294);
		g.drawLine(x + cornerSize, y + 1, x + width - cornerSize, y + 1);
		g.drawLine(x + 1, y + cornerSize, x + 1, y + height - cornerSize);
		g.drawLine(x + cornerSize, y + height - 1, x + width - cornerSize - 1,
				y + height - 1);
		g.drawLine(x + width - 1, y + cornerSize, x + width - 1, y + height
				- cornerSize - 1);
		// A non-negative speaker gets a pointer at the bottom centre: image 22 when that sprite
		// stands left of mid-screen, otherwise 23.
		if (level >= 0) {
			int iconId;

			iconId = sprites[level].x < getWidth() >> 1 ? 22 : 23;
			g.drawImage(GMIDlet.images[iconId], getWidth() >> 1, y + height
					- 1, 17);
		}
	}

	/**
	 * Replaces the view's rows with the current tip line. The height is the line count times the
	 * font height, plus 18, so 3 lines at 10 pixels give 48. The frame ends at menuCenterY and the
	 * text starts 4 pixels below its top. The height is capped at maxTipHeight, which also limits
	 * the list, and bit 512 is toggled rather than set.
	 */
	public static final void layoutTip(MenuView view) {
		if (view == null)
			view = currentMenu;
		view.items = new Vector();
		// Lines are counted at the narrower width; the width grows by 12 only while the rows are
		// added.
		int textCount = MenuView.wrapText(currentTexts[textIndex], view.width,
				2).length;
		view.width += 12;
		view.addRowWrapped(2, currentTexts[textIndex], 2);
		view.focusFirst();
		tipHeight = ((textCount) * BitmapFont.getFontHeight(2))
				+ 9 + 4;
		tipHeight += 5;
		view.width -= 12;
		view.paddingX = 9;
		view.paddingY = menuCenterY - tipHeight + 4;
		if (tipHeight > maxTipHeight) {
			view.listHeight = maxTipHeight;
			tipHeight = maxTipHeight;
			view.paddingY = menuCenterY - tipHeight + 4;
		}
		view.flags ^= 512;
		byte focusFrame;
		// The speaking sprite starts animation 2.
		if (sprites.length > 0
				&& (focusFrame = speakers[menuCategory][textIndex]) >= 0) {
			sprites[focusFrame].setAnim(2, false);
		}
	}

	/**
	 * Linear search that returns -1 when the level starts no chapter.
	 */
	private byte findChapter(int level) {
		byte result = -1;
		int i = 0;
		while (i < checkpoints.length) {
			if (checkpoints[i] == level) {
				result = (byte) i;
				break;
			}
			i++;
		}
		return result;
	}

	/**
	 * Listener callback: it records worldMenu's focus whichever menu reports, and restarts the
	 * ticker for labelTexts[focus + 1].
	 */
	public final void onFocusChanged(MenuView view, DisplayItem focusedItem,
			DisplayItem displayItem) {
		lastSelected = (byte) worldMenu.focusIndex;
		scrollX = 0;
		scrollLimit = BitmapFont.getStringWidth(3,
				labelTexts[lastSelected + 1]) + ((getWidth() / 3) << 1);
		scrollWrapped = false;
	}

	/**
	 * Shows only on worldMenu, and leaving it resets the ticker. Each paint moves the text 4
	 * pixels left, drawn at 2w/3 - scrollX. The text first starts at w/4; after passing text width
	 * + 2w/3 it wraps to -w/3, so it comes back in from the right.
	 */
	private void drawScrollText() {
		if (currentMenu != worldMenu) {
			scrollX = -1;
			scrollWrapped = false;
			return;
		}
		if (scrollX < 0 && !scrollWrapped) {
			scrollX = getWidth() >> 2;
			scrollLimit = BitmapFont.getStringWidth(3,
					labelTexts[lastSelected + 1])
					+ ((getWidth() / 3) << 1);
		}
		scrollX += 4;
		if (scrollX > scrollLimit) {
			scrollWrapped = true;
			scrollX = -(getWidth() / 3);
		}
		int textHeight = BitmapFont.getFontHeight(3);
		int barHeight = textHeight + 4;
		// The bar sits 20 pixels above the bottom and is tiled from image 24.
		int y = getHeight() - 20 - barHeight;
		int iconWidth = GMIDlet.images[24].getWidth();
		for (int x = 0; x < getWidth(); x += iconWidth) {
			GMIDlet.graphics.drawImage(GMIDlet.images[24], x, y, 20);
		}
		BitmapFont.drawString(3, labelTexts[lastSelected + 1],
				((getWidth() / 3) << 1) - scrollX, y + 4, 0);
	}

	/**
	 * Loaded once. Each script is a byte length followed by length/2 shorts, stored from index 3
	 * so the first three slots stay free; 10 bytes give a row of 8 holding 5 shorts.
	 */
	private void loadScripts() {
		try {
			if (GameLevel.scriptSlots == null) {
				DataInputStream data2 = new DataInputStream(getClass()
						.getResourceAsStream("/s"));
				int count = data2.readShort();
				GameLevel.scriptSlots = new short[count][];
				GameLevel.scriptArgs = new Object[GameLevel.scriptSlots.length];
				for (int i = 0; i < GameLevel.scriptSlots.length; i++) {
					short[] row = new short[data2.readShort() / 2 + 3];
					int j = 3;
					while (j < row.length) {
						row[j++] = data2.readShort();
					}
					GameLevel.scriptSlots[i] = row;
				}
				data2.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each language has an image resource "/lp__" plus its name, preceded by a short byte length.
	 * Each row's extra keeps the language index for handleItem. languageOptionItem exists only
	 * when languageCount > 1, the only case in which run() calls this. iconY centres image 17
	 * against the last row's height.
	 */
	public final MenuView createLanguageMenu() {
		MenuView view = new MenuView(getWidth() - 12, getHeight(), -1, -1);
		view.itemAnchor = 20;
		view.paddingX = (getWidth() - 12) / 3;
		languageOptionItem.index = languageIndex;
		int maxWidth = 0;
		int maxHeight = 0;
		view.flags = view.flags | 1024 | 16;
		for (int i = 0; i < languageNames.length; i++) {
			try {
				DataInputStream data;
				byte[] dataArray;
				dataArray = new byte[(data = new DataInputStream(this
						.getClass().getResourceAsStream(
								"/lp__" + languageNames[i]))).readShort()];
				data.readFully(dataArray);
				data.close();
				Image img = Image.createImage(dataArray, 0, dataArray.length);
				DisplayItem languageItem = view.addRow(0, img);
				if (img.getWidth() > maxWidth) {
					maxWidth = img.getWidth();
				}
				maxHeight = img.getHeight();
				languageItem.extra = (byte) i;
			} catch (Exception e) {
			}
		}
		try {
			DataInputStream data;
			byte[] dataArray;
			dataArray = new byte[(data = new DataInputStream(this
					.getClass().getResourceAsStream("/lpok"))).readShort()];
			data.readFully(dataArray);
			data.close();
			Image img = Image.createImage(dataArray, 0, dataArray.length);
			view.leftCommand = new DisplayItem(4, null, img);
			view.listener = this;
		} catch (Exception ex) {
		}
		view.focusFirst();
		iconX = 16;
		iconY = maxHeight - GMIDlet.images[17].getHeight() >> 1;
		choosingLanguage = true;
		return view;
	}

	/**
	 * Flags 1 route its commands to the sound branch of handleItem. The yes command carries extra
	 * 1, and both commands lead to the main menu.
	 */
	private MenuView createSoundMenu() {
		MenuView view = new MenuView(getWidth() - 12, getHeight(), -1, -1);
		view.flags = 1;
		String[] helpLines = MenuView.wrapText(texts[35],
				getWidth() - 12, 3);
		int i = 0;
		while (i < helpLines.length) {
			DisplayItem line = new DisplayItem(1, null, helpLines[i]);
			line.layoutMode = 3;
			view.addItem(line);
			i++;
		}
		DisplayItem leftCmd = new DisplayItem(3, 23, mainMenu);
		leftCmd.extra = 1;
		view.leftCommand = leftCmd;
		view.rightCommand = new DisplayItem(3, 24, mainMenu);
		view.listener = this;
		view.focusFirst();
		return view;
	}

	/**
	 * Flags 65536 force the wide panel in showMenu; the second command returns to the main menu.
	 */
	private MenuView createExitMenu() {
		MenuView view = new MenuView(panelWidth, getHeight(), -1, -1);
		view.itemAnchor = 20;
		view.addRowWrapped(2, texts[45], 3);
		view.width = getWidth();
		view.leftCommand = exitYesItem;
		view.rightCommand = new DisplayItem(3, 24, mainMenu);
		view.flags = 65536;
		view.focusFirst();
		view.listener = this;
		view.listHeight = 92;
		return view;
	}

	/**
	 * One row per reward: the reward's name once earned, otherwise texts[20].
	 */
	private MenuView createRewardsMenu() {
		MenuView view = new MenuView(getWidth() - 12, getHeight(), -1, -1);
		view.paddingX = 6;
		view.addRowWrapped(2, labelTexts[12], 3);
		int i = 0;
		while (i < rewardsEarned.length) {
			if (rewardsEarned[i] == 1) {
				view.addRowWrapped(1, labelTexts[7 + i], 3);
			} else
				view.addRowWrapped(1, texts[20], 3);
			i++;
		}
		view.width = getWidth();
		view.rightCommand = new DisplayItem(3, 14, mainMenu);
		view.flags = 536;
		view.focusFirst();
		view.listener = this;
		view.listHeight = 112;
		return view;
	}
}
