package unnamed;

public final class DualPanelView extends ca.lanredex.flight.bv {
    public ca.lanredex.flight.bo leftPanel;
    public ca.lanredex.flight.bo rightPanel;
    public SpriteFrame resources;

    public final void build(ca.lanredex.flight.ag firstText, ca.lanredex.flight.ag secondText, short width, short height, boolean bold) {
        SpriteFrame fonts = ResourceManager.load(3014748);
        ca.lanredex.flight.aw fontSlots = fonts.image;
        ca.lanredex.flight.y rightFont = (ca.lanredex.flight.y) fontSlots.c(3);
        ca.lanredex.flight.y leftFont = (ca.lanredex.flight.y) fontSlots.c(1);

        ca.lanredex.flight.bo leftTemplate = (ca.lanredex.flight.bo) this.resources.image.c(0);
        this.leftPanel = new ca.lanredex.flight.bo();
        this.leftPanel.d(false);
        if (bold) {
            this.leftPanel.a(leftTemplate.h);
        } else {
            this.leftPanel.a(leftFont);
        }
        this.leftPanel.b(width, (short) 17);
        this.leftPanel.a(leftTemplate.i);
        ca.lanredex.flight.ag leftText = new ca.lanredex.flight.ag(firstText);
        this.leftPanel.a(leftText);
        this.leftPanel.a(this);

        ca.lanredex.flight.bo rightTemplate = (ca.lanredex.flight.bo) this.resources.image.c(1);
        this.rightPanel = new ca.lanredex.flight.bo();
        this.rightPanel.d(false);
        if (bold) {
            this.rightPanel.a(rightTemplate.h);
        } else {
            this.rightPanel.a(rightFont);
        }
        this.rightPanel.b(width, (short) 17);
        this.rightPanel.a(rightTemplate.i);
        ca.lanredex.flight.ag rightText = new ca.lanredex.flight.ag(secondText);
        this.rightPanel.a(rightText);
        this.rightPanel.a(this);

        this.b(width, (short) 17);
        ResourceManager.release(fonts);
    }
}
