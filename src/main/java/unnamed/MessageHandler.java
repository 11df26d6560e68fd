/*
 * Receives a typed message together with its argument array.
 */
package unnamed;

public interface MessageHandler {
    void dispatch(int type, Object[] args);
}
