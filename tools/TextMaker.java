/*
 * Builds the game's text and language resources on a desktop machine. english() and russian() each
 * fill a Texts bundle, and write() runs check on both before it saves anything. It then serialises
 * them with big-endian DataOutputStream calls into a shared lang file, one text__xx.txt per
 * language, and small PNG images for the language choice. Every file is assembled in a
 * ByteArrayOutputStream and handed to save only when it is complete. LANGUAGES, LANGUAGE_NAMES,
 * LANGUAGE_COLOURS and the Texts array in write are parallel by index, so a language is added by
 * extending all four in the same order.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;

/**
 * Writes the language and text resources of the game (desktop tool, not for the phone).
 *
 * Files written into the resources folder (all big-endian DataOutputStream, strings with writeUTF):
 * <ul>
 * <li>{@code lang}: short count + language names, one skipped UTF, then "demoMsg__xx", message pairs
 * (read by GameCanvas.run and GameCanvas.loadDemoMessage). No string in it may equal "demo".</li>
 * <li>{@code text__en.txt}, {@code text__ru.txt}: About page, help screens 1 and 2, texts, menuTexts,
 * hintTexts, labelTexts, optionTexts, then short groupCount + string arrays (GameCanvas.loadTexts, showPage).</li>
 * <li>{@code lp__en}, {@code lp__ru}, {@code lpok}: short length + PNG bytes, no flag byte
 * (GameCanvas.createLanguageMenu). Placeholder images.</li>
 * </ul>
 * Russian strings are written as unicode escapes so the file compiles the same under any source encoding;
 * each Russian array matches the English array above it line by line.
 * Usage: {@code java tools/TextMaker.java src/main/resources}
 */
public class TextMaker {

	/** Language ids, in menu order. Language 0 is also the fallback of loadTexts. */
	static final String[] LANGUAGES = { "en", "ru" };

