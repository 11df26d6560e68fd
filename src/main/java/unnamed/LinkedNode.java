/*
 * Holds references into a UnitGroup table and walks its units cyclically. readState and writeState
 * store each reference as its table index and must match each other field for field. The slots
 * array has table.size entries indexed by the table's round and exists only between allocateSlots
 * and reset, so allocateSlots must come before readState or any slot access.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;

public abstract class LinkedNode {
   public UnitGroup table;
   public boolean enabled;
   public int value;
   public int order;
   public int flags;
   public int size;
   public Unit head;
   public Unit previous;
   public Unit tail;
   public Unit target;
   public Unit link;
   public Unit current;
   public ItemList children;
   private Unit[] slots = null;

   public LinkedNode() {
      this.children = new ItemList();
   }

   public void readState(DataBlock input) {
      this.enabled = input.readBool();
      this.value = input.readInt();
      this.head = this.table.getUnit(input.readByte());
      this.previous = this.table.getUnit(input.readByte());
      this.tail = this.table.getUnit(input.readByte());
      this.target = this.table.getUnit(input.readByte());
      this.link = this.table.getUnit(input.readByte());
      this.order = input.readInt();
      this.flags = input.readInt();
      this.size = input.readInt();
      byte childCount = input.readByte();
      this.children.items.removeAllElements();

      for(int i = 0; i < childCount; ++i) {
         this.children.addItem(this.table.getUnit(input.readByte()));
      }

      // With 6 units and 2 children, the block holds 2 child indexes, then 4 padding bytes, then 6
      // slot indexes. When there are more children than units, no padding is read.
      int count = this.table.size;

      // the stored child list is padded up to the unit count
      for(int i = childCount; i < count; ++i) {
         input.readByte();
      }

      for(int i = 0; i < count; ++i) {
         this.slots[i] = this.table.getUnit(input.readByte());
      }

      this.current = this.table.getUnit(input.readByte());
   }

   /**
    * Mirrors readState exactly. The padding zeros keep the child block at the unit count whenever
    * the children fit.
    */
   public void writeState(DataBlock output) {
      output.writeBool(this.enabled);
      output.writeInt(this.value);
      output.writeByte(this.table.indexOf(this.head));
      output.writeByte(this.table.indexOf(this.previous));
      output.writeByte(this.table.indexOf(this.tail));
      output.writeByte(this.table.indexOf(this.target));
      output.writeByte(this.table.indexOf(this.link));
      output.writeInt(this.order);
      output.writeInt(this.flags);
      output.writeInt(this.size);
      int childCount = this.children.items.size();
      output.writeByte((byte)childCount);

      for(int i = 0; i < childCount; ++i) {
         output.writeByte(this.table.indexOf(this.children.getItem(i)));
      }

      int count = this.table.size;

      for(int i = childCount; i < count; ++i) {
         output.writeByte((byte)0);
      }

      for(int i = 0; i < count; ++i) {
         output.writeByte(this.table.indexOf(this.slots[i]));
      }

      output.writeByte(this.table.indexOf(this.current));
   }

   public void allocateSlots() {
      this.slots = new Unit[this.table.size];
   }

   /**
    * Keeps the array itself and only nulls its entries and current.
    */
   public void clearSlots() {
      int count = this.table.size;

      for(int i = 0; i < count; ++i) {
         this.slots[i] = null;
      }

      this.current = null;
   }

   /**
    * True when more than one unit is in state 1. Otherwise the first unit in state 1 gives true
    * only if its count is below the table's highest, and no such unit gives false. For example,
    * counts 30, 50, 50 with only unit 0 in state 1 give true.
    */
   public final boolean isBettingOpen() {
      boolean result = false;
      if(this.table.countState((byte)1) <= 1) {
         int count = this.table.size;

         for(short i = 0; i < count; ++i) {
            byte index = (byte)i;
            if(this.table.getUnit(index).state == 1) {
               int score = this.table.counts[index];
               UnitGroup units = this.table;
               int best = units.counts[0];

               for(byte j = 0; j < units.size; ++j) {
                  if(units.counts[j] > best) {
                     best = units.counts[j];
                  }
               }

               if(score < best) {
                  result = true;
               }

               return result;
            }
         }

         return result;
      }

      result = true;
      return result;
   }

   /**
    * If no other unit is in state 1, the walk stops at head and returns it whatever its state.
    * previousInCycle does the same walking backwards.
    */
   public final Unit nextInCycle() {
      Unit node = this.table.getNext(this.head);

      // walk forward until a unit in state 1 or back at the head
      while(node.state != 1 && (node = this.table.getNext(node)) != this.head) {
      }

      return node;
   }

   public final Unit previousInCycle() {
      Unit node = this.table.getPrevious(this.head);

      // walk backward until a unit in state 1 or back at the head
      while(node.state != 1 && (node = this.table.getPrevious(node)) != this.head) {
      }

      return node;
   }

   /**
    * Starts at the current slot, or after link when that slot is empty, and checks up to
    * table.size units forward. Returns the first unit in the group of round selected-1 that is in
    * neither state 3 nor state 5, or null when none is found.
    */
   public final Unit findFreeNode() {
      Unit node = this.currentSlot();
      if(node == null) {
         node = this.table.getNext(this.link);
      }

      ItemList roundPlayers = new ItemList();
      this.table.fillGroup(roundPlayers, this.table.selected - 1);
      boolean found = false;
      int count = this.table.size;

      for(int i = 0; i < count; ++i) {
         if(roundPlayers.items.indexOf(node) >= 0 && node.state != 3 && node.state != 5) {
            found = true;
            break;
         }

         node = this.table.getNext(node);
      }

      if(!found) {
         node = null;
      }

      roundPlayers.items.removeAllElements();
      return node;
   }

   public void reset() {
      this.slots = null;
      this.children.items.removeAllElements();
   }

   /**
    * Needs allocated slots and a round within 0..table.size-1.
    */
   public final Unit currentSlot() {
      return this.slots[this.table.round];
   }

   public final void setCurrentSlot(Unit unit) {
      this.slots[this.table.round] = unit;
   }

   /**
    * Only one earlier head is remembered.
    */
   public final void linkHead(Unit head) {
      this.previous = this.head;
      this.head = head;
   }

   public final boolean hasCurrentSlot() {
      if(this.currentSlot() != null) {
         return true;
      }

      return false;
   }

   public final int indexInList(MenuList list) {
      Unit node = this.link;

      // step two units forward, passing over units in state 0
      for(int i = 0; i < 2; ++i) {
         node = this.table.getNext(node);

         while(node.state == 0) {
            node = this.table.getNext(node);
         }
      }

      // Gives -1 when the reached unit is not in the list.
      return list.items.indexOf((Controller)node);
   }

   /**
    * For example, 4 active units with 3 in state 4 leave 1 outside state 4, so true; with only 2
    * in state 4, false.
    */
   public final boolean isNearEnd() {
      int inState = this.table.countState((byte)4);
      int active = this.table.countActive();
      if(inState > 0 && active - inState <= 1) {
         return true;
      }

      return false;
   }
}
