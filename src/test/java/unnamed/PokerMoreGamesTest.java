/*
 * Checks the "More games" catalogue by driving the running game through PokerRunner with key
 * presses and reading its screen fields by reflection. One test starts with descriptor properties
 * naming three product ids and the buy and category addresses of two. It opens the catalogue and
 * checks the item count and the title shown as Left/Right change product. It also checks the
 * addresses that Buy and "More like this" add to game.requests. The other test starts without
 * those properties and checks the main menu's items.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Issue 9, job 5: the "More games" catalogue lists the JAD's products of entry 2; its buttons open their addresses. */
public class PokerMoreGamesTest {
    private PokerRunner game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * The title is whatever text slot 8 of the screen's view holds, so a layout change that moves
     * it breaks every title assertion.
     */
    private String title() throws Exception {
        Object text = PokerRunner.field(game.screen(), "view");
        text = game.gameClass("ca.lanredex.flight.GameStateScreen").getMethod("getSlot", int.class).invoke(text, 8);
        return PokerRunner.text(text);
    }

    @Test
    public void buyAndCategoryButtonsOpenTheirAddresses() throws Exception {
        game = PokerRunner.startToMenu("MG_Impl: wap", "MG_PRODUCTS: 102,104,999",
                "MG_BUYURI_102: http://127.0.0.1/buy/102", "MG_CATURI_102: http://127.0.0.1/cat/102",
                "MG_BUYURI_104: http://127.0.0.1/buy/104", "MG_CATURI_104: NULL", "Browser-Launch-Enabled: 1");
        game.press(PokerRunner.DOWN, 4);
        game.press(PokerRunner.SELECT);
        game.waitForScreen("ShopScreen");
        assertEquals(2, PokerRunner.field(game.screen(), "itemCount"));
        assertEquals("Blackjack", title()); // issue 19, 7: the first product is shown on entry
        game.press(PokerRunner.RIGHT);
        assertEquals("Word Search", title());
        game.press(PokerRunner.LEFT);
        assertEquals("Blackjack", title());
        game.press(PokerRunner.SELECT); // "Buy"
        // Equality with a one-element list means nothing was recorded before Buy and Buy adds
        // exactly one address.
        assertEquals(Arrays.asList("http://127.0.0.1/buy/102"), game.requests);
        game.press(PokerRunner.DOWN); // "More like this"
        game.press(PokerRunner.SELECT);
        // contains allows the earlier buy address to stay in the list; the list is printed as the
        // failure message.
        assertTrue(game.requests.toString(), game.requests.contains("http://127.0.0.1/cat/102"));
        game.press(PokerRunner.RIGHT); // issue 19, 7: Left/Right still change the product after Up/Down
        assertEquals("Word Search", title());
    }

    @Test
    public void withoutMgImplTheMainMenuOffersNoMoreGames() throws Exception {
        game = PokerRunner.startToMenu();
        Object menu = PokerRunner.field(game.screen(), "track");
        int count = (Integer) PokerRunner.field(menu, "itemCount");
        for (int i = 0; i < count; i++) {
            Object item = menu.getClass().getMethod("getItem", int.class).invoke(menu, i);
            // The cast needs the item's value field to be a Short; any other type throws here
            // instead of failing the assertion.
            assertTrue(-31 != (Short) PokerRunner.field(item, "value"));
        }
        assertEquals(5, count);
    }
}
