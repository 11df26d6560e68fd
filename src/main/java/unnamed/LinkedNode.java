package unnamed;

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

   public void readState(ca.lanredex.flight.av input) {
      this.enabled = input.d();
      this.value = input.f();
      this.head = this.table.get(input.c());
      this.previous = this.table.get(input.c());
      this.tail = this.table.get(input.c());
      this.target = this.table.get(input.c());
      this.link = this.table.get(input.c());
      this.order = input.f();
      this.flags = input.f();
      this.size = input.f();
      byte childCount = input.c();
      this.children.items.removeAllElements();

      for(int i = 0; i < childCount; ++i) {
         this.children.add(this.table.get(input.c()));
      }

      int count = this.table.count;

      // the stored child list is padded up to the unit count
      for(int i = childCount; i < count; ++i) {
         input.c();
      }

      for(int i = 0; i < count; ++i) {
         this.slots[i] = this.table.get(input.c());
      }

      this.current = this.table.get(input.c());
   }

   public void writeState(ca.lanredex.flight.av output) {
      output.b(this.enabled);
      output.a(this.value);
      output.a(this.table.indexOf(this.head));
      output.a(this.table.indexOf(this.previous));
      output.a(this.table.indexOf(this.tail));
      output.a(this.table.indexOf(this.target));
      output.a(this.table.indexOf(this.link));
      output.a(this.order);
      output.a(this.flags);
      output.a(this.size);
      int childCount = this.children.items.size();
      output.a((byte)childCount);

      for(int i = 0; i < childCount; ++i) {
         output.a(this.table.indexOf(this.children.get(i)));
      }

      int count = this.table.count;

      for(int i = childCount; i < count; ++i) {
         output.a((byte)0);
      }

      for(int i = 0; i < count; ++i) {
         output.a(this.table.indexOf(this.slots[i]));
      }

      output.a(this.table.indexOf(this.current));
   }

   public void allocateSlots() {
      this.slots = new Unit[this.table.count];
   }

   public void clearSlots() {
      int count = this.table.count;

      for(int i = 0; i < count; ++i) {
         this.slots[i] = null;
      }

      this.current = null;
   }

   public final boolean hasCycle() {
      boolean result = false;
      if(this.table.countWithState((byte)1) <= 1) {
         int count = this.table.count;

         for(short i = 0; i < count; ++i) {
            byte index = (byte)i;
            if(this.table.get(index).state == 1) {
               int score = this.table.scores[index];
               UnitGroup units = this.table;
               int best = units.scores[0];

               for(byte j = 0; j < units.count; ++j) {
                  if(units.scores[j] > best) {
                     best = units.scores[j];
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

   public final Unit nextInCycle() {
      Unit node = this.table.next(this.head);

      // walk forward until a unit in state 1 or back at the head
      while(node.state != 1 && (node = this.table.next(node)) != this.head) {
      }

      return node;
   }

   public final Unit previousInCycle() {
      Unit node = this.table.previous(this.head);

      // walk backward until a unit in state 1 or back at the head
      while(node.state != 1 && (node = this.table.previous(node)) != this.head) {
      }

      return node;
   }

   public final Unit findFreeNode() {
      Unit node = this.currentSlot();
      if(node == null) {
         node = this.table.next(this.link);
      }

      ItemList roundPlayers = new ItemList();
      this.table.collectPlayers(roundPlayers, this.table.round - 1);
      boolean found = false;
      int count = this.table.count;

      for(int i = 0; i < count; ++i) {
         if(roundPlayers.items.indexOf(node) >= 0 && node.state != 3 && node.state != 5) {
            found = true;
            break;
         }

         node = this.table.next(node);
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

   public final Unit currentSlot() {
      return this.slots[this.table.currentIndex];
   }

   public final void setCurrentSlot(Unit unit) {
      this.slots[this.table.currentIndex] = unit;
   }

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
         node = this.table.next(node);

         while(node.state == 0) {
            node = this.table.next(node);
         }
      }

      return list.items.indexOf((Controller)node);
   }

   public final boolean isNearEnd() {
      int inState = this.table.countWithState((byte)4);
      int active = this.table.countActive();
      if(inState > 0 && active - inState <= 1) {
         return true;
      }

      return false;
   }
}
