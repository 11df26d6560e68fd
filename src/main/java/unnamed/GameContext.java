/*
 * Holds the shared state of one table: eleven layers and the current one, the seat units in
 * trackSet, the hand solver, the countdown and selection machines, timing values and flags.
 * advanceState and stepMachine each move their machine one step per call and return false until it
 * finishes. When it finishes they reset its fields and return true, so callers repeat them until
 * they get true.
 */
package unnamed;

public final class GameContext {
   public LevelScreen screen;
   public ActionState layer0;
   public ActionState layer1;
   public ActionState layer2;
   public ActionState layer3;
   public TurnState2 layer4;
   public ActionState layer5;
   public ActionState layer6;
   public ActionState layer7;
   public ActionState layer8;
   public ActionState layer9;
   public ActionState layer10;
   public ActionState currentLayer;
   public ShuffleState trackSet;
   public PokerHandSolver handSolver;
   public TurnSequence timeline;
   public MatchState2 match;
   public Countdown countdown;
   public SelectionState3 stateMachine;
   public int frameCounter;
   public int unitTime;
   public int introDelay;
   public int moveDelay;
   public int turnDelay;
   public int pauseDelay;
   public int blinkDelay;
   public boolean locked;
   public int strongLimit;
   public int twoLimit;
   public int threeLimit;
   public int fourLimit;
   public int elapsedLimit;
   public boolean activated;
   public boolean paused;
   public boolean finished;
   public int selectedLayer = -1;
   public int pendingLayer = -1;
   public int lastTrack = -1;
   public int targetLayer = -1;
   public int savedLayer = -1;
   public int lastEvent = -1;
   public byte mode = 0;
   public byte pendingByte = -1;

   public final void reset() {
      this.screen.updateSoftKeys();
      this.screen.seatPanels.setPlaying(false);
   }

   /** Sets the bet sizes (amount * 100) above which an opponent's action is announced, from the pot. */
   public final void setAnnounceLimits(int pot) {
      // The four limits are scaled by 100 but elapsedLimit is not, so a pot of 5 gives 500 for
      // each limit and 5 for elapsedLimit.
      this.strongLimit = pot * 100;
      this.twoLimit = pot * 100;
      this.threeLimit = pot * 100;
      this.fourLimit = pot * 100;
      this.elapsedLimit = pot;
   }

   public final void selectLayer(byte layer) {
      this.currentLayer.onUpdate(); // the layer starts afresh the next time it is selected
      // A value outside 0..10 falls to default and leaves the same layer current, which has still
      // been through onUpdate and is then locked again below.
      switch(layer) {
      case 0:
         this.currentLayer = this.layer0;
         break;
      case 1:
         this.currentLayer = this.layer1;
         break;
      case 2:
         this.currentLayer = this.layer2;
         break;
      case 3:
         this.currentLayer = this.layer3;
         break;
      case 4:
         this.currentLayer = this.layer4;
         break;
      case 5:
         this.currentLayer = this.layer5;
         break;
      case 6:
         this.currentLayer = this.layer6;
         break;
      case 7:
         this.currentLayer = this.layer7;
         break;
      case 8:
         this.currentLayer = this.layer8;
         break;
      case 9:
         this.currentLayer = this.layer9;
         break;
      case 10:
         this.currentLayer = this.layer10;
         break;
      default:
         break;
      }

      this.currentLayer.requestLock();
   }

   /**
    * Finished is set only when switching on, with the unit at slot maxSlots() inactive, entry 13's
    * ticker not paused and a current layer of kind 4 or 5. Switching off never clears finished.
    */
   public final void setActivated(boolean activated) {
      this.activated = activated;
      if(activated) {
         if(!this.trackSet.getUnit(UnitGroup.maxSlots()).isActive()) {
            Ticker ticker = GameApp.getInstance().state.entryTable.entries[13];
            byte type;
            if(!ticker.paused && ((type = this.currentLayer.getKind()) == 4 || type == 5)) {
               this.finished = true;
            }
         }
      }

   }

