/*
 * Handles the end of a round. requestLock does its work only when state is -1. It may raise the
 * timer limit, records turn statistics for the unit at maxSlots, resets the table round and sets
 * game.phase to 12. In paused mode below table 3 it also moves up to three state-0 units onto new
 * controller slots and starts a new hand. flushPending in state 0 then calls setPending with 10
 * when at most one unit is alive or the maxSlots unit is inactive, and with 1 otherwise; tickers
 * 17 and 4 can force 10. onUpdate returns state to -1 so the next requestLock repeats the work.
 */
package unnamed;

import ca.lanredex.flight.DataBlock;

public final class ProductionState extends ActionState {
  private byte state = -1;

  public ProductionState(GameContext ctx) {
    super(ctx);
  }
  
  public final byte getKind() { return 9; }
  
  public final void requestLock() {
    if (state == -1) {
      final MatchState2 game = this.game;
      final DelayTimer timer = game.timer;
      timer.level++;

      // config.state must be 0 to 3. Any other value leaves modulus 0, and the % below then throws
      // ArithmeticException.
      int modulus = 0;
      switch (timer.config.state) {
        case 0 : modulus = 5; break;
        case 1 : modulus = 10; break;
        case 2 : modulus = 5; break;
        case 3 : modulus = 5; break;
      }
      
      int maxLimit = 0;
      switch (timer.config.state) {
        case 0 :
        case 1 : maxLimit = 3; break;
        case 2 :
        case 3 : maxLimit = 6; break;
      }

      // Example: config.state 0, level 10, limit 2 gives 10 % 5 == 0 and 2 < 3, so the limit may
      // rise.
      if ((timer.level % modulus) == 0 && timer.limit < maxLimit) {
        boolean allowed = false;
        // Only paused mode can block the raise. It is blocked once the limit reaches the value for
        // tableNumber (3, 5 or 6, with 3 for any other number). Example: table 2 with limit 5
        // leaves the limit unchanged and sets active to false.
        if (timer.config.isPaused()) {
          int requiredLimit = 3;
          switch (timer.config.tableNumber) {
            case 1 : requiredLimit = 3; break;
            case 2 : requiredLimit = 5; break;
            case 3 : requiredLimit = 6; break;
          }
          allowed = timer.limit >= requiredLimit;
        }

        if (!allowed) {
          timer.limit = timer.limit + 1;
          timer.active = true;
          // blindLevel mirrors the newly raised limit.
          timer.config.blindLevel = timer.limit;
        } else {
          timer.active = false;
        }
      } else {
        timer.active = false;
      }

      final TurnState3 turnState = GameApp.getInstance().state.progress;
      final Unit unit = GameApp.getInstance().state.session.getGameModel().trackSet.getUnit(UnitGroup.maxSlots());
      // Turn statistics are recorded only when the unit has turns, and turnCount holds that value.
      if (unit.turns > 0) {
        final int turnCount = unit.turns;
        if (MatchState2.getInstance().phase == 10) {
          turnState.incrementScore((byte) 8);
          if (!GameApp.getInstance().state.settings.isIdle()) {
            int deadCount = 0;
            final UnitGroup trackSet = GameApp.getInstance().state.session.getGameModel().trackSet;
            // Counts, among the first four units, those locked until the next round whose state is
            // 0. Two or more mark entry 10.
            for (short i = 0; i < 4; i++) {
              final Unit candidate = trackSet.getUnit((byte) i);
              if (candidate.lockedUntilNextRound && candidate.state == 0) deadCount++;
            }
            if (deadCount >= 2) turnState.markDone((byte) 10);
          }
        } else if (turnCount >= 10000) {
          turnState.markDone((byte) 12);
        }

        turnState.incrementScore((byte) 7);
        turnState.addCount((byte) 13, 1);
        turnState.addCount((byte) 23, turnCount);
        // Entry 15 keeps the largest turnCount seen.
        if (turnState.getPercent((byte) 15) < turnCount) {
          turnState.setCount((byte) 15, turnCount);
        }
        if (!TurnState3.isFrozen()) {
          // Entry 14 is entry 23 divided by entry 13 with integer division. Example: 30000 over 4
          // gives 7500.
          turnState.setCount((byte) 14, turnState.getPercent((byte) 23) / turnState.getPercent((byte) 13));
        }

        // Marks entry 9 only when the turns equal the unit's hp and reach at least 5000.
        if (turnCount == unit.hp && turnCount >= 5000) {
          turnState.markDone((byte) 9);
        }
      }

      game.table.resetRound();
      game.phase = 12;
      
      // Moves to the next table only when paused below table 3, more than two units are in state
      // 0, and the maxSlots unit is alive.
      if (GameApp.getInstance().state.settings.isPaused()
          && GameApp.getInstance().state.settings.tableNumber < 3
          && game.table.countState((byte) 0) > 2
          && !this.game.table.getUnit(UnitGroup.maxSlots()).isDead()) {
        GameApp.getInstance().state.settings.tableNumber++;
        this.game.allocateSlots();
        owner.clearTimeline();
        final MatchState2 match = this.game;
        final TrackManager seatPanels = actor.seatPanels;
        final ControllerTable slotMap = match.slots;
        final UnitGroup table = match.table;
        final MatchState2 nextGame = GameApp.getInstance().state.session.getMatch();
        // tableNumber has already been incremented here. Table 2 starts filling at slot 4 and
        // table 3 at slot 7, using up to three consecutive slots.
        int slot = 4 + 3 * (GameApp.getInstance().state.settings.tableNumber - 2);
        int moved = 0;
        final int unitCount = GameApp.getInstance().state.session.getGameModel().getTrackCount();
        // Reassign up to three units in state 0 to new slots
        for (int i = 0; i < unitCount && moved < 3; i++) {
          if (table.getUnit((byte) i).state == 0) {
            int found = -1;
            // Finds the controller whose Z equals i; if several match, the last one wins. Each
            // moved unit must already own a controller, otherwise found stays -1 and the indexing
            // below throws.
            for (int j = 0; j < 10; j++) {
              if (slotMap.controllers[j].getZ() == i) found = j;
            }
            // The old controller gets Z -1 before the unit is placed on the new slot, which then
            // takes Z i.
            slotMap.controllers[found].setZ(-1);
            table.setUnit((byte) i, nextGame.timer.computeStartingStack(), slotMap.controllers[slot]);
            slotMap.controllers[slot].setZ(i);
            table.getUnit((byte) i).restart(); // the new seat's hand-start reset, as SessionController's heads-up setup
            seatPanels.tracks[(byte) i].retry(); // the seat loads its new player (ready) and comes back in
            slot++;
            moved++;
          }
        }
        // begin, the dirty flag and startHand only run after every move is done, so the new hand
        // sees the final seating.
        table.begin();
        seatPanels.dirty = true;
        GameApp.getInstance().state.session.getGameModel().startHand();
        sendCommand((byte) 15);
      }
      
      // State 0 lets flushPending make its pending decision.
      setState((byte) 0);
    }
  }
  
