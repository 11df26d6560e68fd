/*
 * Drives a MIDP card game: it records key presses and releases from the UI thread, applies them to
 * CardGame.pressedKeys once per painted frame, and calls updateFrame with the elapsed
 * milliseconds. run is the frame loop; it repaints about every 20 ms until CardGame.state reaches
 * 100 and then destroys the MIDlet. The static helpers read bundled resources through one shared
 * stream, keep a single save record in the record store "solitaire_conf", and load PNG images.
 * Pausing follows hideNotify and showNotify, and key events are ignored while paused.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class SolitaireCanvas extends Canvas implements Runnable {
    private static boolean paused = false;
    /**
     * Key events wait here between paints; bit 24 (0x1000000) marks a press and the low 24 bits
     * hold the mapped key code.
     */
    private static int[] keyEvents = new int[10];
    /**
     * At most ten events per frame; further ones are dropped until paint resets the count.
     */
    static int keyEventCount = 0;
    private long lastFrameTime;
    private static CardGame game = null;
    private static Random random;
    /**
     * Counts nested hide notifications, so only the first hide pauses and only the show that
     * brings the count back to zero resumes.
     */
    private int hideCount = 0;
    private static volatile boolean ready = false;
    private boolean nineToggle = false;
    private static InputStream resourceStream;
    private static byte[] readBuffer = new byte[4096];


    SolitaireCanvas() {
        game = new CardGame();
        lastFrameTime = System.currentTimeMillis();
        random = new Random();
        random.setSeed(lastFrameTime);
        Solitaire.debugMode = CMIDlet.instance.getAppProperty("CHEATS") != null;
    }

    /**
     * Returns a value from 0 to max inclusive; e.g. max 5 takes nextInt() % 6, a value from -5 to
     * 5, and negates it into 0..5. max -1 returns 0 instead of dividing by zero.
     */
    static int nextRandom(int max) {
        if (max + 1 == 0) {
            return 0;
        }
        int value = random.nextInt() % (max + 1);
        if (value < 0) {
            value = -value;
        }
        return 0 + value;
    }

    static boolean isDebugKeyDown() {
        return CardGame.isKeyNewlyPressed(524288);
    }

    /**
     * Translates a device key code into the bitmask CardGame uses; 0 means no bit.
     */
    private int mapKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            return 256;
        }

        // these letters skip the game action lookup
        if (keyCode == 'u' || keyCode == 'l' || keyCode == 'U' || keyCode == 'L') {
            return 0;
        }

        // Digit keys and their letter neighbours share bits; e.g. '2', 'T' and 'Y' all give 1, and
        // -5 or '\n' give 16 like '5'.
        switch (keyCode) {
            case -9999:
                return 524288;
            case -7:
                return 64;
            case -6:
                return 32;
            case -5:
            case '\n':
                return 16;
            case '#':
                return 131072;
            case '*':
                return 262144;
            case '0':
                return 128;
            case '2':
            case 'T':
            case 'Y':
            case 't':
            case 'y':
                return 1;
            case '4':
            case 'D':
            case 'F':
            case 'd':
            case 'f':
                return 4;
            case '5':
            case 'G':
            case 'H':
            case 'g':
            case 'h':
                return 16;
            case '6':
            case 'J':
            case 'K':
            case 'j':
            case 'k':
                return 8;
            case '8':
            case 'B':
            case 'N':
            case 'b':
            case 'n':
                return 2;
        }

        // Direction game actions add a high bit to the digit bit: 4194305 is 0x400001, so UP sets
        // 1 like '2' plus 0x400000. LEFT, RIGHT and DOWN likewise add 0x100000, 0x200000 and
        // 0x800000 to 4, 8 and 2.
        if (keyCode != -5 && keyCode != -6 && keyCode != -7) {
            try {
                switch (getGameAction(keyCode)) {
                    case Canvas.UP:
                        return 4194305;
                    case Canvas.LEFT:
                        return 1048580;
                    case Canvas.RIGHT:
                        return 2097160;
                    case Canvas.DOWN:
                        return 8388610;
                }
            } catch (Exception e) {
                return 0;
            }
        }

        return 0;
    }

    public final void keyPressed(int keyCode) {
        // The 9 key toggles nineToggle before the pause check, so it flips even while paused.
        if (keyCode == Canvas.KEY_NUM9) {
            nineToggle = !nineToggle;
        }

        if (paused) {
            return;
        }

        if (keyCode == -8) {
            return;
        }

        if (keyEventCount >= 10) {
            return;
        }
        keyEvents[keyEventCount++] = 0x1000000 | mapKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (keyCode == -8) {
            return;
        }

        if (paused) {
            return;
        }

        if (keyEventCount >= 10) {
            return;
        }
        keyEvents[keyEventCount++] = 0 | mapKey(keyCode);
    }

    public final void hideNotify() {
        hideCount++;
        if (1 == hideCount) {
            if (!paused) {
                paused = true;
                CardGame.stopGame();
            }
        }
    }

    public final void showNotify() {
        hideCount--;
        // Clamped at zero, so a show without a prior hide cannot leave the count negative.
        if (hideCount < 0) {
            hideCount = 0;
        }

        if (hideCount != 0) {
            return;
        }
        if (paused) {
            // Resuming drops held keys, queued events and the pending frame time, so nothing from
            // before the pause is replayed.
            CardGame.clearInput();
            keyEventCount = 0;
            CardGame.frameTicks = 0;
            CardGame.checkBoardState();
            paused = false;
        }
    }

    public final void paint(Graphics startGraphics) {
        CharCodec.setGraphics(startGraphics);
        // Until run has read the screen size, only a black rectangle is drawn.
        if (!ready) {
            startGraphics.setColor(0);
            startGraphics.fillRect(0, 0, CardGame.width, CardGame.height);
            return;
        }
        try {
            CardGame.graphics = startGraphics;

            int index;
            boolean pressed;
            int code;
            for (index = 0; index < keyEventCount; ++index) {
                pressed = keyEvents[index] >> 24 == 1;
                code = keyEvents[index] & 16777215;
                if (pressed) {
                    CardGame.pressedKeys |= code;
                }
            }

            // a release only clears the key if no press of it is queued in this frame
            for (index = 0; index < keyEventCount; ++index) {
                pressed = keyEvents[index] >> 24 == 1;
                code = keyEvents[index] & 16777215;
                if (!pressed) {
                    int other = 0;

                    while (true) {
                        if (other >= keyEventCount) {
                            CardGame.pressedKeys &= ~code;
                            break;
                        }
                        if ((keyEvents[other] & 16777215) == code && keyEvents[other] >> 24 == 1) {
                            break;
                        }

                        ++other;
                    }
                }
            }

            // Elapsed time is clamped to 0..256 ms: a long stall counts as 256 and a clock that
            // moves back counts as 0, and the result fits the short cast.
            long now = System.currentTimeMillis();
            long elapsed = now - lastFrameTime;
            if (elapsed > 256L) {
                elapsed = 256L;
            }

            if (elapsed < 0L) {
                elapsed = 0L;
            }

            CardGame.frameTicks = (short) elapsed;
            lastFrameTime = now;
            game.updateFrame(CardGame.frameTicks);

            // After the update, every released key is cleared, so a press and release in the same
            // frame are seen by updateFrame for exactly that one frame.
            for (index = 0; index < keyEventCount; ++index) {
                pressed = keyEvents[index] >> 24 == 1;
                code = keyEvents[index] & 16777215;
                if (!pressed) {
                    CardGame.pressedKeys &= ~code;
                }
            }

            keyEventCount = 0;

            CardGame.blockedKeys = CardGame.pressedKeys;
        } catch (Throwable t) {
            String message = "EXCEPTION: ";
            message.concat(String.valueOf(t.toString()));
        }
    }

    public final void run() {
        // The 200 ms sleep lets full screen mode take effect before the size is read.
        setFullScreenMode(true);
        try {
            Thread.sleep(200L);
        } catch (Throwable ignored) {
        }

        CardGame.width = getWidth();
        CardGame.height = getHeight();

        // Set only after width and height are stored, so paint never draws with the old size.
        ready = true;

        while (CardGame.state != 100) {
            try {
                // While paused, the loop only sleeps 250 ms at a time and paints no frames.
                if (!paused) {
                    repaint();
                    serviceRepaints();
                    try {
                        Thread.sleep(20L);
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException ignored) {
                    }
                }
            } catch (Exception ignored) {
            }
        }

        CardGame.midlet.destroyApp(false);
        CardGame.midlet.notifyDestroyed();
    }

    /**
     * Opens the resource by absolute path; a missing resource leaves resourceStream null, and the
     * read helpers below then return 0.
     */
    static void openResource(String name) {
        resourceStream =
                "a".getClass().getResourceAsStream("/" + name);
    }

    /**
     * Reads the whole resource into the shared readBuffer, doubling it each time it fills (4096 to
     * 8192 and so on), and returns a copy of exactly the bytes read. The grown buffer is kept for
     * later calls. A read error or a missing resource yields the bytes read so far, possibly none.
     */
    static byte[] readResource(PackedString name) {
        openResource(name.toString());
        int length = 0;

        try {
            int count;
            while ((count = resourceStream.read(readBuffer, length, readBuffer.length - length)) > 0) {
                if ((length += count) == readBuffer.length) {
                    byte[] grown = new byte[length << 1];
                    System.arraycopy(readBuffer, 0, grown, 0, length);
                    readBuffer = grown;
                }
            }
        } catch (Exception e) {
        }

        closeResource();
        byte[] data = new byte[length];
        System.arraycopy(readBuffer, 0, data, 0, length);
        return data;
    }

    static void closeResource() {
        try {
            resourceStream.close();
        } catch (Exception e) {
        }

        resourceStream = null;
    }

    static byte readByte() {
        byte value = 0;

        try {
            value = (byte) resourceStream.read();
        } catch (Exception e) {
        }

        return value;
    }

    static short readShort() {
        short value = 0;

        try {
            int low = resourceStream.read() & 255;
            int high = resourceStream.read() & 255;
            // Little-endian: bytes 0x34 then 0x12 give 0x1234.
            value = (short) (low + (high << 8));
        } catch (Exception e) {
        }

        return value;
    }

    static int readInt() {
        int value = 0;

        try {
            int byte0 = resourceStream.read() & 255;
            int byte1 = resourceStream.read() & 255;
            int byte2 = resourceStream.read() & 255;
            int byte3 = resourceStream.read() & 255;
            // Also little-endian, with the first byte read as the lowest.
            value = (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
        } catch (Exception e) {
        }

        return value;
    }

    static boolean hasSaveData() {
        boolean found = false;

        try {
            // Opening with create set to true makes the store if it is absent, so a first run
            // reports no save rather than failing.
            RecordStore store = RecordStore.openRecordStore("solitaire_conf", true);
            if (store.enumerateRecords(null, null, false).hasNextElement()) {
                found = true;
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

        return found;
    }

    static byte[] loadSaveData() {
        byte[] data = null;

        try {
            RecordStore store = RecordStore.openRecordStore("solitaire_conf", true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement()) {
                int recordId = records.nextRecordId();

                try {
                    data = store.getRecord(recordId);
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }

            store.closeRecordStore();
        } catch (Exception e) {
        }

        return data;
    }

    static void writeSaveData(byte[] data) {
        try {
            // The whole store is deleted first, so it holds no record but the one added below.
            RecordStore.deleteRecordStore("solitaire_conf");
        } catch (Exception e) {
        }

        try {
            RecordStore store = RecordStore.openRecordStore("solitaire_conf", true);
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
        }

    }

    /**
     * If the PNG cannot be created, the sprite is still returned, with its fields as ImageSprite
     * left them.
     */
    static ImageSprite loadImage(String name) {
        ImageSprite sprite = new ImageSprite();

        try {
            Image image = Image.createImage("/" + name + ".png");
            sprite.width = image.getWidth();
            sprite.height = image.getHeight();
            sprite.image = image;
        } catch (Exception e) {
        }

        return sprite;
    }
}
