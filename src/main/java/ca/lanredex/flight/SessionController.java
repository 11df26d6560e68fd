package ca.lanredex.flight;

import unnamed.GameContext;
import unnamed.Avatar;
import unnamed.UnitGroup;
import unnamed.TurnState2;
import unnamed.HudState;
import unnamed.ResultState;
import unnamed.SelectionState;
import unnamed.ProductionState;
import unnamed.MoveState;
import unnamed.ResetState;
import unnamed.SelectState;
import unnamed.PageLoader;
import unnamed.SelectionState2;
import unnamed.PageSetup;
import unnamed.MatchState2;
import unnamed.GameApp;
import unnamed.PlayerStats;
import unnamed.ControllerTable;
import unnamed.SaveManager;
import unnamed.MatchState;
import unnamed.TurnSequence;
import unnamed.SelectionState3;
import unnamed.Countdown;
import unnamed.PokerHandSolver;

//Owns the game model and match of one play session and moves them to and from the save slots.
public class SessionController
{
	public MatchState settings;
	public GameContext gameModel;
	public boolean paused;
	public MatchState2 match;

	public SessionController()
	{
	}

	public SessionController(MatchState settings)
	{
		this.settings = settings;
	}

	//Starts a fresh level and marks its save slot
	public void startLevel()
	{
		//no pending level index for the new session
		GameApp app = GameApp.getInstance();
		PlayerStats stats = app.state.playerStats;
		// Clearing this makes initSubsystems give the avatar the timer's starting stack instead of
		// a leftover index.
		stats.pendingLevel = -1;
		initSubsystems();
		// buildBoard reads match.slots and match.table, so it must run after initSubsystems has
		// created the match.
		buildBoard();
		match.allocateSlots(); // start the match: seats, deck, dealer, chips in play
		GameApp.getInstance().state.saveData.readChannel(settings.getTier()).setFlag(true);
	}

	//Restores the session from the save slot of the current tier
	public void restoreSession()
	{
		GameApp app = GameApp.getInstance();
		// Everything below is read in exactly the order saveSession writes it; adding, dropping or
		// reordering a field on either side shifts every later read.
		DataBlock state = app.state.saveData.readChannel(settings.getTier());
		settings.state = state.readByte();
		settings.subState = state.readByte();
		// initSubsystems releases the old model and builds fresh layers and match, which the reads
		// below then fill in.
		initSubsystems();
		match.allocateSlots();
		match.readState(state);
		GameContext model = gameModel;
		model.frameCounter = state.readInt();
		// This byte is what saveSession wrote from currentLayer.getKind(); currentLayer itself
		// stays at layer0.
		model.savedLayer = state.readByte();
		model.pendingByte = state.readByte();
		model.layer0.readState(state);
		model.layer1.readState(state);
		model.layer2.readState(state);
		model.layer3.readState(state);
		model.layer4.readState(state);
		model.layer5.readState(state);
		model.layer6.readState(state);
		model.layer7.readState(state);
		model.layer8.readState(state);
		model.layer9.readState(state);
		model.layer10.readState(state);
		model.timeline.step = state.readByte();
	}

	//Writes the session into the save slot of the current tier
	public void saveSession()
	{
		GameApp app = GameApp.getInstance();
		app.state.saveData.writeSlot(4);
		DataBlock state = GameApp.getInstance().state.saveData.writeChannel(settings.getTier());
		state.writeByte((byte)settings.state);
		state.writeByte((byte)settings.subState);
		match.writeState(state);
		GameContext model = gameModel;
		state.writeInt(model.frameCounter);
		state.writeByte(model.currentLayer.getKind());
		state.writeByte(model.currentLayer.pending);
		model.layer0.writeState(state);
		model.layer1.writeState(state);
		model.layer2.writeState(state);
		model.layer3.writeState(state);
		model.layer4.writeState(state);
		model.layer5.writeState(state);
		model.layer6.writeState(state);
		model.layer7.writeState(state);
		model.layer8.writeState(state);
		model.layer9.writeState(state);
		model.layer10.writeState(state);
		state.writeByte(model.timeline.step);
		// The flag is set only after every field has been written.
		state.setFlag(true);
		setPaused(false);
	}

	//Clears the flags of both save blocks of the current tier
	public void clearSave()
	{
		GameApp app = GameApp.getInstance();
		SaveManager saves = app.state.saveData;
		int tier = settings.getTier();
		// Both channels of the tier lose their flag, but only the write channel is marked dirty.
		saves.readChannel(tier).setFlag(false);
		saves.writeChannel(tier).setFlag(false);
		saves.writeChannel(tier).markDirty();
	}

