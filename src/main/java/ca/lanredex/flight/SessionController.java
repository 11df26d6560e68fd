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
import unnamed.StateMachine;
import unnamed.PageController;
import unnamed.InputHandler;

//Owns the game model and scene manager of one play session and moves them to and from the save slots.
public class SessionController
{
	public MatchState levelInfo;
	public GameContext gameModel;
	public boolean paused;
	public MatchState2 sceneManager;

	public SessionController()
	{
	}

	public SessionController(MatchState levelInfo)
	{
		this.levelInfo = levelInfo;
	}

	//Starts a fresh level and marks its save slot
	public void startLevel()
	{
		//no pending level index for the new session
		GameApp app = (GameApp)J2MEApp.context.context;
		PlayerStats stats = app.state.previousScore;
		stats.pendingLevel = -1;
		initSubsystems();
		buildBoard();
		sceneManager.tick();
		GameApp app2 = (GameApp)J2MEApp.context.context;
		app2.state.saveTable.ensureLoaded(levelInfo.getTier()).setPaused(true);
	}

	//Restores the session from the save slot of the current tier
	public void saveState()
	{
		GameApp app = (GameApp)J2MEApp.context.context;
		DataBlock state = app.state.saveTable.ensureLoaded(levelInfo.getTier());
		levelInfo.state = state.readByte();
		levelInfo.subState = state.readByte();
		initSubsystems();
		sceneManager.tick();
		sceneManager.readState(state);
		GameContext model = gameModel;
		model.counter = state.readInt();
		model.savedLayerId = state.readByte();
		model.savedLayerPhase = state.readByte();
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
		model.layer11.readState(state);
		model.timeline.step = state.readByte();
	}

	//Writes the session into the save slot of the current tier
	public void loadState()
	{
		GameApp app = (GameApp)J2MEApp.context.context;
		app.state.saveTable.writeSlot(4);
		GameApp app2 = (GameApp)J2MEApp.context.context;
		DataBlock state = app2.state.saveTable.openForWrite(levelInfo.getTier());
		state.writeByte((byte)levelInfo.state);
		state.writeByte((byte)levelInfo.subState);
		sceneManager.writeState(state);
		GameContext model = gameModel;
		state.writeInt(model.counter);
		state.writeByte(model.currentLayer.getId());
		state.writeByte(model.currentLayer.phase);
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
		model.layer11.writeState(state);
		state.writeByte(model.timeline.step);
		state.setPaused(true);
		setPaused(false);
	}

	//Clears the flags of both save blocks of the current tier
	public void clearSave()
	{
		GameApp app = (GameApp)J2MEApp.context.context;
		SaveManager saves = app.state.saveTable;
		int tier = levelInfo.getTier();
		saves.ensureLoaded(tier).setPaused(false);
		saves.openForWrite(tier).setPaused(false);
		saves.openForWrite(tier).clear();
	}

