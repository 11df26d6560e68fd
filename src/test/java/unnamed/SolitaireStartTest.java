package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;

public class SolitaireStartTest {
    private SolitaireRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void startsThroughSoundPromptAndSplashToMainMenuTurnedWithLeftRight() throws Exception {
        game = SolitaireRunner.start();
        game.waitForState(1);
        // The other answer to the sound prompt than toMenu's SOFT_RIGHT; CardGame.mode is expected
        // to be 1 after it.
        game.press(SolitaireRunner.SOFT_LEFT);
        game.waitForState(2);
        assertEquals(1, game.intField("CardGame", "mode"));
        game.press(SolitaireRunner.FIRE);
        game.waitForState(3);
        game.frames(10);
        Object menu = game.field("CardGame", "board");
        assertEquals(0, game.intField("MenuScreen3", "menuScreenActive"));
        // The main menu's first screen holds five entries.
        assertEquals(5, ((int[][]) SolitaireRunner.field(menu, "screenItems"))[0].length);
        int first = (Integer) SolitaireRunner.field(menu, "selectedItemIndex");
        game.press(SolitaireRunner.RIGHT);
        game.frames(10);
        int second = (Integer) SolitaireRunner.field(menu, "selectedItemIndex");
        assertNotEquals(first, second);
        game.press(SolitaireRunner.LEFT);
        game.frames(10);
        assertEquals(first, SolitaireRunner.field(menu, "selectedItemIndex"));
    }

    /** A MIDI file of these tracks (each the bytes of its events) with this timing word. */
    private static int midiLength(int timing, int[]... tracks) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Header: chunk length 6, format 1, then a one-byte track count and the timing word
        // big-endian. At most 255 tracks fit.
        b.write(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) tracks.length, (byte) (timing >> 8), (byte) timing});
        for (int[] track : tracks) {
            // The track length is one byte, so each track's events must be under 256 bytes.
            b.write(new byte[]{'M', 'T', 'r', 'k', 0, 0, 0, (byte) track.length});
            for (int v : track) {
                b.write(v);
            }
        }
        // readDuration gives milliseconds. With 96 ticks a quarter, ticks 0-96 at the default
        // 500000 us are 500 ms, 96-192 are 1000, 192-288 are 250, and 288-384 are 750.
        return new MidiLengthReader(new ByteArrayInputStream(b.toByteArray())).readDuration();
    }

    /** The sound prompt's answer starts the sound, which first reads each tune's length (SoundManager.loadDurations). */
    @Test
    public void aTunesLengthFollowsItsTempoChangesInEveryTrack() throws Exception {
        // 96 ticks a quarter; track 0 sets 250000 us a quarter at tick 192 and 750000 at 288, track 1 1000000 at 96
        assertEquals(500 + 1000 + 250 + 750, midiLength(96,
                new int[]{0x81, 0x40, 0xff, 0x51, 3, 0x03, 0xd0, 0x90, 0x60, 0xff, 0x51, 3, 0x0b, 0x71, 0xb0, 0x60, 0xff, 0x2f, 0},
                new int[]{0x60, 0xff, 0x51, 3, 0x0f, 0x42, 0x40, 0x82, 0x20, 0xff, 0x2f, 0}));
        // 25 frames a second of 40 ticks: 2000 ticks are 2 s, whatever tempo the track sets
        assertEquals(2000, midiLength(0xe728, new int[]{0, 0xff, 0x51, 3, 0x0f, 0x42, 0x40, 0x8f, 0x50, 0xff, 0x2f, 0}));
    }
}