	//Drops the game model and releases the match
	public void release()
	{
		// Every step is null-checked, so this can run before a model was ever built, or twice in a
		// row.
		setPaused(false);
		if (gameModel != null) {
			GameContext model = gameModel;
			if (model.handSolver != null) {
				PokerHandSolver handler = model.handSolver;
				// The solver is emptied and unregistered from the command list before its
				// reference is dropped.
				handler.players.items.removeAllElements();
				GameScreen.getCommandList().removeListener(handler);
				model.handSolver = null;
			}
			model.currentLayer = null;
			if (model.layer0 != null) { model.layer0 = null; }
			if (model.layer1 != null) { model.layer1 = null; }
			if (model.layer2 != null) { model.layer2 = null; }
			if (model.layer3 != null) { model.layer3 = null; }
			if (model.layer4 != null) { model.layer4 = null; }
			if (model.layer5 != null) { model.layer5 = null; }
			if (model.layer6 != null) { model.layer6 = null; }
			if (model.layer7 != null) { model.layer7 = null; }
			if (model.layer8 != null) { model.layer8 = null; }
			if (model.layer9 != null) { model.layer9 = null; }
			if (model.layer10 != null) { model.layer10 = null; }
			if (model.stateMachine != null) { model.stateMachine = null; }
			if (model.timeline != null) { model.timeline = null; }
			if (model.countdown != null) { model.countdown = null; }
			gameModel = null;
		}
		if (match != null) {
			match.reset();
			match = null;
		}
	}

	public void setPaused(boolean state)
	{
		paused = state;
	}

	public boolean isPaused()
	{
		return paused;
	}

	public GameContext getGameModel()
	{
		return gameModel;
	}

	public MatchState2 getMatch()
	{
		return match;
	}

	//Creates a new game model and match and places the player's avatar
	public void initSubsystems()
	{
		// Releasing first detaches the previous hand solver and resets the previous match before
		// they are replaced.
		release();
		gameModel = new GameContext();
		match = new MatchState2();
		match.resetTimer(); // the blinds start at the step chosen (MatchState.blindLevel); the seats are allocated after buildBoard

		// The avatar always goes into the unit slot at index maxSlots(); a unit already there is
		// reset first.
		byte slot = UnitGroup.maxSlots();
		//a pending level index wins over the timer's count
		GameApp app = GameApp.getInstance();
		PlayerStats stats = app.state.playerStats;
		// pendingLevel is -1 when unset; any value of 0 or more becomes the avatar's hit points.
		int saveIdx = (stats.pendingLevel >= 0) ? stats.pendingLevel : match.timer.computeStartingStack();
		UnitGroup units = match.table;
		if (units.units[slot] != null) {
			units.units[slot].reset();
			units.units[slot] = null;
		}
		units.units[slot] = new Avatar();
		units.units[slot].setHp(saveIdx);

		GameContext model = gameModel;
		model.layer0 = new ResetState(model);
		model.layer1 = new PageSetup(model);
		model.layer2 = new SelectionState2(model);
		model.layer3 = new HudState(model);
		model.layer4 = new TurnState2(model);
		model.layer5 = new ResultState(model);
		model.layer6 = new SelectState(model);
		model.layer7 = new PageLoader(model);
		model.layer8 = new SelectionState(model);
		model.layer9 = new ProductionState(model);
		model.layer10 = new MoveState(model);
		model.currentLayer = model.layer0;
		model.stateMachine = new SelectionState3(model);
		model.timeline = new TurnSequence(model);
		model.countdown = new Countdown(model);
	}

