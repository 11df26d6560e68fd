/*
 * Bonus screen that fills a layout with a prize value, prize image and a message naming the prize
 * chosen by index, then plays a sound. onEnter loads the layout and asset resources together,
 * onLayout reads both, and onExit releases the assets.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.ListMenu;
import ca.lanredex.flight.TileSprite;
import ca.lanredex.flight.TextEntry;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.Widget;
import ca.lanredex.flight.ImageSprite;

public final class BonusPanel extends GameScene {
    private int index;
    private SpriteFrame assets; // resource

    public BonusPanel(final GameScreen previous, final ItemHandle floater, final ItemHandle dialog, final int index) {
        super(previous, floater, dialog, (byte) 5);
        this.index = index;
    }

    @Override
    public void onEnter() {
        super.onEnter();

        if (data == null)
        {
            data = ResourceLoader.getFrame(0x25804b);
            assets = ResourceLoader.getFrame(0xe801d);
        }
    }


    @Override
    public void onExit() {
        super.onExit();

        if (assets != null)
        {
            ResourceLoader.release(assets);
            assets = null;
        }
    }


    @Override
    public void onLayout() {
        GameStateScreen header = data.image;
        TextBlock valueText = (TextBlock)header.getSlot(7);
        TileSprite prizeImg = (TileSprite)header.getSlot(10);
        TextBlock prizeText = (TextBlock)header.getSlot(8);
        ListMenu prizeLabel = (ListMenu)header.getSlot(9);
        GameStateScreen assetHeader = assets.image;
        CString valueTemplate = (CString)assetHeader.getSlot(0);
        // Prize images start at asset slot 3 for index 1, so index 2 reads slot 4; index must be
        // at least 1.
        ImageSprite prizeFrame = (ImageSprite)assetHeader.getSlot(3 + (index - 1));
        CString prizeName = (CString)assetHeader.getSlot(1);

        valueText.setText(valueTemplate);
        prizeImg.setFrame(prizeFrame);
        prizeText.setText(prizeName);
        CString template = new CString(TextEntry.stringToBuffer("[CASINO]"));
        CString source = (CString)assets.image.getSlot(2);
        CString prizeMsg = MatchState.loadText(index);
        CString message = new CString(source);

        // The message is built from asset slot 2 with the first [CASINO] marker replaced by the
        // text loaded for index.
        ArrayUtils.replaceFirst(message, template, prizeMsg);
        TextLayout.layoutText(prizeLabel, message, true);

        Widget shown = (Container)prizeLabel.getChild(1);
        // When the label's second child is hidden after layout, the value frame is shortened to
        // end at the label's bottom edge and re-centred on the page.
        if (!shown.visible) {
            Container valueFrame = (Container)header.getSlot(6);
            valueFrame.setSize(valueFrame.width, (short)(prizeLabel.posY + prizeLabel.height));
            GameScene.centerOn(valueFrame, pageNode);
        }

        GameApp host = GameApp.getInstance();
        host.state.audio.playSound(1);
    }
}
