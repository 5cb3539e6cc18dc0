/*
 * Runs the quiz game screen. Questions come from bundled resources or a downloaded pack, onTick()
 * advances a per-tick state machine that reacts to keys and pointer taps, and render() draws the
 * view for the current phase. The byte field state selects the phase: reading, answering,
 * lifelines, locked answer, prize ladder, cheque animation, fastest-finger reveal or game over.
 * Banner slide animations gate when the phase logic may run. Menus and dialogs are DialogScreen
 * objects whose choices return through handleEvent(), which routes on the identity of the dialog.
 * Progress, settings, per-level question shuffles and a ten-entry high-score table are stored
 * through the Utils record helpers, and player statistics through Profiles.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Also serves as the CommandListener for the text-entry forms that collect a high-score name and a
 * profile name.
 */
public final class Game extends Screen implements CommandListener {
	/**
	 * One banner per answer, A to D. Banner i is selectedIndex i + 4 and matches
	 * question.answerIndex i. A banner whose text is null was removed by 50:50, and selection,
	 * pointer hits and the audience vote all skip it.
	 */
	public Banner[] answerBanners = new Banner[4];
	public Banner questionBanner;
	public Banner wideQuestionBanner;
	public Banner[] wideBanners;
	public Banner[] normalBanners;
	public Banner[] scoreBanners;
	/**
	 * The banners that onTick() animates and render() draws. It switches between normalBanners
	 * (four answers, then the question at index 4), wideBanners (a long question on its own) and
	 * scoreBanners. It starts empty so nothing animates before the first question.
	 */
	public Banner[] activeBanners = new Banner[0];
	public Sprite yesButton;
	public Sprite noButton;
	public Sprite tickButton;
	public Sprite ellipse;
	public Sprite numbers;
	public Sprite timer;
	public Sprite[] lifelines;
	public ImageFrame background;
	public ImageFrame bar;
	public Sprite confirmButton;
	public Sprite backButton;
	public Sprite menuButton;
	public Sprite labelPanel;
	/**
	 * Focus index: 0-2 are the lifelines, 3 is the question banner and 4-7 are the answers. The
	 * starting value 4 is answer A.
	 */
	public int selectedIndex = 4;
	public static boolean friendDialogShown = false;
	/**
	 * Phase code read by onTick() and render(): 0 main menu, 1 reading a long question, 2
	 * answering, 3 answer locked, 4 prize ladder, 5 final-answer prompt, 6 phone a friend, 7
	 * audience chart, 8 score after a correct answer, 9 waiting to start a question, 10
	 * end-of-game score, 11 high-score handling, 13 cheque animation, 14 fastest-finger reveal.
	 */
	public byte state;
	public Question question;
	/**
	 * answerTimer, friendTimer, delay, levelCompleteTimer and scrollDelay count update ticks, not
	 * milliseconds. Each one is decremented once per tick in the phase that owns it.
	 */
	public int answerTimer;
	public int step;
	public int friendTimer;
	public int delay;
	public int levelCompleteTimer;
	public int scrollDelay;
	/**
	 * Highest level number. prizes, winnings and the ladder rows are indexed 0..lastLevel. The
	 * loader and the input code also treat level 15 as the fastest-finger round.
	 */
	public static int lastLevel = 15;
	/**
	 * One prize label per level, built in init(). The play screen shows prizes[level + 1], the
	 * prize for the current question.
	 */
	public static String[] prizes = new String[lastLevel + 1];
	public int ladderHeight;
	public int ladderScroll;
	public static int level = 0;
	/**
	 * Choice in the final-answer prompt: 0 means yes and locks the answer, 1 means no and returns
	 * to answering. It starts at 1 each time the prompt opens.
	 */
	public int confirmChoice;
	/**
	 * Audience percentages per answer, filled when the audience lifeline is used. The steps in
	 * onTick() make them sum to exactly 100.
	 */
	public int[] audienceVotes = new int[4];
	public String[] answerLetters = new String[4];
	public int waitTimer;
	public boolean showAudience;
	public boolean showFinalLabels;
	public boolean showLadder;
	public boolean showScoreLabels;
	public boolean showWinLabel;
	public int loadCount;
	public boolean showConfirm;
	public boolean showMenu;
	/**
	 * timeLimit and timeLeft are in milliseconds. onTick() takes 50 from timeLeft per tick while
	 * the timer runs, so a 40000 ms question lasts 800 ticks.
	 */
	public int timeLimit;
	public int timeLeft;
	public int digitWidth;
	public int digitHeight;
	public boolean timerStopped;
	public int score;
	/**
	 * Score banked on reaching a safe level. It is copied back into score when an answer is wrong.
	 */
	public int safeScore;
	public boolean questionScrolls;
	public static DialogScreen mainMenu;
	public static DialogScreen demoDialog;
	public DialogScreen pauseMenu;
	public DialogScreen onlineMenu;
	public DialogScreen helpMenu;
	public DialogScreen helpText;
	public DialogScreen settingsMenu;
	public DialogScreen submitDialog;
	public DialogScreen newGameDialog;
	public DialogScreen gameOverDialog;
	public DialogScreen resumeDialog;
	public DialogScreen soundPrompt;
	public DialogScreen resetStatsDialog;
	public DialogScreen profileMenu;
	public DialogScreen listDialog;
	public DialogScreen highScoreDialog;
	public DialogScreen packMenu;
	public DialogScreen packSwitchDialog;
	public DialogScreen packConfirmDialog;
	public DialogScreen connectMenu;
	public DialogScreen friendDialog;
	public String selectedPack = "";
	public int lineHeight;
	public int lifelineY = 0;
	public boolean redraw = true;
	public int highScoreStep;
	public Sprite pen;
	public Sprite cheque;
	public Sprite chequeNumbers;
	public Sprite spark;
	public int chequeTextX;
	public int chequeTextWidth;
	public int chequeTextHeight;
	public String chequeText;
	public int chequeState;
	public Sprite[] sparks;
	public byte[] sparkSpeedY;
	public byte[] sparkSpeedX;
	public int sparkTimer;
	public int sparkCount;
	/**
	 * Frame sequences for spark sprites. Each new spark picks one row at random.
	 */
	public static final byte[][] SPARK_SEQUENCES;
	public ImageFrame endScreen;
	public int flashFrames;
	public boolean[] sparkInFront;
	public boolean chequeNumeric;
	public int promptMode = 0;
	public int upsellMode = 0;
	public String upsellUrl;
	public String linkUrl;
	public static boolean showLink;
	public DialogScreen exitDialog;
	public DialogScreen exitConfirmDialog;
	public int orderCount;
	/**
	 * chosenOrder[k] is the banner the player picked k-th. correctOrder[k] is the banner showing
	 * the question's k-th answer in file order. The reveal compares them slot by slot.
	 */
	public byte[] chosenOrder;
	public byte[] correctOrder;
	public int revealTimer;
	public int revealIndex;
	public DialogScreen fastestResultDialog;
	public Banner orderBanner;
	public DialogScreen scoresDialog;
	public DialogScreen quitDialog;
	public DialogScreen quitGameDialog;
	public boolean introPlayed = false;
	public int profileAction = -1;
	public static Command okCommand;
	public static TextField nameField;
	public String enteredName = "";
	public boolean settingsFromPause = false;
	public boolean wonGame = false;
	/**
	 * Digit values compared one by one against keyCode - 48 while answering a normal question. A
	 * full match moves the highlight to the correct answer and sets cheated.
	 */
	public static final byte[] CHEAT_CODE;
	public int cheatIndex;
	public boolean cheated;
	public boolean confirmPressed;
	public boolean menuPressed;
	public int buttonTimer;
	private boolean pointerSelected = false;
	public boolean pauseRequested;
	/**
	 * Three entries per friend, starting at friendIndex * 3. The second and third entries are
	 * summed to give the percent chance of an unsure reply.
	 */
	public static int[] friendOdds;
	/**
	 * Per friend, the percent chance that an unsure reply still names the correct letter rather
	 * than the decoy.
	 */
	public static int[] friendAccuracy;
	public int friendIndex;
	public boolean paused = false;
	public int lastWinnings = 0;
	public boolean bannersIn;
	public boolean bannersOut;
	/**
	 * Levels where safeScore is banked and the cheque plays. On a wrong answer the level falls
	 * back to safeLevels[1], safeLevels[0] or 0.
	 */
	public static int[] safeLevels;
	public int questionNumber;
	/**
	 * Money value per level. It is used for the profile totals and the winnings column of the
	 * score table.
	 */
	public static int[] winnings;
	public int friendChoice = 0;
	public boolean showLevelColumn = false;
	public boolean scoresSelectable = false;
	public boolean scoresFromMenu = true;
	public String publisher = "Example Publisher";
	public String gameId = "GAME_ID";
	public String scoreUrl = "http://scores.example/connectx/in";
	public static int onlineScores;
	/**
	 * The score tables are indexed [table][rank]. Table 0 is the local table and rank 0 is the
	 * highest score. The arrays are created in loadScores().
	 */
	public String[][] scoreNames;
	public int[][] scoreValues;
	public int[][] scoreWinnings;
	private Command saveCommand;
	public Form nameForm;
	public int scoreRank;
	public TextField scoreNameField;
	public String playerName;
	public byte scoreTable;
	public DialogScreen submitPrompt;
	public Screen returnScreen;
	public DialogScreen onlineScoresDialog;
	public DialogScreen scoresList;
	public DialogScreen nameEntryDialog;
	public static String highScoreKey;
	public static boolean gameOverPrompt;
	public static boolean submitting;
	public static boolean submitted;

	static {
		SPARK_SEQUENCES = new byte[][] { { 0, 1, 2, 3 }, { 4, 5, 6, 7 }, { 8, 9, 10, 11 } };
		CHEAT_CODE = new byte[] { 1, 2, 3, 7, 8, 9, 0 };
		friendOdds = new int[] { 85, 10, 5, 75, 20, 5, 60, 30, 10 };
		friendAccuracy = new int[] { 10, 20, 0 };
		safeLevels = new int[3];
		winnings = new int[16];
		onlineScores = 0;
		highScoreKey = "high-score";
	}

	/**
	 * commandAction compares against saveCommand when the high-score name form is submitted.
	 */
	public Game(Utils parent) {
		super(parent);
		saveCommand = new Command(" ", Command.OK, 1);
		playerName = "";
	}

	/**
	 * The image loads only once. Every call still registers this screen as DialogScreen.owner.
	 */
	public final void loadBackground() throws Exception {
		if (background == null) {
			background = new ImageFrame("bg.png");
		}
		DialogScreen.owner = this;
	}

	/**
	 * Shared assets load only while Banner.font is still null, so repeat calls do nothing.
	 * lineHeight must be set here before init() lays out banners from it.
	 */
	public final void loadCommon() throws Exception {
		if (Banner.font == null) {
			Banner.init();
			DialogScreen.load();
			lineHeight = Banner.font.getHeight();
			labelPanel = new Sprite("label_panel");
			menuButton = new Sprite("menu");
			confirmButton = new Sprite("confirm");
			backButton = new Sprite("back");
			ellipse = new Sprite("ellipse");
			Banner.ellipse = ellipse;
			DialogScreen.cursor = new Sprite(confirmButton);
			DialogScreen.altCursor = new Sprite(backButton);
		}
	}

