package unnamed;

public final class GameContext {
   public LevelScreen stateTrack;
   public Layer0Page layer0;
   public Layer1Page layer1;
   public Layer2Page layer2;
   public Layer3Page layer3;
   public TurnState2 layer4;
   public Layer5Page layer5;
   public Layer6Page layer6;
   public Layer7Page layer7;
   public Layer8Page layer8;
   public Layer9Page layer9;
   public Layer10Page layer10;
   public PageSetup currentLayer;
   public ShuffleState trackSet;
   public PokerHandSolver pageController;
   public TurnSequence timeline;
   public MatchState2 cycleCounter;
   public Countdown inputHandler;
   public SelectionState3 stateMachine;
   public int frameCounter;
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
      this.stateTrack.prepare();
      this.stateTrack.pieceSet.setPlaying(false);
   }

   public final void selectLayer(byte layer) {
      this.currentLayer.deactivate();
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

      this.currentLayer.activate();
   }

   public final void setActivated(boolean activated) {
      this.activated = activated;
      if(activated) {
         if(!this.trackSet.get(UnitGroup.lastIndex()).isPlaying()) {
            Ticker ticker = GameApp.getInstance().screen.entryTable.entries[13];
            byte type;
            if(!ticker.enabled && ((type = this.currentLayer.getType()) == 4 || type == 5)) {
               this.finished = true;
            }
         }
      }

   }

   public final void commitPage() {
      PokerHandSolver controller = this.pageController;
      MenuList list = new MenuList();
      this.trackSet.fillList(list);
      controller.setList(list);
      int index = this.cycleCounter.indexInList(list);
      controller.setSelection(this.trackSet.startIndex, index);
      list.items.removeAllElements();
   }

   public final int getTrackCount() {
      return this.trackSet.count;
   }

   public final int getLastTrackIndex() {
      return this.trackSet.count - 1;
   }

   public final boolean isLastLayerPresent() {
      if(this.currentLayer.getType() == 4) {
         TurnState2 turnState = (TurnState2)this.currentLayer;
         if(turnState.state == 3) {
            return true;
         }

         return false;
      }

      return false;
   }

   public final boolean advanceState() {
      Countdown countdown = this.inputHandler;
      Ticker ticker = GameApp.getInstance().screen.entryTable.entries[15];
      if(ticker.enabled) {
         return true;
      }

      if(countdown.context.activated) {
         TrackManager tracks = countdown.page.pieceSet;
         UnitGroup units = countdown.gameState.table;
         int last = units.count - 1;
         boolean nearEnd = countdown.gameState.isNearEnd();

         for(int index = 0; index < last; ++index) {
            Unit unit;
            if((nearEnd || units.isParticipating((byte)index)) && (unit = units.get((byte)index)).isPlaying()) {
               if(unit.state == 3 && !unit.locked) {
                  tracks.pauseTrack((byte)index);
                  continue;
               }

               tracks.resumeTrack((byte)index);
            }
         }

         countdown.done = true;
      } else {
         switch(countdown.direction) {
         case -1: {
            UnitGroup units = countdown.gameState.table;
            if(countdown.gameState.isNearEnd()) {
               countdown.targetCount = units.countActive();
            } else {
               int round = units.round - 1;
               int active = 0;

               for(int index = 0; index < units.count; ++index) {
                  byte unitIndex = (byte)index;
                  if(units.playedInRound(round, unitIndex) && units.units[unitIndex].state != 2) {
                     ++active;
                  }
               }

               countdown.targetCount = active;
            }

            countdown.setPhase((byte)0, -1);
            break;
         }
         case 0: {
            TrackManager tracks = countdown.page.pieceSet;
            UnitGroup units = countdown.context.trackSet;
            byte current = units.indexOf(countdown.gameState.currentSlot());
            byte last = UnitGroup.lastIndex();
            if(countdown.restart) {
               countdown.lastValue = current;
               if(countdown.lastValue == -1) {
                  countdown.lastValue = units.indexOf(units.next(countdown.gameState.link));
               }

               --countdown.lastValue;
               countdown.restart = false;
            }

            boolean nearEnd = countdown.gameState.isNearEnd();
            Unit unit;

            // advance cyclically to the next unit still in play
            do {
               ++countdown.lastValue;
               if(countdown.lastValue > last) {
                  countdown.lastValue = 0;
               }

               unit = units.get((byte)countdown.lastValue);
            } while(!(nearEnd ? unit.isPlaying() : units.isParticipating((byte)countdown.lastValue) && unit.isPlaying()));

            byte state = unit.state;
            if(!unit.isDone() && !unit.locked && (current == (byte)countdown.lastValue || state != 3)) {
               tracks.selectTrack((byte)countdown.lastValue);
               countdown.setPhase((byte)1, -1);
               break;
            }

            if(!unit.isDone() && !unit.locked) {
               tracks.pauseTrack((byte)countdown.lastValue);
            }

            ++countdown.count;
            countdown.step();
            break;
         }
         default:
            break;
         }
      }

      if(countdown.done) {
         countdown.restart = true;
         countdown.lastValue = -1;
         countdown.count = 0;
         countdown.direction = -1;
         countdown.targetCount = 0;
         countdown.done = false;
         return true;
      }

      return false;
   }

   public final void clearTimeline() {
      TurnSequence timeline = this.timeline;
      timeline.pendingReset = true;
      ((ShuffleState)timeline.gameState.table).selectedIndex = -1;
   }

   public final boolean stepMachine() {
      SelectionState3 machine = this.stateMachine;
      TrackManager tracks = machine.page.pieceSet;
      byte selected = machine.context.trackSet.selectedIndex;
      Unit unit = machine.context.trackSet.get(selected);
      if(!machine.context.activated && selected != -1 && unit != null && !unit.isHidden()) {
         switch(machine.stateIndex) {
         case -1:
            machine.stateIndex = 0;
            break;
         case 0:
            if(!tracks.isTrackActive(selected)) {
               tracks.startTrack(selected, true, unit.statusMessage);
            }

            machine.stateIndex = 1;
            break;
         case 1:
            if(TrackManager.noTrackFlagSet()) {
               machine.page.showPanel((byte)11);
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
         TrackManager pieceSet = machine.page.pieceSet;
         byte selectedIndex = machine.context.trackSet.selectedIndex;
         if(selectedIndex != -1 && pieceSet.isTrackActive(selectedIndex)) {
            pieceSet.startTrack(selectedIndex, false, -1);
            machine.screen.cancel((byte)22);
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