   /**
    * The active seat units go into a temporary list that is handed to the solver as its players.
    * The match's index in that list is the starting position on the dealt board, and the list is
    * emptied afterwards.
    */
   public final void startHand() {
      PokerHandSolver solver = this.handSolver;
      MenuList list = new MenuList();
      this.trackSet.collectActive(list);
      solver.setPlayers(list);
      int index = this.match.indexInList(list);
      solver.startHand(this.trackSet.dealtBoard, index);
      list.items.removeAllElements();
   }

   public final int getTrackCount() {
      return this.trackSet.size;
   }

   public final int getLastTrackIndex() {
      return this.trackSet.size - 1;
   }

   // the current turn's animations run through at once (as requestLock does)
   public final void advance() {
      // setActivated runs before finish, so its kind check sees the current layer before finish is
      // called on it.
      this.setActivated(true);
      this.currentLayer.finish();
   }

   public final boolean isTurnOver() {
      return this.currentLayer.getKind() == 4 && !this.isLastLayerPresent();
   }

   public final boolean isLastLayerPresent() {
      // A kind-4 layer is cast to TurnState2, and only its state 3 gives true, so isTurnOver means
      // a kind-4 layer whose state is not 3.
      if(this.currentLayer.getKind() == 4) {
         TurnState2 turnState = (TurnState2)this.currentLayer;
         if(turnState.state == 3) {
            return true;
         }

         return false;
      }

      return false;
   }

   public final boolean advanceState() {
      Countdown countdown = this.countdown;
      Ticker ticker = GameApp.getInstance().state.entryTable.entries[15];
      // While entry 15's ticker is paused, the call reports done without touching the countdown.
      if(ticker.paused) {
         return true;
      }

      if(countdown.context.activated) {
         TrackManager tracks = countdown.panel.seatPanels;
         UnitGroup units = countdown.display.table;
         int last = units.size - 1;
         boolean nearEnd = countdown.display.isNearEnd();

         // Seats 0..size-2 are checked: every active one near the end, otherwise only the linked
         // ones. A seat in state 3 without lockedUntilNextRound has its track paused, any other
         // has it resumed, and the whole pass finishes in this one call.
         for(int index = 0; index < last; ++index) {
            Unit unit;
            if((nearEnd || units.hasLink((byte)index)) && (unit = units.getUnit((byte)index)).isActive()) {
               if(unit.state == 3 && !unit.lockedUntilNextRound) {
                  tracks.pauseTrack((byte)index);
                  continue;
               }

               tracks.resumeTrack((byte)index);
            }
         }

         countdown.done = true;
      } else {
         switch(countdown.step) {
         // Step -1 counts the seats taking part. Near the end that is every active unit; otherwise
         // it is the units linked to round selected-1 that are not in state 2.
         case -1: {
            UnitGroup units = countdown.display.table;
            if(countdown.display.isNearEnd()) {
               countdown.targetCount = units.countActive();
            } else {
               int round = units.selected - 1;
               int active = 0;

               for(int index = 0; index < units.size; ++index) {
                  byte unitIndex = (byte)index;
                  if(units.isLinked(round, unitIndex) && units.units[unitIndex].state != 2) {
                     ++active;
                  }
               }

               countdown.targetCount = active;
            }

            countdown.configure((byte)0, -1);
            break;
         }
         case 0: {
            TrackManager tracks = countdown.panel.seatPanels;
            UnitGroup units = countdown.context.trackSet;
            byte current = units.indexOf(countdown.display.currentSlot());
            byte last = UnitGroup.maxSlots();
            // A fresh walk starts at the current slot's seat, or after the display's link when
            // there is none. The decrement lets the pre-incrementing loop test that seat first, so
            // seat 2 becomes 1 and seat 2 is checked.
            if(countdown.restart) {
               countdown.seat = current;
               if(countdown.seat == -1) {
                  countdown.seat = units.indexOf(units.getNext(countdown.display.link));
               }

               --countdown.seat;
               countdown.restart = false;
            }

            boolean nearEnd = countdown.display.isNearEnd();
            Unit unit;

            // advance cyclically to the next unit still in play
            do {
               ++countdown.seat;
               if(countdown.seat > last) {
                  countdown.seat = 0;
               }

               unit = units.getUnit((byte)countdown.seat);
            } while(!(nearEnd ? unit.isActive() : units.hasLink((byte)countdown.seat) && unit.isActive()));

            byte state = unit.state;
            // Selects the seat and moves to step 1 when its unit is neither done nor locked and
            // either holds the current slot or is not in state 3. Otherwise it pauses the seat if
            // it is still playable, counts it and ticks.
            if(!unit.isDone() && !unit.lockedUntilNextRound && (current == (byte)countdown.seat || state != 3)) {
               tracks.selectTrack((byte)countdown.seat);
               countdown.configure((byte)1, -1);
               break;
            }

            if(!unit.isDone() && !unit.lockedUntilNextRound) {
               tracks.pauseTrack((byte)countdown.seat);
            }

            ++countdown.count;
            countdown.tick();
            break;
         }
         default:
            break;
         }
      }

      // Restores every field to its starting value, so the next call begins a new pass at step -1.
      if(countdown.done) {
         countdown.restart = true;
         countdown.seat = -1;
         countdown.count = 0;
         countdown.step = -1;
         countdown.targetCount = 0;
         countdown.done = false;
         return true;
      }

      return false;
   }

