/*
 * Runs the game's main canvas. A thread started by the constructor calls update and then a
 * blocking repaint about every 60 ms, and the static screenState picks what both of them do:
 * startup loading, brand images, a splash screen, text menus, or the current Screen object. Key,
 * soft-key and pointer events OR action bits into pendingKeys, and the handler for the current
 * state consumes them. The class also holds shared helpers that other classes call: loading and
 * formatting the string table, word wrapping, saving settings and question packs in record stores,
 * random numbers and small drawing routines.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Most fields are static, so other classes reach them without a reference. instance points at the
 * one canvas that the constructor registers.
 */
public final class Utils extends GameCanvas implements Runnable, CommandListener {

    public static boolean musicOn;
    public static boolean soundEnabled;
    public boolean lightBackground;
    /**
     * Set by update when ticks arrive too far apart. The next loop pass in run clears it through
     * resetAfterStall.
     */
    public static boolean stalled;
    /**
     * When set, the next stall that update detects is dropped and this flag resets itself, so only
     * one stall is ignored.
     */
    public static boolean stallIgnored;
    /**
     * While true, key presses and releases only clear pending input and are never recorded.
     */
    public static boolean inputBlocked;
    public static int loopingSound;
    /**
     * Set by resetAfterStall. update then calls handleCommand(2) on each tick until that call
     * returns a non-zero value.
     */
    private boolean awaitingReply;
    public static boolean running;
    private long lastTickTime;
    private static String exitMessage;
    public static boolean paused;
    public static Utils instance;
    public static Random random;
    /**
     * Counts completed update ticks. paintSplash tests bit 4 of it to blink the prompt.
     */
    public static int frameCount;
    /**
     * Holds the clock value, truncated to int, when the last brand image was loaded. It paces the
     * brand sequence at two-second steps.
     */
    private int lastBrandTime;
    public static ImageFrame[] softKeyImages;
    public static ImageFrame[] sideArrows;
    public static ImageFrame[] portraits;
    public static Command leftCommand;
    public static Command rightCommand;
    /**
     * Is -1 until run sets it to 0. After that its value selects the branch taken in both update
     * and paint.
     */
    public static int screenState;
    /**
     * The state that state 4 goes back to once any action is pressed.
     */
    public static int nextState;
    public static Screen currentScreen;
    /**
     * Counts consecutive frames that ran over budget. paint draws nothing while this is positive.
     */
    public static int slowFrames;
    /**
     * The number n of the next brand<n>.png to load. restart resets it to 0.
     */
    public static int brandIndex;
    private static ImageFrame brandImage;
    public ImageFrame overlayImage;
    public ImageFrame logoImage;
    public ImageFrame splashBackground;
    public Banner splashBanner;
    private StringList languageMenu;
    private String[] languageNames;
    public static Game game;
    /**
     * Comes from the ms-skPos property being "1". It swaps the soft-key sides and which of the two
     * commands produces action 64 or 128.
     */
    public static boolean mirrorKeys;
    private static int savedTextHeight;
    public static StringList currentMenu;
    public static StringList mainMenu;
    public static StringList soundMenu;
    public static StringList settingsMenu;
    public static StringList upsellMenu;
    public static StringList storeMenu;
    public static StringList upsellOfferMenu;
    /**
     * The menu window: visibleItems is at most 3, firstVisibleItem is inclusive and
     * lastVisibleItem is exclusive.
     */
    private static int visibleItems;
    private static int firstVisibleItem;
    private static int lastVisibleItem;
    private static int[] levelValues;
    private static String[] levelLabels;
    /**
     * Saved in the settings record between the session count and the pack list.
     */
    private static String savedText;
    public static boolean muted;
    /**
     * Saved in the settings record and increased by one each time initialize runs.
     */
    private static int sessionCount;
    /**
     * A separate generator that setSeed can reseed, so seededRandom and randomInt can repeat a
     * sequence without disturbing random.
     */
    private static Random randomSource;
    public static String[] strings;
    /**
     * heldKeys holds the action bits currently held down. pendingKeys collects bits pressed since
     * the last consume and is cleared as a whole when one is matched.
     */
    private static int heldKeys;
    public static int pendingKeys;
    /**
     * The raw key code of the most recent accepted press.
     */
    public static int lastKey;

    /**
     * Names of installed packs, kept in the settings record. Each pack's data sits in a record
     * store named strings[122] plus the pack name.
     */
    public static Vector installedPacks;
    public static boolean dirty;
    /**
     * The full set of pack names. It is compared with installedPacks to list installable packs or
     * to detect that all are installed.
     */
    public static String[] packNames;
    public static DialogScreen availableList;
    public static DialogScreen downloadList;
    public static DialogScreen profileList;
    public static DialogScreen deleteList;
    public static DialogScreen uploadList;
    public static DialogScreen updateList;
    public static DialogScreen extraList;
    public static String currentPack;
    public static long lastSyncTime;
    public static int selectedPack;
    public static byte savedFlags;

    /**
     * Bytes of the current pack's record, or null for the bundled questions.
     */
    public static byte[] packData;
    public static String cachedText;

    // The online server client is not part of this version: nothing sets these, so the menu items
    // they gate stay hidden.
    public static boolean onlineEnabled;
    public static boolean connectionAllowed;
    public static DialogScreen session;
    public static String lastResult;
    public static DialogScreen resultDialog;
    public static DialogScreen failureDialog;
    public static DialogScreen onlineDialog;

    static {
        // -1 means no looping sound; state 4 restarts it only when this is not -1.
        loopingSound = -1;
        musicOn = true;
        soundEnabled = true;
        random = new Random();
        screenState = -1;
        slowFrames = 0;
        savedText = "";
        // Seeded from the clock so unseeded runs differ. setSeed overrides this.
        randomSource = new Random(System.currentTimeMillis());
        installedPacks = new Vector();
        currentPack = "";
        lastSyncTime = -1;
        selectedPack = -1;
        savedFlags = -1;
    }

    public Utils(Main midlet) {
        super(midlet);
        lightBackground = true;
        instance = this;
        inputBlocked = false;
        exitMessage = null;
        // Commands are added only if another class created them before this canvas is built.
        if (leftCommand != null) {
            addCommand(leftCommand);
        }
        if (rightCommand != null) {
            addCommand(rightCommand);
        }

        setCommandListener(this);
        // display and midlet are inherited. The canvas makes itself current before the loop thread
        // starts.
        display.setCurrent(this);
        // The thread runs run(). instance is already set, so code called from the loop can use it.
        Thread bThread = new Thread(this);
        bThread.start();

    }