	/**
	 * Rebuilds the settings menu each time it opens. The pack entry appears only when withPacks is
	 * set and packs exist.
	 */
	private void buildSettingsMenu(boolean withPacks) {
		Vector items;
		(items = new Vector()).addElement(Utils.strings[17]);
		items.addElement(Utils.strings[20]);
		if (withPacks && Utils.installedPacks != null && !Utils.installedPacks.isEmpty()) {
			items.addElement(Utils.strings[195]);
		}
		String[] names = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			names[i] = (String) items.elementAt(i);
		}
		GameCanvas.settingNames = names;
		settingsMenu = new DialogScreen(Main.instance.canvas);
		settingsMenu.setMenu(Utils.strings[3], null, GameCanvas.settingNames, true, 0, this);
		int length = GameCanvas.settingNames.length;
		settingsMenu.checkedFlags = new boolean[length];
		for (int i = 0; i < length; i++) {
			// The sound and mode settings are found by reference equality with the same
			// strings[17] and strings[20] objects. Position i doubles as the index into
			// GameCanvas.settings, so these two items must stay first.
			if (GameCanvas.settingNames[i] == Utils.strings[17] || GameCanvas.settingNames[i] == Utils.strings[20]) {
				settingsMenu.setToggle(i, GameCanvas.settingNames[i], GameCanvas.settings[i]);
				settingsMenu.enabledItems[i] = false;
			}
		}
	}

	/**
	 * Loads assets and lays out the play screen. The banner geometry depends on the label panel,
	 * timer, yes button and lifeline sprite sizes, so those sprites load before the layout code.
	 */
	public final void init() throws Exception {
		loadScores();
		loadCommon();
		loadBackground();
		numbers = new Sprite("numbers");
		digitWidth = numbers.getWidth();
		digitHeight = numbers.getHeight();
		timer = new Sprite("timer");
		yesButton = new Sprite("yes");
		tickButton = new Sprite("tick");
		noButton = new Sprite("no");
		bar = loadBar();
		mainMenu = new DialogScreen(Main.instance.canvas);
		demoDialog = new DialogScreen(Main.instance.canvas);
		soundPrompt = new DialogScreen(Main.instance.canvas);
		soundPrompt.setMenu(Utils.strings[156], null, new String[] { Utils.strings[161], Utils.strings[162] }, true, 0,
				this);
		helpMenu = new DialogScreen(Main.instance.canvas);
		helpMenu.setMenu(Utils.strings[4], null,
				new String[] { Utils.strings[14], Utils.strings[15], Utils.strings[16] }, true, 0, this);
		helpText = new DialogScreen(Main.instance.canvas);
		try {
			// Settings are stored as one byte in which bit i holds GameCanvas.settings[i]. A
			// missing or unreadable record is ignored and the defaults stay.
			byte[] data = Utils.readRecord("settings");
			for (int i = 0; i < 2; i++) {
				GameCanvas.settings[i] = (data[0] & 1 << i) != 0;
			}
		} catch (Exception e) {
		}
		buildSettingsMenu(false);
		lifelines = new Sprite[3];
		for (int i = 0; i < 3; i++) {
			lifelines[i] = new Sprite(new StringBuffer().append("lifeline").append(i).toString());
		}
		for (int i = 0; i < prizes.length; i++) {
			// Label for each level from format string 48 + i, with strings[47] as its argument.
			prizes[i] = Utils.format(48 + i, new String[] { Utils.strings[47] });
		}
		scoreBanners = new Banner[2];
		scoreBanners[0] = new Banner(null, null, 0, 0, 0, (byte) 0, 0, this);
		scoreBanners[1] = new Banner(null, null, 0, 0, 0, (byte) 0, 0, this);
		normalBanners = new Banner[5];
		int count = 0;
		// The four answer rows stack upward from just above the label panel, each lineHeight + 3
		// tall. For example, a 320 px screen with a 20 px panel and lineHeight 16 gives 320 - 20 -
		// 76 + 3 - 8 = 219, so the answers sit at 219, 238, 257 and 276.
		int answersTop = super.screenHeight - labelPanel.getHeight() - answerBanners.length * (lineHeight + 3) + 3 - 8;
		for (int i = 0; i < 4; i++) {
			answerBanners[i] = new Banner(null, null, 0, answersTop + (lineHeight + 3) * i, 1, (byte) 0, 0, this);
			normalBanners[count] = answerBanners[i];
			count++;
		}
		int questionY = timer.getHeight() + 3 + 1;
		// The question banner fills the space between the timer row and the answers, leaving a 6
		// px gap above the first answer.
		questionBanner = new Banner(null, null, 0, questionY, 0, (byte) 1, answersTop - questionY - 6, this);
		normalBanners[4] = questionBanner;
		// Yes and no sit side by side, 8 px apart, centred on the bottom edge inside the question
		// banner. The single tick button takes the centre position of yes.
		int buttonY = questionBanner.y + questionBanner.height - yesButton.getHeight() - 1;
		int centre = questionBanner.x + questionBanner.width / 2;
		yesButton.setPosition(centre - yesButton.getWidth() - 4, buttonY);
		noButton.setPosition(centre + 4, buttonY);
		tickButton.setPosition(centre - yesButton.getWidth() / 2, buttonY);
		// The wide variant reaches down to the label panel. It is used when the question has more
		// lines than questionBanner can show.
		wideQuestionBanner = new Banner(null, null, 0, questionY, 0, (byte) 1,
				super.screenHeight - labelPanel.getHeight() - questionY - 2, this);
		wideQuestionBanner.setState((byte) 0);
		wideBanners = new Banner[1];
		wideBanners[0] = wideQuestionBanner;
		// Centres the lifeline icons vertically within the timer row.
		lifelineY = 1 + (timer.getHeight() - lifelines[0].getHeight()) / 2;
		// Ladder height is 10 px per row for levels 1..lastLevel, plus margins and the lifeline
		// strip drawn above the rows. With lastLevel 15 the row part is 10 * 17 - 2 = 168 px.
		ladderHeight = 10 * (lastLevel + 2) - 2 + lifelines[0].getHeight() + lifelineY;
	}

	/**
	 * Places the two score banners with their labels. forWin leaves an extra label line above for
	 * the win message.
	 */
	private void layoutScoreBanners(boolean forWin) {
		int total = (BitmapFont.lineHeight[0] + Banner.font.getHeight() + 1) * 2;
		int gap;
		int top;
		if (forWin) {
			// Example: height 320, lineHeights[0] 12 and font height 16 give total 58. The win
			// layout has gap (320 - 58 - 12) / 4 = 62 and top 150, so the second banner lands at
			// 150 + 16 + 62 + 13 = 241. The other layout has gap 87, top 100 and second banner at
			// 216.
			top = ((gap = (super.screenHeight - total - BitmapFont.lineHeight[0]) / 4) + BitmapFont.lineHeight[0]) * 2
					+ 2;
		} else {
			top = (gap = (super.screenHeight - total) / 3) + BitmapFont.lineHeight[0] + 1;
		}
		scoreBanners[0].setPosition(0, top);
		int secondTop = top + (Banner.font.getHeight() + gap + BitmapFont.lineHeight[0] + 1);
		scoreBanners[1].setPosition(0, secondTop);
	}

	public final void invalidate() {
		redraw = true;
	}

	/**
	 * Only requests the pause. onTick() builds and shows the pause menu on its next tick. Calls in
	 * state 0 or with false have no effect.
	 */
	public final void pauseGame(boolean pause) {
		if (state != 0 && pause) {
			pauseRequested = true;
		}
	}

	/**
	 * Runs after the sound prompt is answered. It returns to state 0 and rebuilds the main, online
	 * and connect menus from the current demo status and app properties.
	 */
	private void buildMenus() throws Exception {
		submitDialog = null;
		newGameDialog = null;
		gameOverDialog = null;
		state = 0;
		loadCount = 0;
		int i = 0;
		try {
			for (; i < 2; i++) {
				loadCount++;
			}
		} catch (Exception e) {
		}
		Vector items = new Vector();
		if (DemoScreen.isDemoMode()) {
			items.addElement(Utils.strings[247]);
			items.addElement(Utils.strings[145]);
		}
		String value;
		// The upsell item appears for modes 1 and 2. Mode 2 with a URL opens the URL directly when
		// chosen.
		if ((value = Utils.getAppProperty("ms-upSell")) != null) {
			upsellMode = Integer.parseInt(value);
			upsellUrl = Utils.getAppProperty("ms-upSellUrl");
		}
		if (upsellMode == 1 || upsellMode == 2) {
			items.addElement(Utils.strings[124]);
		}
		if (showLink) {
			items.addElement(Utils.strings[121]);
		}
		if (!DemoScreen.isDemoMode()) {
			items.addElement(Utils.strings[131]);
		}
		if (Utils.onlineEnabled && Utils.getAppProperty("ms-moreQuestions") != null) {
			items.addElement(Utils.strings[141]);
		}
		items.addElement(Utils.strings[191]);
		items.addElement(Utils.strings[1]);
		if (onlineScores > 0) {
			items.addElement(Utils.strings[2]);
		}
		items.addElement(Utils.strings[3]);
		items.addElement(Utils.strings[4]);
		items.addElement(Utils.strings[5]);
		items.addElement(Utils.strings[6]);
		String[] names = new String[items.size()];
		for (int j = 0; j < names.length; j++) {
			names[j] = (String) items.elementAt(j);
		}
		mainMenu.setMenu(null, null, names, true, 0, this);
		if (DemoScreen.demoFlag == 1) {
			demoDialog.setMessage(Utils.strings[247], Utils.strings[248], this);
		}
		Vector onlineItems;
		(onlineItems = new Vector()).addElement(Utils.strings[199]);
		// The second and third online items appear only when online play is enabled and the host
		// property is set.
		if (Utils.onlineEnabled && Utils.getAppProperty("Glu-Host") != null) {
			onlineItems.addElement(Utils.strings[200]);
			onlineItems.addElement(Utils.strings[201]);
		}
		onlineItems.addElement(Utils.strings[202]);
		String[] onlineNames = new String[onlineItems.size()];
		for (int j = 0; j < onlineNames.length; j++) {
			onlineNames[j] = (String) onlineItems.elementAt(j);
		}
		onlineMenu = new DialogScreen(Main.instance.canvas);
		onlineMenu.setMenu(Utils.strings[191], null, onlineNames, true, 0, this);
		onlineMenu.setParent(mainMenu, Screen.canvas);
		onlineMenu.setSoftKey((byte) 0, true);
		onlineMenu.setSoftKey((byte) 1, true);
		String[] connectItems = { Utils.strings[219], Utils.strings[220], Utils.strings[221] };
		connectMenu = new DialogScreen(Main.instance.canvas);
		connectMenu.setMenu(Utils.strings[217], null, connectItems, true, 0, this);
		connectMenu.setParent(mainMenu, Screen.canvas);
		connectMenu.setSoftKey((byte) 0, true);
		connectMenu.setSoftKey((byte) 1, true);
	}

	/**
	 * Picks the background track for the current phase. The friend and audience phases use their
	 * own cues. Levels below safeLevels[0], and the fastest-finger level, use track 1, or track 8
	 * once the game is won. Other levels use track 2, and only while reading, answering,
	 * confirming or waiting.
	 */
	private void playMusic() {
		if (state != 6 && state != 7) {
			if (level >= safeLevels[0] && level != 15) {
				if ((state == 1 || state == 2 || state == 5 || state == 9) && level <= lastLevel && !wonGame) {
					GameCanvas.playSound(3, 2);
				}
				return;
			}
			if (!wonGame) {
				GameCanvas.playSound(3, 1);
				return;
			}
			GameCanvas.playSound(3, 8);
			return;
		}
		if (state == 6 && step == 2) {
			GameCanvas.playSound(3, 1);
			return;
		}
		GameCanvas.playSound(3, 7);
	}

	/**
	 * Prepares a question for newLevel; number -1 draws the next one from the level's shuffle. It
	 * drops any cheque-animation assets, fills the banners, picks the reading or answering phase
	 * and saves progress.
	 */
	private void startQuestion(int newLevel, int number) throws Exception {
		endScreen = null;
		cheque = null;
		chequeNumbers = null;
		sparks = null;
		sparkInFront = null;
		spark = null;
		pen = null;
		sparkSpeedX = null;
		sparkSpeedY = null;
		sparkCount = 0;
		introPlayed = false;
		timeLimit = 40000;
		level = newLevel;
		question = loadQuestion(level, number);
		if (newLevel == 15) {
			// fastest finger: answers are shown shuffled and must be put in order
			timeLimit = 15000;
			chosenOrder = new byte[answerBanners.length];
			correctOrder = new byte[answerBanners.length];
			orderCount = 0;
			boolean[] taken = new boolean[4];
			// Fastest finger: banner i gets the answer from a free slot picked at random, and
			// correctOrder[slot] = i records which banner holds the slot-th correct answer.
			for (int i = 0; i < 4; i++) {
				StringBuffer letter;
				(letter = new StringBuffer()).append((char) (65 + i));
				answerLetters[i] = letter.toString();
				// skip counts free slots to pass over. For example, with slots 0 and 2 taken and
				// skip 1, the loop passes slot 1 and stops at slot 3.
				int skip = Utils.seededRandom(4 - i);
				int slot;
				for (slot = 0; slot < 4; slot++) {
					if (!taken[slot]) {
						if (skip <= 0) {
							break;
						}
						skip--;
					}
				}
				answerBanners[i].setText(answerLetters[i], question.answers[slot], 0);
				taken[slot] = true;
				correctOrder[slot] = (byte) i;
			}
			// The instruction banner is made once and reused on later fastest-finger rounds. Other
			// levels clear it so render() skips it.
			if (orderBanner == null) {
				orderBanner = new Banner(null, Utils.strings[100], 0, 0, 0, (byte) 0, 0, this);
				orderBanner.setPosition(0, (questionBanner.y - orderBanner.height) / 2);
				orderBanner.setState((byte) 1);
			}
		} else {
			orderBanner = null;
			for (int i = 0; i < 4; i++) {
				StringBuffer letter;
				(letter = new StringBuffer()).append((char) (65 + i));
				answerLetters[i] = letter.toString();
				answerBanners[i].setText(answerLetters[i], question.answers[i], 0);
			}
		}
		timeLeft = timeLimit;
		questionBanner.setText(null, question.text, 0);
		wideQuestionBanner.setText(null, question.text, 0);
		// A question longer than the normal banner starts in state 1 on the wide banner. The
		// player reads it first, and a key press moves to the answers.
		if (questionBanner.lines.length > questionBanner.maxLines) {
			questionScrolls = true;
			activeBanners = wideBanners;
			state = 1;
			showConfirm = true;
		} else {
			questionScrolls = false;
			activeBanners = normalBanners;
			state = 2;
		}
		selectedIndex = firstAnswer();
		setBannerState((byte) 0);
		timerStopped = false;
		// Progress is saved at the start of every question.
		saveGame();
	}

	/**
	 * Record layout: byte level, byte questionNumber, byte mask with bit i set when lifeline i is
	 * unused (frame 0), int score, int safeScore, UTF pack name. loadGame() reads the fields in
	 * this order. In demo mode nothing is saved from safeLevels[0] upward. Write failures are
	 * ignored.
	 */
	private void saveGame() {
		if (!DemoScreen.isDemoMode() || level < safeLevels[0]) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out;
				(out = new DataOutputStream(bytes)).writeByte(level);
				out.writeByte(questionNumber);
				byte unusedLifelines = 0;
				for (int i = 0; i < 3; i++) {
					if (lifelines[i].currentIndex == 0) {
						unusedLifelines |= 1 << i;
					}
				}
				out.writeByte(unusedLifelines);
				out.writeInt(score);
				out.writeInt(safeScore);
				out.writeUTF(Utils.currentPack);
				Utils.writeRecord(new StringBuffer().append(Utils.strings[122]).append("save")
						.append(Profiles.currentName()).toString(), bytes.toByteArray());
				out.close();
				Utils.writeSettings(0);
				return;
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * Draws value with the numbers sprite, one frame per digit and 1 px between digits, centred on
	 * (x, y). For example, 12 with 5 px digits is 11 px wide, so drawing starts 5 px left of x.
	 */
	private void drawNumber(Graphics graphics, int value, int x, int y, int anchor) {
		String digits = new StringBuffer().append("").append(value).toString();
		if ((anchor | 1) != 0) {
			x -= (digits.length() * (digitWidth + 1) - 1) / 2;
			y -= (digitHeight + 1) / 2;
		}
		int offset = 0;
		for (int i = 0; i < digits.length(); i++) {
			// Subtracting 48 turns the character '0'..'9' into frame index 0..9.
			int digit = digits.charAt(i) - 48;
			numbers.x = (short) (x + 0);
			numbers.y = (short) y;
			numbers.paintFrame(graphics, digit, 0, 0);
			x += digitWidth + 1;
		}
	}

	/**
	 * True when text holds only digits and commas; an empty string counts as numeric. It decides
	 * whether the cheque text uses the digit sprite or the bitmap font.
	 */
	private static boolean isNumeric(String text) {
		for (int i = 0; i < text.length(); i++) {
			char ch;
			if (((ch = text.charAt(i)) < '0' || ch > '9') && ch != ',') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Characters outside the digit frames, such as a comma, use the sprite's last frame. Nothing
	 * is drawn until the pen has reached the start of the text.
	 */
	private void drawChequeDigits(Graphics graphics, String text, int x, int y) {
		for (int i = 0; i < text.length(); i++) {
			int digit;
			if ((digit = text.charAt(i) - 48) >= chequeNumbers.getFrameCount() || digit < 0) {
				digit = chequeNumbers.getFrameCount() - 1;
			}
			if (pen.x >= chequeTextX) {
				chequeNumbers.paintFrame(graphics, digit, x, y);
			}
			x += chequeNumbers.getWidth();
		}
	}

	/**
	 * In state 2 with no button press in progress, confirm keys and the menu key press the
	 * on-screen button for 4 ticks. onTick() then acts on the press, so the pressed frame is
	 * visible first.
	 */
	public final void keyPressed(int keyCode, int action) {
		if (state == 2 && buttonTimer <= 0) {
			if (action != 16 && action != 64) {
				if (action == 128 && showMenu && !paused) {
					Utils.clearKeys();
					menuButton.setFrame(1);
					menuPressed = true;
					buttonTimer = 4;
				}
			} else {
				Utils.clearKeys();
				confirmButton.setFrame(1);
				confirmPressed = true;
				buttonTimer = 4;
			}
		}
		if (state == 2 && level != 15) {
			// Digits must match CHEAT_CODE in order. Any other key resets the sequence and
			// returns.
			if (keyCode - Canvas.KEY_NUM0 != CHEAT_CODE[cheatIndex]) {
				cheatIndex = 0;
				return;
			}
			cheatIndex++;
			if (cheatIndex >= CHEAT_CODE.length) {
				cheatIndex = 0;
				highlight(selectedIndex, false);
				// Jumps the highlight to the correct answer's index (answerIndex + 4). cheated
				// then keeps the game out of profile statistics and the high-score table.
				selectedIndex = question.answerIndex + 4;
				highlight(selectedIndex, true);
				Utils.isKeyPressed(16);
				cheated = true;
			}
		}
	}

	/**
	 * Moves focus forward through 0..7, wrapping from 7 to 0. It skips anything highlight()
	 * refuses, such as used lifelines, removed answers, or the question when it does not scroll.
	 * It stops if it comes back to the starting index.
	 */
	private void selectNext() {
		int start = this.selectedIndex;
		highlight(this.selectedIndex, false);
		do {
			this.selectedIndex++;
			if (this.selectedIndex > 7) {
				this.selectedIndex = 0;
			}
		} while (this.selectedIndex != start && !highlight(this.selectedIndex, true));
	}

	public final void showSoundPrompt() {
		Utils.show(soundPrompt);
	}

	/**
	 * Runs one game tick. Phase logic runs only once the active banners have fully slid in or out,
	 * so input waits for animations. After the phase logic, banner animation and the phase changes
	 * that follow an animation run every tick.
	 */
	public final void onTick() throws Exception {
		friendDialogShown = false;
		if (state == 0) {
			if (background == null) {
				loadBackground();
			}
			Utils.show(mainMenu);
			GameCanvas.playSound(3, 0);
			return;
		}
		// The press started in keyPressed has finished. Setting bit 0x10 in Utils.pendingKeys lets
		// the phase code below handle it as a confirm key this tick.
		if (confirmPressed && --buttonTimer <= 0) {
			confirmButton.setFrame(0);
			Utils.pendingKeys |= 0x10;
			confirmPressed = false;
		}
		if (menuPressed && --buttonTimer <= 0) {
			menuButton.setFrame(0);
			pauseRequested = true;
			menuPressed = false;
		}
		// The menu key or a pending pauseRequested skips the game logic and builds the pause menu
		// at the end of this method.
		if (!Utils.isKeyPressed(128) && !pauseRequested) {
			if (!bannersIn && !bannersOut) {
				redraw = true;
			} else {
				// The countdown runs during every phase until timerStopped is set, which happens
				// when an answer is locked or a fastest-finger round ends.
				if (!timerStopped && timeLeft > 0) {
					timeLeft -= 50;
				}
				// Any key ends reading. The banners slide out, and once all are out the animation
				// code switches to normalBanners.
				if (state == 1) {
					if (Utils.consumeAnyAction()) {
						setBannerState((byte) 6);
						Utils.clearKeys();
						state = 2;
					}
				} else if (state == 6) {
					// phone a friend
					if (--friendTimer <= 0) {
						// Friend call sequence. Step 0 shows the waiting text for a random 20-29
						// ticks, step 1 produces the reply, and step 2 waits for confirm or a tap.
						if (step == 0) {
							this.questionBanner.setText(null, Utils.strings[42], 0);
							friendTimer = 20 + Utils.seededRandom(10);
							step = 1;
							GameCanvas.handleCommand(1);
						} else if (step == 1) {
							StringBuffer letter = new StringBuffer();
							int roll = Utils.seededRandom(100);
							int oddsIndex = friendIndex * 3;
							String reply;
							// Example: friend 0 has odds 85, 10 and 5, so a roll below 15 above
							// safeLevels[0] gives an unsure reply. Friend 0's accuracy is 10, so
							// that reply names the correct letter only when the second roll is
							// under 10 and otherwise names the decoy. All other cases name the
							// correct answer with a confident line.
							if (roll < friendOdds[oddsIndex + 1] + friendOdds[oddsIndex + 2] && level > safeLevels[0]) {
								int guess;
								if ((guess = Utils.seededRandom(100)) < friendAccuracy[friendIndex]) {
									letter.append((char) (65 + question.answerIndex));
								} else {
									letter.append((char) (65 + question.decoyIndex));
								}
								reply = Utils.format(135 + friendIndex, new String[] { letter.toString() });
							} else {
								letter.append((char) (65 + question.answerIndex));
								reply = Utils.format(132 + friendIndex, new String[] { letter.toString() });
							}
							// The reply is laid out with room at the bottom for the tick button
							// drawn in step 2.
							this.questionBanner.setText(null, reply, yesButton.getHeight() + 3);
							friendTimer = 20;
							step = 2;
							yesButton.setFrame(1);
							showConfirm = true;
						} else if (step == 2
								&& (Utils.isKeyPressed(16) || Utils.isKeyPressed(64) || Utils.isKeyPressed(16384))) {
							this.questionBanner.setText(null, question.text, 0);
							state = 2;
							Utils.clearKeys();
							lifelines[1].setFrame(2);
							this.selectedIndex = firstAnswer();
							highlight(this.selectedIndex, true);
							playMusic();
						}
					}
				} else if (state == 2) {
					// When fastest-finger time runs out, the order reveal is skipped: step 2 goes
					// straight to the exit animation with the score unchanged.
					if (level == 15 && timeLeft <= 0) {
						revealTimer = 0;
						step = 2;
						revealIndex = 0;
						timerStopped = true;
						showConfirm = false;
						state = 14;
						GameCanvas.playSound(3, 6);
					}
					// Bit 4 moves backward only while a lifeline (index below 3) is focused; bit 1
					// always does. Bits 8 and 2 work the same way forward.
					if (Utils.isKeyPressed(4) && this.selectedIndex < 3 || Utils.isKeyPressed(1)) {
						int start = this.selectedIndex;
						highlight(this.selectedIndex, false);
						do {
							this.selectedIndex--;
							if (this.selectedIndex < 0) {
								this.selectedIndex = 7;
							}
						} while (this.selectedIndex != start && !highlight(this.selectedIndex, true));
					} else if (Utils.isKeyPressed(8) && this.selectedIndex < 3 || Utils.isKeyPressed(2)) {
						selectNext();
					} else if (Utils.isKeyPressed(16384)) {
						// A tap on the lifeline strip focuses an unused lifeline. A tap on an
						// answer focuses it. pointerSelected makes the next tick act on the
						// focused item.
						if (level != 15 && Screen.pointerY > lifelineY
								&& Screen.pointerY < lifelineY + lifelines[0].getHeight()) {
							// Uses the same centring as drawLifelines, so hit areas match the
							// drawn icons.
							int x = (super.screenWidth - lifelines[0].getWidth() * 3 - 2) / 2;
							for (int i = 0; i < 3; i++) {
								if (Screen.pointerX > x && Screen.pointerX < x + lifelines[0].getWidth()
										&& lifelines[i].currentIndex != 2) {
									if (this.selectedIndex >= 4) {
										this.activeBanners[this.selectedIndex - 4].setState((byte) 1);
									}
									this.selectedIndex = i;
									pointerSelected = true;
								}
								x += lifelines[i].getWidth() + 1;
							}
						}
						for (int i = 0; i < 4; i++) {
							if (Screen.pointerX > this.activeBanners[i].x
									&& Screen.pointerX < this.activeBanners[i].x + this.activeBanners[i].width
									&& Screen.pointerY > this.activeBanners[i].y
									&& Screen.pointerY < this.activeBanners[i].y + this.activeBanners[i].height
									&& answerBanners[i].text != null && answerBanners[i].state != 3) {
								// Clears the highlight on whatever was focused before, because
								// highlight() is not called on this path.
								if (this.selectedIndex > 3) {
									this.activeBanners[this.selectedIndex - 4].setState((byte) 1);
								} else if (this.selectedIndex < 3) {
									lifelines[this.selectedIndex].setFrame(0);
								}
								this.selectedIndex = i + 4;
								pointerSelected = true;
							}
						}
						Utils.clearKeys();
					} else if (Utils.isKeyPressed(16) || Utils.isKeyPressed(64) || pointerSelected) {
						// Opens the friend picker. handleEvent starts the call in state 6 when
						// the player accepts.
						if (this.selectedIndex == 1) {
							friendDialogShown = true;
							friendIndex = 0;
							friendChoice = 0;
							friendDialog = new DialogScreen(Main.instance.canvas);
							friendDialog.setMessage(Utils.strings[218], Utils.strings[225 + friendChoice], this);
							friendDialog.setSoftKey((byte) 0, true);
							friendDialog.setSoftKey((byte) 1, true);
							friendDialog.showPointer = true;
							Utils.show(friendDialog);
							buttonTimer = 4;
						} else if (this.selectedIndex == 0) {
							// 50:50
							for (int i = 0; i < answerBanners.length; i++) {
								// Keeps only the correct answer and the question's decoy. The
								// other two get null text and drop out of selection and the vote.
								if (i != question.answerIndex && i != question.decoyIndex) {
									answerBanners[i].setText(null, null, 0);
								}
							}
							lifelines[0].setFrame(2);
							this.selectedIndex = firstAnswer();
							highlight(this.selectedIndex, true);
						} else if (this.selectedIndex == 2) {
							// ask the audience
							setBannerState((byte) 6);
							// Example at level 5 with four answers: the correct answer gets 70 *
							// 10 / 15 = 46 and the rest share 54, so each visible answer gets a
							// random extra of up to share = 13. If the extras are 5, 9, 2 and 12,
							// then 26 is left; each answer gets 6 more, and the last 2 go to the
							// correct answer, totalling 100.
							int remaining = 4;
							for (int i = 0; i < audienceVotes.length; i++) {
								if (answerBanners[i].text == null) {
									remaining--;
								}
								audienceVotes[i] = 0;
							}
							audienceVotes[question.answerIndex] = 70 * (lastLevel - level) / lastLevel;
							int left;
							int share = (left = 100 - audienceVotes[question.answerIndex]) / remaining;
							for (int i = 0; i < audienceVotes.length; i++) {
								int vote = 0;
								if (answerBanners[i].text != null) {
									vote = Utils.seededRandom(share);
									audienceVotes[i] += vote;
								}
								left -= vote;
							}
							int even = left / remaining;
							for (int i = 0; i < audienceVotes.length; i++) {
								if (answerBanners[i].text != null) {
									audienceVotes[i] += even;
									left -= even;
								}
							}
							audienceVotes[question.answerIndex] += left;
							step = 0;
							waitTimer = 15;
							showConfirm = false;
							state = 7;
							resetButtons();
						} else if (this.selectedIndex == 3) {
							// The question is only focusable when it scrolls, and choosing it goes
							// back to the reading phase on the wide banner.
							setBannerState((byte) 6);
							state = 1;
						} else if (this.selectedIndex >= 4) {
							int answer = this.selectedIndex - 4;
							// Fastest finger: records the pick, marks the banner used, and moves
							// focus past the used banners and the question index. The last
							// remaining answer fills itself in.
							if (level == 15) {
								chosenOrder[orderCount] = (byte) answer;
								orderCount++;
								selectNext();
								if (this.selectedIndex == 3) {
									selectNext();
								}
								answerBanners[answer].setState((byte) 3);
								if (orderCount >= answerBanners.length - 1) {
									int last = this.selectedIndex - 4;
									chosenOrder[orderCount] = (byte) last;
									answerBanners[last].setState((byte) 3);
									revealTimer = 5;
									step = 0;
									revealIndex = 0;
									timerStopped = true;
									showConfirm = false;
									state = 14;
								}
							} else if (answerBanners[answer].text != null) {
								// From level 5 the final-answer prompt appears half the time; from
								// level 14 it always appears. For example, at level 10 a roll of
								// 30 prompts and a roll of 70 locks immediately.
								int roll = Utils.random(100);
								int chance = 50;
								if (level >= 14) {
									chance = 100;
								}
								if (level >= 5 && roll < chance) {
									if (pointerSelected) {
										answerBanners[this.selectedIndex - 4].setState((byte) 2);
									}
									state = 5;
									confirmChoice = 1;
									yesButton.setFrame(0);
									noButton.setFrame(1);
									this.questionBanner.setText(null, Utils.strings[39 + Utils.seededRandom(3)],
											yesButton.getHeight() + 3);
								} else {
									lockAnswer();
								}
							}
						}
						Utils.clearKeys();
						pointerSelected = false;
					}
				} else if (state == 14) {
					// fastest finger result reveal
					for (int i = 0; i < answerBanners.length; i++) {
						if (answerBanners[i].state == 6) {
							redraw = true;
						}
					}
					if (step == 0) {
						if (--revealTimer <= 0) {
							revealTimer = 4;
							step = 1;
						}
					} else if (step == 1) {
						if (--revealTimer <= 0) {
							revealTimer = 4;
							// A correct slot lights the right banner in state 5; a wrong one marks
							// the chosen banner in state 6.
							if (correctOrder[revealIndex] == chosenOrder[revealIndex]) {
								answerBanners[correctOrder[revealIndex]].setState((byte) 5);
							} else {
								answerBanners[chosenOrder[revealIndex]].setState((byte) 6);
							}
							revealIndex++;
							if (revealIndex >= answerBanners.length) {
								int allCorrect = 1;
								for (int i = 0; i < answerBanners.length; i++) {
									if (correctOrder[i] != chosenOrder[i]) {
										allCorrect = 0;
										break;
									}
								}
								// A perfect order scores in proportion to time left. For example,
								// 6000 of 15000 ms gives 2000 * 6000 / 15000 = 800. Any mistake
								// sets the score to zero.
								if (allCorrect != 0) {
									this.score += 2000 * timeLeft / timeLimit;
									revealTimer = 30;
									GameCanvas.playSound(3, 5);
								} else {
									this.score = 0;
									revealTimer = 40;
									GameCanvas.playSound(3, 6);
								}
								// Leaves 10 ticks before the exit animation after a success and 20
								// after a failure.
								revealTimer -= 20;
								step = 2;
							}
						}
					} else if (step == 2) {
						if (--revealTimer <= 0) {
							setBannerState((byte) 6);
							step = 3;
							revealTimer = 5;
						}
					} else if (step == 3 && --revealTimer <= 0) {
						fastestResultDialog = new DialogScreen(Main.instance.canvas);
						if (this.score == 0) {
							fastestResultDialog.setAlert(null, Utils.strings[102], this, true);
						} else {
							fastestResultDialog.setAlert(null,
									Utils.format(101,
											new String[] { new StringBuffer().append("").append(this.score).toString() }),
									this, true);
						}
						if (!cheated && this.score > Profiles.bestFastest[Profiles.current]) {
							Profiles.bestFastest[Profiles.current] = this.score;
						}
						fastestResultDialog.setSoftKey((byte) 0, true);
						fastestResultDialog.setSoftKey((byte) 1, false);
						Utils.show(fastestResultDialog);
						// The fastest-finger result carries into the main game. It becomes the
						// banked score and the next question starts at level 0.
						safeScore = this.score;
						level = 0;
						waitTimer = 1;
						state = 9;
					}
				} else if (state == 3) {
					// answer locked in
					if (--answerTimer <= 0) {
						if (step == 0) {
							// A wrong answer deletes this profile's save record and resets the
							// current pack, so the game cannot be resumed.
							if (question.answerIndex != this.selectedIndex - 4) {
								Utils.deleteRecord(new StringBuffer().append(Utils.strings[122]).append("save")
										.append(Profiles.currentName()).toString());
								Utils.currentPack = "-1";
								Utils.writeSettings(0);
								GameCanvas.playSound(3, 6);
								GameCanvas.playSound(3, 10);
							} else if (level < safeLevels[0]) {
								GameCanvas.playSound(3, 9);
							} else {
								GameCanvas.playSound(3, 5);
								GameCanvas.playSound(3, 9);
							}
							answerBanners[question.answerIndex].setState((byte) 4);
							step = 1;
							answerTimer = 12;
						} else if (step == 1) {
							answerBanners[question.answerIndex].setState((byte) 5);
							step = 2;
							answerTimer = 5;
						} else if (step == 2) {
							// Example: 20000 of 40000 ms left gives 1000 + 400, one unused
							// lifeline adds 1000, and level 3 adds 300, for 2700 in total.
							if (question.answerIndex == this.selectedIndex - 4) {
								if (!cheated) {
									Profiles.streak[Profiles.current]++;
								}
								this.score += 1000 + 800 * timeLeft / timeLimit;
								for (int i = 0; i < 3; i++) {
									if (lifelines[i].currentIndex == 0) {
										this.score += 1000;
									}
								}
								this.score += level * 100;
								level++;
								if (!cheated) {
									Profiles.totalTime[Profiles.current] += timeLimit - timeLeft;
								}
								// Reaching a safe level banks the score and starts the cheque
								// animation in state 13. Other levels show the score in state 8.
								if (isSafeLevel(level)) {
									safeScore = this.score;
								}
								scoreBanners[0].setText(null, prizes[level], 0);
								scoreBanners[1].setText(null, new StringBuffer().append("").append(this.score).toString(),
										0);
								// The final level also loads an end-screen image, doubles the
								// sparks and shortens the pause after the cheque. If the image
								// fails to load, the animation runs without it.
								if (isSafeLevel(level)) {
									delay = 30;
									int sparkTotal = 20;
									if (level == lastLevel) {
										wonGame = true;
										try {
											endScreen = new ImageFrame("endscreen.png");
											flashFrames = 1;
										} catch (Exception e) {
										}
										sparkTotal = 40;
										delay = 5;
									} else {
										wonGame = false;
									}
									cheque = new Sprite("cheque");
									cheque.setPosition(super.screenWidth, (super.screenHeight - cheque.getHeight()) / 2);
									int safeIndex = 0;
									for (int i = 0; i < safeLevels.length; i++) {
										if (level == safeLevels[i]) {
											safeIndex = i;
											break;
										}
									}
									// The cheque text comes from the string at 80 plus the index
									// of the safe level reached. strings[81] alone decides between
									// the digit sprite and the font.
									chequeText = Utils.strings[80 + safeIndex];
									String sample = Utils.strings[81];
									spark = new Sprite("spark");
									sparks = new Sprite[sparkTotal];
									sparkInFront = new boolean[sparkTotal];
									sparkSpeedY = new byte[sparkTotal];
									sparkSpeedX = new byte[sparkTotal];
									chequeNumbers = new Sprite("cheque_numbers");
									pen = new Sprite("pen");
									chequeNumeric = isNumeric(sample);
									pen.setPosition(-pen.getWidth(), super.screenHeight / 2 - pen.getHeight());
									if (chequeNumeric) {
										chequeTextWidth = chequeNumbers.getWidth() * chequeText.length();
										chequeTextHeight = chequeNumbers.getHeight();
									} else {
										chequeTextWidth = BitmapFont.stringWidth(1, chequeText);
										chequeTextHeight = BitmapFont.lineHeight[1];
									}
									// The text, and the pen's target, are centred horizontally on
									// the screen.
									chequeTextX = (super.screenWidth - chequeTextWidth) / 2;
									chequeState = 0;
									state = 13;
									setBannerState((byte) 6);
								} else {
									state = 8;
									delay = 30;
								}
								if (isSafeLevel(level)) {
									GameCanvas.playSound(3, 8);
								}
								saveGame();
							} else {
								// A wrong answer drops to the highest safe level reached and
								// restores the banked score. The money not won is added to the
								// profile's moneyLost.
								if (promptMode == 1 && level == 0) {
									gameOverPrompt = true;
								}
								// The prize the player was playing for, that is, the next level's
								// winnings, or the top prize on the last level.
								int reached = winnings[level == lastLevel ? level : level + 1];
								if (level >= safeLevels[1]) {
									level = safeLevels[1];
								} else if (level >= safeLevels[0]) {
									level = safeLevels[0];
								} else {
									level = 0;
								}
								this.score = safeScore;
								scoreBanners[0].setText(null, prizes[level], 0);
								scoreBanners[1].setText(null, new StringBuffer().append("").append(this.score).toString(),
										0);
								state = 10;
								levelCompleteTimer = 40;
								if (!cheated) {
									Profiles.moneyLost[Profiles.current] += reached - winnings[level];
									Profiles.gamesPlayed[Profiles.current]++;
									Profiles.totalWinnings[Profiles.current] += winnings[level];
									lastWinnings = winnings[level];
									if (this.score > Profiles.bestScore[Profiles.current]) {
										Profiles.bestScore[Profiles.current] = this.score;
									}
									Profiles.totalScore[Profiles.current] += this.score;
									int average;
									// At level 0 it divides by 1 instead, so a first-question loss
									// cannot divide by zero.
									if ((average = Profiles.totalTime[Profiles.current] / 1000
											/ (level == 0 ? 1 : level)) < Profiles.bestAverageTime[Profiles.current]) {
										Profiles.bestAverageTime[Profiles.current] = average;
									}
									if (Profiles.streak[Profiles.current] > Profiles.bestStreak[Profiles.current]) {
										Profiles.bestStreak[Profiles.current] = Profiles.streak[Profiles.current];
									}
									Profiles.streak[Profiles.current] = 0;
									Profiles.save();
								}
							}
							// Both outcomes end with the banners sliding out; the animation code
							// then shows scoreBanners for state 8 or 10.
							layoutScoreBanners(state == 12);
							setBannerState((byte) 6);
						}
					}
				} else if (state == 4) {
					// prize ladder
					if (ladderHeight > super.screenHeight) {
						if (step != 0 && step != 2) {
							if (step == 1) {
								ladderScroll -= 2;
								int bottom = super.screenHeight - ladderHeight;
								if (ladderScroll <= bottom) {
									ladderScroll = bottom;
									step = 2;
								}
								redraw = true;
							} else if (step == 3) {
								ladderScroll += 2;
								if (ladderScroll >= 0) {
									ladderScroll = 0;
									step = 4;
								}
								redraw = true;
							}
						} else if (--scrollDelay < 0) {
							step++;
							scrollDelay = 10;
						}
					}
					// Confirm leaves the ladder; the next question starts on the following tick
					// through state 9.
					if (Utils.isKeyPressed(16) || Utils.isKeyPressed(64)) {
						redraw = true;
						showConfirm = false;
						showLadder = false;
						state = 9;
						GameCanvas.playSound(3, 4);
						waitTimer = 1;
					}
				} else if (state == 7) {
					// audience result
					if (step == 0) {
						if (--waitTimer <= 0) {
							showConfirm = true;
							showAudience = true;
							redraw = true;
							step = 1;
							GameCanvas.playSound(3, 7);
							Utils.clearKeys();
						}
					} else if (step == 1 && (Utils.isKeyPressed(16) || Utils.isKeyPressed(64))) {
						showAudience = false;
						state = 2;
						this.selectedIndex = firstAnswer();
						lifelines[2].setFrame(2);
						setBannerState((byte) 0);
						Utils.clearKeys();
						if (level < safeLevels[0] && level >= 0) {
							playMusic();
						}
					}
				} else if (state == 5) {
					// final answer confirmation
					if (!Utils.isKeyPressed(4) && !Utils.isKeyPressed(8)) {
						if (Utils.isKeyPressed(16384)) {
							if (Screen.pointerY > yesButton.y && Screen.pointerY < yesButton.y + yesButton.getHeight()) {
								if (Screen.pointerX > yesButton.x && Screen.pointerX < yesButton.x + yesButton.getWidth()) {
									pointerSelected = true;
									confirmChoice = 0;
									yesButton.setFrame(1);
									noButton.setFrame(0);
								} else if (Screen.pointerX > noButton.x
										&& Screen.pointerX < noButton.x + noButton.getWidth()) {
									pointerSelected = true;
									confirmChoice = 1;
									yesButton.setFrame(0);
									noButton.setFrame(1);
								}
							}
							Utils.clearKeys();
						} else if (Utils.isKeyPressed(16) || Utils.isKeyPressed(64) || pointerSelected) {
							pointerSelected = false;
							if (confirmChoice == 0) {
								lockAnswer();
							} else {
								state = 2;
								Utils.clearKeys();
							}
							this.questionBanner.setText(null, question.text, 0);
						}
					} else {
						if (confirmChoice == 0) {
							confirmChoice = 1;
						} else {
							confirmChoice = 0;
						}
						yesButton.nextFrame();
						noButton.nextFrame();
					}
				} else if (state == 8) {
					// After the score display, levels from safeLevels[0] up show the prize ladder;
					// earlier levels go straight to the next question.
					if (--delay <= 0) {
						showScoreLabels = false;
						if (level >= safeLevels[0]) {
							step = 0;
							scrollDelay = 15;
							ladderScroll = 0;
							state = 4;
							setBannerState((byte) 6);
						} else {
							waitTimer = 1;
							setBannerState((byte) 6);
							state = 9;
							playMusic();
						}
					}
				} else if (state == 13) {
					// cheque animation
					for (int i = 0; i < sparkCount; i++) {
						sparks[i].setPosition(sparks[i].x - sparkSpeedX[i], sparks[i].y + sparkSpeedY[i]);
						sparks[i].nextFrame();
					}
					// Adds a spark every 3 ticks until all but one slot is used. The spark starts
					// just above the top, somewhere in the right three-quarters of the width. Only
					// on the final level are about half of them drawn in front of the cheque.
					if (++sparkTimer >= 3 && sparkCount < sparks.length - 1) {
						sparks[sparkCount] = new Sprite(spark);
						sparks[sparkCount].setSequence(SPARK_SEQUENCES[Utils.seededRandom(SPARK_SEQUENCES.length)]);
						sparks[sparkCount].setPosition(super.screenWidth / 4 + Utils.seededRandom(super.screenWidth * 3 / 4),
								-spark.getHeight() + 1);
						sparkSpeedX[sparkCount] = (byte) Utils.seededRandom(4);
						sparkSpeedY[sparkCount] = (byte) (4 + Utils.seededRandom(4));
						if (level == lastLevel) {
							sparkInFront[sparkCount] = Utils.randomInt() % 2 == 0;
						} else {
							sparkInFront[sparkCount] = false;
						}
						sparkCount++;
						sparkTimer = 0;
					}
					// Cheque phases: 0 slides in, 1 the pen writes, 2 pauses, 3 slides out, then a
					// final pause. The slide-in halves the remaining distance each tick, at least
					// 1 px; for example, a 200 px cheque on a 240 px screen goes 240, 130, 75, 48
					// and so on down to 20.
					if (chequeState == 0) {
						int target = (super.screenWidth - cheque.getWidth()) / 2;
						if (cheque.x > target) {
							int move;
							if ((move = (cheque.x - target) / 2) < 1) {
								move = 1;
							}
							cheque.setPosition(cheque.x - move, cheque.y);
						} else {
							chequeState = 1;
						}
					} else if (chequeState == 1) {
						// The pen approaches the text quickly, crosses it a quarter digit at a
						// time with random vertical jitter, then leaves the screen in whole-digit
						// steps.
						if (pen.x < chequeTextX) {
							int move;
							if ((move = (chequeTextX - pen.x) / 2) < chequeNumbers.getWidth() / 4) {
								move = chequeNumbers.getWidth() / 4;
							}
							pen.setPosition(pen.x + move, pen.y);
						} else if (pen.x < chequeTextX + chequeTextWidth) {
							pen.setPosition(pen.x + chequeNumbers.getWidth() / 4,
									Utils.randomInt() % chequeTextHeight / 2 + super.screenHeight / 2 - pen.getHeight());
						} else if (pen.x < super.screenWidth) {
							pen.setPosition(pen.x + chequeNumbers.getWidth(), super.screenHeight / 2 - pen.getHeight());
						} else {
							chequeState = 2;
						}
					} else if (chequeState == 2) {
						if (--delay <= 0) {
							chequeState = 3;
							delay = 20;
						}
					} else if (chequeState == 3) {
						// Starting from the centred position, the step grows as the cheque moves
						// further left, so the exit speeds up until the cheque is fully off
						// screen.
						int target = (super.screenWidth - cheque.getWidth()) / 2;
						if (cheque.x + cheque.getWidth() > 0) {
							int move;
							if ((move = (target - cheque.x) / 2) < 1) {
								move = 1;
							}
							cheque.setPosition(cheque.x - move, cheque.y);
						} else {
							chequeState = 4;
						}
					} else if (--delay <= 0) {
						if (DemoScreen.isDemoMode()) {
							Utils.screenState = 40;
							return;
						}
						endScreen = null;
						cheque = null;
						chequeNumbers = null;
						sparks = null;
						spark = null;
						pen = null;
						sparkSpeedX = null;
						sparkSpeedY = null;
						sparkCount = 0;
						// Winning the final level records the win. This code path runs only at
						// level lastLevel, so the average-time division below cannot hit zero.
						if (level == lastLevel) {
							state = 10;
							levelCompleteTimer = 60;
							showWinLabel = true;
							showMenu = false;
							showScoreLabels = true;
							showFinalLabels = true;
							layoutScoreBanners(true);
							this.activeBanners = scoreBanners;
							setBannerState((byte) 0);
							if (!cheated) {
								Profiles.gamesPlayed[Profiles.current]++;
								Profiles.wins[Profiles.current]++;
								Profiles.totalWinnings[Profiles.current] += winnings[level];
								Profiles.totalScore[Profiles.current] += this.score;
								lastWinnings = winnings[level];
								if (this.score > Profiles.bestScore[Profiles.current]) {
									Profiles.bestScore[Profiles.current] = this.score;
								}
								int average;
								if ((average = Profiles.totalTime[Profiles.current] / 1000
										/ level) < Profiles.bestAverageTime[Profiles.current]) {
									Profiles.bestAverageTime[Profiles.current] = average;
								}
								if (Profiles.streak[Profiles.current] > Profiles.bestStreak[Profiles.current]) {
									Profiles.bestStreak[Profiles.current] = Profiles.streak[Profiles.current];
								}
								Profiles.save();
							}
						} else {
							state = 8;
							delay = 30;
							showScoreLabels = true;
							this.activeBanners = scoreBanners;
							setBannerState((byte) 0);
						}
					}
					redraw = true;
				} else if (state == 10) {
					// The end-of-game score stays for 40 or 60 ticks, or until confirm is pressed.
					if (--levelCompleteTimer <= 0 || Utils.isKeyPressed(16) || Utils.isKeyPressed(64)) {
						showScoreLabels = false;
						showFinalLabels = false;
						showWinLabel = false;
						level = 0;
						state = 11;
						highScoreStep = 0;
						setBannerState((byte) 6);
					}
				} else if (state == 11) {
					// Runs once, guarded by highScoreStep. It removes the save and then shows the
					// game-over prompt, the new-high-score alert, or the main menu.
					if (highScoreStep == 0) {
						Utils.deleteRecord(new StringBuffer().append(Utils.strings[122]).append("save")
								.append(Profiles.currentName()).toString());
						Utils.currentPack = "-1";
						Utils.writeSettings(0);
						highScoreStep = 1;
						if (gameOverPrompt) {
							gameOverDialog = new DialogScreen(Main.instance.canvas);
							gameOverDialog.setMessage(Utils.strings[92], Utils.strings[93], this);
							gameOverDialog.setParent(mainMenu, Screen.canvas);
							gameOverDialog.setSoftKey((byte) 0, true);
							gameOverDialog.setSoftKey((byte) 1, false);
							Utils.show(gameOverDialog);
						} else if (!cheated && addScore(this.score)) {
							String[] args = { new StringBuffer().append("").append(scoreRank + 1).toString(),
									new StringBuffer().append("").append(this.score).toString() };
							highScoreDialog = new DialogScreen(Main.instance.canvas);
							highScoreDialog.setAlert(Utils.strings[24], Utils.format(25, args), this, true);
							highScoreDialog.setSoftKey((byte) 0, true);
							highScoreDialog.setSoftKey((byte) 1, false);
							Utils.show(highScoreDialog);
						} else {
							Utils.show(mainMenu);
							GameCanvas.playSound(3, 0);
						}
					}
				} else if (state == 9 && --waitTimer <= 0) {
					startQuestion(level, -1);
					showMenu = true;
				}
			}
			// banner slide animations
			int allOut = 1;
			int allIn = 1;
			int justOut = 0;
			int justIn = 0;
			for (int i = 0; i < this.activeBanners.length; i++) {
				byte before = this.activeBanners[i].state;
				this.activeBanners[i].update();
				byte after;
				if ((after = this.activeBanners[i].state) != 7) {
					allOut = 0;
				}
				if (before == 6 && after == 7) {
					justOut = 1;
				}
				if (after != 1) {
					allIn = 0;
				}
				if (before == 0 && after == 1) {
					justIn = 1;
				}
			}
			// bannersOut and bannersIn stay true and let the phase logic run. allOut and allIn are
			// narrowed to "arrived this tick" so the transitions below run once.
			if (allOut != 0) {
				bannersOut = true;
				allOut = justOut;
			}
			if (allIn != 0) {
				bannersIn = true;
				allIn = justIn;
			}
			// Once everything has slid out, the next banner set for the phase slides in; the
			// audience phase keeps the screen empty.
			if (allOut != 0) {
				Utils.clearKeys();
				if (state == 8) {
					showScoreLabels = true;
					this.activeBanners = scoreBanners;
					setBannerState((byte) 0);
					return;
				}
				if (state == 10) {
					showMenu = false;
					showScoreLabels = true;
					showFinalLabels = true;
					this.activeBanners = scoreBanners;
					setBannerState((byte) 0);
					return;
				}
				if (state == 2) {
					showConfirm = true;
					this.activeBanners = normalBanners;
					setBannerState((byte) 0);
					return;
				}
				if (state == 1) {
					showConfirm = true;
					this.activeBanners = this.wideBanners;
					setBannerState((byte) 0);
					return;
				}
				if (state == 7) {
					return;
				}
				if (state == 4) {
					showConfirm = true;
					showLadder = true;
					redraw = true;
					return;
				}
			} else if (allIn != 0) {
				Utils.clearKeys();
				if (state == 2 || state == 1) {
					// Music starts once per question when the banners first arrive, but only from
					// safeLevels[0] upward or at level 0.
					if (!introPlayed && (level >= safeLevels[0] || level == 0)) {
						introPlayed = true;
						playMusic();
					}
					showConfirm = true;
					highlight(this.selectedIndex, true);
					// Restores the used marks on fastest-finger picks, because sliding in resets
					// banner states.
					if (level == 15 && state == 2) {
						for (int i = 0; i < orderCount; i++) {
							answerBanners[chosenOrder[i]].setState((byte) 3);
						}
					}
				}
			}
			return;
		}
		// Pause menu. It is rebuilt on every pause so the walk-away and link items match the
		// current state.
		pauseRequested = false;
		pauseMenu = new DialogScreen(Main.instance.canvas);
		Vector items;
		(items = new Vector()).addElement(Utils.strings[130]);
		// Walk away is offered only while a normal question is settled and level is neither 0 nor
		// 15, so it always has a prize and a nonzero level to divide by.
		if ((state == 2 || state == 1) && (bannersIn || bannersOut) && level != 0 && level != 15) {
			items.addElement(Utils.strings[7]);
		}
		if (showLink) {
			items.addElement(Utils.strings[121]);
		}
		items.addElement(Utils.strings[1]);
		if (upsellMode == 1 || upsellMode == 2) {
			items.addElement(Utils.strings[124]);
		}
		if (onlineScores > 0) {
			items.addElement(Utils.strings[2]);
		}
		items.addElement(Utils.strings[3]);
		items.addElement(Utils.strings[4]);
		items.addElement(Utils.strings[5]);
		items.addElement(Utils.strings[147]);
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) items.elementAt(i);
		}
		pauseMenu.setPauseMenu(names, this, this);
		pauseMenu.setParent(this, Screen.canvas);
		GameCanvas.handleCommand(1);
		paused = true;
		Utils.show(pauseMenu);
		buttonTimer = 4;
	}

	/**
	 * Locks the focused answer (selectedIndex 4-7). The suspense delay is 10 ticks, or 15 above
	 * level 8, and the timer stops.
	 */
	private void lockAnswer() {
		showConfirm = false;
		step = 0;
		answerBanners[selectedIndex - 4].setState((byte) 3);
		answerTimer = 10;
		if (level > 8) {
			answerTimer += answerTimer >> 1;
		}
		state = 3;
		timerStopped = true;
	}

	/**
	 * Clears both settled flags, so phase logic pauses until the new animation finishes.
	 */
	private void setBannerState(byte newState) {
		bannersIn = false;
		bannersOut = false;
		for (int i = 0; i < activeBanners.length; i++) {
			activeBanners[i].setState(newState);
		}
	}

	/**
	 * Returns the index of the first answer that still has text. If none has, it returns 4, which
	 * is answer A.
	 */
	private int firstAnswer() {
		for (int i = 0; i < answerBanners.length; i++) {
			if (answerBanners[i].text != null) {
				return i + 4;
			}
		}
		return 4;
	}

	// indices 0-2 are the lifelines, 3 the question, 4-7 the answers
	private boolean highlight(int index, boolean on) {
		// Returns false when the index cannot take focus: the question when it does not scroll, a
		// removed or used answer, any lifeline on the fastest-finger level, or a used lifeline
		// (frame 2). Answers and the question use state 2 for focused and 1 for plain; lifelines
		// use frame 1 and frame 0.
		if (index >= 3) {
			int newState;
			if (on) {
				newState = 2;
			} else {
				newState = 1;
			}
			if (index == 3) {
				if (!questionScrolls) {
					return false;
				}
				questionBanner.setState((byte) newState);
			} else {
				int answer = index - 4;
				if (answerBanners[answer].text == null || answerBanners[answer].state == 3) {
					return false;
				}
				answerBanners[answer].setState((byte) newState);
			}
			return true;
		}
		if (level == 15) {
			return false;
		}
		if (lifelines[index].currentIndex == 2) {
			return false;
		}
		if (on) {
			lifelines[index].setFrame(1);
		} else {
			lifelines[index].setFrame(0);
		}
		return true;
	}

	/**
	 * Three icons centred as a group with 1 px gaps, offset vertically by top so the ladder can
	 * scroll them.
	 */
	public final void drawLifelines(Graphics graphics, int top) {
		int y = top + lifelineY;
		int x = (super.screenWidth - lifelines[0].getWidth() * 3 - 2) / 2;
		for (int i = 0; i < 3; i++) {
			lifelines[i].paint(graphics, x, y);
			x += lifelines[i].getWidth() + 1;
		}
	}

	public final void drawBackground(Graphics graphics) {
		if (background != null) {
			background.paint(graphics, 0, 0);
			return;
		}
		// Without a background image the screen is filled with a solid colour.
		graphics.setColor(1249814);
		graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
	}

	/**
	 * Linear search of safeLevels. An unset entry of 0 also makes level 0 count as safe.
	 */
	private static boolean isSafeLevel(int value) {
		for (int i = 0; i < safeLevels.length; i++) {
			if (safeLevels[i] == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws the prize ladder from lastLevel at the top down to level 1, 10 px per row, shifted by
	 * ladderScroll. Each row shows the level number right-aligned, a marker for levels reached,
	 * and the prize left-aligned.
	 */
	private void drawLadder(Graphics graphics) {
		int prizeWidth = BitmapFont.stringWidth(0, prizes[lastLevel]);
		int numberWidth = BitmapFont.stringWidth(0, new StringBuffer().append("").append(lastLevel).toString());
		int rowWidth = prizeWidth + numberWidth + ellipse.getWidth() + 4;
		int left = (super.screenWidth - rowWidth) / 2;
		int scroll = this.ladderScroll;
		drawLifelines(graphics, scroll);
		int y = scroll + (lifelines[0].getHeight() + lifelineY + 10);
		for (int row = lastLevel; row > 0; row--) {
			// Rows are drawn top to bottom, so the first one below the screen ends drawing.
			if (y >= super.screenHeight) {
				return;
			}
			// Skips rows that are still entirely above the top edge.
			if (y - 1 + 10 >= 0) {
				if (row == level) {
					Utils.setColor(graphics, 15907854);
					graphics.fillRect(left - 5, y + 1, rowWidth + 10, 11);
				}
				if (!isSafeLevel(row) && row != level) {
					Utils.setColor(graphics, 15907854);
				} else {
					Utils.setColor(graphics, 16777215);
				}
				BitmapFont.drawString(0, graphics, new StringBuffer().append("").append(row).toString(), left + numberWidth,
						y, 24);
				if (row == level) {
					Utils.setColor(graphics, 0);
				}
				BitmapFont.drawString(0, graphics, prizes[row], left + rowWidth - prizeWidth, y, 20);
				if (row <= level) {
					ellipse.paintFrame(graphics, 0, left + numberWidth + 2,
							2 + y + (BitmapFont.lineHeight[0] - ellipse.getHeight()) / 2);
				}
			}
			y += 10;
		}
	}

	public final void render(Graphics graphics) {
		if (state == 0) {
			return;
		}
		int timerX = super.screenWidth - timer.getWidth() - 1;
		// The background and static labels are drawn only when redraw is set; other parts are
		// drawn every frame over the previous picture.
		if (redraw) {
			drawBackground(graphics);
		}
		// The play view with lifelines, prize and timer is hidden during the ladder and the end
		// and cheque phases.
		if (!showLadder && state != 10 && state != 11 && state != 12 && state != 13) {
			if (level == 15 && orderBanner != null) {
				orderBanner.paint(graphics);
			}
			if (!showAudience && level != 15) {
				drawLifelines(graphics, 0);
			}
			if (state != 8 && state != 4 && state != 9) {
				if (!showAudience && redraw) {
					if (level != 15) {
						// Shows what the current question is worth, centred at the bottom.
						Utils.drawShadowedText(graphics, prizes[level + 1], super.screenWidth >> 1, super.screenHeight - 1 + 2,
								33);
					}
				}
				// Timer frame follows elapsed time. For example, 9 frames, a 40000 ms limit and
				// 10000 ms left give 30000 * 8 / 40000 = frame 6.
				int timerFrame = (timeLimit - timeLeft) * (timer.getFrameCount() - 1) / timeLimit;
				timer.paintFrame(graphics, timerFrame, timerX, 1);
				// Seconds are rounded up, so 1 ms left still shows 1.
				drawNumber(graphics, (timeLeft + 999) / 1000, timerX + (timer.getWidth() >> 1),
						1 + (timer.getHeight() >> 1), 3);
			}
		}
		// The end screen appears only on the final level. The first frame is a full-screen flash,
		// then the image and the ladder.
		if (state == 13) {
			if (endScreen != null && cheque.x < super.screenWidth) {
				if (flashFrames > 0) {
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);
					flashFrames--;
				} else {
					endScreen.paint(graphics, 0, 0);
					drawLadder(graphics);
				}
			}
			for (int i = 0; i < sparkCount; i++) {
				if (!sparkInFront[i]) {
					sparks[i].paint(graphics, 0, 0);
				}
			}
			cheque.paint(graphics, 0, 0);
			// Clipping at the pen's x reveals the cheque text only where the pen has already
			// passed, so it appears to be written.
			graphics.setClip(0, 0, pen.x, super.screenHeight);
			int chequeLeft = (super.screenWidth - cheque.getWidth()) / 2;
			if (chequeNumeric) {
				drawChequeDigits(graphics, chequeText, cheque.x - chequeLeft + chequeTextX,
						(super.screenHeight - chequeNumbers.getHeight()) / 2 + 0);
			} else {
				BitmapFont.drawStringColored(1, graphics, chequeText, cheque.x - chequeLeft + chequeTextX,
						cheque.y + 0 + (cheque.getHeight() - BitmapFont.lineHeight[1]) / 2, 20, 0);
			}
			graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
			for (int i = 0; i < sparkCount; i++) {
				if (sparkInFront[i]) {
					sparks[i].paint(graphics, 0, 0);
				}
			}
			if (chequeState == 1) {
				pen.paint(graphics, 0, 0);
			}
		}
		if (showLadder && redraw) {
			drawLadder(graphics);
		} else if (showFinalLabels && redraw) {
			if (showWinLabel) {
				BitmapFont.drawString(0, graphics, Utils.strings[45], super.halfWidth,
						scoreBanners[0].y / 2 - BitmapFont.lineHeight[0] + 0, 17);
			}
			BitmapFont.drawString(0, graphics, Utils.strings[44], scoreBanners[0].x + scoreBanners[0].width / 2,
					scoreBanners[0].y - BitmapFont.lineHeight[0], 17);
		} else if (showAudience && redraw) {
			// audience vote bar chart
			int cell;
			// The chart is an 8-cell grid, each cell bar.width - 4 wide. The four bars sit at the
			// odd cells 1, 3, 5 and 7.
			int gridWidth = (cell = bar.width - 4) * 8;
			int gridHeight = bar.height;
			int left = (super.screenWidth - gridWidth) / 2;
			int top = super.screenHeight - Math.max(confirmButton.getHeight(), BitmapFont.lineHeight[0] + 4) - gridHeight;
			int lineX = left + cell - 1;
			int lineY = top + cell - 1;
			int rows = bar.height / cell;
			Utils.setColor(graphics, 6850746);
			for (int i = 1; i < 8; i++) {
				graphics.fillRect(lineX, top, 2, gridHeight);
				lineX += cell;
			}
			for (int i = 1; i < rows; i++) {
				graphics.fillRect(left, lineY, gridWidth, 2);
				lineY += cell;
			}
			graphics.drawRect(left, top, gridWidth - 1, gridHeight - 1);
			for (int i = 0; i < 4; i++) {
				// Each bar is the bar image clipped from the bottom to its percentage. For
				// example, a 100 px grid at 46% shows 46 px.
				int barHeight = gridHeight * audienceVotes[i] / 100;
				int barX = left + 2 * i * cell + cell - bar.width / 2;
				graphics.setClip(barX, top + gridHeight - barHeight, bar.width, barHeight);
				bar.paint(graphics, barX, top);
				graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
				Utils.setColor(graphics, 15907854);
				int labelX = barX + bar.width / 2;
				int labelY = top + gridHeight + 2;
				BitmapFont.drawString(0, graphics, answerLetters[i], labelX, labelY, 17);
				if (i != 0) {
					ellipse.paintFrame(graphics, 1, left + 2 * i * cell - ellipse.getWidth() / 2,
							labelY + (BitmapFont.lineHeight[0] - ellipse.getHeight()) / 2);
				}
				Utils.setColor(graphics, 16777215);
				BitmapFont.drawString(0, graphics, new StringBuffer().append(audienceVotes[i]).append("%").toString(),
						labelX, top - 2, 33);
			}
		}
		if (showScoreLabels && redraw) {
			if (!showFinalLabels) {
				BitmapFont.drawString(0, graphics, Utils.strings[43], scoreBanners[0].x + scoreBanners[1].width / 2,
						scoreBanners[0].y - BitmapFont.lineHeight[0], 17);
			}
			BitmapFont.drawString(0, graphics, Utils.strings[36], scoreBanners[1].x + scoreBanners[1].width / 2,
					scoreBanners[1].y - BitmapFont.lineHeight[0], 17);
		}
		graphics.setClip(0, 0, super.screenWidth, super.screenHeight);
		for (int i = 0; i < activeBanners.length; i++) {
			// Index 4 is the question banner in normalBanners and is never blinked. During the
			// reveal, the answer now being revealed flashes by drawing it briefly in state 1.
			if (i == 4 || state != 14) {
				activeBanners[i].paint(graphics);
			} else if (activeBanners[i].state == 3) {
				// blink the answer currently being revealed
				if ((Utils.frameCount & 2) > 0 && i == chosenOrder[revealIndex]) {
					activeBanners[i].setState((byte) 1);
					activeBanners[i].paint(graphics);
					activeBanners[i].setState((byte) 3);
				} else {
					activeBanners[i].paint(graphics);
				}
			} else {
				activeBanners[i].paint(graphics);
			}
		}
		if (state == 5) {
			yesButton.paint(graphics, 0, 0);
			noButton.paint(graphics, 0, 0);
		} else if (state == 6 && step == 2) {
			tickButton.paintFrame(graphics, 0, 0, 0);
		}
		if (showConfirm && (state != 6 || step != 2)) {
			drawSoftKey(graphics, 64, confirmButton);
		}
		if (showMenu) {
			drawSoftKey(graphics, 128, menuButton);
		}
		redraw = false;
	}

	/**
	 * Confirm (64) goes in the left corner and menu (128) in the right, or the other way round
	 * when Utils.mirrorKeys is set. Other key values draw nothing.
	 */
	public final void drawSoftKey(Graphics graphics, int key, Sprite icon) {
		if (key == 64) {
			if (!Utils.mirrorKeys) {
				labelPanel.paintFrame(graphics, 0, 0, super.screenHeight - labelPanel.getHeight());
				icon.paint(graphics, 0, super.screenHeight - icon.getHeight());
				return;
			}
		} else {
			if (key != 128) {
				return;
			}
			if (Utils.mirrorKeys) {
				labelPanel.paintFrame(graphics, 0, 0, super.screenHeight - labelPanel.getHeight());
				icon.paint(graphics, 0, super.screenHeight - icon.getHeight());
				return;
			}
		}
		labelPanel.paintFrame(graphics, 1, super.screenWidth - labelPanel.getWidth(),
				super.screenHeight - labelPanel.getHeight());
		icon.paint(graphics, super.screenWidth - icon.getWidth(), super.screenHeight - icon.getHeight());
	}

	/**
	 * Reads one question for a level. Bundled resources are used when currentPack contains
	 * strings[206]; otherwise the pack's data block is used. Returns null if anything fails to
	 * read.
	 */
	private Question loadQuestion(int questionLevel, int number) {
		InputStream in = null;
		byte[] data = null;
		// Tries the name prefixed with strings[122] first, then the plain q<level>.bin or ff.bin
		// name.
		if (Utils.currentPack.indexOf(Utils.strings[206]) != -1) {
			String name;
			if (questionLevel == 15) {
				name = new StringBuffer().append(Utils.strings[122]).append("_").append("ff.bin").toString();
			} else {
				name = new StringBuffer().append(Utils.strings[122]).append("_").append("q").append(questionLevel)
						.append(".bin").toString();
			}
			if ((in = ResourceLoader.open(name)) == null) {
				String fallback;
				if (questionLevel == 15) {
					fallback = "ff.bin";
				} else {
					fallback = new StringBuffer().append("q").append(questionLevel).append(".bin").toString();
				}
				in = ResourceLoader.open(fallback);
			}
		} else if (questionLevel == 15) {
			data = Utils.getBlock(0, Utils.packData);
		} else {
			data = Utils.getBlock(1 + questionLevel, Utils.packData);
		}
		try {
			DataInputStream din;
			if (Utils.currentPack.indexOf(Utils.strings[206]) != -1) {
				din = new DataInputStream(in);
			} else {
				ByteArrayInputStream bytes = new ByteArrayInputStream(data);
				din = new DataInputStream(bytes);
			}
			// Stream layout: int count, then per question the text and four answers as UTF, plus
			// answerIndex and decoyIndex bytes except on level 15. Demo mode uses only the first 3
			// questions.
			int count = din.readInt();
			if (DemoScreen.isDemoMode()) {
				count = 3;
			}
			if (number < 0) {
				// pick the next question from a seeded shuffle kept per level
				int seed = -1;
				byte played = 0;
				try {
					ByteArrayInputStream bytes = new ByteArrayInputStream(Utils.readIndexedRecord("qqq", questionLevel));
					DataInputStream record;
					seed = (record = new DataInputStream(bytes)).readInt();
					played = record.readByte();
					record.close();
					if (played >= count) {
						seed = -1;
					}
				} catch (Exception e) {
				}
				if (seed == -1) {
					seed = (int) System.currentTimeMillis();
					played = 0;
				}
				boolean[] used = new boolean[count];
				Utils.setSeed(seed);
				// Replays the draws from the seed, so the same order comes back each time. For
				// example, with count 10 and played 2, three picks without replacement are made
				// and the third becomes the question.
				for (int i = 0; i <= played; i++) {
					int free = 0;
					int pick = Utils.seededRandom(count - i);
					for (int j = 0; j < count; j++) {
						if (!used[j]) {
							if (pick == free) {
								questionNumber = j;
								used[j] = true;
								break;
							}
							free++;
						}
					}
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out;
				(out = new DataOutputStream(bytes)).writeInt(seed);
				out.writeByte(played + 1);
				Utils.writeIndexedRecord("qqq", questionLevel, bytes.toByteArray());
				out.close();
			} else {
				questionNumber = number;
			}
			// Questions have no index, so earlier entries are read and discarded to reach
			// questionNumber.
			for (int i = 0; i < questionNumber; i++) {
				din.readUTF();
				din.readUTF();
				din.readUTF();
				din.readUTF();
				din.readUTF();
				if (questionLevel != 15) {
					din.readByte();
					din.readByte();
				}
			}
			String text = din.readUTF();
			String answerA = din.readUTF();
			String answerB = din.readUTF();
			String answerC = din.readUTF();
			String answerD = din.readUTF();
			byte answerIndex = 0;
			byte decoyIndex = 0;
			if (questionLevel != 15) {
				answerIndex = din.readByte();
				decoyIndex = din.readByte();
			}
			din.close();
			return new Question(text, answerA, answerB, answerC, answerD, answerIndex, decoyIndex, questionLevel);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Resets scores, lifelines and overlay flags and enters state 9. The first question then
	 * starts on the next tick. When GameCanvas.settings[1] is set, play opens with the
	 * fastest-finger round at level 15.
	 */
	private void newGame() {
		lastWinnings = 0;
		wonGame = false;
		cheated = false;
		submitDialog = null;
		newGameDialog = null;
		gameOverDialog = null;
		gameOverPrompt = false;
		newGameDialog = null;
		for (int i = 0; i < 3; i++) {
			lifelines[i].setFrame(0);
		}
		safeScore = 0;
		score = 0;
		if (GameCanvas.settings[1]) {
			level = 15;
		} else {
			level = 0;
		}
		waitTimer = 1;
		state = 9;
		Utils.show(this);
		GameCanvas.playSound(3, 3);
		// Counts as settled, so the state 9 countdown runs on the first tick even though no
		// banners exist yet.
		bannersOut = true;
		showMenu = false;
		showConfirm = false;
		menuPressed = false;
		showScoreLabels = false;
		showFinalLabels = false;
		showWinLabel = false;
		showAudience = false;
		showLadder = false;
		activeBanners = new Banner[0];
		buildSettingsMenu(false);
	}

	/**
	 * Restores level, lifelines, score, banked score and pack from the record written by
	 * saveGame(), then starts a question at that level. If anything fails, a notice returns to the
	 * main menu.
	 */
	private void loadGame() {
		try {
			byte[] data = Utils.readRecord(new StringBuffer().append(Utils.strings[122]).append("save")
					.append(Profiles.currentName()).toString());
			ByteArrayInputStream bytes = new ByteArrayInputStream(data);
			DataInputStream din;
			level = (din = new DataInputStream(bytes)).readByte();
			questionNumber = din.readByte();
			byte unusedLifelines = din.readByte();
			for (int i = 0; i < 3; i++) {
				// A clear bit means the lifeline was already used, so it shows as spent (frame 2).
				if ((unusedLifelines & 1 << i) == 0) {
					lifelines[i].setFrame(2);
				} else {
					lifelines[i].setFrame(0);
				}
			}
			score = din.readInt();
			safeScore = din.readInt();
			Utils.currentPack = din.readUTF();
			din.close();
			// A downloaded pack's data is reloaded before the question is read from it.
			if (Utils.currentPack.indexOf(Utils.strings[206]) == -1) {
				Utils.packData = Utils.loadPack(Utils.currentPack);
			}
			startQuestion(level, -1);
			Utils.show(this);
			if (level < safeLevels[0] && level > 0) {
				playMusic();
			}
			showMenu = true;
			menuPressed = false;
			showConfirm = false;
		} catch (Exception e) {
			DialogScreen notice;
			(notice = new DialogScreen(Main.instance.canvas)).setMessage(Utils.strings[130], Utils.strings[46], this);
			notice.setParent(mainMenu, Screen.canvas);
			Utils.show(notice);
		}
		showLadder = false;
		buildSettingsMenu(false);
	}

	public final void startNewGame() {
		newGame();
	}

	/**
	 * Lists the installed packs with a yes/no confirmation dialog behind them; both report to
	 * Utils.game. With no packs it only rebuilds the settings menu.
	 */
	private void showPackMenu(DialogScreen from) {
		if (Utils.installedPacks.size() == 0) {
			buildSettingsMenu(false);
			return;
		}
		String[] names = new String[Utils.installedPacks.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) Utils.installedPacks.elementAt(i);
		}
		packMenu = new DialogScreen(Main.instance.canvas);
		packMenu.setMenu(Utils.strings[195], null, names, true, 0, Utils.game);
		packMenu.setParent(from, Screen.canvas);
		Utils.show(packMenu);
		String[] options = { Utils.strings[161], Utils.strings[162] };
		packConfirmDialog = new DialogScreen(Main.instance.canvas);
		packConfirmDialog.setMenu(Utils.strings[203], null, options, true, 0, Utils.game);
		packConfirmDialog.setParent(packMenu, Screen.canvas);
	}

	/**
	 * Clears pause and any in-progress button press, so a stale press cannot fire after a dialog
	 * closes.
	 */
	public final void resetButtons() {
		paused = false;
		confirmPressed = false;
		menuPressed = false;
		buttonTimer = 0;
		confirmButton.setFrame(0);
		menuButton.setFrame(0);
	}

	/**
	 * Dispatches on which dialog finished. Action 0 is select or confirm, 1 is back, and 2 and 3
	 * are left and right where arrows are shown. Many branches compare item by reference with
	 * Utils.strings entries, so item must be the same String object that was placed in the menu.
	 */
	public final void handleEvent(DialogScreen dialog, int index, String item, byte action) throws Exception {
		int changed = 0;
		if (dialog == exitDialog) {
			exitDialog = null;
			Utils.stopRunning();
			return;
		}
		if (dialog == exitConfirmDialog) {
			exitConfirmDialog = null;
			if (action == 0) {
				return;
			}
			Utils.stopRunning();
			return;
		}
		if (dialog == fastestResultDialog) {
			fastestResultDialog = null;
			GameCanvas.playSound(3, 3);
			Utils.show(this);
			return;
		}
		if (dialog == scoresDialog) {
			scoresDialog = null;
			showScoreList((byte) 1, null, false, false, false);
			return;
		}
		if (dialog == quitDialog) {
			quitDialog = null;
			if (action == 0) {
				Utils.stopRunning();
				return;
			}
		} else {
			if (dialog == connectMenu) {
				return;
			}
			if (dialog == friendDialog) {
				// Accepting starts the call in state 6 with the chosen friend and an initial
				// 30-tick wait.
				if (action == 0) {
					friendDialogShown = false;
					this.questionBanner.setText(null, Utils.strings[222 + friendIndex], 0);
					step = 0;
					friendTimer = 30;
					state = 6;
					showConfirm = false;
					GameCanvas.playSound(3, 7);
					GameCanvas.playSound(3, 11);
					Utils.show(this);
					resetButtons();
					Utils.clearKeys();
				} else if (action == 1) {
					resetButtons();
					Utils.clearKeys();
					Utils.show(this);
				} else if (action == 2) {
					changed = 1;
					// Left and right cycle through friends 0-2 and rebuild the dialog with that
					// friend's description.
					if (--friendChoice < 0) {
						friendChoice = 2;
					}
				} else if (action == 3) {
					changed = 1;
					if (++friendChoice > 2) {
						friendChoice = 0;
					}
				}
				if (changed != 0) {
					friendIndex = friendChoice;
					friendDialog = new DialogScreen(Main.instance.canvas);
					friendDialog.setMessage(Utils.strings[218], Utils.strings[225 + friendChoice], this);
					friendDialog.setParent(dialog, Screen.canvas);
					friendDialog.setSoftKey((byte) 0, true);
					friendDialog.setSoftKey((byte) 1, true);
					friendDialog.showPointer = true;
					Utils.show(friendDialog);
					for (int i = 0; i < 10; i++) {
						friendDialog.update();
					}
					return;
				}
			} else {
				// Confirming with strings[161] wipes the current profile's statistics, saves, and
				// then connects with type 4.
				if (dialog == resetStatsDialog) {
					if (action == 0) {
						if (item == Utils.strings[161]) {
							Profiles.reset(Profiles.current);
							Profiles.save();
							Utils.showProfiles(4, onlineMenu, Utils.strings[202]);
							return;
						}
						Utils.show(onlineMenu);
						return;
					}
					Utils.show(onlineMenu);
					return;
				}
				if (dialog == quitGameDialog) {
					if (action == 0) {
						quitGameDialog = null;
						Utils.show(mainMenu);
						GameCanvas.playSound(3, 0);
						return;
					}
				} else {
					if (dialog == DemoScreen.menu) {
						if (action == 0) {
							if (item == Utils.strings[162]) {
								Utils.show(mainMenu);
								GameCanvas.playSound(3, 0);
								return;
							}
							if (DemoScreen.demoFlag == 1) {
								demoDialog.setParent(mainMenu, Screen.canvas);
								Utils.show(demoDialog);
								return;
							}
							DemoScreen.openDemoUrl();
							return;
						}
						Utils.show(mainMenu);
						GameCanvas.playSound(3, 0);
						return;
					}
					if (dialog == settingsMenu) {
						if (action == 0) {
							// Matches the toggle labels made of a setting name, a space and
							// strings[21] or strings[22]. index is both the menu row and the
							// settings slot.
							if (item.equals(new StringBuffer().append(Utils.strings[17]).append(" ").append(Utils.strings[21])
									.toString())
									|| item.equals(new StringBuffer().append(Utils.strings[17]).append(" ")
											.append(Utils.strings[22]).toString())
									|| item.equals(new StringBuffer().append(Utils.strings[20]).append(" ")
											.append(Utils.strings[21]).toString())
									|| item.equals(new StringBuffer().append(Utils.strings[20]).append(" ")
											.append(Utils.strings[22]).toString())) {
								int toggled = index;
								GameCanvas.settings[toggled] = !GameCanvas.settings[toggled];
								dialog.setToggle(index, GameCanvas.settingNames[index], GameCanvas.settings[toggled]);
								if (index == 0) {
									if (GameCanvas.settings[index]) {
										if (index == 0) {
											GameCanvas.playSound(3, 5);
										}
									} else {
										GameCanvas.handleCommand(1);
									}
								}
							}
							if (item.equals(Utils.strings[195])) {
								if (Utils.installedPacks.size() != 0) {
									showPackMenu(dialog);
									return;
								}
								DialogScreen notice;
								(notice = new DialogScreen(Main.instance.canvas)).setMessage(Utils.strings[197],
										Utils.strings[198], this);
								notice.setParent(dialog, Screen.canvas);
								notice.setSoftKey((byte) 0, false);
								notice.setSoftKey((byte) 1, true);
								Utils.show(notice);
								return;
							}
						} else {
							// Leaving settings saves the byte mask. For example, sound on with the
							// second setting off stores 1.
							byte[] data = new byte[1];
							for (int i = 0; i < 2; i++) {
								if (GameCanvas.settings[i]) {
									data[0] |= 1 << i;
								}
							}
							Utils.writeRecord("settings", data);
							resetButtons();
							// From the main menu with sound on, the menu music restarts. From the
							// pause menu, music stays off until play resumes.
							if (GameCanvas.settings[0] && !settingsFromPause) {
								GameCanvas.playSound(3, 0);
								return;
							}
							if (settingsFromPause) {
								GameCanvas.handleCommand(1);
								return;
							}
						}
					} else if (dialog == packMenu) {
						if (action == 0) {
							this.selectedPack = item;
							Utils.readSettings(0);
							// If the chosen name contains the current pack name, a warning is
							// shown first; otherwise the confirm dialog appears.
							if (this.selectedPack.indexOf(Utils.currentPack) != -1) {
								packSwitchDialog = new DialogScreen(Main.instance.canvas);
								packSwitchDialog.setMessage(Utils.strings[233], Utils.strings[234], this);
								packSwitchDialog.setParent(dialog, Main.instance.canvas);
								packSwitchDialog.setSoftKey((byte) 0, true);
								Utils.show(packSwitchDialog);
								return;
							}
							Utils.show(packConfirmDialog);
							return;
						}
					} else if (dialog == packSwitchDialog) {
						if (action == 0) {
							// Switching packs discards this profile's saved game, because the
							// saved pack no longer applies.
							Utils.selectPack(this.selectedPack);
							buildSettingsMenu(true);
							settingsMenu.setParent(mainMenu, Screen.canvas);
							settingsFromPause = false;
							Utils.deleteRecord(new StringBuffer().append(Utils.strings[122]).append("save")
									.append(Profiles.currentName()).toString());
							Utils.currentPack = "-1";
							Utils.writeSettings(0);
							Utils.show(settingsMenu);
							return;
						}
					} else {
						if (dialog == packConfirmDialog) {
							if (action == 0) {
								if (item == Utils.strings[161]) {
									Utils.selectPack(this.selectedPack);
									buildSettingsMenu(true);
									settingsMenu.setParent(mainMenu, Screen.canvas);
									settingsFromPause = false;
									Utils.show(settingsMenu);
									return;
								}
								Utils.show(packMenu);
								return;
							}
							showPackMenu(settingsMenu);
							return;
						}
						if (dialog == profileMenu) {
							// Profile chosen. With profileAction -1 it starts play: an unnamed
							// profile goes to name entry, one with a save offers to resume, and
							// one without a save goes to the pack menu or a new game. The other
							// actions need a named profile and otherwise show a notice.
							int invalid = 0;
							if (action == 0) {
								Profiles.current = index;
								if (profileAction == -1) {
									Utils.currentPack = Utils.strings[206];
									if (Profiles.names[Profiles.current].equals(Utils.strings[192])) {
										TextInput.mode = 0;
										nameEntryDialog = new DialogScreen(Main.instance.canvas);
										nameEntryDialog.setMenu(Utils.strings[194], null, new String[] { " " }, true, 0,
												Utils.game);
										nameEntryDialog.setParent(mainMenu, Main.instance.canvas);
										nameEntryDialog.setSoftKey((byte) 0, false);
										nameEntryDialog.setSoftKey((byte) 1, false);
										Utils.show(nameEntryDialog);
									} else {
										// A missing save record throws here, which sends control
										// to the catch branch below.
										try {
											if (dialog != pauseMenu) {
												Utils.readRecord(new StringBuffer().append(Utils.strings[122]).append("save")
														.append(Profiles.currentName()).toString());
											}
											resumeDialog = new DialogScreen(Main.instance.canvas);
											String[] options = { Utils.strings[162], Utils.strings[161] };
											resumeDialog.setMenu(Utils.strings[196], null, options, true, 0,
													Utils.game);
											resumeDialog.setParent(dialog, Screen.canvas);
											resumeDialog.setSoftKey((byte) 0, true);
											resumeDialog.setSoftKey((byte) 1, true);
											Utils.show(resumeDialog);
										} catch (Exception e) {
											if (Utils.installedPacks.size() > 0) {
												Utils.showPackMenu();
											} else {
												GameCanvas.handleCommand(1);
												startNewGame();
											}
										}
									}
								} else if (profileAction == 0) {
									if (Profiles.currentName().equals(Utils.strings[192])) {
										invalid = 1;
									} else {
										Profiles.showStats(Profiles.current, dialog);
									}
								} else if (profileAction == 1) {
									if (Profiles.currentName().equals(Utils.strings[192])) {
										invalid = 1;
									} else {
										Utils.screenState = 11;
									}
								} else if (profileAction != 2) {
									if (profileAction == 3) {
										if (Profiles.currentName().equals(Utils.strings[192])) {
											invalid = 1;
										}
									} else if (profileAction == 4) {
										if (Profiles.currentName().equals(Utils.strings[192])) {
											invalid = 1;
										} else {
											resetStatsDialog = new DialogScreen(Main.instance.canvas);
											resetStatsDialog.setParent(dialog, Screen.canvas);
											resetStatsDialog.setMenu(Utils.strings[203], null,
													new String[] { Utils.strings[161], Utils.strings[162] }, true, 0, this);
											Utils.show(resetStatsDialog);
										}
									}
								}
								if (invalid != 0) {
									DialogScreen notice;
									(notice = new DialogScreen(Main.instance.canvas)).setMessage(Utils.strings[192],
											Utils.strings[204], this);
									notice.setParent(dialog, Screen.canvas);
									notice.setSoftKey((byte) 0, false);
									notice.setSoftKey((byte) 1, true);
									Utils.show(notice);
								}
							}
							return;
						}
						if (dialog == highScoreDialog) {
							if (action == 0) {
								// Shows the local table with the new entry focused; each rank
								// takes two rows, so its row is scoreRank * 2. The list scrolls
								// when that row is below the visible part.
								showScoreList((byte) 0, mainMenu, false, true, false);
								scoresList.selected = scoreRank * 2;
								if (scoresList.selected >= scoresList.scrollOffset + scoresList.visibleCount) {
									scoresList.scrollOffset = scoresList.selected - scoresList.visibleCount + 1;
									scoresList.scrolled = true;
									scoresList.items[scoresList.selected].icon.setFrame(4);
								}
								scoresSelectable = true;
								scoresFromMenu = false;
								return;
							}
						} else if (dialog == scoresList) {
							if (action == 0) {
								if (GameCanvas.settings[0]) {
									GameCanvas.playSound(3, 0);
								}
								Utils.show(dialog.nextScreen);
								return;
							}
							// Left and right flip between the score and winnings columns and
							// rebuild the list, keeping the focused row.
							if (action == 2) {
								showLevelColumn = !showLevelColumn;
								showScoreList((byte) 0, dialog.nextScreen, scoresFromMenu, scoresSelectable, showLevelColumn);
								for (int i = 0; i < 10; i++) {
									scoresList.update();
								}
								scoresList.selected = index;
								return;
							}
							if (action == 3) {
								showLevelColumn = !showLevelColumn;
								showScoreList((byte) 0, dialog.nextScreen, scoresFromMenu, scoresSelectable, showLevelColumn);
								for (int i = 0; i < 10; i++) {
									scoresList.update();
								}
								scoresList.selected = index;
								return;
							}
							if (action == 1) {
								if (GameCanvas.settings[0] && dialog.nextScreen == mainMenu) {
									GameCanvas.playSound(3, 0);
								}
								Utils.show(dialog.nextScreen);
								return;
							}
						} else {
							// The first option turns sound on. The main menus can only be built
							// once that choice is known.
							if (dialog == soundPrompt) {
								if (dialog.selected == 0) {
									GameCanvas.settings[0] = true;
								} else {
									GameCanvas.settings[0] = false;
								}
								settingsMenu.setToggle(0, GameCanvas.settingNames[0], GameCanvas.settings[0]);
								buildMenus();
								Screen.canvas.restart();
								return;
							}
							if (dialog == helpMenu) {
								if (action == 0) {
									String key;
									if (Utils.mirrorKeys) {
										key = Utils.strings[105];
									} else {
										key = Utils.strings[104];
									}
									// Help page i uses format string 127 + i, filled three times
									// with the name of the select key.
									if (index == 0) {
										String text = Utils.format(127, new String[] { key, key, key });
										helpText.setMessage(item, text, this);
									} else {
										String text = Utils.format(127 + index, new String[] { key, key, key });
										helpText.setMessage(item, text, this);
									}
									helpText.setParent(dialog, Screen.canvas);
									Utils.show(helpText);
									return;
								}
							} else {
								if (dialog == newGameDialog) {
									newGame();
									return;
								}
								if (dialog == gameOverDialog) {
									newGame();
									Utils.show(this);
									return;
								}
								if (dialog == submitDialog) {
									if (action == 0) {
										if (submitting) {
											showNotice(Utils.strings[27]);
											return;
										}
										showNotice(Utils.strings[90]);
										return;
									}
									if (submitting) {
										submitting = false;
										showScores((byte) 0, returnScreen, false);
										submitPrompt = null;
										return;
									}
								} else if (dialog == resumeDialog) {
									// The options are shown as strings[162] then strings[161];
									// strings[161] resumes the saved game.
									if (action == 0) {
										if (item == Utils.strings[161]) {
											loadGame();
											return;
										}
										if (Utils.installedPacks.size() > 0) {
											Utils.showPackMenu();
											return;
										}
										startNewGame();
										return;
									}
								} else if (dialog == Utils.uploadList) {
									if (action == 0) {
										Utils.show(mainMenu);
										GameCanvas.playSound(3, 0);
										return;
									}
								} else if (dialog != Utils.resultDialog && dialog != Utils.failureDialog) {
									if (dialog == Utils.session) {
										return;
									}
									if (dialog == listDialog) {
										if (action == 0) {
											Screen.canvas.selectLanguage(dialog.selected);
											return;
										}
									} else if (dialog == Utils.updateList) {
										// Row 0 is the bundled question set and needs no pack
										// data; any other row loads the named pack first.
										if (action == 0) {
											Utils.currentPack = item;
											if (index == 0) {
												GameCanvas.handleCommand(1);
												Utils.packData = null;
												startNewGame();
												return;
											}
											Utils.packData = Utils.loadPack(item);
											startNewGame();
											return;
										}
									} else if (dialog != mainMenu && dialog != pauseMenu) {
										if (dialog == onlineMenu) {
											if (action == 1) {
												Utils.show(mainMenu);
												return;
											}
											if (action == 0) {
												// Maps the online item to a connection type;
												// strings[201] instead hands over to state 11
												// without connecting.
												int connectType = -1;
												int proceed = 1;
												if (item == Utils.strings[199]) {
													connectType = 0;
												} else if (item == Utils.strings[200]) {
													connectType = 1;
												} else if (item == Utils.strings[201]) {
													proceed = 0;
													Utils.screenState = 11;
												} else if (item == Utils.strings[202]) {
													connectType = 4;
												}
												if (proceed != 0) {
													Utils.showProfiles(connectType, dialog, item);
												}
												return;
											}
										} else if (dialog == Utils.onlineDialog) {
											if (action == 0) {
												Utils.screenState = 11;
												return;
											}
											if (action == 1) {
												Utils.show(onlineMenu);
												return;
											}
										} else {
											if (dialog == Utils.downloadList) {
												return;
											}
											if (dialog == submitPrompt) {
												if (action == 0) {
													if (promptMode == 1 && !submitted) {
														submitting = true;
														showNotice(Utils.strings[27]);
														return;
													}
													showSubmitted();
													return;
												}
												submitted = false;
												submitting = false;
												showScores((byte) 0, returnScreen, false);
												submitPrompt = null;
											}
										}
									} else if (action == 1) {
										// Back from the pause menu resumes play and its music.
										if (dialog == pauseMenu) {
											pauseMenu = null;
											paused = false;
											resetButtons();
											Utils.clearKeys();
											playMusic();
											return;
										}
									} else if (action == 0) {
										// In demo mode the buy item leads to the demo message or
										// the purchase, depending on DemoScreen.demoFlag.
										if (DemoScreen.isDemoMode() && item == DemoScreen.getOption(0)) {
											if (DemoScreen.demoFlag == 1) {
												demoDialog.setParent(dialog, Screen.canvas);
												Utils.show(demoDialog);
											} else {
												DemoScreen.openDemoUrl();
											}
										}
										// Main and pause menu items: each branch opens the
										// matching screen or dialog.
										if (item == Utils.strings[131]) {
											Utils.showProfiles(-1, mainMenu, Utils.strings[193]);
											return;
										}
										if (item == Utils.strings[145]) {
											if (DemoScreen.isDemoMode()) {
												DemoScreen.setMode(2);
												return;
											}
											Utils.screenState = 100;
											Utils.showProfiles(-1, mainMenu, Utils.strings[193]);
											return;
										}
										if (item == Utils.strings[141]) {
											if (!Utils.connectionAllowed) {
												Utils.screenState = 11;
												return;
											}
											if (Utils.hasDownloads()) {
												Utils.showDownloads();
												return;
											}
											Utils.startDownload();
											return;
										}
										if (item == Utils.strings[130]) {
											if (dialog == pauseMenu) {
												resetButtons();
												Utils.show(this);
												playMusic();
												Utils.clearKeys();
												return;
											}
										} else {
											if (item == Utils.strings[1]) {
												scoresSelectable = false;
												scoresFromMenu = true;
												showScores((byte) 0, dialog, true);
												return;
											}
											if (item == Utils.strings[2]) {
												showScores((byte) 1, dialog, true);
												return;
											}
											if (item == Utils.strings[3]) {
												if (dialog == pauseMenu) {
													buildSettingsMenu(false);
												} else {
													buildSettingsMenu(true);
												}
												settingsMenu.setParent(dialog, Screen.canvas);
												if (dialog == mainMenu) {
													settingsFromPause = false;
												} else {
													settingsFromPause = true;
												}
												Utils.show(settingsMenu);
												return;
											}
											if (item == Utils.strings[191]) {
												onlineMenu.setParent(dialog, Screen.canvas);
												onlineMenu.selected = 0;
												Utils.show(onlineMenu);
												return;
											}
											if (item == Utils.strings[4]) {
												helpMenu.setParent(dialog, Screen.canvas);
												Utils.show(helpMenu);
												return;
											}
											if (item == Utils.strings[5]) {
												String version = "";
												try {
													version = GameCanvas.midlet.getAppProperty("MIDlet-Version")
															.trim();
												} catch (Exception e) {
												}
												DialogScreen about;
												(about = new DialogScreen(Main.instance.canvas)).setMessage(item,
														Utils.format(126, new String[] { version }), this);
												about.setParent(dialog, Screen.canvas);
												Utils.show(about);
												return;
											}
											if (item == Utils.strings[124]) {
												if (upsellMode == 2 && upsellUrl != null && upsellUrl.length() > 0) {
													openUrl(upsellUrl);
													return;
												}
												DialogScreen upsell;
												(upsell = new DialogScreen(Main.instance.canvas)).setMessage(item,
														Utils.strings[125], this);
												upsell.setParent(dialog, Screen.canvas);
												Utils.show(upsell);
												return;
											}
											if (item == Utils.strings[121]) {
												openUrl(linkUrl);
												return;
											}
											if (item == Utils.strings[6]) {
												quitDialog = new DialogScreen(Main.instance.canvas);
												quitDialog.setMessage(Utils.strings[6], Utils.strings[103], this);
												quitDialog.setParent(dialog, Screen.canvas);
												quitDialog.setSoftKey((byte) 0, true);
												quitDialog.setSoftKey((byte) 1, true);
												Utils.show(quitDialog);
												return;
											}
											if (item == Utils.strings[147]) {
												quitGameDialog = new DialogScreen(Main.instance.canvas);
												quitGameDialog.setMessage(Utils.strings[147], Utils.strings[123], this);
												quitGameDialog.setParent(dialog, Screen.canvas);
												quitGameDialog.setSoftKey((byte) 0, true);
												quitGameDialog.setSoftKey((byte) 1, true);
												Utils.show(quitGameDialog);
												return;
											}
											if (item == Utils.strings[7]) {
												// walk away with the current winnings
												pauseMenu = null;
												scoreBanners[0].setText(null, prizes[level], 0);
												scoreBanners[1].setText(null,
														new StringBuffer().append("").append(this.score).toString(), 0);
												layoutScoreBanners(false);
												this.activeBanners = scoreBanners;
												setBannerState((byte) 0);
												state = 10;
												levelCompleteTimer = 40;
												showMenu = false;
												showScoreLabels = true;
												showFinalLabels = true;
												Utils.show(this);
												GameCanvas.playSound(3, 8);
												if (!cheated) {
													if (this.score > Profiles.bestScore[Profiles.current]) {
														Profiles.bestScore[Profiles.current] = this.score;
													}
													Profiles.gamesPlayed[Profiles.current]++;
													Profiles.totalWinnings[Profiles.current] += winnings[level];
													Profiles.totalScore[Profiles.current] += this.score;
													lastWinnings = winnings[level];
													int average;
													// The pause menu only offers walking away when level
													// is not 0, so this division is never by zero.
													if ((average = Profiles.totalTime[Profiles.current] / 1000
															/ level) < Profiles.bestAverageTime[Profiles.current]) {
														Profiles.bestAverageTime[Profiles.current] = average;
													}
													if (Profiles.streak[Profiles.current] > Profiles.bestStreak[Profiles.current]) {
														Profiles.bestStreak[Profiles.current] = Profiles.streak[Profiles.current];
													}
													Profiles.streak[Profiles.current] = 0;
													Profiles.save();
													return;
												}
											}
										}
									}
								} else if (action == 0) {
									// A failed online request goes to the main menu. A result
									// matching string 189 opens the pack menu on top of the
									// download menu.
									if (dialog == Utils.failureDialog) {
										Utils.show(mainMenu);
										GameCanvas.playSound(3, 0);
										return;
									}
									if (Utils.lastResult.equals(Utils.getText(189))) {
										showPackMenu(Utils.downloadList);
										return;
									}
									Utils.show(mainMenu);
									GameCanvas.playSound(3, 0);
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the score-submitted notice over the current screen.
	 */
	private void showSubmitted() {
		DialogScreen notice;
		(notice = new DialogScreen(Main.instance.canvas)).setMessage(Utils.strings[27], Utils.strings[30], this);
		Utils.show(notice);
		try {
			new StringBuffer().append("").append(scoreValues[0][scoreRank]).toString();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Fills both tables with placeholder rows, then overwrites table 0 from the record. A missing
	 * or short record leaves placeholders for the rows not read.
	 */
	private void loadScores() throws Exception {
		playerName = Utils.strings[23];
		scoreNames = new String[2][10];
		scoreValues = new int[2][10];
		scoreWinnings = new int[2][10];
		for (int i = 0; i < 10; i++) {
			scoreValues[0][i] = 0;
			scoreNames[0][i] = "- - -";
			scoreValues[1][i] = 0;
			scoreNames[1][i] = "- - -";
		}
		try {
			// Record layout: ten rows of int winnings, int score and UTF name, then the UTF player
			// name. addScore() writes the same layout.
			ByteArrayInputStream bytes = new ByteArrayInputStream(Utils.readRecord("hiscore"));
			DataInputStream din = new DataInputStream(bytes);
			for (int i = 0; i < 10; i++) {
				scoreWinnings[0][i] = din.readInt();
				scoreValues[0][i] = din.readInt();
				scoreNames[0][i] = din.readUTF();
			}
			playerName = din.readUTF();
			din.close();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Asks whether to submit the score online, with both soft keys active.
	 */
	private void showSubmitPrompt() {
		submitPrompt = new DialogScreen(Main.instance.canvas);
		submitPrompt.setMessage(Utils.strings[27], Utils.strings[28], this);
		submitPrompt.setSoftKey((byte) 0, true);
		submitPrompt.setSoftKey((byte) 1, true);
		Utils.show(submitPrompt);
	}

	/**
	 * Handles the two native text forms. saveCommand stores the high-score name; okCommand names
	 * the current profile and goes on to pack selection or a new game.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == saveCommand) {
			try {
				playerName = scoreNameField.getString();
				// An empty name shows a notice over the form and keeps the player on it.
				if (playerName.length() <= 0) {
					DialogScreen notice;
					(notice = new DialogScreen(Main.instance.canvas)).setMessage(Utils.strings[24], Utils.strings[26],
							this);
					notice.setParent(this, nameForm);
					Utils.show(notice);
					Screen.canvas.setScreen(Screen.canvas);
					return;
				}
				scoreNameField = null;
				nameForm = null;
				scoreNames[0][scoreRank] = playerName;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				// Writes the layout loadScores() reads: ten rows of int winnings, int score and UTF
				// name, then the player name.
				for (byte i = 0; i < 10; i++) {
					out.writeInt(scoreWinnings[0][i]);
					out.writeInt(scoreValues[0][i]);
					out.writeUTF(scoreNames[0][i]);
				}
				out.writeUTF(playerName);
				byte[] data = bytes.toByteArray();
				out.close();
				Utils.writeRecord("hiscore", data);
			} catch (Exception e) {
			}
			if (onlineScores == 1) {
				showSubmitPrompt();
			} else {
				showScoreList((byte) 0, mainMenu, false, false, false);
			}
			Screen.canvas.setScreen(Screen.canvas);
			return;
		}
		if (command == okCommand) {
			try {
				enteredName = nameField.getString();
				// An empty name, or one equal to the placeholder strings[192], returns to the
				// canvas without naming the profile.
				if (enteredName.length() <= 0 || enteredName.equals(Utils.strings[192])) {
					nameField = null;
					Screen.canvas.display.setCurrent(Screen.canvas);
					return;
				}
				nameField = null;
				Profiles.names[Profiles.current] = enteredName;
				Profiles.save();
				if (Utils.installedPacks.size() > 0) {
					Utils.showPackMenu();
				} else {
					GameCanvas.handleCommand(1);
					startNewGame();
				}
				Screen.canvas.display.setCurrent(Screen.canvas);
				return;
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * Inserts value at the first rank it strictly beats, shifts lower entries down and drops the
	 * tenth, then saves the table under the profile name. A tie therefore ranks below the existing
	 * entry. For example, 5000 against 9000, 5000, 3000 lands at rank 2. Returns false when it
	 * beats no rank.
	 */
	private boolean addScore(int value) {
		for (byte rank = 0; rank < 10; rank++) {
			if (value > scoreValues[0][rank]) {
				for (byte i = 9; i > rank; i--) {
					scoreValues[0][i] = scoreValues[0][i - 1];
					scoreNames[0][i] = scoreNames[0][i - 1];
					scoreWinnings[0][i] = scoreWinnings[0][i - 1];
				}
				scoreRank = rank;
				scoreValues[0][rank] = value;
				scoreWinnings[0][rank] = lastWinnings;
				try {
					scoreNames[0][scoreRank] = Profiles.currentName();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream out = new DataOutputStream(bytes);
					for (byte i = 0; i < 10; i++) {
						out.writeInt(scoreWinnings[0][i]);
						out.writeInt(scoreValues[0][i]);
						out.writeUTF(scoreNames[0][i]);
					}
					out.writeUTF(playerName);
					byte[] data = bytes.toByteArray();
					out.close();
					Utils.writeRecord("hiscore", data);
				} catch (Exception e) {
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Table 1 only shows a message and remembers where to return; table 0 opens the local list.
	 */
	private void showScores(byte table, Screen returnTo, boolean fromMenu) {
		this.scoreTable = table;
		if (this.scoreTable == 1) {
			onlineScoresDialog = new DialogScreen(Main.instance.canvas);
			onlineScoresDialog.setMessage(Utils.strings[2], Utils.strings[31], this);
			onlineScoresDialog.setParent(returnTo, Screen.canvas);
			Utils.show(onlineScoresDialog);
			try {
				new StringBuffer().append("").append(scoreValues[0][scoreRank]).toString();
			} catch (Exception e) {
			}
			this.returnScreen = returnTo;
			return;
		}
		showScoreList((byte) 0, returnTo, fromMenu, false, false);
	}

	/**
	 * Builds a two-column list with 20 rows: row i * 2 holds the rank and name, and row i * 2 + 1
	 * holds the score or, when showLevels is set, the winnings prefixed with strings[47].
	 */
	private void showScoreList(byte table, Screen parent, boolean fromMenu, boolean selectable, boolean showLevels) {
		String title;
		if (table == 0) {
			title = Utils.strings[1];
		} else {
			title = Utils.strings[2];
		}
		String[] labels = new String[scoreNames[table].length + scoreValues[table].length];
		String[] values = new String[scoreNames[table].length + scoreValues[table].length];
		for (int i = 0; i < 10; i++) {
			int row = i * 2;
			labels[row] = new StringBuffer().append("").append(i + 1).toString();
			values[row] = scoreNames[table][i];
			if (showLevels) {
				values[row + 1] = new StringBuffer().append(Utils.strings[47]).append(scoreWinnings[table][i]).toString();
			} else {
				values[row + 1] = new StringBuffer().append("").append(scoreValues[table][i]).toString();
			}
		}
		scoresList = new DialogScreen(Main.instance.canvas);
		scoresList.setMenu(title, labels, values, selectable, 0, this);
		scoresList.setParent(parent, Screen.canvas);
		// From a menu only the back key is active; after a game only the confirm key is.
		if (!fromMenu) {
			scoresList.setSoftKey((byte) 0, true);
			scoresList.setSoftKey((byte) 1, false);
		} else {
			scoresList.setSoftKey((byte) 0, false);
			scoresList.setSoftKey((byte) 1, true);
		}
		scoresList.step = 2;
		Utils.show(scoresList);
	}

	/**
	 * A message dialog using strings[91] as its body, with no parent set.
	 */
	private void showNotice(String title) {
		DialogScreen notice;
		(notice = new DialogScreen(Main.instance.canvas)).setMessage(title, Utils.strings[91], this);
		Utils.show(notice);
	}

	private static ImageFrame loadBar() throws Exception {
		return new ImageFrame("bar.png");
	}

	/**
	 * Stops the sound, asks the platform to open url, then closes the MIDlet whether or not the
	 * request threw.
	 */
	private static void openUrl(String url) {
		GameCanvas.handleCommand(1);
		try {
			try {
				GameCanvas.setOption(0, url);
			} catch (Exception e) {
			}
		} catch (Throwable e) {
			Main.instance.notifyDestroyed();
		}
		Main.instance.notifyDestroyed();
	}
}
