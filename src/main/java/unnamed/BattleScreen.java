package unnamed;

import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.ac;
import ca.lanredex.flight.ae;
import ca.lanredex.flight.ag;
import ca.lanredex.flight.ao;
import ca.lanredex.flight.aw;
import ca.lanredex.flight.bb;
import ca.lanredex.flight.bl;
import ca.lanredex.flight.bn;
import ca.lanredex.flight.bo;
import ca.lanredex.flight.bp;
import ca.lanredex.flight.bv;
import ca.lanredex.flight.f;

public final class BattleScreen extends TimedEffect
{
    private bo header;
    private bv previewSprite;
    private bv highlightSprite;
    private ao cardList;
    
    public BattleScreen(GameScreen owner, ItemHandle d, ItemHandle idx, byte mode)
    {
        super(owner, d, idx, mode);
    }
    
    public final void onExit()
    {
        checkReturn();
        super.onExit();
    }
    
    public final void fadeOut()
    {
        switch (kind)
        {
            case 8:
            case 9:
            case 10:
            case 11:
                setInfoVisible(false);
                checkReturn();
                break;
        }
        super.fadeOut();
    }
    
    public final void activate()
    {
        switch (kind)
        {
            case 8:
            case 9:
            case 10:
            case 11:
                setInfoVisible(true);
                if (kind == 8)
                {
                    ((GameApp)J2MEApp.a.a).state.screen.sendCommand((byte)12, (byte)1, 1);
                }
                break;
        }
        super.activate();
    }
    
    public final int getTypeId()
    {
        switch (kind)
        {
            case 8:
            case 9:
            case 10:
            case 11:
                return 16;
        }
        return super.getTypeId();
    }
    
    public final void loadResources()
    {
        frame = ResourceLoader.load(2588751);
    }
    
    public final void onLayout()
    {
        switch (kind)
        {
            case 8:
            {
                aw reader = frame.header;
                SpriteFrame tmp = ResourceLoader.load(1441836);
                highlightSprite = (bv)tmp.header.c(195);
                highlightSprite.a(resourceId);
                highlightSprite.a((short)5, (short)5);
                bv spr = ((bv)reader.c(8));
                previewSprite = (bv)reader.c(9);
                previewSprite.a(spr);
                cardList = ((ao)tmp.header.c(196));
                cardList.a(previewSprite);
                ResourceLoader.release(tmp);
                layoutElements(7, 10, 12);
                reader = frame.header;
                MatchState ms = ((GameApp)J2MEApp.a.a).state.match;
                int rkey = -1;
                if (ms.fast)
                {
                    rkey = 18;
                }
                else
                {
                    switch (ms.level) {
                        case 0:
                        case 2:
                        case 3:
                            rkey = 19;
                            break;
                        case 1:
                            rkey = 17;
                            break;
                    }
                }
                ((bb)reader.c(16)).a((ae)reader.c(rkey));
                final f arrow = ((bl)reader.c(15));
                bo info = (bo)reader.c(12);
                // a word-wrapped text is measured by its first line only
                ag text = info.l
                    ? new ag(info.j, (info.m[0] & 0xFFFF), (info.m[0] >> 16) - (info.m[0] & 0xFFFF) + 1)
                    : info.j;
                info.b((short)info.h.a(text, 0, bn.a(text.a)), info.d);
                f box = (bv)reader.c(11);
                box.b((short)(info.c + 47), box.d);
                arrow.a((short)(info.c + 3), arrow.b);
                box.a((short)((206 - box.c) / 2), box.b);
                applyStatus(owner.units.indexOf(owner.activeSlot));
                ((GameApp)J2MEApp.a.a).state.audio.play(175);
                break;
            }
            case 9:
            {
                GameApp application = ((GameApp)J2MEApp.a.a);
                int nextFrame = 1500;
                delayTicks = nextFrame;
                layoutElements(0, 5, 6);
                byte id = owner.units.indexOf(owner.activeSlot);
                if (application.state.match.isIdle())
                {
                    id += 2;
                }
                int offsY;
                if (id != 1 && id != 2)
                {
                    offsY = 93;
                }
                else
                {
                    offsY = 151;
                }
                contentBox.a(contentBox.a, (short)offsY);
                setPreview(id);
                break;
            }
            case 10:
            {
                final GameContext ctx = ((GameApp)J2MEApp.a.a).state.turns.getCurrentContext();
                int nextFrame = 1500;
                delayTicks = nextFrame;
                aw reader = frame.header;
                contentBox = (bv)reader.c(7);
                bv prev = (bv)reader.c(8);
                header = (bo)reader.c(13);
                header.a(prev);
                final byte ctxp = owner.units.indexOf(owner.selectedSlot());
                ag txt;
                if (ctx.trackSet.unitAt(ctxp).isBlocked())
                {
                    SpriteFrame tmp = ((PieceTrack)((LevelScreen)parentScreen).pieceSet.tracks[ctxp]).sprites;
                    txt = (ag)tmp.header.c(7);
                }
                else
                {
                    txt = (ag)reader.c(14);
                }
                header.a(txt);
                applyStatus(ctxp);
                centerHeader(prev);
                break;
            }
            case 11:
            {
                GameApp application = ((GameApp)J2MEApp.a.a);
                final GameContext ctx = application.state.turns.getCurrentContext();
                final byte status = ctx.machine.getState();
                final int nextFrame = 2500;
                delayTicks = nextFrame;
                aw reader = frame.header;
                final byte contextp = ctx.trackSet.lastIndex;
                aw trackReader = ((PieceTrack)((LevelScreen)parentScreen).pieceSet.tracks[contextp]).sprites.header;
                contentBox = (bv)reader.c(7);
                bv prev = (bv)reader.c(8);
                header = (bo)reader.c(13);
                header.a(prev);
                int sectionp;
                if (status == 2)
                {
                    if (application.state.match.getStage() == 4)
                    {
                        sectionp = 8;
                    }
                    else
                    {
                        sectionp = 2 + ac.a((short)0, (short)3);
                    }
                }
                else
                {
                    sectionp = 6;
                }
                header.a((ag)trackReader.c(sectionp));
                applyStatus(contextp);
                centerHeader(prev);
                break;
            }
        }
    }
    
