/*
 * Drives the card game's menus as a table of numbered screens, each a list of text ids, with a
 * navigation history and animated transitions. update is called with elapsed milliseconds; while a
 * transition phase runs it only moves the animation, otherwise it reads keys, moves the cursor,
 * cycles option values into CardGame settings and acts on the chosen entry through switchState,
 * queueState or popState. render draws from the same shared state: screen 0 as a row of cards,
 * every other screen as a panel over a dimmed snapshot taken by renderToBuffer. The sprite field
 * must be set before update runs idle, because the constructor leaves it null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen3 {

    // --- Animation phases ---
    private static final int PHASE_IDLE  = 0;
    /**
     * ENTER slides the highlighted main-screen card off screen, then SLIDE drops the new panel in;
     * EXIT raises the panel away, then LERP slides the card back. Each chain ends in IDLE.
     */
    private static final int PHASE_ENTER = 1;
    private static final int PHASE_SLIDE = 2;
    private static final int PHASE_EXIT  = 3;
    private static final int PHASE_LERP  = 4;

    // Navigation history depth
    private static final int HISTORY_MAX = 20;

    // Currently shown screen (-1 = none)
    public static int menuScreenActive;

    // --- Menu data model ---
    int[][] screenItems = new int[30][];

    // Chosen option index per option row of the current screen
    private int[] itemSelection = new int[HISTORY_MAX];

    // Per screen: (title text id << 16 | panel frame and font flag), -1 = no title
    private int[] screenHeaders = new int[30];

    // --- Panel layout ---
    private int panelX;
    /**
     * panelTopY is the panel's current animated top edge; panelBottomY is its resting top, which
     * IDLE snaps panelTopY back to.
     */
    private int panelTopY;
    private int panelBottomY;
    /**
     * panelWidth is the width of one of the four frames in the panel sheet.
     */
    private int panelWidth;
    private int panelHeight;
    /**
     * Text id shown by the text area; -1 until scrollText or render picks one for the current
     * screen.
     */
    private int textAreaId;
    /**
     * Text rectangle relative to the panel's left and top edges; switchState sets it for screens 5
     * and 14.
     */
    private int textAreaX;
    private int textAreaY;
    private int textAreaWidth;
    private int textAreaHeight;
    /**
     * Set by scrollText when wrapped lines lie above or below the visible window; drawLabel draws
     * the matching icon.
     */
    private boolean scrollUpHint;
    private boolean scrollDownHint;
    /**
     * scrollOffset counts wrapped lines skipped at the top; scrollTimer holds the totalTicks value
     * of the last scroll step, for key repeat.
     */
    private int scrollOffset;
    private int scrollTimer;

    // --- Item list ---
    // plain text ids, or (label id << 16 | option table index) for option rows
    private int[] menuItems;
    /**
     * selectedItemIndex is the highlighted row of menuItems; topVisibleIndex is the first row of
     * the five-row window, and the key handling in update keeps the cursor inside that window.
     */
    private int selectedItemIndex;
    private int topVisibleIndex;
    /**
     * Window top of the settings screen, saved on confirm there so that returning to screen 3
     * shows the same rows.
     */
    private int historyTopRow;
    /**
     * themeChoice recorded on entering settings; popState compares against it to decide whether
     * theme images must be reloaded.
     */
    private int previousThemeId;
    /**
     * Per main-screen card: width of its slice in the card sheet (image 9), resting position, and
     * slide direction in 1/256 pixel per millisecond.
     */
    int[] cellWidths = new int[6];
    Vector2D[] cellPositions = new Vector2D[6];
    Vector2D[] cellDirections = new Vector2D[6];
    /**
     * Level and tutorial flag chosen by chooseLevel, opened only after the yes entry is confirmed
     * on screen 9 or 10.
     */
    private int pendingLevel;
    private boolean pendingTutorial;

    // --- Navigation history stack ---
    int[] navigationHistory = new int[HISTORY_MAX]; // encoded as (menuCode << 16 | selectedIndex)
    /**
     * Number of saved entries; switchState resets it to 0 for screens 0, 6, 12 and -1.
     */
    int historyDepth;

    // --- Phase timing ---
    private int currentPhase;
    /**
     * Screen and cursor to open once the running transition reaches its switch point.
     */
    private int pendingNavState;
    private int pendingNavIndex;
    /**
     * Milliseconds spent in the current phase; every animated position is derived from it rather
     * than accumulated.
     */
    private int stateTimer;
    /**
     * animOffset is the highlighted card's current displacement; animPos keeps the displacement at
     * which it left the screen, the start point of LERP.
     */
    private int animOffsetX;
    private int animOffsetY;
    private int animPosX;
    private int animPosY;
    /**
     * Scratch output of layoutCell: on-screen top-left of the card being laid out.
     */
    private int animCellX;
    private int animCellY;

    // --- Transition snapshot ---
    private Image transitionBuffer;

    // --- Animated marker drawn on both sides of the highlighted entry ---
    AnimatedSprite sprite;

    /**
     * Fills the static screen tables and measures the panel; menuScreenActive stays -1, so update
     * and render do nothing until a screen is entered.
     */
    MenuScreen3() {
        try {
            // Full-screen off-screen image; if creation throws, the exception is swallowed and the
            // field stays null.
            transitionBuffer = Image.createImage(CardGame.width, CardGame.height);
        } catch (Exception e) {}

        // -1 marks screens with no title; render skips the title for them, and (-1 & 0xffff) % 4
        // picks panel frame 3.
        for (int i = 0; i < 30; i++) {
            screenHeaders[i] = -1;
        }

        menuScreenActive = -1;
        historyDepth = 0;

        // ---- Screen item tables ----
        screenItems[2] = new int[]{5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        // Settings rows packed as (label id << 16 | option table index). For example an item
        // packed as 123 << 16 | 22 cycles through table 22 = {139, 140, 141}, and update turns
        // those into mode 0, 1, 2. The last entry, 29, is plain and opens screen 13 on confirm.
        screenItems[3] = new int[]{8060950, 8781845, 8126466, 8323090, 8388627, 8454164, 29};
        screenItems[4] = new int[]{120, 122, 118};
        screenItems[6] = new int[]{131, 115, 117, 137, 142, 119};
        // Seven confirmation screens share one two-entry array; update treats entry 144 as
        // accepting and any other entry as going back.
        int[] yesNo = new int[]{144, 145};
        screenItems[9] = yesNo;
        screenItems[7] = yesNo;
        screenItems[10] = yesNo;
        screenItems[11] = yesNo;
        screenItems[12] = yesNo;
        screenItems[13] = yesNo;
        screenItems[8] = yesNo;
        screenItems[17] = new int[]{125, 126};
        screenItems[22] = new int[]{139, 140, 141};
        screenItems[18] = new int[]{152, 153, 154};
        screenItems[19] = new int[]{152, 153};
        screenItems[20] = new int[]{155, 156, 157};
        // Screens 5, 15 and 16 reuse the level list, so row i always shows text id i + 5, which
        // chooseLevel callers and drawHeader rely on.
        screenItems[15] = screenItems[2];
        screenItems[5] = screenItems[2];
        screenItems[16] = screenItems[2];
        screenItems[14] = new int[]{118};

        // Each header packs the title text id in the upper 16 bits; the lower half picks the panel
        // frame (value % 4) and, by bit 0, the title font.
        screenHeaders[1] = 7208961;
        screenHeaders[2] = 7471105;
        screenHeaders[16] = 7602176;
        screenHeaders[3] = 7536643;
        screenHeaders[4] = 7667714;
        screenHeaders[5] = 7995394;
        screenHeaders[14] = 7733249;
        screenHeaders[15] = 7864320;
        screenHeaders[7] = 7798787;
        screenHeaders[8] = 9306113;
        screenHeaders[11] = 8978433;
        screenHeaders[12] = 9043969;
        screenHeaders[6] = 8519681;
        screenHeaders[9] = 7405571;
        screenHeaders[10] = 7864323;
        screenHeaders[13] = 8716291;

        // Panel geometry from the panel sheet (four frames side by side)
        ImageSprite panelSheet = CardGame.images[10];
        panelWidth = panelSheet.width / 4;
        // Centres the panel: a 240-wide screen and a 200-wide frame give panelX = 20, since the
        // subtraction binds before >> 1.
        panelX = CardGame.width - panelWidth >> 1;
        // Resting top edge centres the panel vertically.
        panelBottomY = CardGame.height - panelSheet.height >> 1;
        panelHeight = panelSheet.height;
    }

    /**
     * Writes card i's resting position into animCellX and animCellY; the transition offset is not
     * included, so callers add animOffset afterwards.
     */
    private void layoutCell(int i) {
        animCellX = cellPositions[i].x;
        animCellY = cellPositions[i].y;

        // Theme-specific vertical nudge
        if (CardGame.themes[CardGame.themeIndex].index == 4) {
            animCellY -= 10;
        }
        if (CardGame.themes[CardGame.themeIndex].index == 5) {
            animCellY -= 8;
        }

        if (i == selectedItemIndex) {
            // Highlighted cell is pushed a little along its slide direction
            int falloff = 20;
            if (i == 2) falloff = 16;
            if (i == 4) falloff = 25;
            // Direction is in 1/256 units, so a direction x of 256 with falloff 20 pushes the card
            // 20 pixels.
            animCellX += cellDirections[i].x * falloff >> 8;
            animCellY += cellDirections[i].y * falloff >> 8;
        }
    }

    /**
     * Starts a phase with a zero timer and calls update(0) at once so positions are valid before
     * the next render.
     */
    final void setPhase(int phase) {
        currentPhase = phase;
        switch (phase) {
            case PHASE_IDLE:
                animOffsetX = 0;
                animOffsetY = 0;
                panelTopY = panelBottomY;
                break;
            case PHASE_LERP:
                // Start sliding back from where the highlighted card left the screen
                animOffsetX = animPosX;
                animOffsetY = animPosY;
                break;
        }
        stateTimer = 0;
        // For LERP at zero time the card stays at animPos; in IDLE this runs the normal input pass
        // of update with zero elapsed time.
        update(0);
    }

    /**
     * Captures the current view, dimmed, into transitionBuffer; render draws it behind every panel
     * screen.
     */
    private void renderToBuffer() {
        // CardGame.graphics is swapped and restored afterwards, so ordinary drawing code paints
        // into the buffer without taking a Graphics argument.
        Graphics saved = CardGame.graphics;
        // Route all draw calls to the off-screen buffer during the capture
        CardGame.graphics = transitionBuffer.getGraphics();
        // In state 3 the menu itself is captured, otherwise the level.
        if (CardGame.state == 3) {
            render();
        } else {
            CardGame.level.paint();
        }
        // Darken the captured backdrop strip by strip
        int stripCount = 8;
        // Height is split into 8 strips and the last one is clipped: height 100 gives stripH 12
        // and a final strip 4 high at y = 96.
        int stripH = CardGame.height / stripCount;
        for (int i = 0; i < CardGame.height; i += stripH) {
            CardGame.fillTranslucent(0, i, CardGame.width, Math.min(stripH, CardGame.height - i), 12);
        }
        CardGame.graphics = saved;
    }

    /**
     * Goes back one step. Screens 6 and 12 leave through fixed exits; on screen 0, unless key 64
     * is newly pressed, it queues screen 7; otherwise it pops navigationHistory and reopens that
     * screen with its saved cursor, or does nothing when history is empty.
     */
    private void popState() {
        // switchState pauses sound when opening screen 6, so leaving it resumes sound and restarts
        // the theme music in mode 1.
        if (menuScreenActive == 6) {
            SoundManager.resume();
            if (CardGame.mode == 1) {
                CardGame.startPlaying(CardGame.currentTheme().music);
            }
            switchState(-1, -1, true);
            return;
        }
        if (menuScreenActive == 12) {
            CardGame.showMainMenu();
            return;
        }
        if (menuScreenActive == 0 && !CardGame.isKeyNewlyPressed(64)) {
            // Move the cursor to entry 119 and open its confirmation screen
            for (int i = 0; i < menuItems.length; i++) {
                if (menuItems[i] == 119) {
                    selectedItemIndex = i;
                }
            }
            queueState(7);
            return;
        }
        if (historyDepth <= 0) {
            return;
        }
        // Restore the previous menu and its item cursor
        historyDepth--;
        // An entry (3 << 16 | 4) gives pendingNavState 3 and pendingNavIndex 4.
        pendingNavState  = navigationHistory[historyDepth] >> 16;
        pendingNavIndex  = navigationHistory[historyDepth] & 0xffff;
        // Leaving settings saves them, and reloads theme images only when the theme changed and
        // the destination is screen 0 or 6.
        if (menuScreenActive == 3) {
            CardGame.save.saveGame();
            if (CardGame.themeChoice != previousThemeId && (pendingNavState == 0 || pendingNavState == 6)) {
                // Theme changed: drop the old theme's images and load the new theme
                SearchNode theme = CardGame.themes[CardGame.themeIndex];
                // The current theme's image slots are cleared before System.gc so they can be
                // collected before loadTheme fills the slots again.
                for (int i = 0; i < theme.count; i++) {
                    int imageId = theme.imageSlots[i];
                    CardGame.images[imageId] = null;
                }
                System.gc();
                if (pendingNavState == 6) {
                    CardGame.loadTheme(false);
                } else {
                    CardGame.loadTheme(true);
                }
            }
            // Sound is enabled for every mode except 0.
            SoundManager.setEnabled(CardGame.mode != 0);
        }
        // Screen 0 is not opened directly: EXIT raises the panel first, update switches to screen
        // 0 once it is out of view, then LERP slides the card back.
        if (pendingNavState == 0) {
            setPhase(PHASE_EXIT);
            return;
        }
        switchState(pendingNavState, pendingNavIndex, false);
    }

    /**
     * Starts the ENTER animation; the real switch to menuCode happens in update once the
     * highlighted card leaves the screen. It needs main-screen card data, since update indexes
     * cellDirections and cellWidths with selectedItemIndex.
     */
    private void queueState(int menuCode) {
        pendingNavState = menuCode;
        setPhase(PHASE_ENTER);
    }

    /**
     * Opens a screen at its default cursor and pushes the current screen onto history unless it is
     * a root screen.
     */
    final void enterState(int menuCode) {
        switchState(menuCode, -1, true);
    }

    /**
     * Core screen change: resets history for root screens 0, 6 and 12, otherwise pushes (current
     * screen << 16 | cursor) when advance is true, then loads the item list, cursor, window,
     * settings values and text rectangle. menuCode -1 hides the menu; selectedIndex -1 means row
     * 0.
     */
    final void switchState(int menuCode, int selectedIndex, boolean advance) {
        // Suppresses any in-transit key state from the previous screen before re-dispatching
        CardGame.clearInput();
        // This pause pairs with the resumes in popState and in entry 131 when screen 6 closes.
        if (menuCode == 6) {
            SoundManager.pause();
        }
        if (menuCode == 0 || menuCode == 6 || menuCode == 12) {
            historyDepth = 0;
        } else if (advance) {
            // The push happens before menuScreenActive changes, so the saved entry is the screen
            // being left; popState passes advance false so going back pushes nothing.
            navigationHistory[historyDepth++] = menuScreenActive << 16 | selectedItemIndex;
        }
        // Screen 6 is opened without the ENTER animation, where the snapshot is otherwise taken,
        // so it captures the backdrop here.
        if (menuCode == 6) {
            renderToBuffer();
        }
        // setPhase runs before menuScreenActive changes, so its update(0) acts on the screen being
        // left.
        setPhase(PHASE_IDLE);
        menuScreenActive = menuCode;
        if (menuCode == -1) {
            historyDepth = 0;
            return;
        }
        // Screen 1 gets entry 131 in front only while a level is active or pending, so its list is
        // rebuilt on every visit.
        if (menuCode == 1) {
            if (!CardGame.hasActiveLevel() && CardGame.pendingLevel == -1) {
                screenItems[1] = new int[]{111, 112};
            } else {
                screenItems[1] = new int[]{131, 111, 112};
            }
        }
        menuItems = screenItems[menuCode];
        selectedItemIndex = 0;
        topVisibleIndex = 0;
        if (selectedIndex != -1) {
            // Explicit caller-specified selection takes priority over all defaults
            selectedItemIndex = selectedIndex;
            // Settings restore the window top saved when confirm was last pressed there.
            if (3 == menuCode) {
                topVisibleIndex = historyTopRow;
            } else if (selectedItemIndex >= 5) {
                topVisibleIndex = selectedItemIndex + 1 - 5;
            }
        }
        // Reset per-item value indices; then seed with live game state for screens that display it
        for (int i = 0; i < itemSelection.length; i++) {
            itemSelection[i] = 0;
        }
        if (menuCode == 3) {
            // Seed the option rows with the current settings
            itemSelection[0] = CardGame.mode;
            itemSelection[1] = CardGame.themeChoice;
            itemSelection[2] = CardGame.gameChoice;
            itemSelection[3] = CardGame.difficulty;
            itemSelection[4] = CardGame.dealType;
            itemSelection[5] = CardGame.suitMode;
            // Only a forward entry records the theme, so returning from a sub-screen still
            // compares against the theme held when settings were first opened.
            if (advance) {
                previousThemeId = CardGame.themeChoice;
            }
        }
        // In state 4 screen 5 opens on the current level's game type, shown as text id gameType +
        // 5.
        if (menuCode == 5 && CardGame.state == 4) {
            selectedItemIndex = CardGame.level.gameType;
        }
        // Each screen starts with fresh text scroll and key-repeat timing.
        scrollOffset = 0;
        scrollTimer = CardGame.totalTicks;
        scrollUpHint = false;
        scrollDownHint = false;
        textAreaId = -1;
        // With panelHeight 200, screen 14's text area is 125 high, starting 45 below the panel
        // top.
        if (menuCode == 14) {
            textAreaX = 5;
            textAreaY = 45;
            textAreaWidth = panelWidth - 10;
            textAreaHeight = panelHeight - 45 - 30;
        }
        // Screen 5 uses the same width; with panelHeight 200 its height is 97, starting 65 below
        // the panel top.
        if (menuCode == 5) {
            textAreaX = 5;
            textAreaY = 65;
            textAreaWidth = panelWidth - 10;
            textAreaHeight = panelHeight - 95 - 8;
        }
        // A zero-time update sets derived state such as textAreaId and scroll hints before the
        // first render.
        update(0);
    }

    /**
     * Advances by msSinceLastUpdate. In a transition phase it only moves the animation and
     * returns; idle, it animates the marker, moves the cursor, updates scrolling text, handles
     * back, cycles option values and finally acts on confirm (key mask 16).
     */
    final void update(int msSinceLastUpdate) {
        if (menuScreenActive == -1) {
            return;
        }
        if (currentPhase != PHASE_IDLE) {
            stateTimer += msSinceLastUpdate;
            // Heights of the panel sheet and the card sheet, used for the off-screen tests below.
            int panelH = CardGame.images[10].height;
            int cellH  = CardGame.images[9].height;
            switch (currentPhase) {
                case PHASE_ENTER:
                    // Offset grows linearly: a direction x of 512 moves 2 pixels per ms, so after
                    // 100 ms the card is 200 pixels out.
                    animOffsetX = cellDirections[selectedItemIndex].x * stateTimer >> 8;
                    animOffsetY = cellDirections[selectedItemIndex].y * stateTimer >> 8;
                    layoutCell(selectedItemIndex);
                    animCellX += animOffsetX;
                    animCellY += animOffsetY;
                    // The card counts as gone once it no longer overlaps the screen on either
                    // axis.
                    if (animCellX + cellWidths[selectedItemIndex] < 0
                            || animCellX >= CardGame.width
                            || animCellY + cellH < 0
                            || animCellY >= CardGame.height) {
                        // Highlighted card has left the screen: snapshot the backdrop and switch screens
                        animPosX = animOffsetX;
                        animPosY = animOffsetY;
                        // Order matters: the snapshot is taken while the old screen is still
                        // current, then switchState changes screen and SLIDE replaces the IDLE
                        // phase it set.
                        renderToBuffer();
                        switchState(pendingNavState, -1, true);
                        setPhase(PHASE_SLIDE);
                        return;
                    }
                    break;
                case PHASE_SLIDE:
                    // Panel drops in from above
                    panelTopY = -panelH + (stateTimer << 1);
                    if (panelTopY >= panelBottomY) {
                        panelTopY = panelBottomY;
                        setPhase(PHASE_IDLE);
                        return;
                    }
                    break;
                case PHASE_EXIT:
                    // Panel rises out of view
                    panelTopY = panelBottomY - (stateTimer << 1);
                    if (panelTopY <= -panelH) {
                        panelTopY = -panelH;
                        // The target saved by popState opens without a history push, then LERP
                        // returns the card from the animPos kept since ENTER, using the restored
                        // cursor.
                        switchState(pendingNavState, pendingNavIndex, false);
                        setPhase(PHASE_LERP);
                        return;
                    }
                    break;
                case PHASE_LERP:
                    // Highlighted card slides back toward its resting position
                    if (animOffsetX != 0) {
                        int eased = animPosX - (cellDirections[selectedItemIndex].x * stateTimer >> 8);
                        if (animOffsetX < 0 && eased > 0
                                || animOffsetX > 0 && eased < 0) {
                            eased = 0;
                        }
                        animOffsetX = eased;
                    }
                    if (animOffsetY != 0) {
                        int eased = animPosY - (cellDirections[selectedItemIndex].y * stateTimer >> 8);
                        if (animOffsetY < 0 && eased > 0
                                || animOffsetY > 0 && eased < 0) {
                            eased = 0;
                        }
                        animOffsetY = eased;
                    }
                    if (animOffsetX == 0 && animOffsetY == 0) {
                        setPhase(PHASE_IDLE);
                    }
                    break;
            }
            return;
        }
        // The marker animation advances only while idle; no input is read during a transition.
        sprite.advanceFrame(0, msSinceLastUpdate);
        boolean keyUp = false;
        boolean keyDown = false;
        // Screens 0, 5 and 16 move the cursor with key masks 4 and 8, the others with 1 and 2;
        // screen 14 has no cursor and uses 1 and 2 only for scrolling.
        if (menuScreenActive == 0) {
            keyUp = CardGame.isKeyNewlyPressed(4);
            keyDown = CardGame.isKeyNewlyPressed(8);
        } else if (menuScreenActive == 16 || menuScreenActive == 5) {
            // Screens 5 and 16 use the same keys as the main screen
            keyUp = CardGame.isKeyNewlyPressed(4);
            keyDown = CardGame.isKeyNewlyPressed(8);
        } else if (menuScreenActive != 14) {
            keyUp = CardGame.isKeyNewlyPressed(1);
            keyDown = CardGame.isKeyNewlyPressed(2);
        }
        if (menuScreenActive == 0 && (keyUp || keyDown)) {
            CardGame.playSound(2);
        }
        // Moving up from row 0 wraps to the last row and moves the window to the end: 12 items
        // give top row 7.
        if (keyUp && screenItems[menuScreenActive].length != 0) {
            scrollOffset = 0;
            selectedItemIndex--;
            if (selectedItemIndex < 0) {
                selectedItemIndex = screenItems[menuScreenActive].length - 1;
                if (screenItems[menuScreenActive].length > 5) {
                    topVisibleIndex = screenItems[menuScreenActive].length - 5;
                }
            } else if (selectedItemIndex < topVisibleIndex) {
                topVisibleIndex = selectedItemIndex;
            }
        }
        // Moving down past the last row wraps to row 0 with the window back at the top.
        if (keyDown && screenItems[menuScreenActive].length != 0) {
            scrollOffset = 0;
            selectedItemIndex++;
            if (selectedItemIndex == screenItems[menuScreenActive].length) {
                selectedItemIndex = 0;
                topVisibleIndex = 0;
            } else if (selectedItemIndex >= topVisibleIndex + 5) {
                topVisibleIndex = selectedItemIndex + 1 - 5;
            }
        }
        // Screen 5 shows a description chosen by the highlighted level entry, screen 14 always
        // text 167; scrollText handles the scroll keys itself.
        switch (menuScreenActive) {
            case 5:
                if (menuItems[selectedItemIndex] == 6) {
                    scrollText(169);
                } else if (menuItems[selectedItemIndex] != 8
                        && menuItems[selectedItemIndex] != 14
                        && menuItems[selectedItemIndex] != 11) {
                    if (menuItems[selectedItemIndex] == 16) {
                        scrollText(171);
                    } else {
                        scrollText(168);
                    }
                } else {
                    scrollText(170);
                }
                break;
            case 14:
                scrollText(167);
                break;
        }
        // Back (key mask 64) or the debug key leaves the screen; screen 12 ignores both.
        if ((CardGame.isKeyNewlyPressed(64) || SolitaireCanvas.isDebugKeyDown()) && menuScreenActive != 12) {
            popState();
            return;
        }
        // Screen 14 is read-only text, so option cycling and confirm are skipped.
        if (menuScreenActive == 14) {
            return;
        }
        // Rows with a non-zero upper half are option rows; keys 4 and 8 step their value with
        // wrap-around, so with 3 options left from 0 gives 2.
        if (menuItems.length > 0 && menuItems[selectedItemIndex] >> 16 != 0) {
            int optionCount = screenItems[menuItems[selectedItemIndex] & 0xffff].length;
            boolean optionChanged = false;
            if (CardGame.isKeyNewlyPressed(4)) {
                itemSelection[selectedItemIndex]--;
                if (itemSelection[selectedItemIndex] < 0) {
                    itemSelection[selectedItemIndex] = optionCount - 1;
                }
                optionChanged = true;
            }
            if (CardGame.isKeyNewlyPressed(8)) {
                itemSelection[selectedItemIndex]++;
                if (itemSelection[selectedItemIndex] == optionCount) {
                    itemSelection[selectedItemIndex] = 0;
                }
                optionChanged = true;
            }
            if (optionChanged) {
                // The chosen option's text id minus the first id of its table becomes the setting,
                // so setting values follow option order.
                int menuCode = menuItems[selectedItemIndex] >> 16;
                int optionTable = menuItems[selectedItemIndex] & 0xffff;
                int selected = screenItems[optionTable][itemSelection[selectedItemIndex]];
                switch (menuCode) {
                    case 123:
                        // Options 139, 140, 141 map to modes 0, 1, 2
                        CardGame.mode = selected - 139;
                        if (CardGame.mode == 2) {
                            CardGame.playSound(1);
                        } else if (CardGame.mode == 1) {
                            CardGame.startPlaying(CardGame.currentTheme().music);
                        }
                        break;
                    case 127:
                        CardGame.difficulty = selected - 152;
                        break;
                    case 129:
                        CardGame.suitMode = selected - 155;
                        break;
                    case 124:
                        CardGame.gameChoice = selected - 5;
                        break;
                    case 128:
                        CardGame.dealType = selected - 152;
                        break;
                    case 134:
                        // The theme row stores the option index itself; render looks up
                        // CardGame.themes by that same index for the name.
                        CardGame.themeChoice = itemSelection[selectedItemIndex];
                        break;
                }
            }
        }
        // Everything below runs only on a newly pressed confirm (key mask 16).
        if (!CardGame.isKeyNewlyPressed(16)) {
            return;
        }
        // Cases that return consume the confirm; screen 3 and screens with no case here continue
        // to the per-entry switch below.
        switch (menuScreenActive) {
            case 2:
                // Level rows map back to game types as text id minus 5.
                chooseLevel(menuItems[selectedItemIndex] - 5, false);
                return;
            case 3:
                // Saved so switchState can restore this window when settings are reopened from
                // history.
                historyTopRow = topVisibleIndex;
                break;
            case 7:
                if (menuItems[selectedItemIndex] == 144) {
                    CardGame.saveAndQuit();
                    return;
                }
                popState();
                return;
            case 8:
                if (menuItems[selectedItemIndex] != 144) {
                    popState();
                    return;
                }
                // Saves before leaving for the main menu.
                CardGame.save.saveGame();
                CardGame.openMainMenu(false);
                return;
            case 9:
                if (menuItems[selectedItemIndex] != 144) {
                    popState();
                    return;
                }
                // Opens the level and tutorial flag recorded by chooseLevel.
                CardGame.openLevel(pendingLevel, pendingTutorial);
                return;
            case 10:
                if (menuItems[selectedItemIndex] != 144) {
                    popState();
                    return;
                }
                // Screen 10 differs from 9 only by resuming sound first.
                SoundManager.resume();
                CardGame.openLevel(pendingLevel, pendingTutorial);
                return;
            case 11:
            case 12:
                if (menuItems[selectedItemIndex] != 144) {
                    popState();
                    return;
                }
                // Restarts the current level's game type, not as a tutorial.
                SoundManager.resume();
                CardGame.openLevel(CardGame.level.gameType, false);
                return;
            case 13:
                if (menuItems[selectedItemIndex] != 144) {
                    popState();
                    return;
                }
                CardGame.resetCardStats();
                popState();
                return;
            case 15:
                // Tutorial variant of the level list.
                chooseLevel(menuItems[selectedItemIndex] - 5, true);
                return;
        }
        // Per-entry actions. Where an entry can sit on screen 0 and elsewhere (117, 119, 115),
        // screen 0 queues the animated transition and other screens switch directly.
        switch (menuItems[selectedItemIndex]) {
            case 110:
                queueState(1);
                return;
            case 117:
                if (menuScreenActive == 0) {
                    queueState(4);
                    return;
                }
                switchState(4, -1, true);
                return;
            case 118:
                switchState(14, -1, true);
                return;
            case 119:
                if (menuScreenActive == 0) {
                    queueState(7);
                    return;
                }
                switchState(7, -1, true);
                return;
            case 29:
                switchState(13, -1, true);
                return;
            case 112:
                switchState(2, -1, true);
                return;
            case 111:
                // Plays the game type chosen in settings.
                chooseLevel(CardGame.gameChoice, false);
                return;
            case 120:
                // In state 3 it opens the tutorial level list; otherwise it starts the tutorial
                // for the current level's game type.
                if (CardGame.state == 3) {
                    switchState(15, -1, true);
                    return;
                }
                chooseLevel(CardGame.level.gameType, true);
                return;
            case 131:
                // On screen 1 it returns to play, either the live level (state 4) or by reopening
                // the level; on screen 6 it resumes sound; both then hide the menu.
                if (menuScreenActive == 1) {
                    if (CardGame.hasActiveLevel()) {
                        CardGame.setState(4);
                    } else {
                        CardGame.reopenLevel();
                    }
                } else if (menuScreenActive == 6) {
                    SoundManager.resume();
                    if (CardGame.mode == 1) {
                        CardGame.startPlaying(CardGame.currentTheme().music);
                    }
                }
                switchState(-1, -1, true);
                return;
            case 116:
                queueState(16);
                return;
            case 115:
                if (menuScreenActive == 0) {
                    queueState(3);
                    return;
                }
                switchState(3, -1, true);
                return;
            case 122:
                switchState(5, -1, true);
                return;
            case 137:
                switchState(11, -1, true);
                return;
            case 142:
                switchState(8, -1, true);
        }
    }

    /**
     * Draws the current screen. Screen 0 is a row of card slices with the highlighted label and
     * arrows on the bottom strip; every other screen draws the snapshot, the panel frame at
     * panelTopY, its title and screen-specific content.
     */
    final void render() {
        if (menuScreenActive == -1) {
            return;
        }
        int panelLeft;
        int contentLeft;
        int contentRight;
        if (menuScreenActive == 0) {
            ImageSprite topStrip    = CardGame.images[7];
            ImageSprite bottomStrip = CardGame.images[8];
            // Theme 4 uses image 15 as background instead of image 5
            if (CardGame.themes[CardGame.themeIndex].index == 4) {
                CardGame.images[15].draw();
            } else {
                CardGame.images[5].draw();
            }
            // Strips are centred horizontally; the bottom strip sits flush with the screen bottom.
            topStrip.drawClipped(0, 0, topStrip.width, topStrip.height,
                    CardGame.width - topStrip.width >> 1, 0, 0);
            bottomStrip.drawClipped(0, 0, bottomStrip.width, bottomStrip.height,
                    CardGame.width - bottomStrip.width >> 1, CardGame.height - bottomStrip.height, 0);
            ImageSprite cardSprite = CardGame.images[9];
            // Card i uses the slice of the card sheet starting at the sum of earlier cellWidths,
            // so slices follow index order.
            int srcX = 0;
            for (int i = 0; i < screenItems[menuScreenActive].length; i++) {
                layoutCell(i);
                // Only the highlighted card carries the transition offset.
                if (i == selectedItemIndex) {
                    animCellX += animOffsetX;
                    animCellY += animOffsetY;
                }
                cardSprite.drawClipped(srcX, 0, cellWidths[i], cardSprite.height, animCellX, animCellY, 0);
                srcX += cellWidths[i];
            }
            CardGame.setFont(0, 2);
            panelLeft    = CardGame.width >> 1;                  // label center
            contentLeft  = CardGame.height - (bottomStrip.height >> 1) - 14; // label baseline
            CardGame.drawText(
                    CardGame.getUpperText(menuItems[selectedItemIndex]),
                    panelLeft, contentLeft, 64);
            // Arrows are placed from CardGame.textStartX and textEndX as read right after drawing
            // the label.
            contentRight = CardGame.textStartX - 10; // left arrow X
            int rightArrowX = CardGame.textEndX + 5;  // right arrow X
            CardGame.drawIconAt(contentRight,
                    CardGame.height - (bottomStrip.height >> 1) - 9,
                    2);
            CardGame.drawIconAt(rightArrowX,
                    CardGame.height - (bottomStrip.height >> 1) - 9,
                    0);
            return;
        }
        // The dimmed snapshot from renderToBuffer is the backdrop for every panel screen.
        CardGame.graphics.drawImage(transitionBuffer, 0, 0,
                Graphics.LEFT | Graphics.TOP);
        // panelLeft holds the frame index here: a header low half of 6 gives frame 2.
        panelLeft = (screenHeaders[menuScreenActive] & 0xffff) % 4;
        CardGame.images[10].drawClipped(panelLeft * panelWidth, 0,
                panelWidth, panelHeight, panelX, panelTopY, 0);
        if (screenHeaders[menuScreenActive] != -1) {
            int titleId = screenHeaders[menuScreenActive] >> 16;
            if ((screenHeaders[menuScreenActive] & 0xffff & 1) == 1) {
                CardGame.setFont(0, 0);
            } else {
                CardGame.setFont(0, 1);
            }
            CardGame.drawTextById(titleId, panelX + 7, panelTopY + 2, 0);
            CardGame.drawTextLine(
                    CardGame.getText(titleId),
                    panelX + panelWidth - 4,
                    panelTopY + panelHeight - 28);
        }
        switch (menuScreenActive) {
            case 1:
                drawOptions(45);
                break;
            case 2:
            case 15:
                drawOptions(20);
                break;
            case 5:
                drawHeader();
                drawLabel();
                break;
            case 4:
                drawOptions(55);
                break;
            case 3: {
                // Settings list: 5 visible rows, option rows show their current value between arrows
                CardGame.setFont(1, 1);
                // rowY starts two font heights below the panel top; listMid sits four font heights
                // below that.
                int rowY    = panelTopY + (CardGame.fontHeight(0) << 1);
                int listMid = rowY + (CardGame.fontHeight(0) << 2);
                int iconX   = CardGame.width / 3;
                for (int i = 0; i < screenItems[menuScreenActive].length; i++) {
                    if (i >= topVisibleIndex && i < topVisibleIndex + 5) {
                        if (i == selectedItemIndex) {
                            CardGame.setFont(1, 1);
                        } else {
                            CardGame.setFont(1, 0);
                        }
                        int item = menuItems[i];
                        int labelId = item >> 16;
                        // A zero upper half marks a plain entry, drawn centred with the sprite
                        // marker; option rows draw the label left and the value right-aligned.
                        if (labelId == 0) {
                            CardGame.drawTextById(item,
                                    CardGame.width >> 1, rowY, 64);
                            int arrowLeftX = CardGame.textStartX - 6;
                            int arrowRightX = CardGame.textEndX + 6;
                            if (i == selectedItemIndex) {
                                sprite.drawAt(arrowLeftX, rowY);
                                sprite.drawAt(arrowRightX, rowY);
                            }
                            // Plain rows advance by fontHeight - 6, option rows below by
                            // fontHeight - 8.
                            rowY += CardGame.fontHeight(0) - 6;
                        } else {
                            CardGame.drawTextById(labelId, panelX + 4, rowY, 0);
                            int optionTable = item & 0xffff;
                            int option     = itemSelection[i];
                            int optionText = screenItems[optionTable][option];
                            // Text id 135 stands for a theme name from the theme table; matching
                            // is case-insensitive because the stored name is lower-cased first,
                            // and unmatched names are drawn as stored.
                            if (optionText == 135) {
                                // Theme name: known themes use their localized text
                                PackedString rawName = CardGame.themes[option].name;
                                String lowerName = rawName.toString().toLowerCase();
                                PackedString nameMsg;
                                if (lowerName.equals("crimson"))
                                    nameMsg = CardGame.getText(174);
                                else if (lowerName.equals("emerald"))
                                    nameMsg = CardGame.getText(175);
                                else if (lowerName.equals("ocean"))
                                    nameMsg = CardGame.getText(176);
                                else if (lowerName.equals("nile"))
                                    nameMsg = CardGame.getText(177);
                                else if (lowerName.equals("hollywood"))
                                    nameMsg = CardGame.getText(178);
                                else if (lowerName.equals("beach city"))
                                    nameMsg = CardGame.getText(179);
                                else
                                    nameMsg = rawName;
                                CardGame.drawText(nameMsg,
                                        panelX + panelWidth - 10, rowY,
                                        32);
                            } else {
                                CardGame.drawTextById(optionText,
                                        panelX + panelWidth - 8, rowY,
                                        32);
                            }
                            // Arrows frame the value just drawn
                            int arrowLeftX = CardGame.textStartX - 9;
                            int arrowRightX = CardGame.textEndX;
                            if (i == selectedItemIndex) {
                                CardGame.drawIconAt(arrowLeftX, rowY - 1,
                                        2);
                                CardGame.drawIconAt(arrowRightX, rowY - 1,
                                        0);
                            }
                            rowY += CardGame.fontHeight(0) - 8;
                        }
                    } else {
                        // Each row outside the window draws the two icons at the fixed listMid
                        // point.
                        CardGame.drawIcon(iconX - 20, listMid, 0);
                        CardGame.drawIcon(iconX,      listMid,
                                1);
                    }
                }
                break;
            }
            case 16: {
                drawHeader();
                // Screen 16 shows best time and win count for the game type at the cursor, which
                // indexes bestTimes and winCounts directly.
                int rowY = panelTopY + (CardGame.fontHeight(0) << 1) + 8
                        + 48;
                CardGame.setFont(1, 0);
                CardGame.drawText(CardGame.getUpperText(27),
                        panelX + 5, rowY, 0);
                CardGame.drawText(
                        new PackedString(CardGame.formatClock(CardGame.bestTimes[selectedItemIndex])),
                        panelX + panelWidth - 5, rowY,
                        32);
                rowY += CardGame.fontHeight(0);
                CardGame.drawText(CardGame.getUpperText(28),
                        panelX + 5, rowY, 0);
                CardGame.drawText(
                        new PackedString(Integer.toString(CardGame.winCounts[selectedItemIndex])),
                        panelX + panelWidth - 5, rowY,
                        32);
                break;
            }
            case 14:
                drawLabel();
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Message screens with a two-entry choice below the text
                switch (menuScreenActive) {
                    // The message text id is chosen per screen on every frame.
                    case 7:  textAreaId = 158; break;
                    case 8:  textAreaId = 159; break;
                    case 9:  textAreaId = 161; break;
                    case 10: textAreaId = 162; break;
                    case 11: textAreaId = 163; break;
                    case 12: textAreaId = 164; break;
                    case 13: textAreaId = 165; break;
                }
                CardGame.setFont(1, 0);
                // drawWrappedText's return value places the choices, 8 pixels per unit: a return
                // of 3 starts them at offset 94.
                contentLeft = CardGame.drawWrappedText(CardGame.getText(textAreaId),
                        null, 0, panelX + 10, panelTopY + 60,
                        panelWidth - 20, panelHeight, 64);
                drawOptions(70 + (contentLeft << 3));
                break;
            case 6:
                drawOptions(25);
                break;
        }
        // The corner hint shows only while idle and when back has somewhere to go: history is
        // non-empty, or screen 6, whose back closes the menu.
        if (currentPhase == PHASE_IDLE && (historyDepth > 0 || menuScreenActive == 6)) {
            CardGame.drawCorner();
        }
    }

    /**
     * Draws the level name for the cursor row (text id cursor + 5, matching the level list)
     * centred with arrows either side; screens 5 and 16 use it.
     */
    private void drawHeader() {
        CardGame.setFont(0, 1);
        int headerY = panelTopY + CardGame.fontHeight(0) + 10;
        CardGame.drawTextById(
                selectedItemIndex + 5,
                CardGame.width >> 1, headerY, 64);
        int leftArrowX = CardGame.textStartX - 16;
        int rightArrowX = CardGame.textEndX + 5;
        CardGame.drawIconAt(leftArrowX, headerY + 6,
                2);
        CardGame.drawIconAt(rightArrowX, headerY + 6,
                0);
    }

    /**
     * Draws textAreaId wrapped inside the text rectangle from scrollOffset, plus the icons
     * scrollText flagged; the rectangle must have been set by switchState for this screen.
     */
    private void drawLabel() {
        int textX = panelX + textAreaX;
        int textY = panelTopY + textAreaY;
        CardGame.setFont(1, 0);
        CardGame.drawWrappedText(CardGame.getText(textAreaId),
                null, scrollOffset, textX, textY,
                textAreaWidth, textAreaHeight, 64);
        if (scrollUpHint) {
            CardGame.drawIcon(textX + (textAreaWidth >> 1) - 24,
                    textY + textAreaHeight - 4, 0);
        }
        if (scrollDownHint) {
            CardGame.drawIcon(textX + (textAreaWidth >> 1) - 4,
                    textY + textAreaHeight - 4, 1);
        }
    }

    /**
     * Draws up to five centred rows listYOffset below the title line, marking the cursor row with
     * the sprite on both sides; up and down icons appear only with more than five items and rows
     * hidden on that side.
     */
    private void drawOptions(int listYOffset) {
        int listRenderedY = panelTopY + CardGame.fontHeight(0) + 3 + listYOffset;
        if (screenItems[menuScreenActive].length > 5 && topVisibleIndex > 0) {
            CardGame.drawIcon((CardGame.width >> 1) - 8,
                    listRenderedY - CardGame.fontHeight(0) + 12, 0);
        }
        for (int i = 0; i < screenItems[menuScreenActive].length; i++) {
            if (i >= topVisibleIndex && i < topVisibleIndex + 5) {
                // Fixed 5-row window
                if (i == selectedItemIndex) {
                    CardGame.setFont(1, 1);
                } else {
                    CardGame.setFont(1, 0);
                }
                CardGame.drawTextById(menuItems[i],
                        CardGame.width >> 1, listRenderedY, 64);
                int leftMarkerX = CardGame.textStartX - 6;
                int rightMarkerX = CardGame.textEndX + 6;
                if (i == selectedItemIndex) {
                    sprite.drawAt(leftMarkerX, listRenderedY);
                    sprite.drawAt(rightMarkerX, listRenderedY);
                }
                // Rows step fontHeight - 4 apart, so the down icon lands just after the last
                // visible row.
                listRenderedY += CardGame.fontHeight(0) - 4;
            }
        }
        if (screenItems[menuScreenActive].length > 5
                && topVisibleIndex < screenItems[menuScreenActive].length - 5) {
            CardGame.drawIcon((CardGame.width >> 1) - 8,
                    listRenderedY, 1);
        }
    }

    /**
     * Called on each idle update of a text screen: records the shown text, counts its wrapped
     * lines at the area width, sets the hint flags and scrolls on key masks 1 and 2 with
     * hold-to-repeat.
     */
    private void scrollText(int textId) {
        textAreaId = textId;
        CardGame.setFont(1, 0);
        // Element 0 of wrapText's result is used as the total line count.
        short totalLines = CharCodec.wrapText(
                CardGame.getText(textId), textAreaWidth)[0];
        // Example: 125 / 15 gives 8 visible rows; with 20 lines the down hint shows for offsets 0
        // to 11.
        int visibleRows = textAreaHeight / CardGame.fontHeight(1);
        scrollUpHint   = false;
        scrollDownHint  = false;
        if (scrollOffset > 0) {
            scrollUpHint = true;
        }
        if (scrollOffset + visibleRows < totalLines) {
            scrollDownHint = true;
        }
        // While a key is held, scroll again once 100 ticks have passed
        if (CardGame.isKeyNewlyPressed(2)
                || (CardGame.isKeyPressed(2) && CardGame.totalTicks - scrollTimer >= 100)) {
            // Scrolling down stops at the last full window because scrollOffset grows only while
            // the down hint is set.
            if (scrollDownHint) {
                scrollOffset++;
            }
            scrollTimer = CardGame.totalTicks;
        }
        if (CardGame.isKeyNewlyPressed(1)
                || (CardGame.isKeyPressed(1) && CardGame.totalTicks - scrollTimer >= 100)) {
            // Scrolling up is clamped at 0.
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            scrollTimer = CardGame.totalTicks;
        }
    }

    /**
     * Records the choice for screens 9 and 10, which open it when the yes entry is confirmed;
     * screen 10 is the tutorial variant.
     */
    private void chooseLevel(int gameType, boolean tutorial) {
        pendingLevel = gameType;
        this.pendingTutorial = tutorial;
        // Ask for confirmation while a level is active or pending; otherwise open it directly
        if (CardGame.hasActiveLevel() || CardGame.pendingLevel != -1) {
            if (!tutorial) {
                switchState(9, -1, true);
                return;
            }
            switchState(10, -1, true);
            return;
        }
        CardGame.openLevel(gameType, tutorial);
    }
}
