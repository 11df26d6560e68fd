/*
 * A screen whose painting is left wholly to DefaultScreen.
 */
package unnamed;

import ca.lanredex.flight.Sprite;

public final class ViewDispatcher extends DefaultScreen {

    public final void paint(final Sprite target) {
        super.paint(target);
    }
}
