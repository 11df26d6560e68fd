/*
 * Holds the list that GameStateScreen.activate appends deferred screens to and release removes
 * them from.
 */
package ca.lanredex.flight;

public final class GameContext2 {
    public ObjectList list = new ObjectList();
}
