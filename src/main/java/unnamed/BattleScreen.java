/*
 * Builds and tears down a timed overlay for battle events of kinds 8 to 11, and leaves every other
 * kind to TimedEffect. onLayout reads element slots from the frame that loadData stores in data,
 * together with a shared frame, and fills in texts, sizes and positions for the event kind. It
 * keeps borrowed widgets in fields so that checkReturn can later clear the header text and detach
 * them. activate shows sprite 217 of the shared frame and brings it to the front, and fadeOut
 * hides it and calls checkReturn before the base fade runs.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.Payload;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.FrameTrack;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.ImageBitmap;
import ca.lanredex.flight.TileSprite;
import ca.lanredex.flight.TextEntry;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.Listener;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Widget;

public final class BattleScreen extends TimedEffect
{
    private TextBlock header;
    private Container previewSprite;
    private Container highlightSprite;
    private FrameTrack cardList;
    
    public BattleScreen(GameScreen owner, ItemHandle panel, ItemHandle iconPanel, byte kind)
    {
        super(owner, panel, iconPanel, kind);
    }
    
    public final void onExit()
    {
        checkReturn();
        super.onExit();
    }
    
    /**
     * For kinds 8 to 11 the info sprite is hidden and borrowed widgets are released before the
     * base fade runs, so onExit's later checkReturn call finds null fields and does nothing.
     */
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
                // Only kind 8 also moves an effect, with arguments (12, 1, 1); the other three
                // kinds only show the info sprite.
                if (kind == 8)
                {
                    GameApp.getInstance().state.effects.moveTo((byte)12, (byte)1, 1);
                }
                break;
        }
        super.activate();
    }
    
    /**
     * Kinds 8 to 11 all report type 16; any other kind reports what the base class gives.
     */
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
    
    public final void loadData()
    {
        data = ResourceLoader.getFrame(2588751);
    }
    
    /**
     * Reads data.image, so loadData must have run first; each kind fills the fields that
     * checkReturn later clears.
     */
    public final void onLayout()
    {
        switch (kind)
        {
            case 8:
            {
                GameStateScreen reader = data.image;
                SpriteFrame tmp = ResourceLoader.getFrame(1441836);
                highlightSprite = (Container)tmp.image.getSlot(195);
                highlightSprite.setParent(pageNode);
                highlightSprite.setPosition((short)5, (short)5);
                Container previewBox = ((Container)reader.getSlot(8));
                previewSprite = (Container)reader.getSlot(9);
                previewSprite.setParent(previewBox);
                cardList = ((FrameTrack)tmp.image.getSlot(196));
                cardList.setTarget(previewSprite);
                // The shared frame is released once its slots are taken, but the highlight,
                // preview and card-list widgets stay referenced through fields until checkReturn.
                ResourceLoader.release(tmp);
                layoutElements(7, 10, 12);
                reader = data.image;
                MatchState settings = GameApp.getInstance().state.settings;
                int iconSlot = -1;
                // Fast mode takes precedence over the game type when choosing the icon slot.
                if (settings.fast)
                {
                    iconSlot = 18;
                }
                else
                {
                    switch (settings.state) { // the game type the lobby set: 0 challenge, 1 buy-in, 2 tournament, 3 free seat
                        case 0:
                        case 2:
                        case 3:
                            iconSlot = 19;
                            break;
                        case 1:
                            iconSlot = 17;
                            break;
                    }
                }
                ((ImageBitmap)reader.getSlot(16)).setPayload((Payload)reader.getSlot(iconSlot));
                final Widget arrow = ((TileSprite)reader.getSlot(15));
                TextBlock info = (TextBlock)reader.getSlot(12);
                // a word-wrapped text is measured by its first line only
                CString text = info.wordWrap
                    ? new CString(info.text, (info.lineOffsets[0] & 0xFFFF), (info.lineOffsets[0] >> 16) - (info.lineOffsets[0] & 0xFFFF) + 1)
                    : info.text;
                // lineOffsets[0] packs the first line's start in its low 16 bits and its inclusive
                // end above them, so a start of 0 and an end of 11 gives a 12-byte first line; the
                // width is its font advance up to the null terminator.
                info.setSize((short)info.font.advance(text, 0, TextEntry.nullTerminatedLength(text.bytes)), info.height);
                Widget box = (Container)reader.getSlot(11);
                // The box is 47 wider than the text, and the arrow sits 3 past the text's right
                // edge.
                box.setSize((short)(info.width + 47), box.height);
                arrow.setPosition((short)(info.width + 3), arrow.posY);
                // Centres the box in a 206-wide area: a 100-wide text gives a 147-wide box at x =
                // (206 - 147) / 2 = 29.
                box.setPosition((short)((206 - box.width) / 2), box.posY);
                // The seat index of the current head unit drives the vertical placement and the
                // preview sprite.
                applyStatus(MatchState2.getInstance().table.indexOf(MatchState2.getInstance().head));
                GameApp.getInstance().state.audio.vibrate(175);
                break;
            }
            case 9:
            {
                GameApp application = GameApp.getInstance();
                // Unlike applyStatus, this path places a non-matching status at y 93 instead of
                // 76.
                delayTicks = 1500;
                layoutElements(0, 5, 6);
                byte id = MatchState2.getInstance().table.indexOf(MatchState2.getInstance().head);
                // In idle mode the index is shifted by 2, so seat 0 becomes 2 and is placed at y
                // 151.
                if (application.state.settings.isIdle())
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
                pageNode.setPosition(pageNode.posX, (short)offsY);
                setPreview(id);
                break;
            }
            case 10:
            {
                final GameContext ctx = GameApp.getInstance().state.session.getGameModel();
                delayTicks = 1500;
                GameStateScreen reader = data.image;
                pageNode = (Container)reader.getSlot(7);
                Container headerBox = (Container)reader.getSlot(8);
                header = (TextBlock)reader.getSlot(13);
                header.setParent(headerBox);
                final byte seat = MatchState2.getInstance().table.indexOf(MatchState2.getInstance().peekLast()); // the seat being knocked out
                CString text;
                // A blocked seat shows the text from slot 7 of that seat's own panel frame;
                // otherwise this screen's slot 14 is used.
                if (ctx.trackSet.getUnit(seat).isBlocked())
                {
                    SpriteFrame tmp = ((GameMenuScreen)((LevelScreen)owner).seatPanels.tracks[seat]).context;
                    text = (CString)tmp.image.getSlot(7);
                }
                else
                {
                    text = (CString)reader.getSlot(14);
                }
                header.setText(text);
                applyStatus(seat);
                centerHeader(headerBox);
                break;
            }
            case 11:
            {
                GameApp application = GameApp.getInstance();
                final GameContext ctx = application.state.session.getGameModel();
                final byte status = ctx.stateMachine.stateIndex;
                delayTicks = 2500;
                GameStateScreen reader = data.image;
                final byte seat = ctx.trackSet.lastIndex;
                GameStateScreen trackReader = ((GameMenuScreen)((LevelScreen)owner).seatPanels.tracks[seat]).context.image;
                pageNode = (Container)reader.getSlot(7);
                Container headerBox = (Container)reader.getSlot(8);
                header = (TextBlock)reader.getSlot(13);
                header.setParent(headerBox);
                int textSlot;
                // Status 2 uses slot 8 when the settings value is 4, and otherwise slot 2 plus a
                // random offset from randomShort(0, 3); any other status uses slot 6.
                if (status == 2)
                {
                    if (application.state.settings.getValue() == 4)
                    {
                        textSlot = 8;
                    }
                    else
                    {
                        textSlot = 2 + MathUtil.randomShort((short)0, (short)3);
                    }
                }
                else
                {
                    textSlot = 6;
                }
                header.setText((CString)trackReader.getSlot(textSlot));
                applyStatus(seat);
                centerHeader(headerBox);
                break;
            }
        }
    }
    
    /**
     * Every field is null-checked and then nulled, so calling this twice, as fadeOut followed by
     * onExit does for kinds 8 to 11, only releases things once.
     */
    private void checkReturn()
    {
        if (header != null)
        {
            header.setText(new CString());
            header = null;
        }
        if (cardList != null)
        {
            cardList.setTarget((Listener)null);
            cardList = null;
        }
        if (highlightSprite != null)
        {
            highlightSprite.setParent((Container)null);
            highlightSprite = null;
        }
        if (previewSprite != null)
        {
            previewSprite.setParent((Container)null);
            previewSprite = null;
        }
    }
    
    /**
     * Sets pageNode and header from the given slots of this screen's frame and takes the header
     * text from the shared frame at slot type + 33, so type 2 reads slot 35.
     */
    private void layoutElements(int nodeSlot, int headerSlot, int amountSlot)
    {
        GameStateScreen reader = data.image;
        SpriteFrame tmp = ResourceLoader.getFrame(1441836);
        Unit head = MatchState2.getInstance().head;
        pageNode = ((Container)reader.getSlot(nodeSlot));
        header = (TextBlock)reader.getSlot(headerSlot);
        final byte type = head.getCurrent().type;
        header.setText((CString)tmp.image.getSlot(type + 33));
        // Types 0 and 1 get no amount text; other types show the current entry's position.
        if (type != 0 && type != 1)
        {
            final TextBlock amount = (TextBlock)reader.getSlot(amountSlot);
            amount.setText(new CString(head.getCurrent().position));
        }
        ResourceLoader.release(tmp);
    }
    
    /**
     * Same placement rule as kind 9's layout but with y 76 for non-matching indices: seats 1 and
     * 2, or seats 0 and 1 when idle, go to y 151.
     */
    private void applyStatus(byte id)
    {
        GameApp application = GameApp.getInstance();
        if (application.state.settings.isIdle())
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
        pageNode.setPosition(pageNode.posX, (short)(offsY));
        setPreview(id);
    }
    
    // places sprite 217 and sets its two flags for the given status
    private static void setPreview(byte id)
    {
        // Index 0 gives y 154 with neither flag, 1 gives additive at y 140, 2 gives both flags at
        // y 140, and 3 gives translucent at y 154; any other index gives y 0 with neither flag.
        final SpriteFrame tmp = ResourceLoader.getFrame(1441836);
        final TileSprite spr = (TileSprite)tmp.image.getSlot(217);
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
        // The sprite is invalidated only when a flag actually changes, so repeated calls with the
        // same index skip the redraw.
        if (spr.translucent != translucent)
        {
            spr.translucent = translucent;
            spr.invalidate();
        }
        if (spr.additive != additive)
        {
            spr.additive = additive;
            spr.invalidate();
        }
        spr.setPosition(spr.posX, (short)offsY);
        ResourceLoader.release(tmp);
    }
    
    /**
     * Showing brings both the parent and the sprite to the front so the sprite is drawn on top;
     * hiding leaves the stacking order as it is.
     */
    private void setInfoVisible(boolean visible)
    {
        SpriteFrame tmp = ResourceLoader.getFrame(1441836);
        final Widget spr = (TileSprite)tmp.image.getSlot(217);
        if (visible)
        {
            spr.parent.moveToFront();
            spr.moveToFront();
        }
        spr.setVisible(visible);
        ResourceLoader.release(tmp);
    }
    
    /**
     * Centres the header in its box with integer halving: a 200-wide box and a 120-wide header
     * give x = 40.
     */
    private void centerHeader(final Container headerBox)
    {
        header.setPosition((short)((headerBox.width - header.width) / 2),
                 (short)((headerBox.height - header.height) / 2));
    }
}
