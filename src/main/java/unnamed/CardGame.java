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
    static int pressedKeys = 0;
    static int blockedKeys;
    static short counter;
    static int totalTicks;
    private static int stateTicks;
    static int state;
    public static SpriteFrame2[] sprites = new SpriteFrame2[31];
    public static ImageSprite[] images = new ImageSprite[31];
    static Solitaire level;
    private static ConstantTable strings;
    static StateBuffer save;
    static int spareInt;
    private static Object currentImage;
    private static int lineHeight;
    private static Object[] menuFonts;
    private static Object[] smallFonts;
    private static int smallFontId;
    private static int menuFontId;
    private static MenuScreen3 board;
    static int mode;
    static int themeLimit;
    static int cursorX;
    static int cursorY;
    static int scrollPos;
    static int turnCount;
    static boolean[] cardRevealed = new boolean[12];
    static int[] cardTimes = new int[12];
    static int[] cardScores = new int[12];
    static int pendingLevel;
    private static int titleY;
    private static boolean hasPendingLevel;
    public static SearchNode[] themes = new SearchNode[10];
    private static int themeCount;
    public static int themeIndex;
    private static boolean initialized = false;
    private static int selectedMenuItem = -1;
    private static int menuItemCount;
    private boolean hasSavedState = false;
    private PackedString menuTitle = new PackedString();

    static boolean hasKeysPressed() {
        return pressedKeys != 0;
    }

    static boolean isKeyPressed(int var0) {
        return (pressedKeys & var0) != 0;
    }

    static boolean isKeyNewlyPressed(int var0) {
        return (pressedKeys & var0) != 0 && (blockedKeys & var0) == 0;
    }

    CardGame() {
        midlet = CMIDlet.instance;
        setState(0);
    }

    static void releaseKeys(int var0) {
        pressedKeys &= ~var0;
    }

    static void clearInput() {
        pressedKeys = 0;
        blockedKeys = 0;
        SolitaireCanvas.keyEventCount = 0;
    }

    static void setState(int var0) {
        state = var0;
        stateTicks = 0;
        clearInput();
        if(var0 == 6 || var0 == 5) {
            save.saveGame();
        }

    }

    final void updateFrame(int var1) {
        totalTicks += var1;
        stateTicks += var1;
        CardGame var13;
        switch (state) {
            case 0:
                mode = 1;
                themeLimit = 6;
                cursorX = 0;
                cursorY = 0;
                scrollPos = 0;
                turnCount = 0;

                int var3;
                for (var3 = 0; var3 < 12; ++var3) {
                    cardRevealed[var3] = false;
                    cardTimes[var3] = 0;
                    cardScores[var3] = 0;
                }

                pendingLevel = -1;
                level = null;

                for(var3 = 0; var3 < 31; ++var3) {
                    images[var3] = null;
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
                SolitaireCanvas.openResource("anims.bin");
                sprites[0] = new SpriteFrame2();
                sprites[0].load(1);
                sprites[1] = new SpriteFrame2();
                sprites[1].load(2);
                sprites[2] = new SpriteFrame2();
                sprites[2].load(11);
                SolitaireCanvas.closeResource();
                strings = new ConstantTable();
                board = new MenuScreen3();
                StateBuffer var9 = new StateBuffer();
                save = var9;
                if(!SolitaireCanvas.hasSaveData()) {
                    var9.saveGame();
                } else {
                    var9.buffer = SolitaireCanvas.loadSaveData();
                    var9.readSettings();
                }

                // Parse the theme definitions
                Tokenizer var12;
                (var12 = new Tokenizer()).setSource(new PackedString("themes.game"));
                themeCount = 0;

                while(!var12.atEnd()) {
                    var12.skipWhitespace();
                    if(var12.match(new PackedString("THEME"))) {
                        SearchNode var6;
                        SearchNode var10 = var6 = new SearchNode(var12.readInt());
                        Tokenizer var7 = var12;
                        SearchNode var8 = var10;
                        var8.parent = var7.readString();
                        var7.match(new PackedString("{"));
                        var7.match(new PackedString("COLOR"));
                        var7.readInt();
                        var7.readInt();
                        var7.readInt();
                        var7.match(new PackedString("WINDY"));
                        var8.depth = var7.readInt();
                        var7.match(new PackedString("WINFONTCOLOR"));
                        var8.bound = var7.readInt();
                        var7.match(new PackedString("MUSIC"));
                        var8.alpha = lookupString(var7.readIdentifier(), 10);
                        var7.match(new PackedString("WIN"));
                        var8.beta = lookupString(var7.readIdentifier(), 10);
                        var7.match(new PackedString("LOSE"));
                        var8.pivot = lookupString(var7.readIdentifier(), 10);

                        while(!var7.match(new PackedString("}"))) {
                            PackedString var11 = var7.readIdentifier();
                            PackedString var5 = var7.readString();
                            var8.values[var8.count] = lookupString(var11, 9);
                            var8.children[var8.count] = var5;
                            ++var8.count;
                        }

                        themes[themeCount++] = var6;
                    }
                }

                if(themeLimit > themeCount) {
                    themeLimit = themeCount;
                }

                board.screenItems[21] = new int[themeCount + 1];

                for(var3 = 0; var3 < themeCount; ++var3) {
                    board.screenItems[21][var3] = 135;
                }

                board.screenItems[21][themeCount] = 136;
                loadTheme(true);
                new PackedString(midlet.getAppProperty(new String("MIDlet-Version")));
                totalTicks = 0;
                setState(12);
                return;
            case 1:
                var13 = this;
                graphics.setColor(0);
                graphics.fillRect(0, 0, width, height);
                setFont(1, 2);
                PackedString var10;
                short[] var14 = CharCodec.wrapText(var10 = getText(166), width);
                drawWrappedText(var10, var14, 0, 0, 0, width, height, 512 | 64);
                drawTextById(146, 3, height, 256);
                drawTextById(147, width - 3, height, 288);
                if(isKeyPressed(32)) {
                    mode = 1;
                    var13.save.writeSettings();
                    setState(2);
                    SoundManager.setEnabled(true);
                    return;
                }

                if(isKeyPressed(64)) {
                    mode = 0;
                    var13.save.writeSettings();
                    setState(2);
                    SoundManager.setEnabled(false);
                }
                break;
            case 2:
                images[12].draw();
                if(stateTicks >= 4000 || hasKeysPressed()) {
                    resumeGame();
                }
                break;
            case 3:
                board.update(var1);
                board.render();
                break;
            case 4:
                if(MenuScreen3.menuScreenActive != -1) {
                    board.update(var1);
                    board.render();
                } else if(state == 4) {
                    level.update(var1);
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
                ImageSprite var4 = images[13];
                var3 = width - var4.x >> 1;
                titleY = height - var4.y >> 1;
                var4.drawClipped(0, 0, var4.x, var4.y, var3, titleY, 0);
                titleY += themes[themeIndex].depth;
                setFont(1, themes[themeIndex].bound);
                drawTextById(25, width >> 1, titleY, 64);
                String var15;
                char[] var16 = new char[(var15 = (new StringBuffer()).append(getText(26).toString()).append(": ").append(formatClock(level.elapsed)).toString()).length()];
                var15.getChars(0, var16.length, var16, 0);
                drawText(new PackedString(var16, var16.length), width >> 1, titleY + fontHeight(1), 64);
                var16 = new char[(var15 = (new StringBuffer()).append(getText(27).toString()).append(": ").append(formatClock(cardTimes[level.gameType])).toString()).length()];
                var15.getChars(0, var16.length, var16, 0);
                drawText(new PackedString(var16, var16.length), width >> 1, titleY + 2 * fontHeight(1), 64);
                drawFooter(1, 30);
                if(isKeyNewlyPressed(16) || isKeyPressed(64)) {
                    resumeGame();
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
                if(hasPendingLevel) {
                    openLevel(level.gameType, false);
                } else {
                    resumeGame();
                }
                break;
            case 9:
                level.paint();
                drawPanel(160, -1, 2, true);
                if(isKeyPressed(32)) {
                    cardRevealed[level.gameType] = true;
                    openLevel(level.gameType, true);
                    setState(4);
                } else if(isKeyPressed(64)) {
                    cardRevealed[level.gameType] = true;
                    setState(4);
                }
                break;
            case 10:
                level.paint();
                drawPanel(32, -1, 2, true);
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
                board.update(var1);
                board.render();
                break;
            case 12:
                var13 = this;
                if(!initialized) {
                    CharCodec.init(CMIDlet.instance);
                    menuItemCount = CharCodec.readEntryCount(SolitaireCanvas.readResource(new PackedString("hdr")));
                    CharCodec.useFont((menuFonts = loadImages(var13.menuImageNames, new PackedString("font_menu.rff")))[0]);
                    menuFontId = CharCodec.getFontHeight();
                    CharCodec.useFont((smallFonts = loadImages(var13.smallFontImageNames, new PackedString("font_small.rff")))[0]);
                    smallFontId = CharCodec.getFontHeight();

                    try {
                        if((selectedMenuItem = CharCodec.readSavedIndex(selectedMenuItem)) >= 0) {
                            var13.hasSavedState = true;
                        } else {
                            var13.hasSavedState = false;
                            selectedMenuItem = 0;
                        }
                    } catch (Exception var5) {
                        selectedMenuItem = 0;
                        var13.hasSavedState = false;
                    }

                    CharCodec.selectEntry(selectedMenuItem);
                    if(var13.hasSavedState) {
                        setupBoard();
                        setState(1);
                    }

                    initialized = true;
                } else {
                    if(isKeyNewlyPressed(1)) {
                        selectedMenuItem = Math.max(0, selectedMenuItem - 1);
                    }

                    if(isKeyNewlyPressed(2)) {
                        selectedMenuItem = Math.min(menuItemCount - 1, selectedMenuItem + 1);
                    }

                    if(isKeyNewlyPressed(32)) {
                        CharCodec.selectEntry(selectedMenuItem);
                        setupBoard();
                        setState(1);
                    }

                    var13.drawMenu();
                }
        }

    }

    // Builds the version text and the main menu layout
    private static void setupBoard() {
        CharCodec.loadBlock(1);
        PackedString var0 = CharCodec.getString(167);
        String var1;
        if((var1 = midlet.getAppProperty("MIDlet-Version")) == null) {
            var1 = "1.0.0";
        }

        versionText = new PackedString(var0.getLength() + var1.length(), 0);
        int var2 = var0.indexOf(new PackedString("~"));
        versionText.append(var0.substring(0, var2));
        versionText.append(var1);
        versionText.append(var0.substring(var2 + 1, var0.getLength()));
        MenuScreen3 var3;
        (var3 = board).screenItems[0] = new int[]{119, 117, 110, 116, 115};
        var3.cellDimensions = new int[5];
        var3.cellAnimationCells = new Vector2D[5];
        var3.cellImageOffsets = new Vector2D[5];
        var3.cellDimensions[0] = 101;
        var3.cellDimensions[1] = 97;
        var3.cellDimensions[2] = 95;
        var3.cellDimensions[3] = 101;
        var3.cellDimensions[4] = 107;
        var3.cellAnimationCells[0] = new Vector2D(16, 108);
        var3.cellAnimationCells[1] = new Vector2D(33, 92);
        var3.cellAnimationCells[2] = new Vector2D(52, 82);
        var3.cellAnimationCells[3] = new Vector2D(63, 87);
        var3.cellAnimationCells[4] = new Vector2D(87, 99);
        var3.cellImageOffsets[0] = new Vector2D(5, 263, 1, 164);
        var3.cellImageOffsets[1] = new Vector2D(63, 238, 33, 128);
        var3.cellImageOffsets[2] = new Vector2D(0, 100, 0, 0);
        var3.cellImageOffsets[3] = new Vector2D(102, 227, 132, 117);
        var3.cellImageOffsets[4] = new Vector2D(114, 242, 172, 143);
        var3.sprite = new AnimatedSprite(2);
    }

    static void advanceScroll() {
        scrollOffset += visibleLines;
    }

    private static Object[] loadImages(String[] var0, PackedString var1) {
        Object[] var2 = new Object[var0.length];
        byte[] var3 = SolitaireCanvas.readResource(var1);

        for(int var4 = 0; var4 < var0.length; ++var4) {
            try {
                var2[var4] = CharCodec.createFont(Image.createImage("/" + var0[var4]), var3);
            } catch (IOException var6) {
                var2[var4] = null;
            }
        }

        return var2;
    }

    static void drawHudIcon(int var0, int var1) {
        sprites[0].draw(0, var0, var1);
    }

    static void drawCardFace(int var0, int var1, int var2, int var3) {
        images[0].drawClipped(var1 * 28, var0 * 43, 28, 43, var2, var3, 0);
    }

    static void drawProgressBar(int var0, int var1) {
        images[0].drawClipped(56, 559, 28, 5, var0, var1, 0);
    }

    static void drawCardBack(int var0, int var1) {
        images[0].drawClipped(84, 559, 28, 43, var0, var1, 0);
    }

    static void drawFramedBox(int var0, int var1, int var2, int var3) {
        ImageSprite var4 = images[3];
        drawCardFace(var0, var1, var2, var3);
        var4.drawClipped(0, 0, var4.x - 2, var4.y, var2 - 4, var3 - 6, 0);
    }

    static void drawSlot(int var0, int var1) {
        images[14].drawClipped(0, 0, 28, 43, var0, var1, 0);
    }

    static void drawWideSlot(int var0, int var1) {
        images[14].drawClipped(168, 0, 56, 43, var0, var1, 0);
    }

    static void drawIndexedSlot(int var0, int var1, int var2) {
        images[14].drawClipped(56 + var0 * 28, 0, 28, 43, var1, var2, 0);
    }

    static void drawNarrowSlot(int var0, int var1) {
        images[14].drawClipped(28, 0, 28, 43, var0, var1, 0);
    }

    static void drawTileAt(int var0, int var1, int var2) {
        sprites[0].draw(var0 + 6, var1, var2);
    }

    // Formats milliseconds as [h:]mm:ss
    static String formatClock(int var0) {
        if(var0 == 0) {
            return getText(180).toString();
        } else {
            int var1 = var0 / 1000 / 3600;
            int var2 = (var0 /= 1000) % 3600 / 60;
            int var3 = var0 % 3600 % 60;
            StringBuffer var4 = new StringBuffer("");
            if(var1 > 0) {
                var4.append(var1);
                var4.append(":");
            }

            if(var2 < 10) {
                var4.append("0");
            }

            var4.append(var2);
            var4.append(":");
            if(var3 < 10) {
                var4.append("0");
            }

            var4.append(var3);
            return var4.toString();
        }
    }

    static void drawMoves(int var0) {
        int var1 = width - 48;
        String var2 = Integer.toString(var0);
        setFont(1, 3);
        drawText(new PackedString((new StringBuffer()).append(var2).append(" $").toString()), var1 + 24, 8, 512 | 64);
    }

    static void drawElapsedTime(int var0) {
        int var1 = 24;
        int var2 = 8;
        if(level.gameType == 9) {
            var2 += 53;
        }

        int var3 = var0 / 1000 / 3600;
        int var4 = (var0 /= 1000) % 3600 / 60;
        int var5 = var0 % 3600 % 60;
        StringBuffer var7 = new StringBuffer();
        if(var5 < 10) {
            var7.append("0");
        }

        var7.append(var5);
        StringBuffer var6 = new StringBuffer();
        if(var3 > 0) {
            var6.append(var3);
            var6.append(":");
            if(var4 < 10) {
                var6.append("0");
            }

            var6.append(var4);
            var1 = var1 + 3;
            if(var3 >= 10) {
                ++var1;
                ++var1;
            }

            if(var3 >= 100) {
                ++var1;
                ++var1;
                ++var1;
                ++var1;
                ++var1;
            }
        } else {
            if(var4 < 10) {
                var6.append("0");
            }

            var6.append(var4);
        }

        setFont(1, 3);
        drawText(new PackedString(var6.toString()), var1 - 1, var2, 32 | 512);
        drawText(new PackedString(var7.toString()), var1 + 2, var2, 512);
        drawText(new PackedString(":"), var1, var2, 512);
    }

    static void drawMarker(int var0, int var1) {
        images[4].drawClipped(11, 0, 5, 6, var0, var1, 0);
    }

    static void drawCorner() {
        images[4].drawClipped(16, 0, 20, 13, width - 20, height - 13, 0);
    }

    static void drawIcon(int var0, int var1, int var2) {
        images[4].drawClipped(36, 0, 17, 11, var0, var1, var2);
    }

    static void drawIconAt(int var0, int var1, int var2) {
        images[4].drawClipped(53, 0, 8, 13, var0, var1, var2);
    }

    private static void drawLine(int var0, int var1, int var2, int var3) {
        graphics.setColor(14724660);
        graphics.drawLine(var0, var1, var2, var3);
    }

    // Fills a rectangle with black at an opacity of var4 / 15
    static void fillTranslucent(int var0, int var1, int var2, int var3, int var4) {
        int var5 = 0 | var4 * 255 / 15 << 24;
        int var6 = var2 * var3;
        int[] var7 = new int[var6];

        for(int var8 = 0; var8 < var6; ++var8) {
            var7[var8] = var5;
        }

        graphics.drawRGB(var7, 0, var2, var0, var1, var2, var3, true);
    }

    static void drawBorder(int var0, int var1, int var2, int var3, int var4) {
        drawLine(var0, var1 + 2, var0, var1 + var3 - 3);
        drawLine(var0 + var2 - 1, var1 + 2, var0 + var2 - 1, var1 + var3 - 3);
        drawLine(var0 + 2, var1, var0 + var2 - 3, var1);
        drawLine(var0 + 1, var1 + 1, var0 + 1, var1 + 1);
        graphics.setColor(0);
        fillTranslucent(var0 + 2, var1 + 1, var2 - 4, 1, var4);
        drawLine(var0 + var2 - 2, var1 + 1, var0 + var2 - 2, var1 + 1);
        drawLine(var0 + 1, var1 + var3 - 2, var0 + 1, var1 + var3 - 2);
        graphics.setColor(0);
        fillTranslucent(var0 + 2, var1 + var3 - 2, var2 - 4, 1, var4);
        drawLine(var0 + var2 - 2, var1 + var3 - 2, var0 + var2 - 2, var1 + var3 - 2);
        drawLine(var0 + 2, var1 + var3 - 1, var0 + var2 - 3, var1 + var3 - 1);
        graphics.setColor(0);
        fillTranslucent(var0 + 1, var1 + 2, var2 - 2, var3 - 4, var4);
    }

    static boolean canScroll() {
        return overflowing && scrollOffset + visibleLines < lineCount;
    }

    private static boolean overflowing = false;
    private static short lineCount;
    private static int scrollOffset = 0;
    private static int visibleLines = 0;
    private static PackedString moreText = new PackedString("...");

    static void drawPanel(int var0, int var1, int var2, boolean var3) {
        int var4 = width - 8;
        setFont(1, 3);
        PackedString var5;
        short[] var6 = CharCodec.wrapText((var5 = getText(var0)), var4);
        lineCount = var6[0];
        int var7 = fontHeight(1);
        int var8 = (lineCount - scrollOffset) * var7;
        if(var1 >= 0) {
            var8 += var7;
        }

        var8 += 6;
        int var9 = 1 + lineCount;
        if(var9 * var7 + 16 > height) {
            if(var8 + 16 > height) {
                var8 = height - 16 - 1;
            }

            overflowing = true;
        } else {
            overflowing = false;
            scrollOffset = 0;
        }

        int var10 = height - 16 - 1 - var8;
        if(var2 == 1) {
            int var11 = var4 + 6;
            drawLine(1, var10 + 2, 1, var10 + var8 - 3);
            drawLine(var11 + 1 - 1, var10 + 2, var11 + 1 - 1, var10 + var8 - 3);
            drawLine(3, var10, var11 + 1 - 3, var10);
            drawLine(2, var10 + 1, 2, var10 + 1);
            graphics.setColor(0);
            graphics.fillRect(3, var10 + 1, var11 - 4, 1);
            drawLine(var11 + 1 - 2, var10 + 1, var11 + 1 - 2, var10 + 1);
            drawLine(2, var10 + var8 - 2, 2, var10 + var8 - 2);
            graphics.setColor(0);
            graphics.fillRect(3, var10 + var8 - 2, var11 - 4, 1);
            drawLine(var11 + 1 - 2, var10 + var8 - 2, var11 + 1 - 2, var10 + var8 - 2);
            drawLine(3, var10 + var8 - 1, var11 + 1 - 3, var10 + var8 - 1);
            graphics.setColor(0);
            graphics.fillRect(2, var10 + 2, var11 - 2, var8 - 4);
        } else {
            drawBorder(1, var10, var4 + 6, var8, 8);
        }

        int var12 = var10 + 2 + 1;
        int var13 = var8 - 6;
        if(overflowing && scrollOffset == 0) {
            var13 -= var7;
        }

        if(var1 >= 0) {
            setFont(1, 3);
            drawTextById(var1, 4, var12, 0);
            setFont(1, 3);
            var12 += var7;
            var13 -= var7;
        }

        int var15 = 512;
        if(var2 == 0 || var2 == 2) {
            var15 = 64 | 512;
        }

        if(var2 == 1) {
            setFont(1, 2);
        }

        visibleLines = drawWrappedText(var5, var6, scrollOffset, 4, var12, var4, var13, var15);
        if(overflowing && visibleLines + scrollOffset < lineCount) {
            drawText(moreText, 5, (visibleLines + 1) * var7 + 1, 0);
        }

        switch (var2) {
            case 1:
                if(var3) {
                    drawFooter(0, 148);
                }

                drawFooter(1, 149);
                break;
            case 2:
                drawFooter(0, 144);
                drawFooter(1, 145);
        }

    }

    private static void drawFooter(int var0, int var1) {
        if(var1 > 0) {
            PackedString var2 = getText(var1);
            int var3 = 0;
            int var4 = height - 16;
            if(var0 != 0) {
                var3 = width - 48;
            }

            setFont(1, 3);
            drawBorder(var3, var4, 48, 16, 8);
            drawText(var2, var3 + 24, var4 + 8, 64 | 512);
        }
    }

    private String[] menuImageNames = new String[]{"fontmenu_black.png", "fontmenu_red.png", "fontmenu_white.png"};
    private String[] smallFontImageNames = new String[]{"fontsmall_black.png", "fontsmall_red.png", "fontsmall_white.png", "fontsmall_yellow.png"};

    private void drawMenu() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(255, 255, 255);
        setFont(0, 2);
        int var1 = fontHeight(0) + 2;
        int var2 = height >> 3;

        for(int var3 = 0; var3 < menuItemCount; ++var3) {
            PackedString var4 = CharCodec.getEntryName(var3, this.menuTitle);
            if(var3 == selectedMenuItem) {
                setFont(0, 0);
                graphics.fillRect(5, var2, width - 10, var1);
            } else {
                setFont(0, 2);
            }

            drawText(var4, width >> 1, var2, 64);
            var2 += var1;
        }

        setFont(0, 2);
        drawText(new PackedString("OK"), 2, height, 256);
    }

    static void setFont(int var0, int var1) {
        switch (var0) {
            case 0:
                if(var1 >= menuFonts.length) {
                    var1 = menuFonts.length - 1;
                }

                currentImage = menuFonts[var1];
                lineHeight = menuFontId;
                break;
            case 1:
                if(var1 >= smallFonts.length) {
                    var1 = smallFonts.length - 1;
                }

                currentImage = smallFonts[var1];
                lineHeight = smallFontId;
        }

        CharCodec.useFont(currentImage);
    }

    static int fontHeight(int var0) {
        switch (var0) {
            case 0:
                return menuFontId;
            case 1:
                return smallFontId;
            default:
                return 0;
        }
    }

    static int textStartX;
    static int textEndX;

    // Anchor bits: 64 centre, 32 right, 256 bottom, 512 vertical centre
    static void drawText(PackedString var0, int var1, int var2, int var3) {
        int var4 = CharCodec.textWidth(var0);
        if(var3 != 0) {
            if((var3 & 64) != 0) {
                var1 -= var4 >> 1;
            } else if((var3 & 32) != 0) {
                var1 -= var4 - 1;
            }

            if((var3 & 256) != 0) {
                var2 -= lineHeight;
            } else if((var3 & 512) != 0) {
                var2 -= lineHeight >> 1;
                ++var2;
            }
        }

        textStartX = var1;
        textEndX = var1 + var4;
        CharCodec.drawString(var0, var1, var2);
    }

    static PackedString getText(int var0) {
        return var0 == 167 ? versionText : CharCodec.getString(var0);
    }

    static PackedString getUpperText(int var0) {
        char[] var1;
        int var2 = (var1 = CharCodec.getString(var0).toString().toUpperCase().toCharArray()).length;
        return new PackedString(var1, var2);
    }

    static void drawTextById(int var0, int var1, int var2, int var3) {
        drawText(getText(var0), var1, var2, var3);
    }

    public static void drawTextLine(PackedString var0, int var1, int var2) {
        CharCodec.setDrawMode(3);

        try {
            drawText(var0, var1, var2 + lineHeight, 0);
        } finally {
            CharCodec.setDrawMode(0);
        }

    }

    // Draws pre-wrapped lines starting at line var2; returns the number of lines drawn
    static int drawWrappedText(PackedString var0, short[] var1, int var2, int var3, int var4, int var5, int var6, int var7) {
        if(var1 == null) {
            var1 = CharCodec.wrapText(var0, var5);
        }

        short var8 = var1[0];
        int var9 = var6 / lineHeight;
        if(var2 + var9 > var8) {
            var9 = var8 - var2;
        }

        if((var7 & 512) != 0) {
            var4 += var6 - var9 * lineHeight >> 1;
        } else if((var7 & 256) != 0) {
            var4 += var6 - var9 * lineHeight;
        }

        int var10 = var3;

        for(int var11 = var2; var11 < var2 + var9; ++var11) {
            short var12 = var1[var11 + 1];
            int var13 = var1[var11 + 2] - var1[var11 + 1];
            int var15 = var10;
            int var14 = CharCodec.substringWidth(var0, var12, var13);
            if((var7 & 64) != 0) {
                var15 += var5 - var14 >> 1;
            } else if((var7 & 32) != 0) {
                var15 += var5 - var14;
            }

            CharCodec.drawSubstring(var0, var12, var13, var15, var4);
            var4 += lineHeight;
        }

        return var9;
    }

    static int lookupString(PackedString var0, int var1) {
        ConstantTable var2 = strings;
        String var3 = var0.toString();

        for(int var4 = 0; var4 < var2.count; ++var4) {
            KeywordEntry var8;
            if((var8 = var2.entries[var4]).limit == var1 && var3.equals(var8.keyword)) {
                return var8.value;
            }
        }

        return -1;
    }

    static void openLevel(int var0, boolean var1) {
        level = null;
        board.switchState(-1, -1, true);
        level = new Solitaire(var0);
        if(!var1) {
            level.difficulty = cursorY;
            level.dealType = scrollPos;
            level.suitMode = turnCount;
        } else {
            level.difficulty = 0;
            level.dealType = 0;
            level.suitMode = 1;
            hasPendingLevel = state == 9;
        }

        level.deal(var1);
        pendingLevel = -1;
        startPlaying(themes[themeIndex].alpha);
        setState(4);
    }

    static void reopenLevel() {
        level = null;
        board.switchState(-1, -1, true);
        (level = new Solitaire(pendingLevel)).loadState();
        pendingLevel = -1;
        startPlaying(themes[themeIndex].alpha);
        setState(4);
    }

    static void clearPendingLevel() {
        pendingLevel = -1;
    }

    static boolean hasActiveLevel() {
        return level != null && !level.won && !level.hasMessages();
    }

    static void resumeGame() {
        startNewGame(true);
    }

    static void startNewGame(boolean var0) {
        if(var0) {
            level = null;
        }

        board.switchState(-1, -1, true);
        int var8 = 0;

        for(int var5 = 0; var5 < board.screenItems[0].length; ++var5) {
            if(board.screenItems[0][var5] == 110) {
                var8 = var5;
                break;
            }
        }

        board.switchState(0, var8, true);
        board.render();
        startPlaying(themes[themeIndex].alpha);
        SoundManager.resume();
        setState(3);
    }

    static void resetCardStats() {
        for(int var0 = 0; var0 < 12; ++var0) {
            cardTimes[var0] = 0;
            cardScores[var0] = 0;
        }

    }

    static void loadTheme(boolean var0) {
        int var3 = themeIndex;
        themeIndex = themeLimit < themeCount ? themeLimit : SolitaireCanvas.nextRandom(themeCount - 1);
        if(themeLimit == themeCount && themeIndex == var3) {
            ++themeIndex;
            themeIndex %= themeCount;
        }

        SearchNode var6 = themes[themeIndex];
        int var1 = var3;
        boolean var2 = var0;
        SearchNode var4 = var6;

        int var5;
        for(var3 = 0; var3 < var4.count; ++var3) {
            var5 = var4.values[var3];
            images[var5] = null;
        }

        System.gc();

        for(var3 = 0; var3 < var4.count; ++var3) {
            ImageSprite var7;
            if((var5 = var4.values[var3]) == 6) {
                TileSheet var8 = new TileSheet();
                var7 = var8;
                var8.loadTiles((new StringBuffer()).append(var4.children[var3].toString()).append(".img").toString());
            } else {
                var7 = SolitaireCanvas.loadImage(var4.children[var3].toString());
            }

            images[var5] = var7;
        }

        if(level != null) {
            level.render();
        }

        if(var1 != -1 && var2) {
            startPlaying(var4.alpha);
        }

    }

    static void checkBoardState() {
        if(state == 4 && board != null && MenuScreen3.menuScreenActive == -1) {
            board.switchState(6, -1, true);
            board.setPhase(2);
        }

        if(board != null && MenuScreen3.menuScreenActive != 6) {
            MenuScreen3 var0 = board;

            boolean var1;
            int var2;
            label33: {
                var2 = 0;

                while(var2 < var0.historyDepth) {
                    int var4 = var2++;
                    if(var0.navigationHistory[var4] >> 16 == 6) {
                        var1 = true;
                        break label33;
                    }
                }

                var1 = false;
            }

            if(!var1) {
                SoundManager.resume();
            }

        }
    }

    public static void startPlaying(int var0) {
        if(mode == 1) {
            SoundManager.play(var0, true);
        }

    }

    static void handleSelect(int var0) {
        if(mode == 2 && (level == null || !level.autoMoving && !level.hasMessages())) {
            SoundManager.play(var0, false);
        }

    }

    static void stopGame() {
        clearInput();
        SoundManager.pause();
        if(save != null) {
            save.saveGame();
        }

    }

    static void restartLevel() {
        save.saveGame();
        setState(100);
    }

    public static SearchNode currentTheme() {
        return themes[themeIndex];
    }
}
