/*
 * Drives a modal text or menu dialog as a small state machine. One of setAlert (wrapped text
 * body), setMenu (scrolling list of Banner items) or setPauseMenu (two value banners above a menu)
 * lays out the elements and resets state to NONE. onTick then waits for every item's show
 * animation, handles browsing and selection input, plays the hide animation, reports the choice to
 * the listener and sets CLOSED. render paints from the same fields each frame. The static arrow
 * sprite from load, and cursor and altCursor, are read during layout and painting, so they must be
 * set first; a dialog can also tick and paint a linked subDialog.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class DialogScreen extends Screen {

    /* SELECTION STATES | ENUMS */
    private final static byte NONE = 0; // items still animating in
    /**
     * BROWSING accepts navigation, SELECTING counts down before hiding, and HIDE waits until every
     * item reaches Banner state 7 before reporting to the listener.
     */
    private final static byte BROWSING = 1;
    private final static byte SELECTING = 2;
    private final static byte HIDE = 3;
    private final static byte CLOSED = 4;

    // arrow sprite frames
    private final static byte ITEM_DOWN = 1;
    private final static byte ITEM_UP = 0;

    //---- softkeys
    public boolean[] softKeys = {false, false}; // 0 left, 1 right
    /**
     * Lines scrolled per press when the dialog is not selectable or navigation is locked; setAlert
     * resets it to 1.
     */
    public int step = 1;
    /**
     * render sets this at its start and clears it at its end, together with scrolled and
     * cursorDirty, so each request lasts one frame.
     */
    public boolean redraw;
    public boolean scrolled;
    public boolean cursorDirty;
    
    /**
     * 0 for a left softkey or pointer pick, 1 for the right softkey; it is passed to the listener,
     * and 1 also makes the hide path show nextScreen.
     */
    public byte actionType;

    public static Game owner;

    public static Sprite arrow; // scroll arrows
    public static Sprite cursor; // left softkey pointer
    public static Sprite altCursor; // right softkey pointer

    // elements
    public Banner title;
    public Banner[] items; // array of menu items
    public Banner[] buttons; // info panel value labels
    public String[] buttonLabels;
    /**
     * Vertical span of the list or text body, excluding the arrow rows; arrows are painted just
     * above itemsTop and at itemsBottom, and pointer hits on them are tested around these lines.
     */
    public int itemsTop;
    public int itemsBottom;

    public byte state;
    /**
     * selected indexes items; scrollOffset is the first visible item in a menu, or the first
     * visible wrapped line in the text layout, where onTick copies it into items[0].firstLine.
     */
    public int selected, scrollOffset;
    /**
     * itemCount is the number of items, or of wrapped text lines in the text layout; visibleCount
     * is how many fit; gap is the pixel spacing between menu rows.
     */
    public int itemCount, visibleCount, gap;
    /**
     * enabledItems decides whether a confirmed menu item hides the dialog or only reports to the
     * listener; checkedFlags must be allocated by the caller before setToggle is used.
     */
    public boolean[] enabledItems, checkedFlags;

    public Screen listener;
    public Screen nextScreen;
    public Game infoPanel;
    /**
     * Ticks left in SELECTING before the hide animation starts: 4 after a key pick, 6 after a
     * pointer pick.
     */
    public int countdown;
    public boolean selectable;

    public byte layout; // 0-menu, 1-long text view

    public boolean closing = false;

    /**
     * A parent ticks and paints its subDialog; the child ignores its own navigation until
     * parentDialog.closing is true.
     */
    public DialogScreen subDialog = null; // cross-links
    public DialogScreen parentDialog = null;

    public boolean hideBackdrop = false;
    /**
     * When true, up and down scroll by step instead of moving the selection, and render draws the
     * side arrows.
     */
    public boolean navLocked = false;
    public boolean showHint = false;
    /**
     * When not -1, setMenu fits its rows into this height instead of screenHeight minus yoffset.
     */
    public int listHeight = -1;
    public boolean showPointer = false;

    public DialogScreen(Utils utils) {
        super(utils);
    }

    /**
     * Restarts the show animation: every banner goes back to state 0, and onTick stays in NONE
     * until all items reach state 1 again.
     */
    public final void update() {
        if (title != null) {
            title.setState((byte) 0);
        }

        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setState((byte) 0);
            }
        }

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].setState((byte) 0);
            }
        }

        state = NONE;
        redraw = true;
    }

    public final void onVisibilityChanged(boolean shown) {
    }

    /**
     * Must run before any layout call, since setAlert and setMenu read the arrow height.
     */
    public static void load() throws Exception {
        arrow = new Sprite("arrow");
    }

    /**
     * Stores the flag and rewrites the item's text with one of two suffix strings so the label
     * follows the flag; items and checkedFlags must already cover index.
     */
    public final void setToggle(int index, String text, boolean checked) {
        checkedFlags[index] = checked;
        if (checkedFlags[index]) {
            items[index].setText(null, text + " " + Utils.strings[21], 0);
        } else {
            items[index].setText(null, text + " " + Utils.strings[22], 0);
        }
    }

    public final void setSoftKey(byte type, boolean show) {
        softKeys[type] = show;
    }

    /**
     * Stores the screen the right softkey leads to; a non-null screen also turns that softkey on.
     */
    public final void setParent(Screen screen, Displayable d) {
        nextScreen = screen;
        if (nextScreen != null) {
            softKeys[1] = true;
        }
    }

    /**
     * A plain message is an alert that keeps its full body height.
     */
    public final void setMessage(final String title, final String message, final Screen listener) {
        setAlert(title, message, listener, false);
    }

    public final void setAlert(final String title, final String message, final Screen listener, boolean expand) {

        this.listener = listener;

        this.selectable = false;

        itemsTop = 0;

        if (title != null) {
            // Title row height plus a 6 px margin pushes the text body down.
            this.title = new Banner(null, title, 0, 3, 0, (byte) 0, 0, this);
            itemsTop = Banner.frame.getHeight() + 6;
            this.title.setState((byte) 0);
        }

        itemsTop += arrow.getHeight(); // keep space for menu arrows
        // altCursor must be set before show runs; load only creates arrow.
        itemsBottom = screenHeight - altCursor.getHeight() - arrow.getHeight(); // reserve softkey space

        visibleCount = 1;
        items = new Banner[visibleCount];
        // The single text item spans the whole body minus a 3 px margin on each side; its line
        // wrapping sets maxLines and lines.
        items[0] = new Banner(null, message, 0, itemsTop + 3, 0, (byte) 1, itemsBottom - itemsTop - 6, this);
        // maxLines is how many wrapped lines fit and lines.length how many there are; when there
        // are more lines than fit, up and down scroll the text by step.
        visibleCount = items[0].maxLines;
        itemCount = items[0].lines.length;
        // With expand and text that fits, the box shrinks to its lines: a baseline of 10 and 3
        // lines gives (10 + 4) * 3 + 16 = 58 px.
        if (expand && visibleCount >= itemCount) {

            // The middle is taken before the height changes so the resized box can be placed back
            // on the same centre.
            int centerY = items[0].y + items[0].height / 2;
            items[0].height = ((BitmapFont.baseline[0] + 4) * itemCount) + 16;
            items[0].setText(null, message, 0);
            items[0].setPosition(items[0].x, centerY - items[0].height / 2);
        }

        step = 1;
        state = NONE;

        selected = 0;
        scrollOffset = 0;
        layout = 1;
    }

    public final void setMenu(String title, String[] subtitle, String[] message, boolean selectable, int yoffset, Screen listener) {

        this.listener = listener;

        this.selectable = selectable;

        itemsTop = 0;

        int availableHeight;
        // -1 means no fixed height, so the space below yoffset is used.
        if (listHeight == -1) {
            availableHeight = screenHeight - yoffset;
        } else {
            availableHeight = listHeight;
        }

        if (title != null) {
            this.title = new Banner(null, title, 0, 3, 0, (byte) 0, 0, this);
            itemsTop = Banner.frame.getHeight() + 6;
            this.title.setState((byte) 0);
            // The title's height comes out of the space before yoffset is added to itemsTop, so
            // the offset is subtracted only once.
            availableHeight -= itemsTop;
        }

        itemsTop += yoffset;

        availableHeight -= arrow.getHeight(); // reserve up arrow
        availableHeight -= cursor.getHeight(); // reserve softkey space

        itemsTop += arrow.getHeight(); // reserve up arrow

        // Each row is a frame plus 3 px; e.g. 120 px available and a 17 px frame give (120 - 3) /
        // 20 = 5 rows, then capped to the item count.
        visibleCount = (availableHeight - 3) / (Banner.frame.getHeight() + 3);
        gap = 3;
        if (visibleCount > message.length) {
            visibleCount = message.length;
        }

        // Leftover space is split so rows are centred: 5 rows of 20 px in 120 px move itemsTop
        // down (120 - 100) / 2 = 10 px.
        itemsTop += (availableHeight - (visibleCount * (Banner.frame.getHeight() + gap))) / 2;

        // itemsBottom sits one gap below the last row; the down arrow is painted there.
        itemsBottom = itemsTop + (visibleCount * (Banner.frame.getHeight() + gap)) + gap;

        // Every item is built, not only the visible ones; render positions the visible rows by
        // scrollOffset each frame, so the 0, 0 position here is temporary.
        items = new Banner[message.length];
        enabledItems = new boolean[message.length];
        for (int i = 0; i < message.length; i++) {
            String st = null;
            if (subtitle != null) {
                st = subtitle[i];
            }

            items[i] = new Banner(st, message[i], 0, 0, 0, (byte) 0, 0, this);
            items[i].setState((byte) 0);
            enabledItems[i] = true; // new items default all enabled
        }
        itemCount = items.length;

        // Only the left softkey is turned on here; nothing in this method turns either softkey
        // off.
        if (selectable) {
            softKeys[0] = true; // show left softkey
        }

        state = NONE;

        selected = 0;
        scrollOffset = 0;
        layout = 0;

        // hacky, to get previous yes/no default "selected" highlighted 
        if (message != null && Utils.strings != null) {
            // message must have at least one entry; when its first label equals this string, the
            // second item starts selected.
            if (message[0].equals(Utils.strings[161])) {
                selected = 1;
            }
        }
    }

    public final void setPauseMenu(String[] options, Game panel, Screen listener) {

        infoPanel = panel;

        // Two rows of label text plus value frames: a line height of 10 and a frame of 17 give (10
        // + 17 + 4) * 2 = 62 px.
        int buttonWidth = (BitmapFont.lineHeight[0] + Banner.frame.getHeight() + 4) * 2;
        // The panel starts just past the first lifeline sprite's height plus 2 px, and the menu
        // list begins after the panel.
        int x = panel.lifelines[0].getHeight() + 2;
        int y = x;
        int listX = x + buttonWidth;
        int listY = y + (BitmapFont.lineHeight[0] + 2);

        // When itemsTop is greater, the list starts there, and the labels shift down by half of
        // the extra space.
        if (itemsTop > listX) {
            listX = itemsTop;
            listY += (itemsTop - panel.lifelines[0].getHeight() - 2 - buttonWidth) / 2;
        }

        buttons = new Banner[2];
        buttonLabels = new String[2];

        buttonLabels[0] = Utils.strings[43];
        // Level 15 shows prize 0 instead of indexing prizes by level.
        if (Game.level == 15) {
            buttons[0] = new Banner(null, Game.prizes[0], 0, listY, 0, (byte) 0, 0, this);
        } else {
            buttons[0] = new Banner(null, Game.prizes[Game.level], 0, listY, 0, (byte) 0, 0, this);
        }

        buttonLabels[1] = Utils.strings[36];
        // The second value sits one frame and one text line lower, leaving room for the label that
        // render draws above it.
        listY += Banner.frame.getHeight() + BitmapFont.lineHeight[0] + 2;
        buttons[1] = new Banner(null, "" + panel.score, 0, listY, 0, (byte) 0, 0, this);

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setState((byte) 0);
        }

        // setMenu runs last with listX as its y offset, so the list is placed below the panel; it
        // also resets selection and state.
        setMenu(null, null, options, true, listX, listener);
    }

    /**
     * Advances the animation of every element one frame.
     */
    private void updateItems() {

        if (title != null) {
            title.update();
        }

        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].update();
            }
        }

        // items is not null-checked, so a layout call must come before the first tick.
        for (int i = 0; i < items.length; i++) {
            items[i].update();
        }
    }

    /**
     * NONE and HIDE return after their work, SELECTING counts down, and every other state handles
     * pointer and key input.
     */
    public final void onTick() throws Exception {

        if (showHint) {
            DemoScreen.form.update();
        }

        // check if the show animation is over
        if (state == NONE) {

            // True once every item has reached state 1, meaning fully shown.
            boolean allShown = true;
            // Items advance before the check, so the frame that finishes the animation also
            // switches to BROWSING.
            updateItems();
            for (int i = 0; i < items.length; i++) {
                if (items[i].state != 1) {
                    allShown = false;
                }
            }

            if (allShown) {

                // The highlight state 2 is applied only once the show animation has ended.
                if (selectable) {
                    items[selected].setState((byte) 2);
                }

                state = BROWSING;
            }

            redraw = true;
            return;
        }

        // check if the hide animation is over
        if (state == HIDE) {

            // Only items are checked; title and buttons were set hiding at the same time.
            boolean hideAll = true;
            for (int i = 0; i < items.length; i++) {
                // State 7 marks an item that has finished hiding.
                if (items[i].state != 7) {
                    hideAll = false;
                }
            }

            if (hideAll) {

                // For a right softkey pick the next screen is shown and cleared so it cannot be
                // shown again.
                if (actionType == 1 && nextScreen != null) {

                    Utils.show(nextScreen);
                    nextScreen = null;
                }

                if (listener != null) {
                    // The listener gets the selected index and the first text line of that item;
                    // in the text layout selected stays 0, so this is items[0].
                    listener.handleEvent(this, selected, items[selected].lines[0], actionType);
                }

                state = CLOSED;
                return;
            }

            // Hiding is not finished, so another frame is advanced and repainted.
            updateItems();
            redraw = true;
            return;

        } else if (state == SELECTING) {

            // The right softkey, the text layout or an enabled menu item goes on to hide after the
            // countdown; a disabled item reports at once and returns to BROWSING.
            if (actionType == 1 || layout == 1
                    || (layout == 0 && enabledItems[selected])) {

                countdown -= 1;
                if (countdown <= 0) {

                    if (title != null) {
                        title.setState((byte) 6);
                    }

                    if (buttons != null) {
                        for (int i = 0; i < buttons.length; i++) {
                            buttons[i].setState((byte) 6);
                        }
                    }

                    for (int i = 0; i < items.length; i++) {
                        items[i].setState((byte) 6);
                    }

                    state = HIDE;

                    cursor.setFrame(0);
                    altCursor.setFrame(0);
                    cursorDirty = true;
                    redraw = true;
                    return;
                }

            } else {

                if (listener != null) {
                    listener.handleEvent(this, selected, items[selected].lines[0], actionType);
                }

                cursor.setFrame(0);
                altCursor.setFrame(0);
                cursorDirty = true;
                state = BROWSING;
                return;
            }

        } else {

            // While key flag 16384 is set, the pointer position is tested first against the arrow
            // zones, then against the visible rows.
            if (Utils.isKeyPressed(16384) && items != null) {

                if (state == BROWSING) {

                    // up arrow
                    if (scrollOffset > 0
                            && pointerX > screenWidth / 2 - (arrow.getWidth() * 2)
                            && pointerX < screenWidth / 2 + (arrow.getWidth() * 2)
                            && pointerY > itemsTop - (arrow.getHeight() * 2)
                            && pointerY < itemsTop + arrow.getHeight()) {
                        // The zone spans two arrow widths either side of centre and from two arrow
                        // heights above itemsTop to one below; a hit is replayed as a KEY_NUM2
                        // press on the shared canvas.
                        Screen.canvas.keyPressed(Canvas.KEY_NUM2);
                        return;
                    }

                    // down arrow
                    if (scrollOffset + visibleCount < itemCount
                            && pointerX > screenWidth / 2 - (arrow.getWidth() * 2)
                            && pointerX < screenWidth / 2 + (arrow.getWidth() * 2)
                            && pointerY > itemsBottom - arrow.getHeight()
                            && pointerY < itemsBottom + (arrow.getHeight() * 2)) {
                        Screen.canvas.keyPressed(Canvas.KEY_NUM8);
                        return;
                    }
                }

                // Only on-screen rows are tested, indexed from scrollOffset, using positions set
                // by the last render.
                final int maxItems = Math.min(itemCount, visibleCount);

                for (int i = 0; i < maxItems; i++) {

                    if (selectable
                            && pointerX > items[i + scrollOffset].x
                            && pointerX < items[i + scrollOffset].x + items[i + scrollOffset].width
                            && pointerY > items[i + scrollOffset].y
                            && pointerY < items[i + scrollOffset].y + items[i + scrollOffset].height) {

                        // A row hit acts like the left softkey, only while it is shown, but with a
                        // 6-tick countdown instead of 4.
                        if (softKeys[0]) {

                            Utils.clearKeys();
                            cursor.setFrame(1);
                            cursorDirty = true;

                            if (selectable) {
                                items[selected].setState((byte) 1); // unhighlight
                                selected = i + scrollOffset;
                                items[selected].setState((byte) 3); // highlight
                            }

                            state = SELECTING;
                            countdown = 6;
                            actionType = 0;
                        }
                    }
                }
            }

            // while a name is being typed, ignore system buttons
            if (TextInput.mode != -1) {
                return;
            }

            // child dialog tick
            if (subDialog != null) {
                // The child ticks first; if this dialog has been marked closing, its own input is
                // skipped for this tick.
                subDialog.onTick();
                if (closing) {
                    return;
                }
            }

            // do not browse dialogs lower on stack - hack
            if (parentDialog != null) {
                if (!parentDialog.closing) {
                    return;
                }
            }

            // Key flag 1 steps back: it moves the selection with wrap when selectable and
            // unlocked, otherwise it scrolls by step.
            if (Utils.isKeyPressed(1)) {

                if (selectable && !navLocked) {
                    items[selected].setState((byte) 1); // unhighlight
                    selected--;
                    if (selected < 0) { // wrap to bottom item
                        selected = items.length - 1;

                        if (items.length > visibleCount) {

                            // Wrapping to the last item scrolls so it is the bottom visible row,
                            // e.g. 8 items with 5 visible give scrollOffset 3.
                            scrollOffset = items.length - visibleCount;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }

                            scrolled = true;
                        }

                        // allow closing open dialog below
                        if (parentDialog != null) {
                            // The parent's closing flag is cleared only when the parent has more
                            // items than it shows.
                            if (parentDialog.itemCount != parentDialog.visibleCount) {
                                parentDialog.closing = false;
                            }
                        }

                    } else if (selected < scrollOffset) {
                        // Moving above the first visible row scrolls the view up to follow the
                        // selection.
                        scrollOffset = selected;
                        scrolled = true;
                    }

                    items[selected].setState((byte) 2); // highlight

                } else {
                    if (scrollOffset > 0) {
                        scrollOffset -= step;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }

                        scrolled = true; // flag Canvas to repaint
                    }
                }

            } else if (Utils.isKeyPressed(2)) {

                // Key flag 2 steps forward, mirroring the backward case with wrap to the top.
                if (selectable && !navLocked) {
                    items[selected].setState((byte) 1); // unhighlight
                    selected++;
                    if (selected >= items.length) { // wrap to top item
                        selected = 0;

                        if (items.length > visibleCount) {

                            scrollOffset = 0;
                            scrolled = true;
                        }

                    } else if (selected >= scrollOffset + visibleCount) {

                        // Keeps the selection on the last visible row: selected 5 with 5 visible
                        // gives scrollOffset 1.
                        scrollOffset = selected - visibleCount + 1;
                        scrolled = true;
                    }

                    items[selected].setState((byte) 2); // highlight

                } else {
                    // Scrolling stops at itemCount - visibleCount: 12 lines, 5 visible, offset 6
                    // and step 3 give 9, clamped to 7.
                    if (scrollOffset + visibleCount < itemCount) {
                        scrollOffset += step;
                        if (scrollOffset + visibleCount > itemCount) {
                            scrollOffset = itemCount - visibleCount;
                        }

                        scrolled = true;
                    } else if (subDialog != null) {
                        // At the bottom with a child open, this dialog is marked closing, which
                        // stops its own input and lets the child browse.
                        closing = true;
                    }
                }

            } else if (Utils.isKeyPressed(16)
                    || Utils.isKeyPressed(64)) {

                // Key flags 16 or 64 confirm with the left softkey, only while it is shown; keys
                // are cleared so the press is not read again.
                if (softKeys[0]) {

                    Utils.clearKeys();
                    cursor.setFrame(1);
                    cursorDirty = true;

                    if (selectable) {
                        items[selected].setState((byte) 3); // highlight
                    }

                    state = SELECTING;
                    countdown = 4;
                    actionType = 0;
                }

            } else if (Utils.isKeyPressed(128)) {

                // Key flag 128 picks the right softkey the same way, with actionType 1.
                if (softKeys[1]) {
                    Utils.clearKeys();
                    altCursor.setFrame(1);
                    cursorDirty = true;

                    state = SELECTING;
                    countdown = 4;
                    actionType = 1;
                }

            } else if (Utils.isKeyPressed(4)) {

                // Key flags 4 and 8 go straight to the listener as action 2 or 3 with a blank
                // label, and the state does not change.
                if (listener != null) {
                    listener.handleEvent(this, selected, " ", (byte) 2);
                }
                return;

            } else if (Utils.isKeyPressed(8)) {

                if (listener != null) {
                    listener.handleEvent(this, selected, " ", (byte) 3);
                }
                return;
            }

            // In the text layout scrollOffset becomes the wrapped text's first line, and a scroll
            // is flagged only when it changed.
            if (layout == 1) {
                if (items[0].firstLine != scrollOffset) {
                    scrolled = true;
                    items[0].firstLine = scrollOffset;
                }
            }
        }
    }

    public final void render(Graphics g) {

        // redraw is set on every call, so each frame repaints the backdrop and header in full.
        redraw = true;

        if (subDialog != null) {
            redraw = true;
        }

        if (redraw) {
            if (!hideBackdrop) {
                owner.drawBackground(g);
            }

            if (showHint) {
                DemoScreen.form.paint(g);
            }

            // A child dialog does not paint its own title.
            if (title != null && parentDialog == null) {
                title.paint(g);
            }

            if (infoPanel != null) {
                infoPanel.drawLifelines(g, 0);
            }

            if (buttons != null) {
                for (int i = 0; i < buttons.length; i++) {
                    // Value labels are drawn only while browsing or selecting, so they stay hidden
                    // during the show and hide animations.
                    if (state == BROWSING || state == SELECTING) {
                        BitmapFont.drawString(0, g, buttonLabels[i], halfWidth, buttons[i].y - BitmapFont.baseline[0] - 2, Graphics.HCENTER | Graphics.TOP);
                    }

                    buttons[i].paint(g);
                }
            }

        } else if (scrolled) {

            if (!hideBackdrop) {
                g.setClip(0, itemsTop - arrow.getHeight(), screenWidth, itemsBottom - itemsTop + (arrow.getHeight() * 2));
                owner.drawBackground(g);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
        }

        if (layout == 0) {

            // menu-list items layout
            int y = itemsTop + gap;

            // Visible rows are placed top down from scrollOffset, each one gap below the last; the
            // pointer tests in onTick use these positions.
            for (int i = 0; i < visibleCount; i++) {

                int index = i + scrollOffset;
                if (index >= items.length) {
                    break;
                }

                items[index].setPosition(0, y);
                items[index].paint(g);
                y += items[index].height + gap;
            }

        } else {

            // single dynamic-length item layout, for Help
            if (showPointer) {
                items[0].pointer = true;
            }
            
            if (subDialog != null) {
                // With a child open, the text box is pinned below the title and arrow row, so
                // title must be set.
                items[0].y = title.y + title.height + arrow.getHeight() + 2;
            }

            items[0].paint(g);
        }

        // draw scrolling arrows at top and bottom
        if (redraw || scrolled) {
            // Each arrow shows only when more content lies on that side; scrollOffset 0 hides the
            // up arrow.
            if (state == BROWSING && parentDialog == null && subDialog == null) {

                if (scrollOffset > 0) {
                    arrow.paintFrame(g, ITEM_UP, (screenWidth - arrow.getWidth()) / 2, itemsTop - arrow.getHeight());
                }

                if (scrollOffset + visibleCount < itemCount) {
                    arrow.paintFrame(g, ITEM_DOWN, (screenWidth - arrow.getWidth()) / 2, itemsBottom);
                }
            } else if (subDialog == null && parentDialog != null) {
                // paint arrows around a dialog shown over a parent dialog
                arrow.paintFrame(g, ITEM_UP, (screenWidth - arrow.getWidth()) / 2, items[0].y - (arrow.getHeight() + 1));
                // paint bottom arrow
                int viewHeight = (visibleCount * (items[0].height + Utils.scale(2) + 1));
                arrow.paintFrame(g, ITEM_DOWN, (screenWidth - arrow.getWidth()) / 2, items[0].y + viewHeight + 1);
            }
        }

        // draw labels
        if ((redraw || cursorDirty || scrolled)
                && state != NONE && state != HIDE) {

            // Softkeys are not drawn during the show and hide animations.
            if (softKeys[0]) {
                owner.drawSoftKey(g, 64, cursor);
            }

            if (softKeys[1]) {
                owner.drawSoftKey(g, 128, altCursor);
            }
        }

        // draw sub-dialog
        if (subDialog != null) {
            // The child's list starts 3 px below this dialog's text box, updated each frame before
            // the child paints.
            subDialog.itemsTop = items[0].y + items[0].height + 3;
            subDialog.render(g);
        }

        // The side arrows are nudged a scaled 2 px whenever bit 3 of frameCount is set, making
        // them pulse.
        if (showPointer && state == BROWSING || navLocked && state == BROWSING) {
            int y = Utils.scale(8);
            y -= 2;
            
            int x = Utils.scale(20);
            int modifierX = 0;
            if ((Utils.frameCount & 8) > 0) {
                modifierX = Utils.scale(2);
            }
            Utils.sideArrows[0].paint(g, x - modifierX, y);
            // The right arrow mirrors the left one across a 128 px span.
            Utils.sideArrows[1].paint(g, modifierX + 128 - (Utils.sideArrows[1].width + x), y);

            if (showPointer && Utils.portraits != null) {
                Utils.portraits[Utils.game.friendChoice].paint(g, 64 - (Utils.portraits[0].width >> 1), 31);
            }
        }

        // Dirty flags are cleared after painting so onTick's requests apply to one frame.
        redraw = false;
        scrolled = false;
        cursorDirty = false;
    }
}
