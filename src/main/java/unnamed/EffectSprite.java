/*
 * A type-19 GameScene card that shows one text entry from a second frame inside a scrolling list.
 * onEnter loads both frames when data is empty. onLayout flows the chosen text slot into list slot
 * 5, and refreshPage lays the list out and focuses it. onExit releases only the text frame. The
 * constructor's command is handed back by getIconX.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.ListMenu;

public final class EffectSprite extends GameScene {
    private SpriteFrame sprite;
    private byte textSlot;
    private int command;

    public EffectSprite(GameScreen owner, ItemHandle leftSlot, ItemHandle rightSlot,byte textSlot, int command) {
        super(owner, leftSlot, rightSlot,(byte)19);
        this.textSlot = textSlot;
        this.command = command;
    }

    public final void onEnter(){
        super.onEnter();
        if(this.data == null){
            this.data = ResourceLoader.getFrame(1572912);
            this.sprite = ResourceLoader.getFrame(2981979);
        }
    }

    public final void onExit(){
        super.onExit();
        if(this.sprite != null){
            ResourceLoader.release(this.sprite);
            this.sprite = null;
        }
    }

    public final void onLayout(){
        ListMenu menu = (ListMenu) this.data.image.getSlot(5);
        // textSlot selects which entry of the text frame's image is displayed.
        CString text = (CString) this.sprite.image.getSlot(this.textSlot);

        TextLayout.layoutText(menu, text, false);
    }

    public final void refreshPage(){
        ListMenu menu = (ListMenu) this.data.image.getSlot(5);
        menu.layoutItems();
        menu.requestFocus(); // the text scrolls and its soft key (-68) closes the card
    }

    /**
     * Returns the command given to the constructor; OneShotGate passes -68 unless told otherwise.
     */
    public final int getIconX(){
        return this.command;
    }

}