    public final void run() {
        running = true;
        // State 0 makes the first tick call initialize.
        screenState = 0;
        while (running) {

            long currentTime = System.currentTimeMillis();

            try {
                // A stall is handled before the tick so the tick sees the reset input and the
                // awaitingReply flag.
                if (stalled) {
                    resetAfterStall();
                }

                if (!paused) {
                    update();
                    repaintNow();
                }
                // Measures update plus the blocking repaint, because repaintNow waits for paint to
                // finish.
                long elapsed = System.currentTimeMillis() - currentTime;

                // Frames are paced at 60 ms. For example, if the work took 20 ms the thread sleeps
                // 40 ms and one slow frame is forgiven. Work of 55 ms or more counts as a slow
                // frame instead.
                if (elapsed < 55) {
                    if (slowFrames > 0) {
                        slowFrames--;
                    }
                    Thread.sleep(60 - elapsed);
                    continue;
                }
                // On the first overlong frame of a run the thread yields once. Later ones just add
                // to the count.
                if (slowFrames == 0) {
                    Thread.yield();
                }
                slowFrames++;
            } catch (Exception e) {
            }
        }
        // Reached only after stopRunning sets running to false. Profiles and the shutdown command
        // run before the MIDlet is destroyed.
        Profiles.save();
        handleCommand(1);
        if (exitMessage != null) {
            try {
                // exitMessage is passed to setOption(0, ...) before exit, the same way the upsell
                // URL is passed before stopping.
                setOption(0, exitMessage);
            } catch (Exception e2) {
            }
        }
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    private void update() {
        try {

            long t1 = System.currentTimeMillis();
            // a gap of more than two seconds between ticks means the app was suspended
            if (!stalled && screenState != 3 && screenState != 4 && screenState != 0) {
                stalled = t1 - lastTickTime > 2000;
                // Clearing both flags here cancels this one stall and lets the next one be
                // detected.
                if (stallIgnored && stalled) {
                    stalled = false;
                    stallIgnored = false;
                }
            }
            // This is updated on every tick, including states 0, 3 and 4 where the check is
            // skipped. Time spent loading in those states is therefore not counted once the state
            // changes.
            lastTickTime = t1;

            if (awaitingReply) {
                awaitingReply = handleCommand(2) == 0;
            }
            switch (screenState) {
                case 0:
                    initialize();
                    break;
                case 2:
                    handleStart();
                    break;
                case 4:
                    // Any action leaves the paused screen. The game's buttons are reset and
                    // pauseRequested is set so the game does not resume on its own.
                    if (consumeAnyAction()) {
                        screenState = nextState;
                        // Returns to nextState and restarts the looping sound before input is
                        // cleared and the game restarted.
                        if (loopingSound != -1) {
                            playSound(3, loopingSound);
                        }
                        clearKeys();
                        if (game != null) {
                            game.resetButtons();
                            game.pauseRequested = true;
                        }
                    }
                    break;
                case 5:
                    showBrand(false);
                    break;
                case 10:
                    handleMenuInput();
                    break;
                case 30:
                    DemoScreen.handleKeys();
                    break;
                case 40:
                    // In demo mode, control passes to DemoScreen: mode 4 when the store menu is
                    // current, otherwise mode 3. Outside demo mode the menu state resumes.
                    if (DemoScreen.isDemoMode()) {
                        DemoScreen.setMode(currentMenu == storeMenu ? 4 : 3);
                    } else {
                        screenState = 10;
                    }
                    break;
                case 100:
                    if (currentScreen != null) {
                        currentScreen.onTick();
                        // While text entry is active it is fed each tick. The branch acts only
                        // once TextInput.update returns a non-null string.
                        if (TextInput.mode != -1) {
                            savedText = TextInput.update();
                            if (savedText != null) {
                                switch (TextInput.mode) {
                                    case 0:
                                        // Mode 0 is profile name entry. The name replaces the
                                        // current profile's entry and is saved before moving on:
                                        // to the pack chooser if any pack is installed, or else
                                        // straight into a new game.
                                        Profiles.names[Profiles.current] = savedText;
                                        Profiles.save();
                                        if (Utils.installedPacks.size() > 0) {
                                            Utils.showPackMenu();
                                        } else {
                                            handleCommand(1);
                                            game.startNewGame();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                TextInput.clear();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // Skipped when anything above throws, so frameCount counts only ticks that completed.
            frameCount++;
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g2) {
        // Overlong frames skip drawing to catch up, but super.paint still runs.
        if (slowFrames > 0) {
            return;
        }
        try {
            switch (screenState) {
                case 2:
                    paintSplash(g2);
                    break;
                case 3:
                case 40:
                    fillBackground(g2, 0);
                    BitmapFont.load(0);
                    // Shift binds looser than minus, so this is (140 - lineHeight) >> 1. A
                    // 12-pixel line gives y 64. Anchor 17 is the HCENTER|TOP pair, centred on x
                    // 64.
                    BitmapFont.drawString(0, g2, strings == null ? "..." : strings[35], 64, 140 - BitmapFont.lineHeight[0] >> 1, 17);
                    break;
                case 4:
                    fillBackground(g2, 0);
                    // bitmapFonts is inherited. Without it, font 1 is used and the colour is set
                    // to white first.
                    if (bitmapFonts) {
                        BitmapFont.drawString(0, g2, strings[37], 64, 140 - BitmapFont.lineHeight[0] >> 1, 17);
                    } else {
                        g2.setColor(0xffffff);
                        BitmapFont.drawString(1, g2, strings[37], 64, 140 - BitmapFont.lineHeight[0] >> 1, 17);
                    }
                    break;
                case 5:
                    paintBrand(g2);
                    break;
                case 11:
                    fillBackground(g2, 0);
                    BitmapFont.drawString(0, g2, strings[146], 64, 140 - BitmapFont.lineHeight[0] >> 1, 17);
                    break;
                case 30:
                    DemoScreen.paint(g2);
                    break;
                case 100:
                    if (currentScreen != null) {
                        currentScreen.render(g2);
                        if (TextInput.mode != -1) {
                            // The name entry dialog is marked for redraw on every frame while the
                            // input overlay is drawn over it.
                            game.nameEntryDialog.redraw = true;
                            TextInput.paint(g2, menuBase);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        super.paint(g2);
    }

    private void initialize() {
        // Shows the loading frame once before the blocking loads below.
        refreshFrame();

        // The soft-key strip is cut into 9 frames. drawSoftKeys uses frames 0, 1, 2, 6 and 7.
        softKeyImages = new ImageFrame(ResourceLoader.loadById(65587)).split(9);
        sideArrows = new ImageFrame(ResourceLoader.loadById(65580)).split(2);

        // Portraits are optional: when this resource returns null, portraits stays null.
        byte[] portraitData = ResourceLoader.loadById(-1);
        if (portraitData != null) {
            portraits = new ImageFrame(portraitData).split(3);
        }

        BitmapFont.load(0);
        BitmapFont.load(1);
        BitmapFont.load(2);
        BitmapFont.load(3);
        handleCommand(0);

        String prop;
        if ((prop = getAppProperty("ms-skPos")) != null) {
            mirrorKeys = prop.equals("1");
        }

        // Restores the saved session count, music flag, text, pack list and pack selection before
        // the game object is built.
        readSettings(0);
        sessionCount++;

        try {
            game = new Game(this);
            game.loadBackground();
            game.loadCommon();
            // If Game construction or loading throws, screenState stays 0, so the next tick runs
            // initialize again.
            screenState = 100;
        } catch (Exception e) {
        }
        loadLanguage();
    }

    /**
     * Paints the loading frame, then hands over to a Preloader while the state becomes 100.
     */
    private void showLoading() {
        refreshFrame();
        new Preloader(this);
        screenState = 100;
    }

    /**
     * Restarts the brand sequence from brand0.png with input cleared.
     */
    public final void restart() {
        brandIndex = 0;
        clearKeys();
        screenState = 5;
        showBrand(true);
    }

    private static void clearBrand() {
        brandImage = null;
    }

    private void showBrand(boolean isNew) {
        boolean showSplash = false;
        // Action 64 skips the remaining brand images and goes straight to the splash.
        if (!isNew && isKeyPressed(64)) {
            showSplash = true;
        } else if ((int) System.currentTimeMillis() - lastBrandTime > 2000 || isNew) {
            try {
                if (brandImage != null) {
                    // The first brand image is painted on white. Once one has been shown, later
                    // ones are painted on black.
                    lightBackground = false;
                }
                brandImage = null;
                byte[] data;
                if ((data = ResourceLoader.load("brand" + brandIndex + ".png")) != null) {
                    brandImage = new ImageFrame(data);
                }
                // A missing brand file ends the sequence. For example, with brand0 and brand1
                // present, the third load finds nothing and opens the splash.
                if (brandImage == null) {
                    showSplash = true;
                }
                brandIndex++;
                lastBrandTime = (int) System.currentTimeMillis();
            } catch (Exception e2) {
                showSplash = true;
            }
        }
        if (showSplash) {
            clearBrand();
            showSplash();
        }
    }

    private void paintBrand(Graphics g2) {
        if (lightBackground) {
            fillBackground(g2, 0xffffff);
        } else {
            fillBackground(g2, 0);
        }
        if (brandImage != null) {
            // Centres the image in the 128x140 area. For example, a 100-pixel-wide image is drawn
            // at x 14.
            brandImage.paint(g2, 128 - brandImage.width >> 1, 140 - brandImage.height >> 1);
        }
        drawSoftKeys(g2, 8);
    }

    private static void fillBackground(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 128, 140);
    }

    private static void enterGame() {
        screenState = 100;
        game.showSoundPrompt();
    }

    private void showSplash() {
        // strings[122] selects a localised logo file. logo.png is used when none exists for it.
        playSound(3, 0);
        clearKeys();
        splashBackground = new ImageFrame(ResourceLoader.load("splash_glu_strip.png"));

        byte[] b;
        if ((b = ResourceLoader.load("logo_" + strings[122] + ".png")) == null) {
            b = ResourceLoader.load("logo.png");
        }
        logoImage = new ImageFrame(b);
        splashBanner = new Banner(null, strings[184], 0, 90, 0, (byte) 0, 0, game);
        splashBanner.setState((byte) 2);
        screenState = 2;
    }

    private void handleStart() {
        // Any pending action leaves the splash. The logo images are dropped, the game background
        // is reloaded if missing, and loading begins.
        if (consumeAnyAction()) {
            clearOverlays();
            if (game.background == null) {
                try {
                    game.loadBackground();
                } catch (Exception e) {
                }
            }
            clearKeys();
            show(game);
            showLoading();
        }
    }

    private void paintSplash(Graphics g2) {
        fillBackground(g2, 0x693A);
        // The strip is anchored to the bottom edge of the 140-pixel area.
        splashBackground.paint(g2, 0, 140 - splashBackground.height);
        logoImage.paint(g2, 128 - logoImage.width >> 1, 10);
        splashBanner.paint(g2);
        int lineHeight = BitmapFont.lineHeight[0];
        if (DemoScreen.isDemoMode()) {
            BitmapFont.drawString(0, g2, strings[145], 64, 2, 17);
        }
        // blinking prompt
        if ((frameCount & 4) != 0) {
            // Blinks by frame count: bit 4 is on for 4 ticks and off for 4, about 240 ms each at
            // 60 ms ticks.
            BitmapFont.drawString(0, g2, strings[37], 64, 140 - (lineHeight << 1), 17);
        }
    }

    private void clearOverlays() {
        overlayImage = null;
        logoImage = null;
    }

    private void loadLanguage() {
        // Three cases: ms-multiLang "1" offers a choice read from multi.dat, any other value names
        // the language file directly, and no property at all means lang.dat.
        String prop = getAppProperty("ms-multiLang");
        if (prop != null) {
            if (prop.equals("1")) {
                try {
                    byte[] data = ResourceLoader.load("multi.dat");
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                    // multi.dat holds a count, then that many display labels, then that many file
                    // names in the same order. selectLanguage later indexes the file names by the
                    // chosen row.
                    int count = dis.readInt();
                    setOption(1, "0");
                    String[] labels = new String[count];
                    languageNames = new String[count];
                    for (int i = 0; i < count; i++) {
                        labels[i] = dis.readUTF();
                    }
                    for (int i = 0; i < count; i++) {
                        languageNames[i] = dis.readUTF();
                    }
                    // The chooser is a dialog on the game's listDialog. Entering the game waits
                    // for selectLanguage.
                    game.listDialog = new DialogScreen(this);
                    game.listDialog.setSoftKey((byte) 1, false);
                    game.listDialog.setMenu(null, null, labels, true, 0, game);
                    show(game.listDialog);

                } catch (Exception e) {
                }
            } else {
                loadLanguageFile(prop);
                enterGame();
            }
        } else {
            loadLanguageFile("lang.dat");
            enterGame();
        }
    }

    private void clearLanguage() {
        languageNames = null;
    }

    private void loadLanguageFile(String langFile) {
        refreshFrame();
        // Strings are read from the classpath root, so the file name gets a leading slash.
        loadStrings("/" + langFile);
        TextInput.clear();
        Profiles.resetAll();
        Profiles.load();
        try {
            String levelCount = strings[235];
            // strings[235] to [238] hold the last level and three safe levels as decimal text. A
            // parse failure stops the rest of this block, including game.init and show(game).
            Game.lastLevel = Integer.parseInt(levelCount);
            Game.winnings = new int[Game.lastLevel + 1];
            Game.prizes = new String[Game.lastLevel + 1];

            levelCount = strings[236];
            Game.safeLevels[0] = Integer.parseInt(levelCount);

            levelCount = strings[237];
            Game.safeLevels[1] = Integer.parseInt(levelCount);

            levelCount = strings[238];
            Game.safeLevels[2] = Integer.parseInt(levelCount);

            game.init();
            show(game);
            // Each level from 0 to lastLevel reads its winnings from strings[64 + level]. For
            // example, lastLevel 15 reads strings 64 to 79 into 16 entries.
            for (int i = 0; i < Game.winnings.length; i++) {
                String speed = strings[64 + i];
                Game.winnings[i] = Integer.parseInt(speed);
            }
        } catch (Exception e) {
        }
        try {
            setOption(1, strings[182]);
        } catch (Exception e) {

        }
        // Menus are built only after strings are loaded, because every label is taken from the
        // string table.
        initLevels();
        buildMenus();
        DemoScreen.setMode(1);
    }

    public static void drawSoftKeys(Graphics g2, int flags) {
        // All soft-key icons are positioned by the size of frame 0. right leaves one pixel of
        // margin from the 128-pixel edge.
        int right = 128 - softKeyImages[0].width - 1;
        int bottom = 140 - softKeyImages[0].height;

        // Bits 1 and 16 draw on the right side (left when mirrored), and bits 2 and 8 on the left
        // side. The label panel frame drawn behind them follows the same sides: frame 0 on the
        // left, frame 1 on the right.
        if ((flags & 1) == 0 && (flags & 16) == 0) {
            if ((flags & 8) != 0 || (flags & 2) != 0) {
                if (!mirrorKeys) {
                    game.labelPanel.paintFrame(g2, 0, 0, 140 - game.labelPanel.getHeight());
                } else {
                    game.labelPanel.paintFrame(g2, 1, 128 - game.labelPanel.getWidth(), 140 - game.labelPanel.getHeight());
                }
            }
        } else if (game != null) {
            if (!mirrorKeys) {
                game.labelPanel.paintFrame(g2, 1, 128 - game.labelPanel.getWidth(), 140 - game.labelPanel.getHeight());
            } else {
                game.labelPanel.paintFrame(g2, 0, 0, 140 - game.labelPanel.getHeight());
            }
        }
        // Bit 1 has priority over bit 4 on the right, and bit 2 over bit 8 on the left.
        if ((flags & 1) != 0) {
            softKeyImages[1].paint(g2, mirrorKeys ? 1 : right, bottom);
        } else if ((flags & 4) != 0) {
            softKeyImages[2].paint(g2, mirrorKeys ? 1 : right, bottom);
        }
        if ((flags & 2) != 0) {
            softKeyImages[0].paint(g2, mirrorKeys ? right : 1, bottom);
        } else if ((flags & 8) != 0) {
            softKeyImages[6].paint(g2, mirrorKeys ? right : 1, bottom);
        }
        if ((flags & 16) != 0) {
            softKeyImages[7].paint(g2, mirrorKeys ? 1 : right, bottom);
        }
    }

    private static void refreshFrame() {
        // Switches to state 3 only for one blocking repaint, so the loading text shows during the
        // slow work that follows, then restores the caller's state.
        int previous = screenState;
        screenState = 3;
        repaintNow();
        screenState = previous;
    }

    private void buildMenus() {
        String[] yesNo = {strings[161], strings[162]};
        String[] noYes = {strings[162], strings[161]};
        String prop = getAppProperty("ms-upSell");
        // ms-upSell 2 with no URL turns upsell off. Mode 1 builds an offer page that shows the URL
        // when one is set, or strings[167] otherwise.
        int upsellMode = prop != null ? Integer.valueOf(prop) : 0;
        if (upsellMode != 0) {
            String url = getAppProperty("ms-upSellUrl");
            if (upsellMode == 2 && url == null) {
                upsellMode = 0;
            } else if (upsellMode == 1) {
                String msg = url != null ? format(125, new String[]{url}) : strings[167];
                upsellOfferMenu = createMenu(strings[168], msg, null, mainMenu);
            }
        }
        Vector vStr = new Vector();

        int upsellPos = 3;
        // In demo mode the first item's string slot is overwritten, so activateMenuItem still
        // matches it through strings[148].
        if (DemoScreen.isDemoMode()) {
            strings[148] = strings[145];
        }
        // The base main menu is strings 148 to 154, seven items.
        for (int idx = 148; idx <= 154; idx++) {
            vStr.addElement(strings[idx]);
        }
        String demoLabel;
        if (DemoScreen.isDemoMode() && (demoLabel = (String) DemoScreen.getOption(0)) != null) {
            vStr.insertElementAt(demoLabel, 0);
            upsellPos++;
        }
        // With upsell on and no demo entry, items become 148, 149, 150, 168, 151 and onward. A
        // demo entry at the front moves the upsell item to position 4.
        if (upsellMode != 0) {
            vStr.insertElementAt(strings[168], upsellPos);
        }
        String[] items = new String[vStr.size()];
        for (int idx = 0; idx < items.length; idx++) {
            items[idx] = (String) vStr.elementAt(idx);
        }

        mainMenu = new StringList(strings[147], items, 0);
        String[] storeItems = new String[]{strings[152], strings[147]};
        storeMenu = new StringList(strings[155], storeItems, 0);
        settingsMenu = new StringList(strings[153], noYes, 1);
        upsellMenu = new StringList(strings[156], yesNo, 0);
        String[] optionItems = new String[]{strings[163], strings[164], strings[165]};
        new StringList(strings[150], optionItems, 1);
        buildSoundMenu();
    }

    private static void buildSoundMenu() {
        // Each sound item shows the label for the current state. activateMenuItem swaps the label
        // when toggled.
        String[] soundItems = {strings[soundEnabled ? 157 : 158], strings[musicOn ? 159 : 160]};
        soundMenu = new StringList(strings[152], soundItems, 1);
    }

    private static void openMenu(StringList sList) {
        if (sList == null) {
            return;
        }
        // Menus whose mode is not 0 remember the menu that opened them as their back target, but
        // only the first time.
        if (sList.selected != 0) {
            if (sList.previous == null) {
                sList.previous = currentMenu;
            }
        }
        currentMenu = sList;
        savedTextHeight = BitmapFont.lineHeight[1];
        // Shows up to 3 rows. For example, a 2-item menu shows 2.
        visibleItems = Math.min(currentMenu.size(), 3);
        updateVisibleRange();
        screenState = 10;
    }

    private void handleMenuInput() {
        if (isKeyPressed(1)) {
            // Action 1 steps back and wraps to the last item. On a text page (mode 2) it stops at
            // the top.
            if (--currentMenu.index < 0) {
                if (currentMenu.selected == 2) {
                    currentMenu.index = 0;
                    return;
                }
                currentMenu.index = currentMenu.size() - 1;
            }
            updateVisibleRange();
            return;
        }
        if (isKeyPressed(2)) {
            int count = currentMenu.size();
            if (currentMenu.selected == 2) {
                count -= 2;
                if (++currentMenu.index >= count) {
                    currentMenu.index = count - 1;
                    return;
                }
                updateVisibleRange();
                return;
            }
            if (++currentMenu.index >= count) {
                currentMenu.index = 0;
            }
            updateVisibleRange();
            return;
        }
        // isKeyPressed clears every pending key on a match, so at most one action is handled per
        // tick and the checks above take precedence.
        if (isKeyPressed(16) || isKeyPressed(64)) {
            // A menu with a next target opens that menu at its first item instead of acting on the
            // highlighted row.
            if (currentMenu.next != null) {
                currentMenu.next.index = 0;
                openMenu(currentMenu.next);
                return;
            } else {
                activateMenuItem(currentMenu, currentMenu.index);
                return;
            }
        }
        if (isKeyPressed(128)) {
            // Back resets this menu's index before returning. The store menu with no back target
            // returns to state 100.
            if (currentMenu.previous != null) {
                currentMenu.index = 0;
                openMenu(currentMenu.previous);
                return;
            } else {
                if (currentMenu == storeMenu) {
                    screenState = 100;
                    return;
                }
                return;
            }
        }
    }

    private static void updateVisibleRange() {
        if (currentMenu.selected == 2) {
            // Text pages scroll line by line with the index as the top row.
            firstVisibleItem = currentMenu.index;
            lastVisibleItem = Math.min(firstVisibleItem + 3, currentMenu.size());
            return;
        }
        // Other menus centre the selection. For example, with 7 items, 3 visible and index 5, the
        // first row is 4 and the end is 7. Index 6 also shows rows 4 to 6, because the window is
        // pulled back from the end.
        firstVisibleItem = Math.max(0, currentMenu.index - (visibleItems >> 1));
        lastVisibleItem = firstVisibleItem + visibleItems;
        if (lastVisibleItem >= currentMenu.size()) {
            lastVisibleItem = currentMenu.size();
            firstVisibleItem = Math.max(0, lastVisibleItem - visibleItems);
        }
    }

    private void activateMenuItem(StringList sList, int index) {
        String menuLabel = sList.items[index];
        if (sList == mainMenu) {
            // Labels are compared by reference to entries of strings, which works because the
            // menus were built from those same String objects. A copied label would never match.
            if (menuLabel == strings[148]) {

                showLoading();

            } else if (menuLabel == strings[149]) {
            } else if (menuLabel == strings[150]) {
                // Clears the text input and starts profile name entry in mode 0.
                TextInput.setText(null);
                TextInput.mode = 0;
                screenState = 20;
            } else if (menuLabel == strings[151]) {
            } else if (menuLabel == strings[152]) {
                openMenu(soundMenu);
            } else if (menuLabel == strings[153]) {
                String version;
                // The version comes from the MIDlet-Version property, or "?" when it is absent. It
                // is put into format 126 and shown as a text page that goes back to this menu.
                if ((version = getAppProperty("MIDlet-Version")) == null) {
                    version = "?";
                }
                version = format(126, new String[]{strings[183], version});
                StringList aboutMenu = createMenu(strings[169], version, sList, null);
                openMenu(aboutMenu);
            } else if (menuLabel == strings[154]) {
                openMenu(settingsMenu);
            }

            // With no offer page, the upsell URL is passed to setOption(0, ...) and the app stops.
            // With an offer page, that page opens instead.
            if (menuLabel == strings[168]) {
                if (upsellOfferMenu == null) {
                    String url;
                    if ((url = getAppProperty("ms-upSellUrl")) != null) {
                        try {
                            setOption(0, url);
                        } catch (Exception e) {
                        }
                        stopRunning();
                        return;
                    }
                } else {
                    openMenu(upsellOfferMenu);
                }
            }
            if (DemoScreen.isDemoMode()) {
                if (menuLabel == DemoScreen.getOption(0)) {
                    DemoScreen.onCommand(0, menuLabel);
                }
            }
        } else if (sList == storeMenu) {
            if (menuLabel == strings[152]) {
                openMenu(soundMenu);
            } else if (menuLabel == strings[147]) {
                openMenu(mainMenu);
                screenState = 40;
            }
        } else if (sList == soundMenu) {
            // Each toggle sets the flag and relabels the row to show the new state. Sound off also
            // calls handleCommand(1) and sound on calls handleCommand(2).
            if (menuLabel == strings[157]) {
                soundEnabled = false;
                sList.setCurrentItem(strings[158]);
                handleCommand(1);
            } else if (menuLabel == strings[158]) {
                soundEnabled = true;
                sList.setCurrentItem(strings[157]);
                handleCommand(2);
            } else if (menuLabel == strings[159]) {
                musicOn = false;
                sList.setCurrentItem(strings[160]);
            } else if (menuLabel == strings[160]) {
                musicOn = true;
                sList.setCurrentItem(strings[159]);
            }
        } else if (sList == settingsMenu) {
            // strings[161] is the first label of yesNo, and choosing it stops the app.
            if (menuLabel == strings[161]) {
                stopRunning();
            } else if (menuLabel == strings[162]) {
                openMenu(mainMenu);
            }
        } else if (sList == upsellMenu) {
            // The yes/no answer sets soundEnabled, rebuilds the sound menu to match and restarts
            // the brand sequence.
            if (menuLabel == strings[161]) {
                soundEnabled = true;
                buildSoundMenu();
                restart();
            } else if (menuLabel == strings[162]) {
                soundEnabled = false;
                buildSoundMenu();
                restart();
            }
        } else if (sList == languageMenu) {
            loadLanguageFile(languageNames[languageMenu.index]);
            clearLanguage();
            enterGame();
        }
        // DemoScreen may supply a menu of its own through option 1. Selections in it are passed
        // back to DemoScreen.
        if (DemoScreen.isDemoMode()) {
            StringList mode1 = (StringList) DemoScreen.getOption(1);
            if (sList == mode1) {
                DemoScreen.onCommand(1, menuLabel);
            }
        }
    }

    /**
     * index refers to the row picked in the multi.dat chooser. Its file is loaded, the name list
     * is dropped and the game is entered.
     */
    public final void selectLanguage(int index) {
        loadLanguageFile(languageNames[index]);
        clearLanguage();
        enterGame();
    }

    private static StringList createMenu(String title, String formatText, StringList previous, StringList next) {
        StringList menu;
        (menu = new StringList(title, wrapText(formatText, 128, 1), 2)).previous = previous;
        menu.next = next;
        return menu;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == leftCommand) {
            // Soft commands feed the same pending bits as keys: the left command gives 64 (128
            // when mirrored) and the right command the other one.
            pendingKeys |= mirrorKeys ? 128 : 64;
        } else if (c == rightCommand) {
            pendingKeys |= mirrorKeys ? 64 : 128;
        }
    }

    private static void initLevels() {
        levelValues = new int[10];
        levelLabels = new String[10];
        for (int i = 0; i < 10; i++) {
            // Values fall from 100 to 10 in steps of 10. Labels read strings[170] followed by " 1"
            // to " 10".
            levelValues[i] = (10 - i) * 10;
            levelLabels[i] = new StringBuffer().append(strings[170]).append(" ").append(i + 1).toString();
        }
    }

    public static void readSettings(int index) {
        String storeName = "TEMPLATE";
        int slot = index;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            // Record ids start at 1, so slot index is stored as record index + 1. A store with too
            // few records leaves every field at its default.
            if (store.getNumRecords() > index) {
                byte[] record = store.getRecord(index + 1);
                ByteArrayInputStream bis;
                DataInputStream dis = new DataInputStream(bis = new ByteArrayInputStream(record));
                // Only slot 0 has a layout, and it must match writeSettings field for field: int,
                // boolean, UTF, pack count and names, byte, long, int, UTF.
                if (slot == 0) {
                    sessionCount = dis.readInt();
                    musicOn = dis.readBoolean();
                    savedText = dis.readUTF();
                    int packCount;
                    // A count of 0 keeps the current pack list instead of clearing it.
                    if ((packCount = dis.readInt()) > 0) {
                        installedPacks = new Vector();
                        for (int i = 0; i < packCount; ++i) {
                            String packName = dis.readUTF();
                            installedPacks.addElement(packName);
                        }
                    }
                    savedFlags = dis.readByte();
                    lastSyncTime = dis.readLong();
                    selectedPack = dis.readInt();
                    currentPack = dis.readUTF();
                }
                dis.close();
                bis.close();
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false if any record store or stream step throws, and true once the record is written
     * and closed.
     */
    public static boolean writeSettings(int index) {
        String storeName = "TEMPLATE";
        int slot = index;
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            if (slot == 0) {
                dos.writeInt(sessionCount);
                dos.writeBoolean(musicOn);
                dos.writeUTF(savedText);
                // The pack count is written even when it is 0, so readSettings can always read the
                // fields after it.
                dos.writeInt(installedPacks.size());
                if (installedPacks.size() != 0) {
                    for (int i = 0; i < installedPacks.size(); i++) {
                        dos.writeUTF((String) installedPacks.elementAt(i));
                    }
                }
                dos.writeByte(savedFlags);
                dos.writeLong(lastSyncTime);
                dos.writeInt(selectedPack);
                dos.writeUTF(currentPack);
            }
            byte[] data = bos.toByteArray();
            dos.close();
            bos.close();
            // Replaces record index + 1 when it exists and appends otherwise.
            if (store.getNumRecords() <= index) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(index + 1, data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setSeed(long seed) {
        randomSource.setSeed(seed);
    }

    public static int seededRandom(int bound) {
        // Takes the absolute value before the modulo. For example, nextInt -7 with bound 5 gives
        // 2.
        return Math.abs(randomSource.nextInt()) % bound;
    }

    public static int randomInt() {
        return randomSource.nextInt();
    }

    public static void setColor(Graphics g, int c) {
        g.setColor(c);
    }

    public static void deleteRecord(String recStore) {
        try {
            RecordStore.deleteRecordStore(recStore);
        } catch (Exception e) {
        }
    }

    /**
     * Deleting first (and ignoring failure) means the store is recreated with the data as its only
     * record, id 1.
     */
    public static void writeRecord(String recName, byte[] data) throws Exception {
        try {
            RecordStore.deleteRecordStore(recName);
        } catch (Exception e) {
        }
        RecordStore rs = RecordStore.openRecordStore(recName, true);
        if (rs.getNumRecords() == 0) {
            rs.addRecord(data, 0, data.length);
        } else {
            rs.setRecord(1, data, 0, data.length);
        }
        rs.closeRecordStore();
    }

    public static byte[] readRecord(String recName) throws Exception {
        // Opening without create makes a missing store throw to the caller.
        RecordStore rs = RecordStore.openRecordStore(recName, false);
        byte[] readBuffer = rs.getRecord(1);
        rs.closeRecordStore();
        return readBuffer;
    }

    public static byte[] readIndexedRecord(String string, int i) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(string, false);
        byte[] readBuffer = rs.getRecord(i + 1);
        rs.closeRecordStore();
        return readBuffer;
    }

    /**
     * Pads with empty records so the data lands at id offset + 1. For example, with 1 record and
     * offset 3, two empty records take ids 2 and 3 and the data gets id 4.
     */
    public static void writeIndexedRecord(String string, int offset, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(string, true);
        int count;
        if ((count = rs.getNumRecords()) <= offset) {
            while (count < offset) {
                rs.addRecord(null, 0, 0);
                ++count;
            }
            rs.addRecord(data, 0, data.length);
        } else {
            rs.setRecord(offset + 1, data, 0, data.length);
        }
        rs.closeRecordStore();
    }

    private static void loadStrings(String file) {
        try {
            InputStream stm = Utils.instance.getClass().getResourceAsStream(file);
            DataInputStream dis = new DataInputStream(stm);
            // The file holds an int count followed by that many UTF strings. A read failure leaves
            // strings as whatever was assigned before the failure.
            strings = new String[dis.readInt()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = dis.readUTF();
            }
            dis.close();
        } catch (Exception e) {
        }
    }

    public static String getText(int index) {
        // An index past the end returns "No text: " plus the index instead of throwing.
        if (index < strings.length) {
            return strings[index];
        }
        return new StringBuffer().append("No text: ").append(index).toString();
    }

    public static String format(int index, String[] params) {
        // Each parameter fills the next "%U" in order. For example, "v%U (%U)" with {"a", "1"}
        // becomes "va (1)". Extra parameters with no placeholder left are ignored.
        String afTemp = new String(getText(index));
        if (params.length == 1) {
            afTemp = replaceFirst(afTemp, "%U", params[0]);
        } else {
            for (int j2 = 0; j2 < params.length; j2++) {
                afTemp = replaceFirst(afTemp, "%U", params[j2]);
            }
        }
        return afTemp;
    }

    private static String replaceFirst(String source, String pattern, String replacement) {
        String result = null;
        int i = 0;
        // A plain substring search is used, with no pattern syntax. A missing pattern returns the
        // source unchanged.
        if ((i = source.indexOf(pattern)) != -1) {
            result = source.substring(0, i);
            result = result.concat(replacement);
            result = result.concat(source.substring(i + pattern.length()));
        } else {
            result = source;
        }
        return result;
    }

    public static String[] wrapText(String text, int maxWidth, int font) {
        String line = null;
        Vector vStr = new Vector();
        int lineStart = 0;
        int length = text.length();
        int pos;
        // Fills each line greedily, one break point at a time, and keeps the last fit when the
        // next word would overflow. For example, at 5 px a character and width 30, "aa bb cc"
        // becomes "aa bb" and "cc".
        do {
            pos = lineStart;
            int newline = text.indexOf('\n', pos);
            do {
                int prevPos = pos;
                String prevLine = line;
                pos = nextWordBreak(text, pos);
                // A newline before the next break ends the line there. pos then steps past it, so
                // the newline is not carried to the next line.
                if (newline > -1 && newline < pos) {
                    pos = newline;
                }
                line = text.substring(lineStart, pos).trim();
                if (BitmapFont.stringWidth(font, line) > maxWidth) {
                    // Backing up to prevPos leaves the overflowing word for the next line.
                    if (prevPos != lineStart) {
                        pos = prevPos;
                        line = prevLine;
                    } else {
                        // a single word is too wide: cut it to fit
                        for (int cut = line.length() - 1; cut > 0; --cut) {
                            String part = line.substring(0, cut);
                            if (BitmapFont.stringWidth(font, part) <= maxWidth) {
                                pos = prevPos + cut;
                                line = part;
                                break;
                            }
                        }
                    }
                    break;
                }
                if (pos == newline) {
                    ++pos;
                    break;
                }
            } while (pos < length);
            vStr.addElement(line);
            lineStart = pos;
        } while (pos < length);
        String[] lines = new String[vStr.size()];
        vStr.copyInto(lines);
        return lines;
    }

    private static int nextWordBreak(String string, int startPos) {
        // A character for which isCjkChar is true breaks on its own, one character per step.
        if (isCjkChar(string.charAt(startPos))) {
            return startPos + 1;
        }
        int end = 0;
        while ((end = string.indexOf(32, startPos)) == 0) {
            ++startPos;
        }
        // The break falls just past the next space, or at the end of the text. A character that
        // isCjkChar accepts before that point ends the word early.
        if (end == -1) {
            end = string.length();
        } else {
            ++end;
        }
        for (int i = startPos + 1; i < end; ++i) {
            if (isCjkChar(string.charAt(i))) {
                return i;
            }
        }

        return end;
    }

    private static boolean isCjkChar(int ch) {
        // Characters in these code ranges may be wrapped between any two of them.
        if (ch >= 11904 && ch < 44032 || ch >= 63744 && ch < 64256 || ch >= 65280 && ch < 65504) {
            return true;
        }
        return false;
    }

    public static String getAppProperty(String key) {
        String prop;
        // Property values are trimmed, so surrounding spaces in the descriptor do not affect
        // comparisons such as "1".
        if ((prop = midlet.getAppProperty(key)) != null) {
            return prop.trim();
        }
        return null;
    }

    public static int random(int bound) {
        // The remainder is taken before abs, so a positive bound gives 0 to bound - 1.
        return Math.abs(Utils.random.nextInt() % bound);
    }

    public static boolean isKeyPressed(int action) {
        // A match clears every pending bit, not just the ones tested, so a second check in the
        // same tick sees nothing.
        if ((pendingKeys & action) != 0) {
            pendingKeys = 0;
            return true;
        }
        return false;
    }

    public static boolean consumeAnyAction() {
        if (pendingKeys != 0) {
            pendingKeys = 0;
            return true;
        }
        return false;
    }

    public static void clearKeys() {
        lastKey = 0;
        pendingKeys = 0;
    }

    public final synchronized void keyPressed(int keyCode) {
        try {
            if (active && (keyCode == GameCanvas.leftOffset || keyCode == GameCanvas.topOffset)) {
                clearKeys();
                return;
            }
            // A key is mapped to its action bits before the block check, but nothing is recorded
            // while input is blocked.
            int action = keyToAction(keyCode);
            if (inputBlocked) {
                clearKeys();
                return;
            }
            // Presses both mark the key as held and queue it as pending. The raw code also goes to
            // the game while state 100 is showing.
            heldKeys |= action;
            pendingKeys |= action;
            lastKey = keyCode;
            if (screenState == 100 && game != null) {
                game.keyPressed(keyCode, action);
            }
        } catch (Exception e) {
        }
    }

    public final synchronized void keyReleased(int keyCode) {
        try {
            if (inputBlocked) {
                clearKeys();
                return;
            }
            int action = keyToAction(keyCode);
            // Only the held bit is cleared. A press already queued in pendingKeys stays until it
            // is consumed.
            heldKeys &= ~action;
        } catch (Exception e) {
        }
    }

    public final synchronized void pointerPressed(int x, int y) {
        // The tap position is stored on Screen and queued as action bit 16384 for the next tick.
        Screen.pointerX = x;
        Screen.pointerY = y;
        pendingKeys |= 16384;
    }

    private static void repaintNow() {
        // serviceRepaints blocks until paint has run, which lets refreshFrame swap screenState
        // around a single frame.
        instance.repaint();
        instance.serviceRepaints();
    }

    private void resetAfterStall() {
        stalled = false;
        // State 11 keeps its screen and its input untouched after a stall.
        if (screenState == 11) {
            return;
        }
        clearKeys();
        inputBlocked = false;
        if (game != null) {
            game.resetButtons();
        }
        handleCommand(1);

        // From the next tick, update polls handleCommand(2) until it returns a non-zero value.
        awaitingReply = true;
    }

    public static byte[] replaceSection(byte[] s1, byte[] s2) {
        // 37 is the position used when no match is found.
        int i2 = 37;
        // locate the PLTE chunk
        for (int i3 = 0; i3 < s1.length - 4; i3++) {
            if (s1[i3] == 80 && s1[i3 + 1] == 76 && s1[i3 + 2] == 84 && s1[i3 + 3] == 69) {
                i2 = i3;
                break;
            }
        }
        // The four bytes before the chunk type are its big-endian data length. Adding 12 covers
        // the length, type and CRC fields. For example, 48 data bytes mean 60 bytes are replaced
        // by s2.
        int start = i2 - 4;
        int chunkLength = (s1[start] & 255) << 24 | (s1[start + 1] & 255) << 16 | (s1[start + 2] & 255) << 8 | s1[start + 3] & 255;
        byte[] readBuffer = new byte[s1.length - (chunkLength += 12) + s2.length];
        System.arraycopy(s1, 0, readBuffer, 0, start);
        System.arraycopy(s2, 0, readBuffer, start, s2.length);
        // Copies the bytes before the chunk, then s2, then everything after the old chunk, so the
        // result is s1.length - chunkLength + s2.length long.
        System.arraycopy(s1, start + chunkLength, readBuffer, start + s2.length, s1.length - (start + chunkLength));
        return readBuffer;
    }

    public static int scaleHeight(int y) {
        // Maps a percentage to pixels of the 140-pixel height. For example, 50 gives 70.
        return y * 140 / 100;
    }

    public static void stopRunning() {
        running = false;
    }

    public static void show(Screen screen) {
        // Showing the screen already current does nothing. Otherwise the old screen is told it is
        // hidden before the new one is updated and made current.
        if (currentScreen != screen) {
            if (currentScreen != null) {
                currentScreen.onVisibilityChanged(false);
            }
            screen.update();
            currentScreen = screen;
        }
    }

    public static void drawShadowedText(Graphics g, String text, int x, int y, int anchor) {
        // Bit 32 is the BOTTOM anchor. Other anchors shift the text up 2 pixels, and a black copy
        // is drawn one pixel down and right before the white text.
        if ((anchor & 32) == 0) {
            y -= 2;
        }
        setColor(g, 0);
        g.drawString(text, x + 1, y + 1, anchor);
        setColor(g, 0xffffff);
        g.drawString(text, x, y, anchor);
    }

    public static byte[] getBlock(int index, byte[] data) {
        byte[] entry = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);

            // The data is a run of up to 16 blocks, each an int length followed by its bytes. For
            // example, index 2 reads and skips blocks 0 and 1. An index outside 0 to 15 returns
            // null.
            for (int i = 0; i < 16; ++i) {
                int size = dis.readInt();
                if (index != i) {
                    dis.skip(size);
                    entry = null;
                } else {
                    entry = new byte[size];
                    dis.read(entry, 0, entry.length);
                    break;
                }
            }
            bis.close();
            return entry;

        } catch (Exception exception) {
            return entry;
        }
    }

    public static byte[] loadPack(String name) {
        try {
            // Each pack is stored in its own record store named with strings[122] followed by the
            // pack name. Any read failure returns null.
            return readRecord(new StringBuffer().append(strings[122]).append(name).toString());
        } catch (Exception e) {
        }

        return null;
    }

    public static void removePack(String name) {
        try {
            // The pack is removed from the list, its store is deleted and the settings are
            // rewritten so the list stays consistent after a restart.
            installedPacks.removeElement(name);
            deleteRecord(new StringBuffer().append(strings[122]).append(name).toString());
            writeSettings(0);
        } catch (Exception e) {
        }
    }

    public static void openUploadList() {
        screenState = 100;
        uploadList = new DialogScreen(instance);
        // Shows a message dialog with texts 187 and 188 over the game, with soft key 0 enabled and
        // soft key 1 disabled.
        uploadList.setMessage(getText(187), getText(188), game);
        uploadList.setParent(game, instance);
        uploadList.setSoftKey((byte) 0, true);
        uploadList.setSoftKey((byte) 1, false);
        show(uploadList);
    }

    public static void openInstallList() {
        screenState = 100;
        // Lists only packs not yet installed. For example, with packNames {A, B, C} and B
        // installed, the list is {A, C}.
        String[] available = new String[packNames.length - installedPacks.size()];
        int index = 0;
        if (installedPacks.size() == 0) {
            available = packNames;
        } else {
            for (int i = 0; i < packNames.length; i++) {
                boolean installed = false;
                for (int j = 0; j < installedPacks.size(); j++) {
                    String name = (String) installedPacks.elementAt(j);
                    if (packNames[i].equals(name)) {
                        installed = true;
                        break;
                    }
                }
                if (installed == false) {
                    available[index] = packNames[i];
                    ++index;
                }

            }
        }
        availableList = new DialogScreen(instance);
        availableList.setMenu(strings[142], null, available, true, 0, game);
        availableList.setParent(game, instance);
        show(availableList);
    }

    public static void showPackMenu() {
        String[] entries;
        (entries = new String[installedPacks.size() + 1])[0] = strings[206];
        for (int i = 1; i < entries.length; i++) {
            entries[i] = (String) installedPacks.elementAt(i - 1);
        }
        updateList = new DialogScreen(instance);
        updateList.setMenu(strings[142], null, entries, true, 0, game);
        updateList.setParent(game.profileMenu, instance);
        show(updateList);
    }

    public static boolean hasDownloads() {
        return false;
    }

    public static void showDownloads() {
    }

    public static void startDownload() {
    }

    /**
     * Makes the named pack current, with its data read from its record; the bundled questions,
     * strings[206], need none.
     */
    public static void selectPack(String name) {
        currentPack = name;
        packData = name.equals(strings[206]) ? null : loadPack(name);
        // Writes the settings at once so the selection is kept after a restart.
        writeSettings(0);
    }

    public static boolean allPacksInstalled() {
        int matchedCount = 0;
        // With nothing installed the answer is false, even when packNames is empty.
        if (installedPacks.size() == 0) {
            return false;
        }
        for (int i = 0; i < packNames.length; i++) {
            for (int j = 0; j < installedPacks.size(); j++) {
                String name = (String) installedPacks.elementAt(j);
                if (packNames[i].equals(name)) {
                    matchedCount++;
                    break;
                }
            }
        }
        if (matchedCount == packNames.length) {
            return true;
        }
        return false;

    }

    public static void showProfiles(int index, DialogScreen parentDialog, String title) {
        // Records which action the profile list serves, then reloads the names so the list shows
        // the saved profiles.
        game.profileAction = index;
        game.profileMenu = new DialogScreen(instance);
        Profiles.load();
        game.profileMenu.setMenu(title, null, Profiles.names, true, 0, game);
        game.profileMenu.setParent(parentDialog, instance);
        show(game.profileMenu);
    }

    public static int scale(int value) {
        // Scales a value to 75%. For example, 40 becomes 30.
        return value * 75 / 100;
    }
}
