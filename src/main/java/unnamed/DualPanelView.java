package unnamed;

public final class DualPanelView extends ca.lanredex.flight.Container {
    public ca.lanredex.flight.TextBlock leftPanel;
    public ca.lanredex.flight.TextBlock rightPanel;
    public SpriteFrame resources;

    public final void build(ca.lanredex.flight.CString firstText, ca.lanredex.flight.CString secondText, short width, short height, boolean bold) {
        SpriteFrame fonts = ResourceLoader.getFrame(3014748);
        ca.lanredex.flight.GameStateScreen fontSlots = fonts.image;
        ca.lanredex.flight.RenderDelegate rightFont = (ca.lanredex.flight.RenderDelegate) fontSlots.getSlot(3);
        ca.lanredex.flight.RenderDelegate leftFont = (ca.lanredex.flight.RenderDelegate) fontSlots.getSlot(1);

        ca.lanredex.flight.TextBlock leftTemplate = (ca.lanredex.flight.TextBlock) this.resources.image.getSlot(0);
        this.leftPanel = new ca.lanredex.flight.TextBlock();
        this.leftPanel.updateRoot(false);
        if (bold) {
            this.leftPanel.setFont(leftTemplate.font);
        } else {
            this.leftPanel.setFont(leftFont);
        }
        this.leftPanel.setSize(width, (short) 17);
        this.leftPanel.setAlignment(leftTemplate.alignment);
        ca.lanredex.flight.CString leftText = new ca.lanredex.flight.CString(firstText);
        this.leftPanel.setText(leftText);
        this.leftPanel.setParent(this);

        ca.lanredex.flight.TextBlock rightTemplate = (ca.lanredex.flight.TextBlock) this.resources.image.getSlot(1);
        this.rightPanel = new ca.lanredex.flight.TextBlock();
        this.rightPanel.updateRoot(false);
        if (bold) {
            this.rightPanel.setFont(rightTemplate.font);
        } else {
            this.rightPanel.setFont(rightFont);
        }
        this.rightPanel.setSize(width, (short) 17);
        this.rightPanel.setAlignment(rightTemplate.alignment);
        ca.lanredex.flight.CString rightText = new ca.lanredex.flight.CString(secondText);
        this.rightPanel.setText(rightText);
        this.rightPanel.setParent(this);

        this.setSize(width, (short) 17);
        ResourceLoader.release(fonts);
    }
}