   /**
    * The display's table is cast to ShuffleState, so it must be one.
    */
   public final void clearTimeline() {
      TurnSequence timeline = this.timeline;
      timeline.pendingReset = true;
      ((ShuffleState)timeline.display.table).lastIndex = -1;
   }

   /**
    * Works on the seat in trackSet.lastIndex while it holds a live unit and the context is not
    * activated. Step -1 moves to 0; 0 starts the seat's track with the unit's hp unless it is
    * already active; 1 waits for effect 22 to end and opens dialog 11; 2 stops the track; 3 waits
    * for effect 22 again and finishes.
    */
   public final boolean stepMachine() {
      SelectionState3 machine = this.stateMachine;
      TrackManager tracks = machine.panel.seatPanels;
      byte selected = machine.context.trackSet.lastIndex;
      Unit unit = machine.context.trackSet.getUnit(selected);
      if(!machine.context.activated && selected != -1 && unit != null && !unit.isDead()) {
         switch(machine.stateIndex) {
         case -1:
            machine.stateIndex = 0;
            break;
         case 0:
            if(!tracks.isTrackActive(selected)) {
               tracks.startTrack(selected, true, unit.hp);
            }

            machine.stateIndex = 1;
            break;
         case 1:
            if(TrackManager.noTrackFlagSet()) {
               machine.panel.openDialog((byte)11);
               machine.stateIndex = 2;
            }
            break;
         case 2:
            tracks.startTrack(selected, false, -1);
            machine.stateIndex = 3;
            break;
         case 3:
            if(TrackManager.noTrackFlagSet()) {
               machine.done = true;
            }
            break;
         default:
            break;
         }
      } else {
         // In any other case the machine finishes at once, first stopping the seat's track and
         // detaching effect 22 if that track was active.
         TrackManager seatPanels = machine.panel.seatPanels;
         byte selectedIndex = machine.context.trackSet.lastIndex;
         if(selectedIndex != -1 && seatPanels.isTrackActive(selectedIndex)) {
            seatPanels.startTrack(selectedIndex, false, -1);
            machine.effects.detach((byte)22);
         }

         machine.done = true;
      }

      if(machine.done) {
         machine.done = false;
         machine.stateIndex = -1;
         return true;
      }

      return false;
   }
}
