/*
 * Runs a card-game MIDlet as a per-frame state machine: updateFrame adds the elapsed ticks, then
 * draws and handles input for the current state. That state is an int set only through setState,
 * which also clears input and saves in two states. Startup in state 0 loads images, sprites, saved
 * settings and the theme list. It then moves to state 12, which loads fonts and picks a text
 * entry, then to the sound prompt, splash, main menu and play states. Almost everything is static,
 * so the drawing helpers, font state, the shared board menu, the current level and the save buffer
 * are global. Fonts must be loaded in state 12 before any text helper runs.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardGame {

    static Graphics graphics;
    public static int width;
    public static int height;
    static CMIDlet midlet;
    private static PackedString versionText;
    /**
     * Bitmask of keys currently down; each bit is one key, and callers test masks such as 32 or
     * 64.
     */
    static int pressedKeys = 0;
    /**
     * Keys masked out of isKeyNewlyPressed; this class only ever clears it.
     */
    static int blockedKeys;
    static short frameTicks;
    static int totalTicks;
    private static int stateTicks;
    static int state;
    /**
     * Slot tables indexed by fixed numbers: images 0, 2, 3, 4 and 9 to 12 are filled at startup,
     * other slots (such as 13 and 14) by the chosen theme.
     */
    public static SpriteFrame2[] sprites = new SpriteFrame2[31];
    public static ImageSprite[] images = new ImageSprite[31];
    static Solitaire level;
    private static ConstantTable keywords;
    static StateBuffer save;
    static int pileGap;
    private static Object currentFont;
    private static int lineHeight;
    private static Object[] menuFonts;
    private static Object[] smallFonts;
    private static int smallFontHeight;
    private static int menuFontHeight;
    private static MenuScreen3 board;
    static int mode;
    static int themeChoice;
    static int gameChoice;
    static int difficulty;
    static int dealType;
    static int suitMode;
    /**
     * Per-game-type records, 12 entries indexed by level.gameType.
     */
    static boolean[] tutorialOffered = new boolean[12];
    static int[] bestTimes = new int[12];
    static int[] winCounts = new int[12];
    /**
     * Game type to reload with reopenLevel; -1 means none.
     */
    static int pendingLevel;
    private static int titleY;
    private static boolean playAfterTutorial;
    /**
     * Parsed theme definitions; at most 10 fit, and themeCount of them are filled.
     */
    public static SearchNode[] themes = new SearchNode[10];
    private static int themeCount;
    /**
     * Index of the active theme, -1 until the first loadTheme call.
     */
    public static int themeIndex;
    private static boolean initialized = false;
    /**
     * Starts at -1 so readSavedIndex receives that as its starting value.
     */
    private static int selectedMenuItem = -1;
    private static int menuItemCount;
    /**
     * Set in state 12 when a stored text-entry index was found, which skips the entry list.
     */
    private boolean hasSavedState = false;
    private PackedString menuTitle = new PackedString();

    static boolean hasKeysPressed() {
        return pressedKeys != 0;
    }

    static boolean isKeyPressed(int keys) {
        return (pressedKeys & keys) != 0;
    }

    static boolean isKeyNewlyPressed(int keys) {
        // True only when some key in the mask is down and no bit of the same mask is in
        // blockedKeys.
        return (pressedKeys & keys) != 0 && (blockedKeys & keys) == 0;
    }

    CardGame() {
        midlet = CMIDlet.instance;
        // Safe before save exists because state 0 is not one of the states that save.
        setState(0);
    }

    static void releaseKeys(int keys) {
        pressedKeys &= ~keys;
    }

    static void clearInput() {
        pressedKeys = 0;
        blockedKeys = 0;
        SolitaireCanvas.keyEventCount = 0;
    }

    /**
     * Every state change resets stateTicks and drops pending input, so a key that caused a
     * transition is not seen again by the next state; entering 5 or 6 saves the game, so save must
     * exist by then.
     */
    static void setState(int newState) {
        state = newState;
        stateTicks = 0;
        clearInput();
        if(newState == 6 || newState == 5) {
            save.saveGame();
        }

    }

    /**
     * ticks is added to both counters before dispatch, so stateTicks measures time spent since the
     * last setState.
     */
    final void updateFrame(int ticks) {
        totalTicks += ticks;
        stateTicks += ticks;
        switch (state) {
            case 0:
                // Defaults are set before the save is read, so readSettings can overwrite them
                // while a first run keeps them.
                mode = 1;
                themeChoice = 6;
                gameChoice = 0;
                difficulty = 0;
                dealType = 0;
                suitMode = 0;

                int i;
                for (i = 0; i < 12; ++i) {
                    tutorialOffered[i] = false;
                    bestTimes[i] = 0;
                    winCounts[i] = 0;
                }

                pendingLevel = -1;
                level = null;

                for(i = 0; i < 31; ++i) {
                    images[i] = null;
                }

                themeIndex = -1;
                images[0] = SolitaireCanvas.loadImage("allcards");
                images[2] = SolitaireCanvas.loadImage("hand");
                images[3] = SolitaireCanvas.loadImage("highlight");
                images[4] = SolitaireCanvas.loadImage("ui");
                images[9] = SolitaireCanvas.loadImage("menucards");
                images[10] = SolitaireCanvas.loadImage("menupage");
                images[11] = SolitaireCanvas.loadImage("menucursor");
                images[12] = SolitaireCanvas.loadImage("splash");
                // The three sprite loads read from anims.bin, so they must stay between
                // openResource and closeResource.
                SolitaireCanvas.openResource("anims.bin");
                sprites[0] = new SpriteFrame2();
                sprites[0].load(1);
                sprites[1] = new SpriteFrame2();
                sprites[1].load(2);
                sprites[2] = new SpriteFrame2();
                sprites[2].load(11);
                SolitaireCanvas.closeResource();
                keywords = new ConstantTable();
                board = new MenuScreen3();
                StateBuffer stateBuffer = new StateBuffer();
                save = stateBuffer;
                // With no stored data the defaults just set are written out; otherwise the stored
                // bytes replace the buffer and settings are read from it.
                if(!SolitaireCanvas.hasSaveData()) {
                    stateBuffer.saveGame();
                } else {
                    stateBuffer.buffer = SolitaireCanvas.loadSaveData();
                    stateBuffer.readSettings();
                }

                // Parse the theme definitions
                Tokenizer tokenizer;
                (tokenizer = new Tokenizer()).setSource(new PackedString("themes.game"));
                themeCount = 0;

                // Each THEME block is THEME id "name" { COLOR r g b WINDY n WINFONTCOLOR n MUSIC
                // ident WIN ident LOSE ident, then slot "image" pairs up to the closing brace;
                // anything outside a THEME block is skipped.
                while(!tokenizer.atEnd()) {
                    tokenizer.skipWhitespace();
                    if(tokenizer.match(new PackedString("THEME"))) {
                        SearchNode theme = new SearchNode(tokenizer.readInt());
                        theme.name = tokenizer.readString();
                        tokenizer.match(new PackedString("{"));
                        tokenizer.match(new PackedString("COLOR"));
                        // The three COLOR values are read only to advance the tokenizer; they are
                        // discarded.
                        tokenizer.readInt();
                        tokenizer.readInt();
                        tokenizer.readInt();
                        tokenizer.match(new PackedString("WINDY"));
                        theme.winTextY = tokenizer.readInt();
                        tokenizer.match(new PackedString("WINFONTCOLOR"));
                        theme.winFontColor = tokenizer.readInt();
                        tokenizer.match(new PackedString("MUSIC"));
                        // Sound identifiers are looked up as kind 10 keywords, image slot names as
                        // kind 9; an unknown name yields -1.
                        theme.music = lookupString(tokenizer.readIdentifier(), 10);
                        tokenizer.match(new PackedString("WIN"));
                        theme.winSound = lookupString(tokenizer.readIdentifier(), 10);
                        tokenizer.match(new PackedString("LOSE"));
                        theme.loseSound = lookupString(tokenizer.readIdentifier(), 10);

                        while(!tokenizer.match(new PackedString("}"))) {
                            PackedString slotName = tokenizer.readIdentifier();
                            PackedString imageName = tokenizer.readString();
                            theme.imageSlots[theme.count] = lookupString(slotName, 9);
                            theme.imageNames[theme.count] = imageName;
                            ++theme.count;
                        }

                        themes[themeCount++] = theme;
                    }
                }

                // Clamps the stored choice so it can at most equal themeCount, the value loadTheme
                // treats as a random pick; the default of 6 becomes random when fewer than 6
                // themes exist.
                if(themeChoice > themeCount) {
                    themeChoice = themeCount;
                }

                // Menu list 21 gets one 135 item per theme plus a trailing 136, so its last index
                // equals themeCount, matching the random choice.
                board.screenItems[21] = new int[themeCount + 1];

                for(i = 0; i < themeCount; ++i) {
                    board.screenItems[21][i] = 135;
                }

                board.screenItems[21][themeCount] = 136;
                // previous is -1 here, so this first load does not start music.
                loadTheme(true);
                new PackedString(midlet.getAppProperty(new String("MIDlet-Version")));
                // Resets the counter so startup loading time is not counted.
                totalTicks = 0;
                setState(12);
                return;
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, width, height);
                setFont(1, 2);
                PackedString text;
                // Full-screen prompt: text 166 wrapped to screen width, with labels 146 and 147 in
                // the bottom corners.
                short[] lines = CharCodec.wrapText(text = getText(166), width);
                drawWrappedText(text, lines, 0, 0, 0, width, height, 512 | 64);
                drawTextById(146, 3, height, 256);
                drawTextById(147, width - 3, height, 288);
                // Key 32 turns sound on (mode 1) and key 64 turns it off (mode 0); writeSettings
                // stores the choice before moving to the splash.
                if(isKeyPressed(32)) {
                    mode = 1;
                    save.writeSettings();
                    setState(2);
                    SoundManager.setEnabled(true);
                    return;
                }

                if(isKeyPressed(64)) {
                    mode = 0;
                    save.writeSettings();
                    setState(2);
                    SoundManager.setEnabled(false);
                }
                break;
            case 2:
                images[12].draw();
                // The splash stays up for 4000 ticks of this state or until any key is down.
                if(stateTicks >= 4000 || hasKeysPressed()) {
                    showMainMenu();
                }
                break;
            case 3:
                board.update(ticks);
                board.render();
                break;
            case 4:
                // While a board screen is open it takes over drawing and input, and the level is
                // neither updated nor painted.
                if(MenuScreen3.menuScreenActive != -1) {
                    board.update(ticks);
                    board.render();
                } else if(state == 4) {
                    level.update(ticks);
                    level.paint();
                    if(SolitaireCanvas.isDebugKeyDown()) {
                        if(!level.hasMessages()) {
                            board.enterState(6);
                            board.setPhase(2);
                        }
                    } else if(isKeyPressed(64)) {
                        if(level.hasMessages()) {
                            setState(8);
                            return;
                        }

                        board.enterState(6);
                        board.setPhase(2);
                    } else if(!level.hasMessages()) {
                        // The small corner hint from the ui sheet is drawn only while no level
                        // message is showing.
                        images[4].drawClipped(0, 0, 11, 7, width - 11, height - 8, 0);
                    }
                }
                break;
            case 5:
                level.paint();
                drawPanel(23, -1, 0, true);
                drawFooter(1, 30);
                if(isKeyNewlyPressed(16) || isKeyPressed(64)) {
                    setState(11);
                    board.enterState(12);
                }
                break;
            case 6:
                level.paint();
                ImageSprite panel = images[13];
                // Centres panel images[13]; shift binds looser than subtraction, so this is (width
                // - panel.width) / 2.
                int panelX = width - panel.width >> 1;
                titleY = height - panel.height >> 1;
                panel.drawClipped(0, 0, panel.width, panel.height, panelX, titleY, 0);
                titleY += themes[themeIndex].winTextY;
                setFont(1, themes[themeIndex].winFontColor);
                drawTextById(25, width >> 1, titleY, 64);
                String line;
                // Builds "<text 26>: <elapsed>" and then "<text 27>: <best time>" on the two rows
                // below the heading; formatClock shows text 180 for a best time of 0.
                char[] chars = new char[(line = (new StringBuffer()).append(getText(26).toString()).append(": ").append(formatClock(level.elapsed)).toString()).length()];
                line.getChars(0, chars.length, chars, 0);
                drawText(new PackedString(chars, chars.length), width >> 1, titleY + fontHeight(1), 64);
                chars = new char[(line = (new StringBuffer()).append(getText(27).toString()).append(": ").append(formatClock(bestTimes[level.gameType])).toString()).length()];
                line.getChars(0, chars.length, chars, 0);
                drawText(new PackedString(chars, chars.length), width >> 1, titleY + 2 * fontHeight(1), 64);
                drawFooter(1, 30);
                if(isKeyNewlyPressed(16) || isKeyPressed(64)) {
                    showMainMenu();
                }
                break;
            case 7:
                level.paint();
                drawPanel(31, -1, 0, true);
                drawFooter(1, 30);
                if(isKeyNewlyPressed(16) || isKeyPressed(64)) {
                    setState(8);
                }
                break;
            case 8:
                // playAfterTutorial is set when a tutorial was started from the offer in state 9,
                // so the same game type is then dealt as a normal game; otherwise the main menu
                // returns.
                if(playAfterTutorial) {
                    openLevel(level.gameType, false);
                } else {
                    showMainMenu();
                }
                break;
            case 9:
                level.paint();
                drawPanel(160, -1, 2, true);
                // Either answer marks the offer as made for this game type; key 32 deals the
                // tutorial first, and key 64 keeps the level already dealt.
                if(isKeyPressed(32)) {
                    tutorialOffered[level.gameType] = true;
                    // openLevel runs while state is still 9, which is what sets playAfterTutorial.
                    openLevel(level.gameType, true);
                    setState(4);
                } else if(isKeyPressed(64)) {
                    tutorialOffered[level.gameType] = true;
                    setState(4);
                }
                break;
            case 10:
                level.paint();
                drawPanel(32, -1, 2, true);
                // Key 32 stores moveMode 1 and key 64 stores moveMode 2, then play resumes.
                if(isKeyPressed(32)) {
                    level.moveMode = 1;
                    setState(4);
                } else if(isKeyPressed(64)) {
                    level.moveMode = 2;
                    setState(4);
                }
                break;
            case 11:
                level.paint();
                board.update(ticks);
                board.render();
                break;
            case 12:
                if(!initialized) {
                    CharCodec.init(CMIDlet.instance);
                    // First frame only: reads the entry count from the hdr resource, then loads
                    // both font sets; each height is read right after useFont, since getFontHeight
                    // reports the font in use.
                    menuItemCount = CharCodec.readEntryCount(SolitaireCanvas.readResource(new PackedString("hdr")));
                    CharCodec.useFont((menuFonts = loadFonts(menuFontImageNames, new PackedString("font_menu.rff")))[0]);
                    menuFontHeight = CharCodec.getFontHeight();
                    CharCodec.useFont((smallFonts = loadFonts(smallFontImageNames, new PackedString("font_small.rff")))[0]);
                    smallFontHeight = CharCodec.getFontHeight();

                    try {
                        // A stored index of 0 or more skips the list and goes straight to the
                        // sound prompt; a negative result or any exception falls back to showing
                        // the list at entry 0.
                        if((selectedMenuItem = CharCodec.readSavedIndex(selectedMenuItem)) >= 0) {
                            hasSavedState = true;
                        } else {
                            hasSavedState = false;
                            selectedMenuItem = 0;
                        }
                    } catch (Exception e) {
                        selectedMenuItem = 0;
                        hasSavedState = false;
                    }

                    CharCodec.selectEntry(selectedMenuItem);
                    if(hasSavedState) {
                        setupBoard();
                        setState(1);
                    }

                    initialized = true;
                } else {
                    if(isKeyNewlyPressed(1)) {
                        // Selection is clamped to 0..menuItemCount-1; with 3 entries at index 2,
                        // pressing key 2 keeps it at 2.
                        selectedMenuItem = Math.max(0, selectedMenuItem - 1);
                    }

                    if(isKeyNewlyPressed(2)) {
                        selectedMenuItem = Math.min(menuItemCount - 1, selectedMenuItem + 1);
                    }

                    // Key 32 confirms: the entry is selected before setupBoard loads text block 1
                    // from it.
                    if(isKeyNewlyPressed(32)) {
                        CharCodec.selectEntry(selectedMenuItem);
                        setupBoard();
                        setState(1);
                    }

                    drawMenu();
                }
        }

    }

    // Builds the version text and the main menu layout
    private static void setupBoard() {
        // Loads text block 1, then builds versionText by replacing the first "~" in string 167
        // with the MIDlet-Version property, or "1.0.0" when it is absent; a template "v~" with
        // "1.2.0" gives "v1.2.0".
        CharCodec.loadBlock(1);
        PackedString template = CharCodec.getString(167);
        String version;
        if((version = midlet.getAppProperty("MIDlet-Version")) == null) {
            version = "1.0.0";
        }

        versionText = new PackedString(template.getLength() + version.length(), 0);
        int marker = template.indexOf(new PackedString("~"));
        versionText.append(template.substring(0, marker));
        versionText.append(version);
        versionText.append(template.substring(marker + 1, template.getLength()));
        MenuScreen3 menu;
        (menu = board).screenItems[0] = new int[]{119, 117, 110, 116, 115};
        menu.cellWidths = new int[5];
        menu.cellPositions = new Vector2D[5];
        menu.cellDirections = new Vector2D[5];
        menu.cellWidths[0] = 101;
        menu.cellWidths[1] = 97;
        menu.cellWidths[2] = 95;
        menu.cellWidths[3] = 101;
        menu.cellWidths[4] = 107;
        menu.cellPositions[0] = new Vector2D(16, 108);
        menu.cellPositions[1] = new Vector2D(33, 92);
        menu.cellPositions[2] = new Vector2D(52, 82);
        menu.cellPositions[3] = new Vector2D(63, 87);
        menu.cellPositions[4] = new Vector2D(87, 99);
        menu.cellDirections[0] = new Vector2D(5, 263, 1, 164);
        menu.cellDirections[1] = new Vector2D(63, 238, 33, 128);
        menu.cellDirections[2] = new Vector2D(0, 100, 0, 0);
        menu.cellDirections[3] = new Vector2D(102, 227, 132, 117);
        menu.cellDirections[4] = new Vector2D(114, 242, 172, 143);
        menu.sprite = new AnimatedSprite(2);
    }

    /**
     * Moves the panel scroll by the number of lines drawPanel last showed; canScroll tells whether
     * more remain.
     */
    static void advanceScroll() {
        scrollOffset += visibleLines;
    }

    private static Object[] loadFonts(String[] names, PackedString resourceName) {
        Object[] fonts = new Object[names.length];
        // One resource blob is shared by every colour image; an image that fails to load leaves a
        // null entry in its slot.
        byte[] data = SolitaireCanvas.readResource(resourceName);

        for(int i = 0; i < names.length; ++i) {
            try {
                fonts[i] = CharCodec.createFont(Image.createImage("/" + names[i]), data);
            } catch (IOException e) {
                fonts[i] = null;
            }
        }

        return fonts;
    }

    static void drawFaceDown(int x, int y) {
        sprites[0].draw(0, x, y);
    }

    static void drawCardFace(int rank, int suit, int x, int y) {
        // The card sheet is a grid of 28x43 cells with suit as column and rank as row; rank 2,
        // suit 3 is cut from (84, 86).
        images[0].drawClipped(suit * 28, rank * 43, 28, 43, x, y, 0);
    }

    static void drawCardEdge(int x, int y) {
        images[0].drawClipped(56, 559, 28, 5, x, y, 0);
    }

    static void drawCardBack(int x, int y) {
        images[0].drawClipped(84, 559, 28, 43, x, y, 0);
    }

    static void drawHighlightedCard(int rank, int suit, int x, int y) {
        ImageSprite highlight = images[3];
        drawCardFace(rank, suit, x, y);
        // The highlight is drawn over the face, 4 px left and 6 px up, with its last 2 columns cut
        // off.
        highlight.drawClipped(0, 0, highlight.width - 2, highlight.height, x - 4, y - 6, 0);
    }

    static void drawSlot(int x, int y) {
        images[14].drawClipped(0, 0, 28, 43, x, y, 0);
    }

    static void drawWideSlot(int x, int y) {
        images[14].drawClipped(168, 0, 56, 43, x, y, 0);
    }

    /**
     * Slots are 28 px wide cells of images[14] starting at x 56; index 1 cuts from x 84.
     */
    static void drawIndexedSlot(int index, int x, int y) {
        images[14].drawClipped(56 + index * 28, 0, 28, 43, x, y, 0);
    }

    static void drawNarrowSlot(int x, int y) {
        images[14].drawClipped(28, 0, 28, 43, x, y, 0);
    }

    static void drawDeckTile(int frame, int x, int y) {
        sprites[0].draw(frame + 6, x, y);
    }

    // Formats milliseconds as [h:]mm:ss
    static String formatClock(int time) {
        // Zero is treated as no time and shown as text 180; otherwise 3725000 gives hours 1,
        // seconds 3725, minutes 125 / 60 = 2, seconds 3725 % 60 = 5, which formats as "1:02:05".
        if(time == 0) {
            return getText(180).toString();
        } else {
            int hours = time / 1000 / 3600;
            int minutes = (time /= 1000) % 3600 / 60;
            int seconds = time % 3600 % 60;
            StringBuffer text = new StringBuffer("");
            if(hours > 0) {
                text.append(hours);
                text.append(":");
            }

            if(minutes < 10) {
                text.append("0");
            }

            text.append(minutes);
            text.append(":");
            if(seconds < 10) {
                text.append("0");
            }

            text.append(seconds);
            return text.toString();
        }
    }

    static void drawScore(int score) {
        int left = width - 48;
        String text = Integer.toString(score);
        setFont(1, 3);
        // Score plus " $", centred on x width - 24 and vertically on y 8.
        drawText(new PackedString((new StringBuffer()).append(text).append(" $").toString()), left + 24, 8, 512 | 64);
    }

    static void drawElapsedTime(int time) {
        int x = 24;
        int y = 8;
        // Game type 9 moves the clock 53 px down.
        if(level.gameType == 9) {
            y += 53;
        }

        int hours = time / 1000 / 3600;
        int minutes = (time /= 1000) % 3600 / 60;
        int seconds = time % 3600 % 60;
        StringBuffer secondsText = new StringBuffer();
        if(seconds < 10) {
            secondsText.append("0");
        }

        secondsText.append(seconds);
        StringBuffer minutesText = new StringBuffer();
        // Minutes (with hours when present) are right-aligned to end just left of x, seconds start
        // at x + 2, and the colon sits at x. x moves right by 3 when hours show, by 2 more from 10
        // hours and by 5 more from 100 hours; 3725000 gives "1:02" and "05" around x 27.
        if(hours > 0) {
            minutesText.append(hours);
            minutesText.append(":");
            if(minutes < 10) {
                minutesText.append("0");
            }

            minutesText.append(minutes);
            x = x + 3;
            if(hours >= 10) {
                ++x;
                ++x;
            }

            if(hours >= 100) {
                ++x;
                ++x;
                ++x;
                ++x;
                ++x;
            }
        } else {
            if(minutes < 10) {
                minutesText.append("0");
            }

            minutesText.append(minutes);
        }

        setFont(1, 3);
        drawText(new PackedString(minutesText.toString()), x - 1, y, 32 | 512);
        drawText(new PackedString(secondsText.toString()), x + 2, y, 512);
        drawText(new PackedString(":"), x, y, 512);
    }

    static void drawMarker(int x, int y) {
        images[4].drawClipped(11, 0, 5, 6, x, y, 0);
    }

    static void drawCorner() {
        images[4].drawClipped(16, 0, 20, 13, width - 20, height - 13, 0);
    }

    static void drawIcon(int x, int y, int transform) {
        images[4].drawClipped(36, 0, 17, 11, x, y, transform);
    }

    static void drawIconAt(int x, int y, int transform) {
        images[4].drawClipped(53, 0, 8, 13, x, y, transform);
    }

    private static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.setColor(14724660);
        graphics.drawLine(x1, y1, x2, y2);
    }

    // Fills a rectangle with black at an opacity of alpha / 15
    static void fillTranslucent(int x, int y, int w, int h, int alpha) {
        // Shift binds tighter than OR and looser than the arithmetic, so alpha 8 gives 8*255/15 =
        // 136 as the top byte and alpha 15 gives fully opaque black; drawRGB is told to process
        // that alpha.
        int color = 0 | alpha * 255 / 15 << 24;
        // A fresh w*h pixel array is built on every call, so large areas cost memory each frame.
        int size = w * h;
        int[] pixels = new int[size];

        for(int i = 0; i < size; ++i) {
            pixels[i] = color;
        }

        graphics.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    /**
     * Outline in the drawLine colour, with single-pixel corner dots giving rounded corners; the
     * inner edge rows and the body are filled with translucent black at the given alpha.
     */
    static void drawBorder(int x, int y, int w, int h, int alpha) {
        drawLine(x, y + 2, x, y + h - 3);
        drawLine(x + w - 1, y + 2, x + w - 1, y + h - 3);
        drawLine(x + 2, y, x + w - 3, y);
        drawLine(x + 1, y + 1, x + 1, y + 1);
        graphics.setColor(0);
        fillTranslucent(x + 2, y + 1, w - 4, 1, alpha);
        drawLine(x + w - 2, y + 1, x + w - 2, y + 1);
        drawLine(x + 1, y + h - 2, x + 1, y + h - 2);
        graphics.setColor(0);
        fillTranslucent(x + 2, y + h - 2, w - 4, 1, alpha);
        drawLine(x + w - 2, y + h - 2, x + w - 2, y + h - 2);
        drawLine(x + 2, y + h - 1, x + w - 3, y + h - 1);
        graphics.setColor(0);
        fillTranslucent(x + 1, y + 2, w - 2, h - 4, alpha);
    }

    static boolean canScroll() {
        // True only when the last drawPanel overflowed and lines remain after the current window;
        // with 10 lines, 4 visible and offset 4, 8 < 10 gives true.
        return overflowing && scrollOffset + visibleLines < lineCount;
    }

    /**
     * Scroll state shared by drawPanel, canScroll and advanceScroll; drawPanel resets scrollOffset
     * when the text fits.
     */
    private static boolean overflowing = false;
    private static short lineCount;
    private static int scrollOffset = 0;
    private static int visibleLines = 0;
    private static PackedString moreText = new PackedString("...");

    /**
     * Draws a text panel resting just above the 16 px footer buttons. Its height is the lines from
     * scrollOffset onward times the row height, plus a title row and 6 px of padding. With 12 px
     * rows, 5 lines, no title and height 160, the panel is 66 tall, fits (6*12+16 = 88 <= 160),
     * and its top is 160-17-66 = 77.
     */
    static void drawPanel(int textId, int titleId, int style, boolean withLeftButton) {
        int wrapWidth = width - 8;
        setFont(1, 3);
        PackedString text;
        short[] lines = CharCodec.wrapText((text = getText(textId)), wrapWidth);
        lineCount = lines[0];
        int rowHeight = fontHeight(1);
        int panelHeight = (lineCount - scrollOffset) * rowHeight;
        if(titleId >= 0) {
            panelHeight += rowHeight;
        }

        panelHeight += 6;
        int rows = 1 + lineCount;
        // Overflow is judged on all lines plus one row; when it overflows the panel is capped at
        // height - 17 and scrolling is kept, otherwise scrolling resets to the start.
        if(rows * rowHeight + 16 > height) {
            if(panelHeight + 16 > height) {
                panelHeight = height - 16 - 1;
            }

            overflowing = true;
        } else {
            overflowing = false;
            scrollOffset = 0;
        }

        int top = height - 16 - 1 - panelHeight;
        // Style 1 draws an opaque black frame by hand; the other styles use drawBorder at alpha 8.
        if(style == 1) {
            int frameWidth = wrapWidth + 6;
            drawLine(1, top + 2, 1, top + panelHeight - 3);
            drawLine(frameWidth + 1 - 1, top + 2, frameWidth + 1 - 1, top + panelHeight - 3);
            drawLine(3, top, frameWidth + 1 - 3, top);
            drawLine(2, top + 1, 2, top + 1);
            graphics.setColor(0);
            graphics.fillRect(3, top + 1, frameWidth - 4, 1);
            drawLine(frameWidth + 1 - 2, top + 1, frameWidth + 1 - 2, top + 1);
            drawLine(2, top + panelHeight - 2, 2, top + panelHeight - 2);
            graphics.setColor(0);
            graphics.fillRect(3, top + panelHeight - 2, frameWidth - 4, 1);
            drawLine(frameWidth + 1 - 2, top + panelHeight - 2, frameWidth + 1 - 2, top + panelHeight - 2);
            drawLine(3, top + panelHeight - 1, frameWidth + 1 - 3, top + panelHeight - 1);
            graphics.setColor(0);
            graphics.fillRect(2, top + 2, frameWidth - 2, panelHeight - 4);
        } else {
            drawBorder(1, top, wrapWidth + 6, panelHeight, 8);
        }

        int textY = top + 2 + 1;
        int textHeight = panelHeight - 6;
        // On the first page of an overflowing panel one row is held back for the "..." marker.
        if(overflowing && scrollOffset == 0) {
            textHeight -= rowHeight;
        }

        if(titleId >= 0) {
            setFont(1, 3);
            drawTextById(titleId, 4, textY, 0);
            setFont(1, 3);
            textY += rowHeight;
            textHeight -= rowHeight;
        }

        int anchor = 512;
        // Styles 0 and 2 centre lines both ways; style 1 centres only vertically and switches to
        // small font colour 2.
        if(style == 0 || style == 2) {
            anchor = 64 | 512;
        }

        if(style == 1) {
            setFont(1, 2);
        }

        // visibleLines is remembered so advanceScroll and canScroll use the window just drawn.
        visibleLines = drawWrappedText(text, lines, scrollOffset, 4, textY, wrapWidth, textHeight, anchor);
        if(overflowing && visibleLines + scrollOffset < lineCount) {
            drawText(moreText, 5, (visibleLines + 1) * rowHeight + 1, 0);
        }

        // Style 1 shows button 149 on the right and, when asked, 148 on the left; style 2 shows
        // 144 and 145; style 0 shows none.
        switch (style) {
            case 1:
                if(withLeftButton) {
                    drawFooter(0, 148);
                }

                drawFooter(1, 149);
                break;
            case 2:
                drawFooter(0, 144);
                drawFooter(1, 145);
        }

    }

    private static void drawFooter(int side, int textId) {
        // A 48x16 button at the bottom-left for side 0 or the bottom-right otherwise; a text id of
        // 0 or less draws nothing.
        if(textId > 0) {
            PackedString text = getText(textId);
            int x = 0;
            int y = height - 16;
            if(side != 0) {
                x = width - 48;
            }

            setFont(1, 3);
            drawBorder(x, y, 48, 16, 8);
            drawText(text, x + 24, y + 8, 64 | 512);
        }
    }

    /**
     * Array order sets the colour index that setFont takes: menu 0 black, 1 red, 2 white; small 0
     * black, 1 red, 2 white, 3 yellow.
     */
    private String[] menuFontImageNames = new String[]{"fontmenu_black.png", "fontmenu_red.png", "fontmenu_white.png"};
    private String[] smallFontImageNames = new String[]{"fontsmall_black.png", "fontsmall_red.png", "fontsmall_white.png", "fontsmall_yellow.png"};

    private void drawMenu() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(255, 255, 255);
        setFont(0, 2);
        int rowHeight = fontHeight(0) + 2;
        int y = height >> 3;

        // Entries start at one eighth of the screen height; the selected one gets a white bar with
        // the index-0 (black) menu font on top, and the others are white text.
        for(int i = 0; i < menuItemCount; ++i) {
            PackedString name = CharCodec.getEntryName(i, this.menuTitle);
            if(i == selectedMenuItem) {
                setFont(0, 0);
                graphics.fillRect(5, y, width - 10, rowHeight);
            } else {
                setFont(0, 2);
            }

            drawText(name, width >> 1, y, 64);
            y += rowHeight;
        }

        setFont(0, 2);
        drawText(new PackedString("OK"), 2, height, 256);
    }

    /**
     * Kind 0 picks the menu fonts and kind 1 the small fonts, clamping an out-of-range colour to
     * the last font; any other kind re-applies the current font. The font arrays must already be
     * loaded in state 12.
     */
    static void setFont(int kind, int color) {
        switch (kind) {
            case 0:
                if(color >= menuFonts.length) {
                    color = menuFonts.length - 1;
                }

                currentFont = menuFonts[color];
                lineHeight = menuFontHeight;
                break;
            case 1:
                if(color >= smallFonts.length) {
                    color = smallFonts.length - 1;
                }

                currentFont = smallFonts[color];
                lineHeight = smallFontHeight;
        }

        CharCodec.useFont(currentFont);
    }

    static int fontHeight(int kind) {
        switch (kind) {
            case 0:
                return menuFontHeight;
            case 1:
                return smallFontHeight;
            default:
                return 0;
        }
    }

    static int textStartX;
    static int textEndX;

    // Anchor bits: 64 centre, 32 right, 256 bottom, 512 vertical centre
    static void drawText(PackedString text, int x, int y, int anchor) {
        // With anchor 64 and a 40 px wide string, x moves left by 20; 256 lifts y by a full line
        // and 512 by half a line minus 1.
        int textWidth = CharCodec.textWidth(text);
        if(anchor != 0) {
            if((anchor & 64) != 0) {
                x -= textWidth >> 1;
            } else if((anchor & 32) != 0) {
                x -= textWidth - 1;
            }

            if((anchor & 256) != 0) {
                y -= lineHeight;
            } else if((anchor & 512) != 0) {
                y -= lineHeight >> 1;
                ++y;
            }
        }

        // Horizontal extent of the last drawn string, kept for callers.
        textStartX = x;
        textEndX = x + textWidth;
        CharCodec.drawString(text, x, y);
    }

    static PackedString getText(int id) {
        // Id 167 returns the version text built by setupBoard rather than the raw template.
        return id == 167 ? versionText : CharCodec.getString(id);
    }

    static PackedString getUpperText(int id) {
        char[] chars;
        // Reads the string straight from CharCodec, so id 167 gives the template without the
        // version put in.
        int length = (chars = CharCodec.getString(id).toString().toUpperCase().toCharArray()).length;
        return new PackedString(chars, length);
    }

    static void drawTextById(int id, int x, int y, int anchor) {
        drawText(getText(id), x, y, anchor);
    }

    public static void drawTextLine(PackedString text, int x, int y) {
        CharCodec.setDrawMode(3);

        // Draw mode 3 is used for this one string, and the finally block restores mode 0 even if
        // drawing throws.
        try {
            drawText(text, x, y + lineHeight, 0);
        } finally {
            CharCodec.setDrawMode(0);
        }

    }

    // Draws pre-wrapped lines starting at line firstLine; returns the number of lines drawn
    static int drawWrappedText(PackedString text, short[] lines, int firstLine, int x, int y, int boxWidth, int boxHeight, int anchor) {
        // lines[0] holds the line count, and line i runs from offset lines[i+1] to lines[i+2];
        // missing line data is computed here.
        if(lines == null) {
            lines = CharCodec.wrapText(text, boxWidth);
        }

        short total = lines[0];
        int count = boxHeight / lineHeight;
        if(firstLine + count > total) {
            count = total - firstLine;
        }

        if((anchor & 512) != 0) {
            // Vertical centring adds (boxHeight - count*lineHeight) / 2, 13 px for 2 lines in that
            // 50 px box; bottom anchoring adds the full gap.
            y += boxHeight - count * lineHeight >> 1;
        } else if((anchor & 256) != 0) {
            y += boxHeight - count * lineHeight;
        }

        for(int line = firstLine; line < firstLine + count; ++line) {
            short start = lines[line + 1];
            int length = lines[line + 2] - lines[line + 1];
            int lineX = x;
            int lineWidth = CharCodec.substringWidth(text, start, length);
            if((anchor & 64) != 0) {
                lineX += boxWidth - lineWidth >> 1;
            } else if((anchor & 32) != 0) {
                lineX += boxWidth - lineWidth;
            }

            CharCodec.drawSubstring(text, start, length, lineX, y);
            y += lineHeight;
        }

        return count;
    }

    /**
     * Linear scan of the keyword table; the first entry matching both kind and text wins, and -1
     * means not found.
     */
    static int lookupString(PackedString name, int kind) {
        ConstantTable table = keywords;
        String key = name.toString();

        for(int i = 0; i < table.count; ++i) {
            KeywordEntry entry;
            if((entry = table.entries[i]).kind == kind && key.equals(entry.keyword)) {
                return entry.value;
            }
        }

        return -1;
    }

    static void openLevel(int gameType, boolean tutorial) {
        // Drops the old level and resets the board before the new one is built.
        level = null;
        board.switchState(-1, -1, true);
        level = new Solitaire(gameType);
        if(!tutorial) {
            level.difficulty = difficulty;
            level.dealType = dealType;
            level.suitMode = suitMode;
        } else {
            level.difficulty = 0;
            level.dealType = 0;
            level.suitMode = 1;
            playAfterTutorial = state == 9;
        }

        level.deal(tutorial);
        pendingLevel = -1;
        startPlaying(themes[themeIndex].music);
        setState(4);
    }

    static void reopenLevel() {
        // Rebuilds the game type stored in pendingLevel from saved state, so pendingLevel must be
        // a valid type here.
        level = null;
        board.switchState(-1, -1, true);
        (level = new Solitaire(pendingLevel)).loadState();
        pendingLevel = -1;
        startPlaying(themes[themeIndex].music);
        setState(4);
    }

    static void clearPendingLevel() {
        pendingLevel = -1;
    }

    static boolean hasActiveLevel() {
        // A level counts as active only while it exists, is not won and shows no message.
        return level != null && !level.won && !level.hasMessages();
    }

    static void showMainMenu() {
        openMainMenu(true);
    }

    static void openMainMenu(boolean clearLevel) {
        if(clearLevel) {
            level = null;
        }

        board.switchState(-1, -1, true);
        int index = 0;

        // Preselects item 110 in main menu list 0, or index 0 if it is absent.
        for(int i = 0; i < board.screenItems[0].length; ++i) {
            if(board.screenItems[0][i] == 110) {
                index = i;
                break;
            }
        }

        board.switchState(0, index, true);
        board.render();
        startPlaying(themes[themeIndex].music);
        SoundManager.resume();
        setState(3);
    }

    static void resetCardStats() {
        for(int i = 0; i < 12; ++i) {
            bestTimes[i] = 0;
            winCounts[i] = 0;
        }

    }

    static void loadTheme(boolean playMusic) {
        int previous = themeIndex;
        // A choice equal to themeCount picks at random; if the random pick repeats the previous
        // theme it moves one on, wrapping, so with 4 themes and previous 3 a pick of 3 becomes 0.
        themeIndex = themeChoice < themeCount ? themeChoice : SolitaireCanvas.nextRandom(themeCount - 1);
        if(themeChoice == themeCount && themeIndex == previous) {
            ++themeIndex;
            themeIndex %= themeCount;
        }

        SearchNode theme = themes[themeIndex];

        int i;
        int slot;
        // Nulls the slots this theme will fill and then calls System.gc, so the old images in
        // those slots can be reclaimed before the new ones load.
        for(i = 0; i < theme.count; ++i) {
            slot = theme.imageSlots[i];
            images[slot] = null;
        }

        System.gc();

        for(i = 0; i < theme.count; ++i) {
            ImageSprite image;
            // Slot 6 is loaded as a tile sheet from the name plus ".img"; every other slot is a
            // plain image.
            if((slot = theme.imageSlots[i]) == 6) {
                TileSheet sheet = new TileSheet();
                image = sheet;
                sheet.loadTiles((new StringBuffer()).append(theme.imageNames[i].toString()).append(".img").toString());
            } else {
                image = SolitaireCanvas.loadImage(theme.imageNames[i].toString());
            }

            images[slot] = image;
        }

        if(level != null) {
            level.render();
        }

        // Music restarts only on a theme change after startup, when previous is not -1 and
        // playMusic was asked for.
        if(previous != -1 && playMusic) {
            startPlaying(theme.music);
        }

    }

    static void checkBoardState() {
        // During play with no menu open, opens board screen 6 at phase 2, the same screen key 64
        // opens.
        if(state == 4 && board != null && MenuScreen3.menuScreenActive == -1) {
            board.switchState(6, -1, true);
            board.setPhase(2);
        }

        if(board != null && MenuScreen3.menuScreenActive != 6) {
            MenuScreen3 menu = board;

            boolean inHistory;
            int i;
            search: {
                i = 0;

                while(i < menu.historyDepth) {
                    int index = i++;
                    // Each history entry keeps its screen id in the upper 16 bits, so (6 << 16) |
                    // 2 counts as screen 6.
                    if(menu.navigationHistory[index] >> 16 == 6) {
                        inHistory = true;
                        break search;
                    }
                }

                inHistory = false;
            }

            // Sound resumes only when screen 6 is neither showing nor anywhere in the navigation
            // history.
            if(!inHistory) {
                SoundManager.resume();
            }

        }
    }

    public static void startPlaying(int track) {
        // Music plays only in mode 1, the choice key 32 stores at the sound prompt.
        if(mode == 1) {
            SoundManager.play(track, true);
        }

    }

    static void playSound(int sound) {
        // Effects play only when mode is 2, and with a level only while it is not auto-moving and
        // shows no message.
        if(mode == 2 && (level == null || !level.autoMoving && !level.hasMessages())) {
            SoundManager.play(sound, false);
        }

    }

    static void stopGame() {
        clearInput();
        SoundManager.pause();
        // save is null until state 0 has run, so an early stop skips saving.
        if(save != null) {
            save.saveGame();
        }

    }

    static void saveAndQuit() {
        save.saveGame();
        // State 100 has no case in updateFrame, so later frames draw and handle nothing.
        setState(100);
    }

    public static SearchNode currentTheme() {
        // Valid only after loadTheme; before that themeIndex is -1.
        return themes[themeIndex];
    }
}
