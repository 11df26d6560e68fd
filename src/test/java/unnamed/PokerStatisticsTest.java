package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Issue 9, job 4: the statistics pages show the saved TurnState3 figures; issue 18: each under its counter's label. */
public class PokerStatisticsTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * side 0 is the label panel; any other value is the figure panel.
     */
    private String row(int i, int side) throws Exception {
        Object list = PokerRunner.field(game.screen(), "statsList");
        Object view = ((Object[]) PokerRunner.field(list, "items"))[i];
        Object text = PokerRunner.field(view, side == 0 ? "leftPanel" : "rightPanel");
        return PokerRunner.text(text);
    }

    @Test
    public void pagesShowTheSavedFigures() throws Exception {
        game = PokerRunner.startToMenu();
        // The live array is changed; the restart saves it on exit and reads it back.
        int[] counts = (int[]) PokerRunner.field(game.state("progress"), "counts");
        counts[0] = 20; // hands played
        counts[1] = 5; // hands folded (MatchState2)
        counts[6] = 3; // showdowns with three of a kind (PageLoader)
        counts[15] = 900; // biggest pot won (ProductionState)
        game = game.restart(); // saved on exit, read back at start
        game.waitForScreen("OptionsScreen");
        game.press(PokerRunner.SELECT);
        game.waitForScreen("StageScreen");
        // Three DOWNs from Play reach the fourth main-menu entry.
        game.press(PokerRunner.DOWN, 3);
        game.press(PokerRunner.SELECT);
        game.waitForScreen("BoardScene");
        assertEquals("Hands played", row(0, 0));
        assertEquals("20", row(0, 1));
        assertEquals("Hands folded", row(1, 0));
        // 5 folded out of 20 played shows as 25%.
        assertEquals("25%", row(1, 1));
        // RIGHT turns to the next statistics page.
        game.press(PokerRunner.RIGHT);
        assertEquals("Three of a kind", row(0, 0));
        assertEquals("3", row(0, 1));
        game.press(PokerRunner.RIGHT);
        assertEquals("Biggest pot won", row(2, 0));
        assertEquals("900", row(2, 1));
    }
}
