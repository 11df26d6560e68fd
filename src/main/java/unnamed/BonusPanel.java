package unnamed;

import ca.lanredex.flight.ag;
import ca.lanredex.flight.aw;
import ca.lanredex.flight.bd;
import ca.lanredex.flight.bl;
import ca.lanredex.flight.bn;
import ca.lanredex.flight.bo;
import ca.lanredex.flight.bv;
import ca.lanredex.flight.f;
import ca.lanredex.flight.n;

public final class BonusPanel extends GameScene {
    private int index;
    private Resource assets; // resource

    public BonusPanel(final Screen previous, final Dialog floater, final Dialog dialog, final int index) {
        super(previous, floater, dialog, (byte) 5);
        this.index = index;
    }

    @Override
    public void onEnter() {
        super.onEnter();

        if (data == null)
        {
            data = ResourceCache.load(0x25804b);
            assets = ResourceCache.load(0xe801d);
        }
    }


    @Override
    public void onExit() {
        super.onExit();

        if (assets != null)
        {
            ResourceCache.release(assets);
            assets = null;
        }
    }


    @Override
    public void onLayout() {
        Resource res = data;
        aw header = res.header;
        bo valueText = (bo)header.c(7);
        bl prizeImg = (bl)header.c(10);
        bo prizeText = (bo)header.c(8);
        bd prizeLabel = (bd)header.c(9);
        Resource assetRes = assets;
        aw assetHeader = assetRes.header;
        ag valueTemplate = (ag)assetHeader.c(0);
        n prizeFrame = (n)assetHeader.c(3 + (index - 1));
        ag prizeName = (ag)assetHeader.c(1);

        valueText.a(valueTemplate);
        prizeImg.a(prizeFrame);
        prizeText.a(prizeName);
        ag template = new ag(bn.a("[CASINO]"));
        ag source = (ag)assetRes.header.c(2);
        ag prizeMsg = TextTable.loadFrame(index);
        ag message = new ag(source);

        UiUtil.replaceFirst(message, template, prizeMsg);
        TextLayout.layoutText(prizeLabel, message, true);

        f shown = (bv)prizeLabel.e(1);
        if (!shown.f) {
            bv valueFrame = (bv)header.c(6);
            int prizeY = prizeLabel.b;
            valueFrame.b(valueFrame.c, (short)(prizeY + prizeLabel.d));
            GameScene.centerOn(valueFrame, anchorX);
        }

        GameApp host = GameApp.getInstance();
        host.session.music.playSound(1);
    }
}
