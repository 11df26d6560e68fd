/*
 * Sets up one timed on-screen notice for the kinds 13 to 21, taking its views, texts and sounds
 * from frame 2555982 that loadData fetches. getTypeId groups these kinds into types 14 and 15.
 * onLayout then sets the notice's delay and pageNode for its kind, fills its text blocks from the
 * table, settings or blind timer, and plays the kind's sound where it has one.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.Container;
import ca.lanredex.flight.TextBlock;
import ca.lanredex.flight.TextEntry;

public final class Data extends TimedEffect {
    
    public Data(GameScreen owner, ItemHandle panel, ItemHandle iconPanel, byte kind) {
        super(owner, panel, iconPanel, kind);
    }

    public final int getTypeId() {
        // Kinds 13 and 15 report type 15; kinds 14, 16, 18, 20 and 21 report type 14. Other kinds
        // use the TimedEffect value.
        switch (kind) {
        case 13:
        case 15:
            return 15;
        case 14:
        case 16:
        case 18:
        case 20:
        case 21:
            return 14;
        default:
            return super.getTypeId();
        }
    }

    public final void loadData() {
        // getFrame adds a reference to this frame and to its dependencies, and onLayout reads
        // every slot it uses from it, so loadData must run before onLayout.
        data = ResourceLoader.getFrame(2555982);
    }
    
    /**
     * Sets the pre-defined delay for the specific kind, selects the view to show and sets an appropriate text
     */
    public final void onLayout() {
        // Kinds with no case here leave delayTicks and pageNode as they were.
        switch (kind) {
        
        case 13 :
            delayTicks = 2500;
            pageNode = (Container) data.image.getSlot(5);
            ((TextBlock) data.image.getSlot(6)).setText(MatchState.loadText(GameApp.getInstance().state.settings.getValue()));
            break;
            
        case 14 :
            delayTicks = 3500;
            final Unit unit;
            {
                final MatchState2 state = effectData;
                int sound = 25;
                
                // The table's selected value is one-based, so it is shifted down before it is used
                // to split groups and to sum the row.
                final int selected = state.table.selected - 1;
                final ItemList personnel = new ItemList();
                state.table.splitGroups(personnel, selected);
                unit = personnel.getItem(0);
                
                // The low four bits of the first unit's level give a value from 0 to 15, later
                // used to pick text slot 32 + gender.
                final byte gender = (byte)(unit.level & 0xf);
                final int total = state.table.rowSum(selected);
                // Integer division drops any remainder: a row total of 300 split among 3 units
                // shows 100, and 301 also shows 100.
                final int share = total / personnel.items.size();
                
                pageNode = (Container) data.image.getSlot(7);
                final Container promotionBox = (Container) data.image.getSlot(8);
                final TextBlock promotionIndex = (TextBlock) data.image.getSlot(9);
                
                // A positive index shows text slot 42 + selected - 1, so index 1 uses slot 42.
                // Index 0 hides the index text and scrolls the box 10 down instead.
                if (selected > 0) {
                    promotionIndex.setText((CString) data.image.getSlot(42 + selected - 1));
                    promotionIndex.setVisible(true);
                    promotionBox.setScroll((short)0, (short)0);
                }
                else {
                    promotionIndex.setVisible(false);
                    promotionBox.setScroll((short)0, (short)10);
                }
                
                CString unitName;
                // Several units show the text from slot 31. A single special unit shows slot 29
                // and picks sound 14 when gender is 4 or more, else sound 2. Any other single unit
                // shows its level string followed by slot 30, with sound 13 if the unit at
                // UnitGroup.maxSlots() is active.
                if (personnel.items.size() > 1) {
                    unitName = (CString) data.image.getSlot(31);
                }
                else if (unit.isSpecial()) {
                    unitName = (CString) data.image.getSlot(29);
                    sound = (gender >= 4 ? 14 : 2);
                }
                else {
                    final CString template = (CString) data.image.getSlot(30);
                    (unitName = new CString(unit.levelString)).append(template);
                    if (state.table.getUnit(UnitGroup.maxSlots()).isActive()) {
                        sound = 13;
                    }
                }
                
                ((TextBlock) data.image.getSlot(10)).setText(unitName);
                ((TextBlock) data.image.getSlot(11)).setText(new CString(share));
                ((TextBlock) data.image.getSlot(12)).setText((CString) data.image.getSlot(32 + gender));
                
                // 25 means no sound to play
                if (25 != sound) {
                    GameApp.getInstance().state.audio.playSound(sound);
                }
                
                // The temporary list is emptied once the texts are set, so the units are not held
                // by it afterwards.
                personnel.items.removeAllElements();
            }
            break;
            
        case 15:
            delayTicks = 1500;
            pageNode = (Container) data.image.getSlot(18);
            {
                final TextBlock text = (TextBlock) data.image.getSlot(19);
                final CString suffix = (CString) data.image.getSlot(28);
                final CString value;
                (value = new CString(GameApp.getInstance().state.settings.tableNumber)).append(suffix); // the tournament's table (3: final)
                text.setText(value);
            }
            break;

        case 16:
            {
                final MatchState2 state = effectData;
                final int smallBlind = state.timer.computeSmallBlind(); // the small blind
                final int bigBlind = state.timer.computeBigBlind(); // the big blind
                delayTicks = 1500;
                pageNode = (Container) data.image.getSlot(15);
                ((TextBlock) data.image.getSlot(16)).setText((CString) data.image.getSlot(24));
                final TextBlock counter = (TextBlock) data.image.getSlot(17);
                final CString text;
                (text = TextEntry.stringToBuffer("")).append(new CString(smallBlind));
                text.append(TextEntry.stringToBuffer(" / "));
                text.append(new CString(bigBlind));
                counter.setText(text);
            }
            break;
            
        case 18:
            delayTicks = 3000;
            pageNode = (Container) data.image.getSlot(21);
            GameApp.getInstance().state.audio.playSound(24);
            break;
            
        case 20:
            delayTicks = 1500;
            pageNode = (Container) data.image.getSlot(13);
            ((TextBlock) data.image.getSlot(14)).setText((CString) data.image.getSlot(26));
            GameApp.getInstance().state.audio.playSound(23);
            break;
            
        case 21:
            delayTicks = 1000;
            pageNode = (Container) data.image.getSlot(20);
            break;
        }
    }

    /**
     * Kind 18 lays out no icons, and every other kind uses the TimedEffect layout.
     */
    public final void layoutIcons() {
        switch (kind) {
        case 18 :
            break;
        default :
            super.layoutIcons();
            break;
        }
    }
}
