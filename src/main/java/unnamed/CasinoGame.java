package unnamed;

import ca.lanredex.flight.be;
import ca.lanredex.flight.bf;
import ca.lanredex.flight.f;

public final class CasinoGame extends PlaybackPanel {
    public CasinoGame(final int type, int total) {
        super(14, 0x128025);
        aligner = new InputHandler();
        relay = new EventRelay();
    }


    @Override
    public void initScreen() {
        super.initScreen();

        if (parent != null && parent.slotIndex == 16) {
            UiUtil.removeEntry(track, -39);
            ScreenUpdater.refresh(false);
        }

        GameApp host = GameApp.getInstance();
        AudioSettings audio = host.session.audio;

        MenuLayout.layoutMenuItems((bf)layout.c(4), AudioSettings.isAudioEnabled() ? 1 : 0);
        MenuLayout.layoutMenuItems((bf)layout.c(5), AudioSettings.isAudioReady() ? 1 : 0);
        MenuLayout.layoutMenuItems((bf)layout.c(6), audio.enabled ? 1 : 0);
        gridRows = GridLayout.layoutRows(track, 0, -1);
    }


    @Override
    public boolean hasKey(final int action) {
        GameApp host = GameApp.getInstance();
        AudioSettings audio = host.session.audio;
        boolean start = false;
        boolean auto = false;

        if (action == -54)
        {
            start = !AudioSettings.isAudioEnabled();
        }

        if (action == -61)
        {
            auto = !AudioSettings.isAudioReady();
        }

        boolean result = super.hasKey(action);
        GameApp host2 = GameApp.getInstance();
        MusicController music = host2.session.music;

        if (start)
        {
            music.playIfIdle(2);
        }

        if (auto)
        {
            music.playTone(500);
        }

        if (action == 11)
        {
            GameApp host3 = GameApp.getInstance();
            host3.session.stop.stop();
        }

        return result;
    }


    public boolean accept(final f v, final int reason, final int position) {
        boolean result = super.accept(v, reason, position);

        if (reason == -127 && v instanceof be)
        {
            int targetIndex = -1;

            if (track.o != -1)
            {
                targetIndex = track.o;
            }
            else
            {
                targetIndex = cursorIndex;
            }

            if (position == 1)
            {
                if ((be)v == track.c(targetIndex))
                {
                    be item = (be)v;
                    if (item.u == -1)
                    {
                        slotIndex2.setInfoVisible(true);
                    }
                    else
                    {
                        slotIndex2.setInfoVisible(false);
                    }
                }
            }
        }
        else if (reason == -111 && position == 1)
        {
            bf set = (bf)v;
            be target = set.c(set.o);
            be action2 = target;
            be action = target;

            if (action.u != -1 && action2.u != 1)
            {
                result = hasKey(action2.l);
            }
        }

        return result;
    }


    public boolean acceptsKey(final int value) {
        boolean result;

        if (value == 1)
        {
            GameApp host = GameApp.getInstance();
            result = host.session.list.isActive();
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
            host.session.list.setFrame(0);
        }
    }
}
