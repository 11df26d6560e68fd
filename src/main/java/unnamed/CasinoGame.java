/*
 * Settings screen on PlaybackPanel: three radio menus mirror the sound, vibration and options
 * toggles, key actions go to the base handler with extra feedback, and selection events drive the
 * relay's visibility. accept routes radio choices back through hasKey, so a menu choice and a
 * direct key action take the same path.
 */
package unnamed;

import ca.lanredex.flight.SelectableItem;
import ca.lanredex.flight.RadioMenu;
import ca.lanredex.flight.Widget;

public final class CasinoGame extends PlaybackPanel {
    public CasinoGame(final int slotIndex, int resourceId) {
        super(14, 0x128025);
        aligner = new FrameAligner();
        relay = new EventRelay();
    }


    @Override
    public void initScreen() {
        super.initScreen();

        // Under a parent in slot 16 the item with id -39 is dropped and the track re-laid out
        // before gridRows is computed, so the rows match the shorter list.
        if (parent != null && parent.slotIndex == 16) {
            ArrayUtils.removeElementById(track, -39);
            track.layoutItems();
        }

        GameApp host = GameApp.getInstance();
        AudioSettings audio = host.state.options;

        // Each menu opens on item 1 when its setting is on and item 0 when it is off.
        MenuLayout.layoutMenuItems((RadioMenu)view.getSlot(4), AudioSettings.isAudioEnabled() ? 1 : 0);
        MenuLayout.layoutMenuItems((RadioMenu)view.getSlot(5), AudioSettings.isVibrationEnabled() ? 1 : 0);
        MenuLayout.layoutMenuItems((RadioMenu)view.getSlot(6), audio.enabled ? 1 : 0);
        gridRows = GridLayout.layoutRows(track, 0, -1);
    }


    @Override
    public boolean hasKey(final int action) {
        GameApp host = GameApp.getInstance();
        AudioSettings audio = host.state.options;
        boolean soundTurnsOn = false;
        boolean vibrationTurnsOn = false;

        // Settings are sampled before super.hasKey runs, so feedback fires only for an action
        // whose setting was off on arrival: -54 plays sound 2, -61 vibrates for 500.
        if (action == -54)
        {
            soundTurnsOn = !AudioSettings.isAudioEnabled();
        }

        if (action == -61)
        {
            vibrationTurnsOn = !AudioSettings.isVibrationEnabled();
        }

        boolean result = super.hasKey(action);
        GameApp host2 = GameApp.getInstance();
        MusicController music = host2.state.audio;

        if (soundTurnsOn)
        {
            music.playSound(2);
        }

        if (vibrationTurnsOn)
        {
            music.vibrate(500);
        }

        if (action == 11)
        {
            GameApp host3 = GameApp.getInstance();
            host3.state.gates.resetFlags();
        }

        return result;
    }


    public boolean accept(final Widget v, final int reason, final int position) {
        boolean result = super.accept(v, reason, position);

        // For reason -127 at position 1, the item at track.selectedIndex, or at cursorIndex when
        // that is -1, is compared with v; if it matches, the relay shows for kind -1 and hides for
        // any other kind.
        if (reason == -127 && v instanceof SelectableItem)
        {
            int targetIndex = -1;

            if (track.selectedIndex != -1)
            {
                targetIndex = track.selectedIndex;
            }
            else
            {
                targetIndex = cursorIndex;
            }

            if (position == 1)
            {
                if ((SelectableItem)v == track.getItem(targetIndex))
                {
                    SelectableItem item = (SelectableItem)v;
                    if (item.kind == -1)
                    {
                        relay.setVisible(true);
                    }
                    else
                    {
                        relay.setVisible(false);
                    }
                }
            }
        }
        else if (reason == -111 && position == 1)
        {
            RadioMenu set = (RadioMenu)v;
            SelectableItem target = set.getItem(set.selectedIndex);

            // Items of kind -1 or 1 are not forwarded; other kinds have their value handled as a
            // key action, whose result replaces the base result.
            if (target.kind != -1 && target.kind != 1)
            {
                result = hasKey(target.value);
            }
        }

        return result;
    }


    public boolean acceptsKey(final int value) {
        boolean result;

        // Action 1 is allowed only when save data exists.
        if (value == 1)
        {
            GameApp host = GameApp.getInstance();
            result = host.state.saveData.hasData();
        }
        else
        {
            result = super.acceptsKey(value);
        }

        return result;
    }


    public void onLoseFocus(final int reason) {
        if (reason == 1)
        {
            GameApp host = GameApp.getInstance();
            host.state.saveData.writeSlot(0);
        }
    }
}
