/*
 * Builds a row container 17 high holding two non-wrapping text blocks of the given width. Each
 * block copies its alignment from a template block in `resources` (slots 0 and 1) and shows a new
 * CString made from one of the two texts. `resources` must be set before `build` runs, because
 * both templates are read from its image. The shared font frame is fetched at the start of the
 * call and released at its end.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.GameStateScreen;
import ca.lanredex.flight.RenderDelegate;
import ca.lanredex.flight.TextBlock;

public final class DualPanelView extends Container {
    public TextBlock leftPanel;
    public TextBlock rightPanel;
    public SpriteFrame resources;

    public final void build(CString firstText, CString secondText, short width, short height, boolean bold) {
        SpriteFrame fonts = ResourceLoader.getFrame(3014748);
        GameStateScreen fontSlots = fonts.image;
        RenderDelegate rightFont = (RenderDelegate) fontSlots.getSlot(3);
        RenderDelegate leftFont = (RenderDelegate) fontSlots.getSlot(1);

        TextBlock leftTemplate = (TextBlock) this.resources.image.getSlot(0);
        this.leftPanel = new TextBlock();
        this.leftPanel.setWordWrap(false);
        // With `bold` set, each panel reuses its template's font; otherwise the left panel takes
        // slot 1 and the right panel takes slot 3 of the shared font frame.
        if (bold) {
            this.leftPanel.setFont(leftTemplate.font);
        } else {
            this.leftPanel.setFont(leftFont);
        }
        this.leftPanel.setSize(width, (short) 17);
        this.leftPanel.setAlignment(leftTemplate.alignment);
        CString leftText = new CString(firstText);
        this.leftPanel.setText(leftText);
        this.leftPanel.setParent(this);

        TextBlock rightTemplate = (TextBlock) this.resources.image.getSlot(1);
        this.rightPanel = new TextBlock();
        this.rightPanel.setWordWrap(false);
        if (bold) {
            this.rightPanel.setFont(rightTemplate.font);
        } else {
            this.rightPanel.setFont(rightFont);
        }
        this.rightPanel.setSize(width, (short) 17);
        this.rightPanel.setAlignment(rightTemplate.alignment);
        CString rightText = new CString(secondText);
        this.rightPanel.setText(rightText);
        this.rightPanel.setParent(this);

        this.setSize(width, (short) 17);
        ResourceLoader.release(fonts);
    }
}