	//Creates the controllers of the match and assigns them to unit slots
	public void buildBoard()
	{
		ControllerTable ctrls = match.slots;
		UnitGroup units = match.table;
		MatchState level = GameApp.getInstance().state.settings;
		int tier = level.state;
		int difficulty = level.level;
		if (level.isIdle()) {
			int levelId;
			if (level.fast) {
				levelId = ControllerTable.pickSlot(difficulty, tier);
			} else {
				//take the last tier once and clear it
				PlayerStats previousScore = GameApp.getInstance().state.playerStats;
				levelId = previousScore.lastTier;
				previousScore.lastTier = -1;
			}
			ctrls.controllers[0] = new Triple(ControllerTable.mapCode(levelId), levelId);
			int playerGlobal = 0;
			// The single controller sits at index 0 and drives unit slot 2.
			units.setUnit((byte)2, MatchState2.getInstance().timer.computeStartingStack(), ctrls.controllers[playerGlobal]);
			ctrls.controllers[playerGlobal].setZ(2);
			units.getUnit((byte)2).restart();
		} else if (level.isActive()) {
			//one controller per unit slot but the last, with codes from 18 on
			int unitCount = units.size - 1;
			for (int i = 0; i < unitCount; i++) {
				int global = i + 18;
				ctrls.controllers[i] = new Triple(ControllerTable.mapCode(global), global);
				units.setUnit((byte)i, MatchState2.getInstance().timer.computeStartingStack(), ctrls.controllers[i]);
				ctrls.controllers[i].setZ((byte)i);
			}
		} else {
			//first level code of each difficulty
			int baseSlot = 0;
			// Any other difficulty keeps baseSlot 0.
			switch (difficulty) {
				case 0: baseSlot = 0; break;
				case 1: baseSlot = 2; break;
				case 2: baseSlot = 5; break;
				case 3: baseSlot = 8; break;
				case 4: baseSlot = 12; break;
			}
			// Example: difficulty 2 on tier 0 fills indices 0 to 8 with codes 5 to 13; on tier 1,
			// indices 0 to 5 with codes 5 to 10. Later indices stay 0.
			int difficultyLevels = 9;
			if (tier == 1) {
				difficultyLevels = 6;
			}
			//consecutive level codes, then shuffled by random swaps
			int[] levelCodes = new int[11];
			{
				int ii = 0;
				int levelCode = baseSlot;
				while (ii < difficultyLevels) {
					levelCodes[ii] = levelCode;
					ii++; levelCode++;
				}
			}
			//slots at the end that the shuffle leaves alone
			int reserved = 1;
			if (4 == difficulty && level.isPaused())
				reserved += 3;
			{
				int si = 0;
				// Three swaps per level code, both indices drawn between 0 and difficultyLevels -
				// reserved.
				int shuffleCount = difficultyLevels * 3;
				while (si < shuffleCount) {
					int i = MathUtil.randomShort((short)0, (short)(difficultyLevels - reserved));
					int j = MathUtil.randomShort((short)0, (short)(difficultyLevels - reserved));
					int tmp = levelCodes[i]; levelCodes[i] = levelCodes[j]; levelCodes[j] = tmp;
					si++;
				}
			}
			levelCodes[difficultyLevels] = ControllerTable.pickSlot(difficulty, tier);
			if (level.isPhaseZero()) {
				//coin flip: swap the level's own code into a random slot
				if (MathUtil.randomShort((short)0, (short)1) == (short)1) {
					int a = difficultyLevels;
					int b = MathUtil.randomShort((short)0, (short)(difficultyLevels - 1));
					int tmp = levelCodes[a]; levelCodes[a] = levelCodes[b]; levelCodes[b] = tmp;
				}
			} else {
				//swap the level's own code with one of the last two slots
				{
					int si = 0;
					// Each pass may bring a different code into index difficultyLevels, so the
					// level's own code can end up back there.
					while (si < reserved) {
						int a = difficultyLevels;
						int b = MathUtil.randomShort((short)(difficultyLevels - 2), (short)(difficultyLevels - 1));
						int tmp = levelCodes[a]; levelCodes[a] = levelCodes[b]; levelCodes[b] = tmp;
						si++;
					}
				}
			}
			//unit slots of the first four controllers
			byte[] pieceOrder = new byte[4];
			pieceOrder[0] = 2;
			pieceOrder[1] = 3;
			pieceOrder[2] = 0;
			pieceOrder[3] = 1;
			int k = 0;
			{
				int ii = 0;
				// Ten controllers are built from indices 0 to 9; on tier 1 indices 7 to 9 still
				// hold 0.
				while (ii < 10) {
					int levelIdx = levelCodes[ii];
					ctrls.controllers[k] = new Triple(ControllerTable.mapCode(levelIdx), levelIdx);
					// Only controllers 0 to 3 get units; k always equals ii, so pieceOrder is
					// never indexed past 3.
					if (k <= 3) {
					    units.setUnit(pieceOrder[ii], MatchState2.getInstance().timer.computeStartingStack(), ctrls.controllers[k]);
					    ctrls.controllers[k].setZ(pieceOrder[ii]);
					}
					k++; ii++;
				}
			}
		}
	}
}