	//Drops the game model and releases the scene manager
	public void release()
	{
		setPaused(false);
		if (gameModel != null) {
			GameContext model = gameModel;
			if (model.inputHandler != null) {
				InputHandler handler = model.inputHandler;
				handler.menu.items.removeAllElements();
				EventManager.getInstance().remove(handler);
				model.inputHandler = null;
			}
			model.currentLayer = null;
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
			if (model.layer11 != null) { model.layer11 = null; }
			if (model.stateMachine != null) { model.stateMachine = null; }
			if (model.timeline != null) { model.timeline = null; }
			if (model.pageController != null) { model.pageController = null; }
			gameModel = null;
		}
		if (sceneManager != null) {
			sceneManager.release();
			sceneManager = null;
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

	public MatchState2 getSceneManager()
	{
		return sceneManager;
	}

	//Creates a new game model and scene manager and places the player's avatar
	public void initSubsystems()
	{
		release();
		gameModel = new GameContext();
		sceneManager = new MatchState2();
		sceneManager.init();

		MatchState2 mgr = sceneManager;
		byte slot = UnitGroup.activeSlot();
		//a pending level index wins over the timer's count
		GameApp app = (GameApp)J2MEApp.context.context;
		PlayerStats gps = app.state.previousScore;
		int saveIdx = (gps.pendingLevel >= 0) ? gps.pendingLevel : mgr.timer.count();
		UnitGroup ugv = mgr.units;
		int s = (int)slot;
		if (ugv.units[s] != null) {
			ugv.units[s].release();
			ugv.units[s] = null;
		}
		ugv.units[s] = new Avatar();
		ugv.units[s].load(saveIdx);

		GameContext model = gameModel;
		model.layer1 = new ResetState(model);
		model.layer2 = new PageSetup(model);
		model.layer3 = new SelectionState2(model);
		model.layer4 = new HudState(model);
		model.layer5 = new TurnState2(model);
		model.layer6 = new ResultState(model);
		model.layer7 = new SelectState(model);
		model.layer8 = new PageLoader(model);
		model.layer9 = new SelectionState(model);
		model.layer10 = new ProductionState(model);
		model.layer11 = new MoveState(model);
		model.currentLayer = model.layer1;
		model.stateMachine = new StateMachine(model);
		model.timeline = new TurnSequence(model);
		model.pageController = new PageController(model);
	}

	//Creates the controllers of the match and assigns them to unit slots
	public void buildBoard()
	{
		MatchState2 session = sceneManager;
		ControllerTable ctrls = session.table;
		UnitGroup units = session.units;
		MatchState level = ((GameApp)J2MEApp.context.context).state.level;
		int tier = level.state;
		int difficulty = level.level;
		if (level.isDone()) {
			int levelId;
			if (level.fast) {
				levelId = ControllerTable.mapCode(difficulty, tier);
			} else {
				//take the last tier once and clear it
				PlayerStats previousScore = ((GameApp)J2MEApp.context.context).state.previousScore;
				levelId = previousScore.lastTier;
				previousScore.lastTier = -1;
			}
			ctrls.controllers[0] = new Controller(ControllerTable.resourceFor(levelId), levelId);
			int playerGlobal = 0;
			units.assign((byte)2, MatchState2.current().timer.count(), ctrls.controllers[playerGlobal]);
			ctrls.controllers[playerGlobal].setPhase(2);
			units.countStates((byte)2).finish();
		} else if (level.isActive()) {
			//one controller per unit slot but the last, with codes from 18 on
			int unitCount = units.count - 1;
			for (int i = 0; i < unitCount; i++) {
				int global = i + 18;
				ctrls.controllers[i] = new Controller(ControllerTable.resourceFor(global), global);
				units.assign((byte)i, MatchState2.current().timer.count(), ctrls.controllers[i]);
				ctrls.controllers[i].setPhase((byte)i);
			}
		} else {
			//first level code of each difficulty
			int baseSlot = 0;
			switch (difficulty) {
				case 0: baseSlot = 0; break;
				case 1: baseSlot = 2; break;
				case 2: baseSlot = 5; break;
				case 3: baseSlot = 8; break;
				case 4: baseSlot = 12; break;
			}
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
				int shuffleCount = difficultyLevels * 3;
				while (si < shuffleCount) {
					int i = RandomSource.rand((short)0, (short)(difficultyLevels - reserved));
					int j = RandomSource.rand((short)0, (short)(difficultyLevels - reserved));
					int tmp = levelCodes[i]; levelCodes[i] = levelCodes[j]; levelCodes[j] = tmp;
					si++;
				}
			}
			levelCodes[difficultyLevels] = ControllerTable.mapCode(difficulty, tier);
			if (level.isPhaseZero()) {
				//coin flip: swap the level's own code into a random slot
				if (RandomSource.rand((short)0, (short)1) == (short)1) {
					int a = difficultyLevels;
					int b = RandomSource.rand((short)0, (short)(difficultyLevels - 1));
					int tmp = levelCodes[a]; levelCodes[a] = levelCodes[b]; levelCodes[b] = tmp;
				}
			} else {
				//swap the level's own code with one of the last two slots
				{
					int si = 0;
					while (si < reserved) {
						int a = difficultyLevels;
						int b = RandomSource.rand((short)(difficultyLevels - 2), (short)(difficultyLevels - 1));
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
				while (ii < 10) {
					int levelIdx = levelCodes[ii];
					ctrls.controllers[k] = new Controller(ControllerTable.resourceFor(levelIdx), levelIdx);
					if (k <= 3) {
					    units.assign(pieceOrder[ii], MatchState2.current().timer.count(), ctrls.controllers[k]);
					    ctrls.controllers[k].setPhase((byte)pieceOrder[ii]);
					}
					k++; ii++;
				}
			}
		}
	}
}