  public final void onUpdate() {
    setState((byte) -1);
  }
  
  public final void flushPending(int time, int delta) {
    switch (state) {
      case 0 :
        final int count = game.table.size;
        boolean unique = true;
        int num = 0;

        for (int i = 0; i < count; i++) {
          // Stops at the second living unit, so unique stays true only when at most one is alive.
          if (!game.table.getUnit((byte) i).isDead() && ++num > 1) { unique = false; break; }
        }

        if (unique || !game.table.getUnit(UnitGroup.maxSlots()).isActive()) {
          setPending((byte) 10);
        } else {
          setPending((byte) 1);
        }

        final GameApp app = GameApp.getInstance();
        Ticker ticker = app.state.entryTable.entries[17];
        // All hp is pooled into the maxSlots unit: each unit, including that one, is damaged by
        // its own hp, and the total is then set on it. Example: 100, 200 and 300 give 600.
        if (ticker.paused && !GameApp.getInstance().state.settings.isPaused()) {
          final ShuffleState trackSet = owner.trackSet;
          int sum = 0;
          final int size = trackSet.size;
          for (int i = 0; i < size; i++) {
            final Unit unit = trackSet.getUnit((byte) i);
            sum += unit.hp;
            unit.damage(unit.hp);
          }
          trackSet.getUnit(UnitGroup.maxSlots()).setHp(sum);
          trackSet.resetRound();
          setPending((byte) 10);
          ticker.resume();
        }
        ticker = GameApp.getInstance().state.entryTable.entries[4];
        // Ticker 4 zeroes the maxSlots unit's hp instead and also forces pending 10.
        if (ticker.paused) {
          final ShuffleState trackSet = owner.trackSet;
          trackSet.getUnit(UnitGroup.maxSlots()).setHp(0);
          trackSet.resetRound();
          setPending((byte) 10);
          ticker.resume();
        }
        break;
    }
    super.flushPending(time, delta);
  }
  
  public final void finish() {
    actor.boardPanels.setStage((byte) 0);
    super.finish();
  }
  
  public final void readState(DataBlock stream) {
    state = stream.readByte();
  }
  
  public final void writeState(DataBlock stream) {
    stream.writeByte(state);
  }
  
  /**
   * Every state change passes -1 to setPhase.
   */
  private void setState(byte s) {
    state = s;
    this.setPhase(-1);
  }
}