	/** Names drawn on the language-choice images, in each language itself. */
	static final String[] LANGUAGE_NAMES = { "English", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439" };

	/** Background colours of the language-choice images. */
	static final Color[] LANGUAGE_COLOURS = { new Color(0x2A5DB0), new Color(0xB03A2E) };

	/** Entry counts the game needs in each array. */
	static final int TEXTS = 47, MENU_TEXTS = 2, HINT_TEXTS = 5, LABEL_TEXTS = 15, OPTION_TEXTS = 2;

	/** String count of each itemTexts group: 24 level tips, then scenes 24..28, then the reward scene. */
	static final int[] ITEM_GROUP_SIZES = { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
			2, 3, 2, 2, 2, 3, 1 };

	/** Longest string that still reads well in a speech bubble on a 176x220 screen. */
	static final int LONG_STRING = 90;

	/** All texts of one language, in file order. */
	static final class Texts {
		/**
		 * Goes into the shared lang file, under the key demoMsg__ plus the language id, not into
		 * the text file. checkString still applies to it like any other string, so it must be
		 * non-empty, use the language's character set and not be the bare word demo.
		 */
		String demoMessage;
		/**
		 * about, help1 and help2 may have any length above zero, because check rejects only empty
		 * pages. The other five must have exactly TEXTS, MENU_TEXTS, HINT_TEXTS, LABEL_TEXTS and
		 * OPTION_TEXTS entries. write emits all eight in the order declared here, each as a short
		 * count followed by its strings.
		 */
		String[] about, help1, help2, texts, menuTexts, hintTexts, labelTexts, optionTexts;
		/**
		 * One inner array per group. The number of groups and each group's size must match
		 * ITEM_GROUP_SIZES. write puts a short group count in front and a separate short count
		 * before each group, so groups may differ in length (sizes 1, 2 and 3 occur).
		 */
		String[][] itemTexts;
	}

	// ------------------------------------------------------------------ English

	static Texts english() {
		// Each call builds a new bundle, so write gets its own instance to check and serialise.
		Texts t = new Texts();
		// Plain printable ASCII, as checkString demands for every id other than ru. The word demo
		// inside a longer sentence is accepted, because checkString refuses only the exact string
		// "demo".
		t.demoMessage = "This is the demo version. The full game has all levels.";
		// group 0: About page (the game appends "Version: <MIDlet-Version>")
		t.about = new String[] {
				"Robot Arrows",
				"A puzzle game: lay arrows on the floor and steer the robots to the exit.",
				"All pictures in this version are placeholder art." };
		// group 1: help screen 1, the game and a level
		t.help1 = new String[] {
				"Steer the robots to the exit with arrows.",
				"Robots walk straight ahead. Walls stop them.",
				"A robot that steps on an arrow turns the way the arrow points.",
				"Lay your arrows first, then start the robots and watch.",
				"The bar at the bottom shows how many up, down, left and right arrows are left.",
				"If every robot stops before the exit, the board resets. Try again!" };
		// group 2: help screen 2, the keys
		t.help2 = new String[] {
				"Arrow keys or 2, 4, 6, 8: move the cursor.",
				"5 or fire: pick an arrow, then press a direction key to lay it.",
				"5 or fire on your own arrow: take it back.",
				"Right soft key: start or stop the robots.",
				"Left soft key: pause menu.",
				"0: ask for a hint.",
				"During a run, left and right choose which robot the camera follows.",
				"In menus, up and down choose and fire selects.",
				"Left and right change a setting or turn help pages.",
				"In menus, the right soft key goes back." };
		// Entries are positional, as the index comments mark. check demands exactly TEXTS (47)
		// entries, so a slot marked unused must still hold a non-empty string rather than being
		// deleted. Deleting it would shift every later index down by one. The two OK entries at 0
		// and 6 are separate slots.
		t.texts = new String[] {
				"OK", // 0 left soft label of the language menu
				"Quit", // 1 unused
				"Menu", // 2 unused
				"Settings", // 3
				"Play", // 4
				"Quit to the level list?", // 5
				"OK", // 6
				"Help", // 7
				"About", // 8
				"Training", // 9 world menu item: training world
				"Next", // 10 unused
				"Language", // 11
				"English", // 12 name of this file's language
				"Exit", // 13
				"Back", // 14
				"Select", // 15
				"Change", // 16
				"Continue", // 17
				"Sound", // 18
				"Music", // 19 unused
				"Not earned yet", // 20 locked reward
				"On", // 21
				"Off", // 22
				"Yes", // 23
				"No", // 24
				"Version", // 25
				"Score", // 26 unused
				"Time", // 27 unused
				"Level", // 28 (the game appends " N")
				"World", // 29 unused
				"Hint", // 30 unused
				"Loading...", // 31
				"Please wait", // 32 unused
				"Speed", // 33
				"Slow", // 34 unused
				"Enable sound?", // 35
				"Story scenes", // 36
				"Quit to the main menu?", // 37
				"Main menu", // 38
				"Level list", // 39
				"Reward popups", // 40
				"Rewards", // 41
				"Reward", // 42 unused
				"Chapter", // 43 unused
				"Restart level", // 44
				"Exit the game?", // 45
				"Please wait" }; // 46
		// STALL messages: every robot stopped without reaching the exit
		t.menuTexts = new String[] {
				"The robots are stuck. Try other arrows.",
				"Nobody reached the exit. Plan again!" };
		// LEVEL SCRIPT messages
		t.hintTexts = new String[] {
				"Training 1: lay a single arrow and run the robot.",
				"Training 2: the crate must go. Push it aside.",
				"This message comes from the level itself. One arrow down leads to the exit.",
				"Welcome back! Press 0 for a hint if you get stuck.",
				"Watch out for crumbling floor." };
		// Exactly LABEL_TEXTS (15) entries. Indices 5, 6 and 8 to 10 carry no marker because they
		// continue the ranges noted on 4 and 7.
		t.labelTexts = new String[] {
				"Choose a world", // 0 world menu ticker, nothing focused
				"Training: free levels to practise.", // 1 ticker, Training world
				"Factory: 13 hard levels.", // 2 ticker, Factory world
				"Story: help the robots get home.", // 3 ticker, Story world
				"Show a hint?", // 4..6 hint offers
				"Need a hint?",
				"Lay the next arrow of the solution?",
				"Bronze gear", // 7..10 reward names
				"Silver gear",
				"Gold gear",
				"Crystal gear",
				"No more hints for this level.", // 11
				"Rewards", // 12 rewards page title
				"Factory", // 13 world menu item 2
				"Story" }; // 14 world menu item 3
		// WIN messages
		t.optionTexts = new String[] {
				"Well done! The robot is home.",
				"Exit reached!" };
		// Thirty groups in the order of ITEM_GROUP_SIZES. Groups 24 and 28 hold three strings,
		// group 29 holds one, and every other group holds two. A group of the wrong size makes
		// check throw before any file is written.
		t.itemTexts = new String[][] {
				// 0..23: tip before level N+1
				{ "First steps: lay one arrow to turn the robot to the exit.",
						"Then press the right soft key to run." },
				{ "Arrows come in four directions: up, down, left and right.",
						"The bar at the bottom shows which ones you have." },
				{ "Walls stop robots. The level's own fixed arrows turn a robot every time.",
						"Use the fixed arrows: they cost you nothing." },
				{ "Grey closed arrows belong to the level. You cannot take them back.",
						"Each grey arrow works only once." },
				{ "Ramps lead up onto high ground.",
						"A robot on high ground stays up until a ramp leads it down." },
				{ "Robots push crates.",
						"Think where the crate will end up before you push it." },
				{ "A key opens a locked gate.",
						"Pick up the key first, then walk to the gate." },
				{ "A pressure plate opens or closes its gate each time something steps on it.",
						"Count how many times the plate gets pressed." },
				{ "A one-shot plate fires a piston that shoves whatever stands in front of it.",
						"It fires only once, so time it well." },
				{ "Crumbling floor breaks after one robot has walked over it.",
						"Push a crate into the hole to fill it." },
				{ "The helper robot cannot use the exit.",
						"But it can push your robot where you need it." },
				{ "Two robots, and both are yours.",
						"During a run, left and right switch the camera between them." },
				{ "This level has its own message. Read it first.",
						"It tells you what to watch for." },
				{ "If every robot stops without reaching the exit, the run ends.",
						"The board then resets, so you can try again." },
				{ "Factory practice: everything you have learned, mixed.",
						"Count your arrows before you lay them." },
				{ "Crates and ramps together.",
						"Ramps work for crates too." },
				{ "Keys and gates again.",
						"Plan the path past the key before the gate." },
				{ "Pressure plates and fixed arrows.",
						"A fixed arrow can send a robot back over a plate." },
				{ "Pistons and crates.",
						"Let the piston do the pushing for you." },
				{ "Crumbling floor and high ground.",
						"You can walk over weak floor only once." },
				{ "Two robots, one gate.",
						"Let one robot open the way for the other." },
				{ "A helper robot and a crate.",
						"Watch what the helper pushes, not only your robot." },
				{ "Few arrows, long way.",
						"Let the level's own arrows do some of the turning." },
				{ "The last factory level.",
						"Stuck? Press 0 for a hint." },
				// 24: intro scene (a guide talks to a robot)
				{ "Hello, little robot. Are you lost?",
						"Yes! We robots are lost in the factory. We can only walk straight ahead.",
						"Then I will lay arrows for you. Follow them and I will guide you all home." },
				// 25: Story world scene
				{ "The way home goes through the old factory halls.",
						"Many robots are waiting. Let's bring them home one by one." },
				// 26: chapter scene before story level 1
				{ "Chapter 1: the first halls.",
						"The robots are close. A few arrows will do." },
				// 27: chapter scene before story level 6
				{ "Chapter 2: the deep factory.",
						"Crates, keys and gates ahead. Think before you lay an arrow." },
				// 28: ending scene
				{ "All the robots are home!",
						"Thank you for guiding them through the factory.",
						"Thanks for playing Robot Arrows." },
				// 29: reward scene (the game appends " " + reward name)
				{ "Chapter complete! You earned:" } };
		// Returned unchecked; write calls check on it before any byte is produced.
		return t;
	}

	// ------------------------------------------------------------------ Russian

	static Texts russian() {
		// Built like english(). Its slot in write's all array (index 1) pairs it with
		// LANGUAGES[1], which decides the id and the file name it is written under.
		Texts t = new Texts();
		// For the ru id, checkString accepts only the letters U+0410..U+044F, ASCII digits and
		// RUSSIAN_PUNCTUATION. No Latin letter may appear in any string of this bundle.
		t.demoMessage = "\u042d\u0442\u043e \u0434\u0435\u043c\u043e-\u0432\u0435\u0440\u0441\u0438\u044f. \u0412 \u043f\u043e\u043b\u043d\u043e\u0439 \u0438\u0433\u0440\u0435 \u0435\u0441\u0442\u044c \u0432\u0441\u0435 \u0443\u0440\u043e\u0432\u043d\u0438.";
		// Each Cyrillic letter costs two bytes in writeUTF's modified UTF-8, against one byte for
		// ASCII, so these strings take roughly twice the file space of English strings of the same
		// length. LONG_STRING still counts characters, not bytes.
		t.about = new String[] {
				"\u0421\u0442\u0440\u0435\u043b\u043a\u0438 \u0434\u043b\u044f \u0440\u043e\u0431\u043e\u0442\u043e\u0432",
				"\u0413\u043e\u043b\u043e\u0432\u043e\u043b\u043e\u043c\u043a\u0430: \u043a\u043b\u0430\u0434\u0438\u0442\u0435 \u0441\u0442\u0440\u0435\u043b\u043a\u0438 \u043d\u0430 \u043f\u043e\u043b \u0438 \u0432\u0435\u0434\u0438\u0442\u0435 \u0440\u043e\u0431\u043e\u0442\u043e\u0432 \u043a \u0432\u044b\u0445\u043e\u0434\u0443.",
				"\u0412\u0441\u0435 \u0440\u0438\u0441\u0443\u043d\u043a\u0438 \u0432 \u044d\u0442\u043e\u0439 \u0432\u0435\u0440\u0441\u0438\u0438 - \u0432\u0440\u0435\u043c\u0435\u043d\u043d\u044b\u0435 \u0437\u0430\u0433\u043b\u0443\u0448\u043a\u0438." };
		// check only requires this page to be non-empty; its line count is not compared with the
		// English help1.
		t.help1 = new String[] {
				"\u0412\u0435\u0434\u0438\u0442\u0435 \u0440\u043e\u0431\u043e\u0442\u043e\u0432 \u043a \u0432\u044b\u0445\u043e\u0434\u0443 \u0441 \u043f\u043e\u043c\u043e\u0449\u044c\u044e \u0441\u0442\u0440\u0435\u043b\u043e\u043a.",
				"\u0420\u043e\u0431\u043e\u0442\u044b \u0438\u0434\u0443\u0442 \u043f\u0440\u044f\u043c\u043e \u0432\u043f\u0435\u0440\u0435\u0434. \u0421\u0442\u0435\u043d\u044b \u0438\u0445 \u043e\u0441\u0442\u0430\u043d\u0430\u0432\u043b\u0438\u0432\u0430\u044e\u0442.",
				"\u0420\u043e\u0431\u043e\u0442, \u043d\u0430\u0441\u0442\u0443\u043f\u0438\u0432\u0448\u0438\u0439 \u043d\u0430 \u0441\u0442\u0440\u0435\u043b\u043a\u0443, \u043f\u043e\u0432\u043e\u0440\u0430\u0447\u0438\u0432\u0430\u0435\u0442 \u0442\u0443\u0434\u0430, \u043a\u0443\u0434\u0430 \u043e\u043d\u0430 \u0443\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442.",
				"\u0421\u043d\u0430\u0447\u0430\u043b\u0430 \u0440\u0430\u0437\u043b\u043e\u0436\u0438\u0442\u0435 \u0441\u0442\u0440\u0435\u043b\u043a\u0438, \u043f\u043e\u0442\u043e\u043c \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0435 \u0440\u043e\u0431\u043e\u0442\u043e\u0432 \u0438 \u0441\u043c\u043e\u0442\u0440\u0438\u0442\u0435.",
				"\u041f\u043e\u043b\u043e\u0441\u0430 \u0432\u043d\u0438\u0437\u0443 \u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442, \u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0441\u0442\u0440\u0435\u043b\u043e\u043a \u0432\u0432\u0435\u0440\u0445, \u0432\u043d\u0438\u0437, \u0432\u043b\u0435\u0432\u043e \u0438 \u0432\u043f\u0440\u0430\u0432\u043e \u043e\u0441\u0442\u0430\u043b\u043e\u0441\u044c.",
				"\u0415\u0441\u043b\u0438 \u0432\u0441\u0435 \u0440\u043e\u0431\u043e\u0442\u044b \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u043b\u0438\u0441\u044c \u0434\u043e \u0432\u044b\u0445\u043e\u0434\u0430, \u043f\u043e\u043b\u0435 \u0441\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u0435\u0442\u0441\u044f. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0441\u043d\u043e\u0432\u0430!" };
		// The literal hyphen and parentheses used here are in RUSSIAN_PUNCTUATION. A typographic
		// dash or any other symbol outside that set would make checkString throw.
		t.help2 = new String[] {
				"\u041a\u043b\u0430\u0432\u0438\u0448\u0438-\u0441\u0442\u0440\u0435\u043b\u043a\u0438 \u0438\u043b\u0438 2, 4, 6, 8: \u0434\u0432\u0438\u0433\u0430\u0442\u044c \u043a\u0443\u0440\u0441\u043e\u0440.",
				"5 \u0438\u043b\u0438 \u0446\u0435\u043d\u0442\u0440\u0430\u043b\u044c\u043d\u0430\u044f \u043a\u043b\u0430\u0432\u0438\u0448\u0430: \u0432\u0437\u044f\u0442\u044c \u0441\u0442\u0440\u0435\u043b\u043a\u0443, \u0437\u0430\u0442\u0435\u043c \u043a\u043b\u0430\u0432\u0438\u0448\u0435\u0439 \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u044f \u043f\u043e\u043b\u043e\u0436\u0438\u0442\u044c \u0435\u0435.",
				"5 \u0438\u043b\u0438 \u0446\u0435\u043d\u0442\u0440\u0430\u043b\u044c\u043d\u0430\u044f \u043a\u043b\u0430\u0432\u0438\u0448\u0430 \u043d\u0430 \u0441\u0432\u043e\u0435\u0439 \u0441\u0442\u0440\u0435\u043b\u043a\u0435: \u0443\u0431\u0440\u0430\u0442\u044c \u0435\u0435.",
				"\u041f\u0440\u0430\u0432\u0430\u044f \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0430: \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u044c \u0438\u043b\u0438 \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u0440\u043e\u0431\u043e\u0442\u043e\u0432.",
				"\u041b\u0435\u0432\u0430\u044f \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0430: \u043f\u0430\u0443\u0437\u0430 (\u043c\u0435\u043d\u044e).",
				"0: \u043f\u043e\u043f\u0440\u043e\u0441\u0438\u0442\u044c \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0443.",
				"\u0412\u043e \u0432\u0440\u0435\u043c\u044f \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0432\u043b\u0435\u0432\u043e \u0438 \u0432\u043f\u0440\u0430\u0432\u043e \u0432\u044b\u0431\u0438\u0440\u0430\u044e\u0442, \u0437\u0430 \u043a\u0430\u043a\u0438\u043c \u0440\u043e\u0431\u043e\u0442\u043e\u043c \u0441\u043b\u0435\u0434\u0438\u0442 \u043a\u0430\u043c\u0435\u0440\u0430.",
				"\u0412 \u043c\u0435\u043d\u044e \u0432\u0432\u0435\u0440\u0445 \u0438 \u0432\u043d\u0438\u0437 \u0432\u044b\u0431\u0438\u0440\u0430\u044e\u0442, \u0446\u0435\u043d\u0442\u0440\u0430\u043b\u044c\u043d\u0430\u044f \u043a\u043b\u0430\u0432\u0438\u0448\u0430 \u043f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0430\u0435\u0442.",
				"\u0412\u043b\u0435\u0432\u043e \u0438 \u0432\u043f\u0440\u0430\u0432\u043e \u043c\u0435\u043d\u044f\u044e\u0442 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0443 \u0438\u043b\u0438 \u043b\u0438\u0441\u0442\u0430\u044e\u0442 \u0441\u0442\u0440\u0430\u043d\u0438\u0446\u044b \u043f\u043e\u043c\u043e\u0449\u0438.",
				"\u0412 \u043c\u0435\u043d\u044e \u043f\u0440\u0430\u0432\u0430\u044f \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0430 - \u043d\u0430\u0437\u0430\u0434." };
		// Must also hold exactly 47 entries. The trailing index comments keep each slot aligned
		// with the English array, where the role of each slot is noted.
		t.texts = new String[] {
				"\u041e\u041a", // 0
				"\u0412\u044b\u0439\u0442\u0438", // 1
				"\u041c\u0435\u043d\u044e", // 2
				"\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438", // 3
				"\u0418\u0433\u0440\u0430\u0442\u044c", // 4
				"\u0412\u044b\u0439\u0442\u0438 \u043a \u0441\u043f\u0438\u0441\u043a\u0443 \u0443\u0440\u043e\u0432\u043d\u0435\u0439?", // 5
				"\u041e\u041a", // 6
				"\u041f\u043e\u043c\u043e\u0449\u044c", // 7
				"\u041e\u0431 \u0438\u0433\u0440\u0435", // 8
				"\u0422\u0440\u0435\u043d\u0438\u0440\u043e\u0432\u043a\u0430", // 9
				"\u0414\u0430\u043b\u0435\u0435", // 10
				"\u042f\u0437\u044b\u043a", // 11
				"\u0420\u0443\u0441\u0441\u043a\u0438\u0439", // 12
				"\u0412\u044b\u0445\u043e\u0434", // 13
				"\u041d\u0430\u0437\u0430\u0434", // 14
				"\u0412\u044b\u0431\u0440\u0430\u0442\u044c", // 15
				"\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c", // 16
				"\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c", // 17
				"\u0417\u0432\u0443\u043a", // 18
				"\u041c\u0443\u0437\u044b\u043a\u0430", // 19
				"\u0415\u0449\u0435 \u043d\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0430", // 20
				"\u0412\u043a\u043b", // 21
				"\u0412\u044b\u043a\u043b", // 22
				"\u0414\u0430", // 23
				"\u041d\u0435\u0442", // 24
				"\u0412\u0435\u0440\u0441\u0438\u044f", // 25
				"\u041e\u0447\u043a\u0438", // 26
				"\u0412\u0440\u0435\u043c\u044f", // 27
				"\u0423\u0440\u043e\u0432\u0435\u043d\u044c", // 28
				"\u041c\u0438\u0440", // 29
				"\u041f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0430", // 30
				"\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430...", // 31
				"\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435", // 32
				"\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c", // 33
				"\u041c\u0435\u0434\u043b\u0435\u043d\u043d\u043e", // 34
				"\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0437\u0432\u0443\u043a?", // 35
				"\u0421\u044e\u0436\u0435\u0442\u043d\u044b\u0435 \u0441\u0446\u0435\u043d\u044b", // 36
				"\u0412\u044b\u0439\u0442\u0438 \u0432 \u0433\u043b\u0430\u0432\u043d\u043e\u0435 \u043c\u0435\u043d\u044e?", // 37
				"\u0413\u043b\u0430\u0432\u043d\u043e\u0435 \u043c\u0435\u043d\u044e", // 38
				"\u0421\u043f\u0438\u0441\u043e\u043a \u0443\u0440\u043e\u0432\u043d\u0435\u0439", // 39
				"\u041e\u043a\u043d\u0430 \u043d\u0430\u0433\u0440\u0430\u0434", // 40
				"\u041d\u0430\u0433\u0440\u0430\u0434\u044b", // 41
				"\u041d\u0430\u0433\u0440\u0430\u0434\u0430", // 42
				"\u0413\u043b\u0430\u0432\u0430", // 43
				"\u041d\u0430\u0447\u0430\u0442\u044c \u0437\u0430\u043d\u043e\u0432\u043e", // 44
				"\u0412\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b?", // 45
				"\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435" }; // 46
		// Exactly MENU_TEXTS (2) entries, in the same order as the English menuTexts.
		t.menuTexts = new String[] {
				"\u0420\u043e\u0431\u043e\u0442\u044b \u0437\u0430\u0441\u0442\u0440\u044f\u043b\u0438. \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0434\u0440\u0443\u0433\u0438\u0435 \u0441\u0442\u0440\u0435\u043b\u043a\u0438.",
				"\u041d\u0438\u043a\u0442\u043e \u043d\u0435 \u0434\u043e\u0448\u0435\u043b \u0434\u043e \u0432\u044b\u0445\u043e\u0434\u0430. \u041f\u043e\u0434\u0443\u043c\u0430\u0439\u0442\u0435 \u0435\u0449\u0435!" };
		// Exactly HINT_TEXTS (5) entries. Position i pairs with the English hint at position i.
		t.hintTexts = new String[] {
				"\u0422\u0440\u0435\u043d\u0438\u0440\u043e\u0432\u043a\u0430 1: \u043f\u043e\u043b\u043e\u0436\u0438\u0442\u0435 \u043e\u0434\u043d\u0443 \u0441\u0442\u0440\u0435\u043b\u043a\u0443 \u0438 \u0437\u0430\u043f\u0443\u0441\u0442\u0438\u0442\u0435 \u0440\u043e\u0431\u043e\u0442\u0430.",
				"\u0422\u0440\u0435\u043d\u0438\u0440\u043e\u0432\u043a\u0430 2: \u044f\u0449\u0438\u043a \u043c\u0435\u0448\u0430\u0435\u0442. \u0421\u0442\u043e\u043b\u043a\u043d\u0438\u0442\u0435 \u0435\u0433\u043e \u0432 \u0441\u0442\u043e\u0440\u043e\u043d\u0443.",
				"\u042d\u0442\u043e \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u0441\u0430\u043c\u043e\u0433\u043e \u0443\u0440\u043e\u0432\u043d\u044f. \u041e\u0434\u043d\u0430 \u0441\u0442\u0440\u0435\u043b\u043a\u0430 \u0432\u043d\u0438\u0437 \u0432\u0435\u0434\u0435\u0442 \u043a \u0432\u044b\u0445\u043e\u0434\u0443.",
				"\u0421 \u0432\u043e\u0437\u0432\u0440\u0430\u0449\u0435\u043d\u0438\u0435\u043c! \u0417\u0430\u0441\u0442\u0440\u044f\u043b\u0438 - \u043d\u0430\u0436\u043c\u0438\u0442\u0435 0 \u0434\u043b\u044f \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0438.",
				"\u0411\u0435\u0440\u0435\u0433\u0438\u0442\u0435\u0441\u044c \u043e\u0441\u044b\u043f\u0430\u044e\u0449\u0435\u0433\u043e\u0441\u044f \u043f\u043e\u043b\u0430." };
		// No index comments here; positions follow the English labelTexts, so 4..6 and 7..10 form
		// the same ranges.
		t.labelTexts = new String[] {
				"\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043c\u0438\u0440",
				"\u0422\u0440\u0435\u043d\u0438\u0440\u043e\u0432\u043a\u0430: \u0441\u0432\u043e\u0431\u043e\u0434\u043d\u044b\u0435 \u0443\u0440\u043e\u0432\u043d\u0438 \u0434\u043b\u044f \u043f\u0440\u0430\u043a\u0442\u0438\u043a\u0438.",
				"\u0424\u0430\u0431\u0440\u0438\u043a\u0430: 13 \u0442\u0440\u0443\u0434\u043d\u044b\u0445 \u0443\u0440\u043e\u0432\u043d\u0435\u0439.",
				"\u0418\u0441\u0442\u043e\u0440\u0438\u044f: \u043f\u043e\u043c\u043e\u0433\u0438\u0442\u0435 \u0440\u043e\u0431\u043e\u0442\u0430\u043c \u0432\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0434\u043e\u043c\u043e\u0439.",
				"\u041f\u043e\u043a\u0430\u0437\u0430\u0442\u044c \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0443?",
				"\u041d\u0443\u0436\u043d\u0430 \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0430?",
				"\u041f\u043e\u043b\u043e\u0436\u0438\u0442\u044c \u0441\u043b\u0435\u0434\u0443\u044e\u0449\u0443\u044e \u0441\u0442\u0440\u0435\u043b\u043a\u0443 \u0440\u0435\u0448\u0435\u043d\u0438\u044f?",
				"\u0411\u0440\u043e\u043d\u0437\u043e\u0432\u0430\u044f \u0448\u0435\u0441\u0442\u0435\u0440\u0435\u043d\u043a\u0430",
				"\u0421\u0435\u0440\u0435\u0431\u0440\u044f\u043d\u0430\u044f \u0448\u0435\u0441\u0442\u0435\u0440\u0435\u043d\u043a\u0430",
				"\u0417\u043e\u043b\u043e\u0442\u0430\u044f \u0448\u0435\u0441\u0442\u0435\u0440\u0435\u043d\u043a\u0430",
				"\u0425\u0440\u0443\u0441\u0442\u0430\u043b\u044c\u043d\u0430\u044f \u0448\u0435\u0441\u0442\u0435\u0440\u0435\u043d\u043a\u0430",
				"\u0414\u043b\u044f \u044d\u0442\u043e\u0433\u043e \u0443\u0440\u043e\u0432\u043d\u044f \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043e\u043a \u0431\u043e\u043b\u044c\u0448\u0435 \u043d\u0435\u0442.",
				"\u041d\u0430\u0433\u0440\u0430\u0434\u044b",
				"\u0424\u0430\u0431\u0440\u0438\u043a\u0430",
				"\u0418\u0441\u0442\u043e\u0440\u0438\u044f" };
		// Exactly OPTION_TEXTS (2) entries.
		t.optionTexts = new String[] {
				"\u041e\u0442\u043b\u0438\u0447\u043d\u043e! \u0420\u043e\u0431\u043e\u0442 \u0434\u043e\u043c\u0430.",
				"\u0412\u044b\u0445\u043e\u0434 \u0434\u043e\u0441\u0442\u0438\u0433\u043d\u0443\u0442!" };
		// Thirty groups with the same sizes as the English array. Groups are separated only by
		// braces, so ITEM_GROUP_SIZES, read in order, tells which group is which: the three-string
		// groups are 24 and 28, and the last group has one string.
		t.itemTexts = new String[][] {
				{ "\u041f\u0435\u0440\u0432\u044b\u0435 \u0448\u0430\u0433\u0438: \u043f\u043e\u043b\u043e\u0436\u0438\u0442\u0435 \u043e\u0434\u043d\u0443 \u0441\u0442\u0440\u0435\u043b\u043a\u0443, \u0447\u0442\u043e\u0431\u044b \u043f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c \u0440\u043e\u0431\u043e\u0442\u0430 \u043a \u0432\u044b\u0445\u043e\u0434\u0443.",
						"\u0417\u0430\u0442\u0435\u043c \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043f\u0440\u0430\u0432\u0443\u044e \u0441\u043e\u0444\u0442-\u043a\u043b\u0430\u0432\u0438\u0448\u0443 \u0434\u043b\u044f \u0437\u0430\u043f\u0443\u0441\u043a\u0430." },
				{ "\u0421\u0442\u0440\u0435\u043b\u043a\u0438 \u0431\u044b\u0432\u0430\u044e\u0442 \u0447\u0435\u0442\u044b\u0440\u0435\u0445 \u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0439: \u0432\u0432\u0435\u0440\u0445, \u0432\u043d\u0438\u0437, \u0432\u043b\u0435\u0432\u043e \u0438 \u0432\u043f\u0440\u0430\u0432\u043e.",
						"\u041f\u043e\u043b\u043e\u0441\u0430 \u0432\u043d\u0438\u0437\u0443 \u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442, \u043a\u0430\u043a\u0438\u0435 \u0441\u0442\u0440\u0435\u043b\u043a\u0438 \u0443 \u0432\u0430\u0441 \u0435\u0441\u0442\u044c." },
				{ "\u0421\u0442\u0435\u043d\u044b \u043e\u0441\u0442\u0430\u043d\u0430\u0432\u043b\u0438\u0432\u0430\u044e\u0442 \u0440\u043e\u0431\u043e\u0442\u043e\u0432. \u0421\u0442\u0440\u0435\u043b\u043a\u0438 \u0441\u0430\u043c\u043e\u0433\u043e \u0443\u0440\u043e\u0432\u043d\u044f \u043f\u043e\u0432\u043e\u0440\u0430\u0447\u0438\u0432\u0430\u044e\u0442 \u0440\u043e\u0431\u043e\u0442\u0430 \u043a\u0430\u0436\u0434\u044b\u0439 \u0440\u0430\u0437.",
						"\u041f\u043e\u043b\u044c\u0437\u0443\u0439\u0442\u0435\u0441\u044c \u0438\u043c\u0438: \u043e\u043d\u0438 \u043d\u0438\u0447\u0435\u0433\u043e \u043d\u0435 \u0441\u0442\u043e\u044f\u0442." },
				{ "\u0421\u0435\u0440\u044b\u0435 \u0437\u0430\u043a\u0440\u044b\u0442\u044b\u0435 \u0441\u0442\u0440\u0435\u043b\u043a\u0438 - \u0447\u0430\u0441\u0442\u044c \u0443\u0440\u043e\u0432\u043d\u044f. \u0418\u0445 \u043d\u0435\u043b\u044c\u0437\u044f \u0443\u0431\u0440\u0430\u0442\u044c.",
						"\u041a\u0430\u0436\u0434\u0430\u044f \u0441\u0435\u0440\u0430\u044f \u0441\u0442\u0440\u0435\u043b\u043a\u0430 \u0441\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u0442 \u0442\u043e\u043b\u044c\u043a\u043e \u043e\u0434\u0438\u043d \u0440\u0430\u0437." },
				{ "\u041f\u0430\u043d\u0434\u0443\u0441\u044b \u0432\u0435\u0434\u0443\u0442 \u043d\u0430\u0432\u0435\u0440\u0445, \u043d\u0430 \u0432\u043e\u0437\u0432\u044b\u0448\u0435\u043d\u0438\u0435.",
						"\u0420\u043e\u0431\u043e\u0442 \u043d\u0430\u0432\u0435\u0440\u0445\u0443 \u043e\u0441\u0442\u0430\u0435\u0442\u0441\u044f \u0442\u0430\u043c, \u043f\u043e\u043a\u0430 \u043f\u0430\u043d\u0434\u0443\u0441 \u043d\u0435 \u0441\u0432\u0435\u0434\u0435\u0442 \u0435\u0433\u043e \u0432\u043d\u0438\u0437." },
				{ "\u0420\u043e\u0431\u043e\u0442\u044b \u0442\u043e\u043b\u043a\u0430\u044e\u0442 \u044f\u0449\u0438\u043a\u0438.",
						"\u041f\u043e\u0434\u0443\u043c\u0430\u0439\u0442\u0435, \u0433\u0434\u0435 \u043e\u043a\u0430\u0436\u0435\u0442\u0441\u044f \u044f\u0449\u0438\u043a, \u043f\u0440\u0435\u0436\u0434\u0435 \u0447\u0435\u043c \u0442\u043e\u043b\u043a\u0430\u0442\u044c \u0435\u0433\u043e." },
				{ "\u041a\u043b\u044e\u0447 \u043e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u0442 \u0437\u0430\u043f\u0435\u0440\u0442\u044b\u0435 \u0432\u043e\u0440\u043e\u0442\u0430.",
						"\u0421\u043d\u0430\u0447\u0430\u043b\u0430 \u0432\u043e\u0437\u044c\u043c\u0438\u0442\u0435 \u043a\u043b\u044e\u0447, \u043f\u043e\u0442\u043e\u043c \u0438\u0434\u0438\u0442\u0435 \u043a \u0432\u043e\u0440\u043e\u0442\u0430\u043c." },
				{ "\u041d\u0430\u0436\u0438\u043c\u043d\u0430\u044f \u043f\u043b\u0438\u0442\u0430 \u043e\u0442\u043a\u0440\u044b\u0432\u0430\u0435\u0442 \u0438\u043b\u0438 \u0437\u0430\u043a\u0440\u044b\u0432\u0430\u0435\u0442 \u0441\u0432\u043e\u0438 \u0432\u043e\u0440\u043e\u0442\u0430, \u043a\u043e\u0433\u0434\u0430 \u043d\u0430 \u043d\u0435\u0435 \u043d\u0430\u0441\u0442\u0443\u043f\u0430\u044e\u0442.",
						"\u0421\u0447\u0438\u0442\u0430\u0439\u0442\u0435, \u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0440\u0430\u0437 \u043f\u043b\u0438\u0442\u0443 \u043d\u0430\u0436\u043c\u0443\u0442." },
				{ "\u041e\u0434\u043d\u043e\u0440\u0430\u0437\u043e\u0432\u0430\u044f \u043f\u043b\u0438\u0442\u0430 \u0437\u0430\u043f\u0443\u0441\u043a\u0430\u0435\u0442 \u043f\u043e\u0440\u0448\u0435\u043d\u044c, \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u0442\u043e\u043b\u043a\u0430\u0435\u0442 \u0442\u043e, \u0447\u0442\u043e \u0441\u0442\u043e\u0438\u0442 \u043f\u0435\u0440\u0435\u0434 \u043d\u0438\u043c.",
						"\u041e\u043d \u0441\u0440\u0430\u0431\u0430\u0442\u044b\u0432\u0430\u0435\u0442 \u043e\u0434\u0438\u043d \u0440\u0430\u0437, \u0442\u0430\u043a \u0447\u0442\u043e \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043c\u043e\u043c\u0435\u043d\u0442." },
				{ "\u041e\u0441\u044b\u043f\u0430\u044e\u0449\u0438\u0439\u0441\u044f \u043f\u043e\u043b \u043f\u0440\u043e\u0432\u0430\u043b\u0438\u0432\u0430\u0435\u0442\u0441\u044f, \u043a\u043e\u0433\u0434\u0430 \u043f\u043e \u043d\u0435\u043c\u0443 \u043f\u0440\u043e\u0448\u0435\u043b \u043e\u0434\u0438\u043d \u0440\u043e\u0431\u043e\u0442.",
						"\u0421\u0442\u043e\u043b\u043a\u043d\u0438\u0442\u0435 \u044f\u0449\u0438\u043a \u0432 \u044f\u043c\u0443, \u0447\u0442\u043e\u0431\u044b \u0437\u0430\u043f\u043e\u043b\u043d\u0438\u0442\u044c \u0435\u0435." },
				{ "\u0420\u043e\u0431\u043e\u0442-\u043f\u043e\u043c\u043e\u0449\u043d\u0438\u043a \u043d\u0435 \u043c\u043e\u0436\u0435\u0442 \u0443\u0439\u0442\u0438 \u0447\u0435\u0440\u0435\u0437 \u0432\u044b\u0445\u043e\u0434.",
						"\u0417\u0430\u0442\u043e \u043e\u043d \u043c\u043e\u0436\u0435\u0442 \u0442\u043e\u043b\u043a\u043d\u0443\u0442\u044c \u0432\u0430\u0448\u0435\u0433\u043e \u0440\u043e\u0431\u043e\u0442\u0430 \u043a\u0443\u0434\u0430 \u043d\u0443\u0436\u043d\u043e." },
				{ "\u0414\u0432\u0430 \u0440\u043e\u0431\u043e\u0442\u0430, \u0438 \u043e\u0431\u0430 \u0432\u0430\u0448\u0438.",
						"\u0412\u043e \u0432\u0440\u0435\u043c\u044f \u0437\u0430\u043f\u0443\u0441\u043a\u0430 \u0432\u043b\u0435\u0432\u043e \u0438 \u0432\u043f\u0440\u0430\u0432\u043e \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u044e\u0442 \u043a\u0430\u043c\u0435\u0440\u0443 \u043c\u0435\u0436\u0434\u0443 \u043d\u0438\u043c\u0438." },
				{ "\u0423 \u044d\u0442\u043e\u0433\u043e \u0443\u0440\u043e\u0432\u043d\u044f \u0435\u0441\u0442\u044c \u0441\u0432\u043e\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435. \u041f\u0440\u043e\u0447\u0442\u0438\u0442\u0435 \u0435\u0433\u043e.",
						"\u041e\u043d\u043e \u043f\u043e\u0434\u0441\u043a\u0430\u0436\u0435\u0442, \u043d\u0430 \u0447\u0442\u043e \u043e\u0431\u0440\u0430\u0442\u0438\u0442\u044c \u0432\u043d\u0438\u043c\u0430\u043d\u0438\u0435." },
				{ "\u0415\u0441\u043b\u0438 \u0432\u0441\u0435 \u0440\u043e\u0431\u043e\u0442\u044b \u043e\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u043b\u0438\u0441\u044c, \u043d\u0435 \u0434\u043e\u0439\u0434\u044f \u0434\u043e \u0432\u044b\u0445\u043e\u0434\u0430, \u0437\u0430\u043f\u0443\u0441\u043a \u0437\u0430\u043a\u0430\u043d\u0447\u0438\u0432\u0430\u0435\u0442\u0441\u044f.",
						"\u041f\u043e\u043b\u0435 \u0441\u0431\u0440\u0430\u0441\u044b\u0432\u0430\u0435\u0442\u0441\u044f, \u0438 \u043c\u043e\u0436\u043d\u043e \u043f\u043e\u043f\u0440\u043e\u0431\u043e\u0432\u0430\u0442\u044c \u0441\u043d\u043e\u0432\u0430." },
				{ "\u041f\u0440\u0430\u043a\u0442\u0438\u043a\u0430 \u043d\u0430 \u0444\u0430\u0431\u0440\u0438\u043a\u0435: \u0432\u0441\u0435, \u0447\u0442\u043e \u0432\u044b \u0443\u0437\u043d\u0430\u043b\u0438, \u0432\u043f\u0435\u0440\u0435\u043c\u0435\u0448\u043a\u0443.",
						"\u041f\u043e\u0441\u0447\u0438\u0442\u0430\u0439\u0442\u0435 \u0441\u0442\u0440\u0435\u043b\u043a\u0438, \u043f\u0440\u0435\u0436\u0434\u0435 \u0447\u0435\u043c \u043a\u043b\u0430\u0441\u0442\u044c \u0438\u0445." },
				{ "\u042f\u0449\u0438\u043a\u0438 \u0438 \u043f\u0430\u043d\u0434\u0443\u0441\u044b \u0432\u043c\u0435\u0441\u0442\u0435.",
						"\u041f\u0430\u043d\u0434\u0443\u0441\u044b \u0440\u0430\u0431\u043e\u0442\u0430\u044e\u0442 \u0438 \u0434\u043b\u044f \u044f\u0449\u0438\u043a\u043e\u0432." },
				{ "\u0421\u043d\u043e\u0432\u0430 \u043a\u043b\u044e\u0447\u0438 \u0438 \u0432\u043e\u0440\u043e\u0442\u0430.",
						"\u041f\u0440\u043e\u043b\u043e\u0436\u0438\u0442\u0435 \u043f\u0443\u0442\u044c \u0441\u043d\u0430\u0447\u0430\u043b\u0430 \u0447\u0435\u0440\u0435\u0437 \u043a\u043b\u044e\u0447, \u043f\u043e\u0442\u043e\u043c \u043a \u0432\u043e\u0440\u043e\u0442\u0430\u043c." },
				{ "\u041d\u0430\u0436\u0438\u043c\u043d\u044b\u0435 \u043f\u043b\u0438\u0442\u044b \u0438 \u0441\u0442\u0440\u0435\u043b\u043a\u0438 \u0443\u0440\u043e\u0432\u043d\u044f.",
						"\u0421\u0442\u0440\u0435\u043b\u043a\u0430 \u0443\u0440\u043e\u0432\u043d\u044f \u043c\u043e\u0436\u0435\u0442 \u0432\u0435\u0440\u043d\u0443\u0442\u044c \u0440\u043e\u0431\u043e\u0442\u0430 \u043d\u0430 \u043f\u043b\u0438\u0442\u0443." },
				{ "\u041f\u043e\u0440\u0448\u043d\u0438 \u0438 \u044f\u0449\u0438\u043a\u0438.",
						"\u041f\u0443\u0441\u0442\u044c \u043f\u043e\u0440\u0448\u0435\u043d\u044c \u0442\u043e\u043b\u043a\u0430\u0435\u0442 \u0437\u0430 \u0432\u0430\u0441." },
				{ "\u041e\u0441\u044b\u043f\u0430\u044e\u0449\u0438\u0439\u0441\u044f \u043f\u043e\u043b \u0438 \u0432\u043e\u0437\u0432\u044b\u0448\u0435\u043d\u0438\u044f.",
						"\u041f\u043e \u0441\u043b\u0430\u0431\u043e\u043c\u0443 \u043f\u043e\u043b\u0443 \u043c\u043e\u0436\u043d\u043e \u043f\u0440\u043e\u0439\u0442\u0438 \u0442\u043e\u043b\u044c\u043a\u043e \u043e\u0434\u0438\u043d \u0440\u0430\u0437." },
				{ "\u0414\u0432\u0430 \u0440\u043e\u0431\u043e\u0442\u0430, \u043e\u0434\u043d\u0438 \u0432\u043e\u0440\u043e\u0442\u0430.",
						"\u041f\u0443\u0441\u0442\u044c \u043e\u0434\u0438\u043d \u0440\u043e\u0431\u043e\u0442 \u043e\u0442\u043a\u0440\u043e\u0435\u0442 \u043f\u0443\u0442\u044c \u0434\u0440\u0443\u0433\u043e\u043c\u0443." },
				{ "\u0420\u043e\u0431\u043e\u0442-\u043f\u043e\u043c\u043e\u0449\u043d\u0438\u043a \u0438 \u044f\u0449\u0438\u043a.",
						"\u0421\u043b\u0435\u0434\u0438\u0442\u0435 \u0438 \u0437\u0430 \u0442\u0435\u043c, \u0447\u0442\u043e \u0442\u043e\u043b\u043a\u0430\u0435\u0442 \u043f\u043e\u043c\u043e\u0449\u043d\u0438\u043a." },
				{ "\u041c\u0430\u043b\u043e \u0441\u0442\u0440\u0435\u043b\u043e\u043a, \u0434\u043b\u0438\u043d\u043d\u044b\u0439 \u043f\u0443\u0442\u044c.",
						"\u041f\u0443\u0441\u0442\u044c \u0441\u0442\u0440\u0435\u043b\u043a\u0438 \u0443\u0440\u043e\u0432\u043d\u044f \u0441\u0434\u0435\u043b\u0430\u044e\u0442 \u0447\u0430\u0441\u0442\u044c \u043f\u043e\u0432\u043e\u0440\u043e\u0442\u043e\u0432." },
				{ "\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c \u0444\u0430\u0431\u0440\u0438\u043a\u0438.",
						"\u0417\u0430\u0441\u0442\u0440\u044f\u043b\u0438? \u041d\u0430\u0436\u043c\u0438\u0442\u0435 0 \u0434\u043b\u044f \u043f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0438." },
				{ "\u041f\u0440\u0438\u0432\u0435\u0442, \u043c\u0430\u043b\u0435\u043d\u044c\u043a\u0438\u0439 \u0440\u043e\u0431\u043e\u0442. \u0422\u044b \u0437\u0430\u0431\u043b\u0443\u0434\u0438\u043b\u0441\u044f?",
						"\u0414\u0430! \u041c\u044b, \u0440\u043e\u0431\u043e\u0442\u044b, \u0437\u0430\u0431\u043b\u0443\u0434\u0438\u043b\u0438\u0441\u044c \u043d\u0430 \u0444\u0430\u0431\u0440\u0438\u043a\u0435. \u041c\u044b \u0443\u043c\u0435\u0435\u043c \u0445\u043e\u0434\u0438\u0442\u044c \u0442\u043e\u043b\u044c\u043a\u043e \u043f\u0440\u044f\u043c\u043e.",
						"\u0422\u043e\u0433\u0434\u0430 \u044f \u0431\u0443\u0434\u0443 \u043a\u043b\u0430\u0441\u0442\u044c \u0434\u043b\u044f \u0432\u0430\u0441 \u0441\u0442\u0440\u0435\u043b\u043a\u0438. \u0418\u0434\u0438\u0442\u0435 \u043f\u043e \u043d\u0438\u043c, \u0438 \u044f \u043e\u0442\u0432\u0435\u0434\u0443 \u0432\u0441\u0435\u0445 \u0434\u043e\u043c\u043e\u0439." },
				{ "\u041f\u0443\u0442\u044c \u0434\u043e\u043c\u043e\u0439 \u0438\u0434\u0435\u0442 \u0447\u0435\u0440\u0435\u0437 \u0441\u0442\u0430\u0440\u044b\u0435 \u0446\u0435\u0445\u0430 \u0444\u0430\u0431\u0440\u0438\u043a\u0438.",
						"\u041c\u043d\u043e\u0433\u043e \u0440\u043e\u0431\u043e\u0442\u043e\u0432 \u0436\u0434\u0435\u0442. \u0414\u0430\u0432\u0430\u0439\u0442\u0435 \u043e\u0442\u0432\u0435\u0434\u0435\u043c \u0438\u0445 \u0434\u043e\u043c\u043e\u0439 \u043f\u043e \u043e\u0434\u043d\u043e\u043c\u0443." },
				{ "\u0413\u043b\u0430\u0432\u0430 1: \u043f\u0435\u0440\u0432\u044b\u0435 \u0446\u0435\u0445\u0430.",
						"\u0420\u043e\u0431\u043e\u0442\u044b \u0440\u044f\u0434\u043e\u043c. \u0425\u0432\u0430\u0442\u0438\u0442 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u0438\u0445 \u0441\u0442\u0440\u0435\u043b\u043e\u043a." },
				{ "\u0413\u043b\u0430\u0432\u0430 2: \u0433\u043b\u0443\u0431\u044c \u0444\u0430\u0431\u0440\u0438\u043a\u0438.",
						"\u0412\u043f\u0435\u0440\u0435\u0434\u0438 \u044f\u0449\u0438\u043a\u0438, \u043a\u043b\u044e\u0447\u0438 \u0438 \u0432\u043e\u0440\u043e\u0442\u0430. \u0414\u0443\u043c\u0430\u0439\u0442\u0435, \u043f\u0440\u0435\u0436\u0434\u0435 \u0447\u0435\u043c \u043a\u043b\u0430\u0441\u0442\u044c \u0441\u0442\u0440\u0435\u043b\u043a\u0443." },
				{ "\u0412\u0441\u0435 \u0440\u043e\u0431\u043e\u0442\u044b \u0434\u043e\u043c\u0430!",
						"\u0421\u043f\u0430\u0441\u0438\u0431\u043e, \u0447\u0442\u043e \u043f\u0440\u043e\u0432\u0435\u043b\u0438 \u0438\u0445 \u0447\u0435\u0440\u0435\u0437 \u0444\u0430\u0431\u0440\u0438\u043a\u0443.",
						"\u0421\u043f\u0430\u0441\u0438\u0431\u043e \u0437\u0430 \u0438\u0433\u0440\u0443!" },
				{ "\u0413\u043b\u0430\u0432\u0430 \u043f\u0440\u043e\u0439\u0434\u0435\u043d\u0430! \u0412\u0430\u0448\u0430 \u043d\u0430\u0433\u0440\u0430\u0434\u0430:" } };
		// Also unchecked here; write validates it right after english().
		return t;
	}

	// ------------------------------------------------------------------ writing

	public static void main(String[] args) throws Exception {
		// Exactly one argument, the resources folder, is accepted.
		if (args.length != 1) {
			System.err.println("usage: java TextMaker <resources dir>");
			// Status 2 on wrong usage, before any folder is created or any file touched.
			System.exit(2);
		}
		// write throws on any problem and main declares Exception, so a failing check or an I/O
		// error ends the run with a stack trace and a non-zero exit status.
		write(new File(args[0]));
	}

	/** Writes lang, text__xx.txt, lp__xx and lpok into resourcesDir (created if missing). */
	public static void write(File resourcesDir) throws Exception {
		// Set before label creates any image or font, so drawing works on a machine without a
		// display. The property has to be in place before the AWT graphics environment is first
		// initialised.
		System.setProperty("java.awt.headless", "true");
		// mkdirs also creates missing parent folders. If the path exists as a plain file,
		// isDirectory is false and mkdirs returns false, so write stops here.
		if (!resourcesDir.isDirectory() && !resourcesDir.mkdirs())
			throw new IOException("cannot create " + resourcesDir);
		// Index i of this array must be the bundle for LANGUAGES[i]; every later loop relies on
		// that pairing.
		Texts[] all = { english(), russian() };
		// Every language is validated before the first file is written, so a bad string or count
		// leaves existing resource files untouched.
		for (int i = 0; i < LANGUAGES.length; i++)
			check(LANGUAGES[i], all[i]);

		// lang
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writes big-endian shorts and modified UTF-8 strings, each string as a two-byte length
		// followed by its bytes. A string whose encoding exceeds 65535 bytes makes writeUTF throw.
		DataOutputStream out = new DataOutputStream(bytes);
		// The file starts with short 2 and then the two ids, as bytes 00 02, 00 02 65 6E, 00 02 72
		// 75.
		writeArray(out, LANGUAGES);
		// The reader skips one UTF at this position. Removing or doubling it would shift every key
		// and message that follows.
		out.writeUTF("messages"); // skipped by loadDemoMessage
		// One key and message pair per language, in the same order as the id list written above.
		for (int i = 0; i < LANGUAGES.length; i++) {
			// The key is built from the id, giving demoMsg__en and demoMsg__ru, each immediately
			// followed by its message.
			out.writeUTF("demoMsg__" + LANGUAGES[i]);
			// demoMessage has already passed checkString, so it is non-empty and not the bare word
			// demo.
			out.writeUTF(all[i].demoMessage);
		}
		// The whole lang file is saved in one write, only after every part of it has been
		// produced.
		save(new File(resourcesDir, "lang"), bytes.toByteArray());

		// text__xx.txt
		for (int i = 0; i < LANGUAGES.length; i++) {
			// t and i advance together, so text__en.txt gets english() and text__ru.txt gets
			// russian().
			Texts t = all[i];
			// A fresh buffer per language; reusing the old one would place the previous language's
			// bytes at the front of this file.
			bytes = new ByteArrayOutputStream();
			// The previous stream is simply dropped; it wraps only an in-memory buffer.
			out = new DataOutputStream(bytes);
			// The order of these calls is the file format: About, help 1, help 2, then the five
			// fixed-count arrays. The file holds no names or tags, so a reader must consume them
			// in exactly this order.
			writeArray(out, t.about);
			writeArray(out, t.help1);
			writeArray(out, t.help2);
			// Forty-seven strings, so the count is written as 00 2F.
			writeArray(out, t.texts);
			writeArray(out, t.menuTexts);
			writeArray(out, t.hintTexts);
			writeArray(out, t.labelTexts);
			writeArray(out, t.optionTexts);
			// The group count 30 goes out as 00 1E, then each group follows with its own count.
			// For example, group 24 writes 00 03 and three strings, and group 29 writes 00 01 and
			// one.
			out.writeShort(t.itemTexts.length);
			// Because each group carries its own count, groups of 1, 2 or 3 strings can be read
			// back without knowing ITEM_GROUP_SIZES.
			for (String[] group : t.itemTexts)
				writeArray(out, group);
			// The file name is text__, the id and .txt, for example text__ru.txt for index 1.
			save(new File(resourcesDir, "text__" + LANGUAGES[i] + ".txt"), bytes.toByteArray());
		}

		// lp__xx and lpok
		for (int i = 0; i < LANGUAGES.length; i++)
			savePng(new File(resourcesDir, "lp__" + LANGUAGES[i]),
					label(60, 20, LANGUAGE_NAMES[i], LANGUAGE_COLOURS[i], 12));
		// One OK image serves every language. It uses a 20x12 canvas and font size 10, which label
		// may shrink further to fit 16 pixels of text width.
		savePng(new File(resourcesDir, "lpok"), label(20, 12, "OK", new Color(0x2E8B3A), 10));
	}

	/**
	 * Writes a short count, then each string with writeUTF. writeShort keeps only the low 16 bits
	 * of the length, and a null element would make writeUTF throw; checkString rejects null before
	 * this point.
	 */
	static void writeArray(DataOutputStream out, String[] strings) throws IOException {
		out.writeShort(strings.length);
		for (String s : strings)
			out.writeUTF(s);
	}

	/**
	 * Creates or truncates the file and writes the whole buffer. Try-with-resources closes the
	 * stream even when the write throws.
	 */
	static void save(File file, byte[] data) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			// A single write of the finished array; the data is already complete in memory, so no
			// buffering layer is needed.
			out.write(data);
		}
	}

	/** Writes short length + PNG bytes (no flag byte), as createLanguageMenu reads it. */
	static void savePng(File file, BufferedImage image) throws IOException {
		// The PNG is encoded into memory first because its length must be written before its
		// bytes.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// ImageIO.write returns false, rather than throwing, when no writer for the format is
		// installed.
		if (!ImageIO.write(image, "png", png))
			throw new IOException("no PNG writer");
		// The limit of 32767 keeps the length positive when it is read back as a signed short. For
		// example, a 40000-byte PNG is rejected here instead of being written with a negative
		// length.
		if (png.size() > Short.MAX_VALUE)
			throw new IOException(file + ": PNG too big: " + png.size());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A second buffer joins the length and the data, so the file is produced by one save call.
		DataOutputStream out = new DataOutputStream(bytes);
		// A two-byte big-endian length, followed directly by the PNG data. For example, a 300-byte
		// PNG gives 01 2C.
		out.writeShort(png.size());
		// writeTo copies the buffered PNG bytes straight into out, with no extra byte array.
		png.writeTo(out);
		save(file, bytes.toByteArray());
	}

	/** A flat-colour placeholder rectangle with a dark border and centred white text. */
	static BufferedImage label(int width, int height, String text, Color colour, int fontSize) {
		// TYPE_INT_RGB has no alpha channel, and the fill below covers every pixel, so the image
		// is fully opaque.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(colour);
		// Fills the whole canvas with the language's colour before the border and text are drawn
		// on top.
		g.fillRect(0, 0, width, height);
		// Each darker() scales the RGB components by 0.7, so two calls give about 0.49 of the
		// original. For 0x2A5DB0, red goes from 42 to 29 to 20.
		g.setColor(colour.darker().darker());
		// drawRect outlines width+1 by height+1 pixels, so the minus one puts the border exactly
		// on the last column and row.
		g.drawRect(0, 0, width - 1, height - 1);
		// This hint affects only text, so the rectangles above stay sharp-edged.
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// pickFont picks the family; fontSize is only the starting size, which the loop below may
		// lower.
		Font font = pickFont(text, fontSize);
		// Metrics are taken from this Graphics2D so that widths match the context the text is
		// drawn in.
		FontMetrics fm = g.getFontMetrics(font);
		// shrink until the text fits inside the border
		while (font.getSize() > 6 && fm.stringWidth(text) > width - 4) {
			// Each pass drops one point while the text is wider than the inside width (width minus
			// 4, i.e. 56 pixels for the 60-wide language images). The loop stops at size 6 even if
			// the text is still too wide, and whatever falls outside the image is then not drawn.
			font = font.deriveFont((float) (font.getSize() - 1));
			// Metrics must be refreshed with each new font; otherwise the width test would keep
			// measuring the old size and the loop would always run down to 6.
			fm = g.getFontMetrics(font);
		}
		g.setFont(font);
		g.setColor(Color.WHITE);
		// Horizontal centring: width 60 and a 40-pixel text give x = 10. Integer division puts an
		// odd leftover pixel on the right.
		int x = (width - fm.stringWidth(text)) / 2;
		// The baseline centres the ascent-plus-descent box vertically. For height 20, ascent 12
		// and descent 3, y is (20 - 15) / 2 + 12 = 14.
		int y = (height - fm.getAscent() - fm.getDescent()) / 2 + fm.getAscent();
		g.drawString(text, x, y);
		// Releases the graphics context; the image keeps what was drawn on it.
		g.dispose();
		return image;
	}

	/** A bold sans font that has glyphs for every character of text (Cyrillic included). */
	static Font pickFont(String text, int size) {
		// Tried in order: a named sans family first, then the logical SansSerif and Dialog fonts.
		// Java substitutes a default face for a family missing on the machine, and the display
		// test below then judges that face.
		for (String name : new String[] { "DejaVu Sans", Font.SANS_SERIF, Font.DIALOG }) {
			// Every candidate is bold, so the metrics in label are measured on a bold face.
			Font font = new Font(name, Font.BOLD, size);
			// canDisplayUpTo returns -1 when every character has a glyph, and otherwise the index
			// of the first character that lacks one.
			if (font.canDisplayUpTo(text) == -1)
				return font;
		}
		// Missing glyphs are only warned about, not fatal, so the image files are still written.
		System.err.println("TextMaker: warning: no font shows \"" + text + "\" fully");
		// Falls back to bold Dialog at the requested size when no candidate can show the whole
		// text.
		return new Font(Font.DIALOG, Font.BOLD, size);
	}

	// ------------------------------------------------------------------ checks

	/** Fails on wrong counts, on characters the bitmap fonts will not have, and on the word "demo". */
	static void check(String lang, Texts t) {
		// Counts are checked first. Each mismatch throws IllegalStateException naming the language
		// and array, for example "ru: texts has 46 strings, want 47".
		count(lang, "texts", t.texts, TEXTS);
		count(lang, "menuTexts", t.menuTexts, MENU_TEXTS);
		count(lang, "hintTexts", t.hintTexts, HINT_TEXTS);
		count(lang, "labelTexts", t.labelTexts, LABEL_TEXTS);
		count(lang, "optionTexts", t.optionTexts, OPTION_TEXTS);
		// The group count is compared before indexing, so a short itemTexts fails here with a
		// clear message instead of an ArrayIndexOutOfBoundsException in the loop below.
		if (t.itemTexts.length != ITEM_GROUP_SIZES.length)
			throw new IllegalStateException(lang + ": itemTexts has " + t.itemTexts.length + " groups, want "
					+ ITEM_GROUP_SIZES.length);
		// Group names in messages carry their index, for example itemTexts[24] with want 3.
		for (int g = 0; g < ITEM_GROUP_SIZES.length; g++)
			count(lang, "itemTexts[" + g + "]", t.itemTexts[g], ITEM_GROUP_SIZES[g]);
		// The three page arrays have no fixed size; only an empty page is rejected.
		if (t.about.length == 0 || t.help1.length == 0 || t.help2.length == 0)
			throw new IllegalStateException(lang + ": empty About or help page");

		// demoMessage is wrapped in a one-element array so the same nested loop checks it with the
		// other single arrays.
		String[][] arrays = { { t.demoMessage }, t.about, t.help1, t.help2, t.texts, t.menuTexts, t.hintTexts,
				t.labelTexts, t.optionTexts };
		for (String[] array : arrays)
			for (String s : array)
				checkString(lang, s);
		// itemTexts is two-dimensional, so its strings are reached through a separate nested loop.
		for (String[] group : t.itemTexts)
			for (String s : group)
				checkString(lang, s);
	}

	/**
	 * Exact match only; both too many and too few strings throw.
	 */
	static void count(String lang, String name, String[] array, int want) {
		if (array.length != want)
			throw new IllegalStateException(lang + ": " + name + " has " + array.length + " strings, want " + want);
	}

	/**
	 * Only the space and these ASCII marks are accepted as punctuation in Russian strings. Digits
	 * are allowed separately in checkString, and Latin letters are not allowed at all.
	 */
	static final String RUSSIAN_PUNCTUATION = " .,!?:;-()\"'/+";

	/**
	 * Throws on the first fault found. A string longer than LONG_STRING only produces a warning.
	 */
	static void checkString(String lang, String s) {
		// null and empty are both rejected, and the null test comes first, so isEmpty is never
		// called on null.
		if (s == null || s.isEmpty())
			throw new IllegalStateException(lang + ": empty string");
		// Only the exact whole string is refused. A longer string containing the word passes, as
		// the English demo message does.
		if (s.equals("demo"))
			throw new IllegalStateException(lang + ": the string \"demo\" would switch on demo mode");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean ok;
			// The id selects the rule. ru allows the 64 letters U+0410..U+044F, digits and
			// RUSSIAN_PUNCTUATION; any other id allows only printable ASCII 0x20..0x7E, so a tab
			// or a newline fails.
			if (lang.equals("ru"))
				ok = (c >= '\u0410' && c <= '\u044F') || (c >= '0' && c <= '9')
						|| RUSSIAN_PUNCTUATION.indexOf(c) >= 0;
			else
				ok = c >= 0x20 && c <= 0x7E;
			// OR-ing 0x10000 and dropping the first hex digit pads the code to four digits. For
			// example, c = 0xE9 gives 100e9 and then 00e9, shown as U+00e9.
			if (!ok)
				throw new IllegalStateException(lang + ": character U+" + Integer.toHexString(c | 0x10000).substring(1)
						+ " not in the font set: \"" + s + "\"");
		}
		// Length is counted in chars, not bytes. For example, a 91-character string prints a
		// warning but is still written.
		if (s.length() > LONG_STRING)
			System.err.println("TextMaker: warning: " + lang + ": " + s.length() + " characters: \"" + s + "\"");
	}
}