    private void checkReturn()
    {
        if (header != null)
        {
            header.a(new ag());
            header = null;
        }
        if (cardList != null)
        {
            cardList.a((bp)null);
            cardList = null;
        }
        if (highlightSprite != null)
        {
            highlightSprite.a((bv)null);
            highlightSprite = null;
        }
        if (previewSprite != null)
        {
            previewSprite.a((bv)null);
            previewSprite = null;
        }
    }
    
    private void layoutElements(int i, int j, int k)
    {
        aw reader = frame.header;
        SpriteFrame tmp = ResourceLoader.load(1441836);
        Unit u = owner.activeSlot.getUnit();
        contentBox = ((bv)reader.c(i));
        header = (bo)reader.c(j);
        final byte id = u.type;
        header.a((ag)tmp.header.c(id + 33));
        if (id != 0 && id != 1)
        {
            final bo bolded = (bo)reader.c(k);
            bolded.a(new ag(u.label));
        }
        ResourceLoader.release(tmp);
    }
    
    private void applyStatus(byte id)
    {
        GameApp application = ((GameApp)J2MEApp.a.a);
        if (application.state.match.isIdle())
        {
            id += 2;
        }
        int offsY;
        if (id != 1 && id != 2)
        {
            offsY = 76;
        }
        else
        {
            offsY = 151;
        }
        contentBox.a(contentBox.a, (short)(offsY));
        setPreview(id);
    }
    
    // places sprite 217 and sets its two flags for the given status
    private static void setPreview(byte id)
    {
        final SpriteFrame tmp = ResourceLoader.load(1441836);
        final bl spr = (bl)tmp.header.c(217);
        int offsY = 0;
        boolean translucent = false;
        boolean additive = false;
        if ((id == 2) || (id == 3))
        {
            translucent = true;
        }
        if ((id == 2) || (id == 1))
        {
            additive = true;
            offsY = 140;
        }
        if ((id == 0) || (id == 3))
        {
            offsY = 154;
        }
        if (spr.k != translucent)
        {
            spr.k = translucent;
            spr.l();
        }
        if (spr.l != additive)
        {
            spr.l = additive;
            spr.l();
        }
        spr.a(spr.a, (short)offsY);
        ResourceLoader.release(tmp);
    }
    
    private void setInfoVisible(boolean flag)
    {
        SpriteFrame tmp = ResourceLoader.load(1441836);
        final f spr = (bl)tmp.header.c(217);
        if (flag)
        {
            attach(spr.e_2);
            spr.k();
        }
        spr.b(flag);
        ResourceLoader.release(tmp);
    }
    
    private void centerHeader(final bv prev)
    {
        header.a((short)((prev.c - header.c) / 2),
                 (short)((prev.d - header.d) / 2));
    }
}
