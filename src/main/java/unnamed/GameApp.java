package unnamed;

import ca.lanredex.flight.J2MEApp;

public final class GameApp extends ca.lanredex.flight.m {
    public GameState state;

    public GameApp() {
        int seed = (int) System.currentTimeMillis();
        ca.lanredex.flight.ac.a(seed);

        state = new GameState();
        GameState gameState = state;
        gameState.settings = new MatchState();
        gameState.audio = new MusicController();
        gameState.options = new AudioSettings();
        gameState.playerStats = new PlayerStats();
        gameState.progress = new TurnState3();
        gameState.sound = new ca.lanredex.flight.bk(gameState.settings);
        gameState.input = new ResourceLoader();
        gameState.menu = new StateHolder();
        gameState.saveData = new SaveManager();
        gameState.flow = new IntStack();
        gameState.tableau = new TransitionController();
        gameState.waste = new WorkQueue();
        gameState.stock = new HudAssets();
        gameState.foundations = new SceneStack();
        gameState.scene = new ScreenController();
        gameState.rules = new TimerController();
        gameState.deal = new SlotManager();
        gameState.highScores = new OneShotGate();
        gameState.records = new TurnState();
        ScreenController scene = gameState.scene;
        scene.queue = gameState.tableau;
        scene.stack = gameState.waste;
        gameState.stateMachine = new EffectManager();
        gameState.animations = new EntryTable();
        gameState.effects = new Timing();

        // Register the animation entries with their id, pattern and flags
        int[] pattern = {25, 24, 25, 21};
        ProductSelectionInput selectionInput = new ProductSelectionInput();
        selectionInput.configure(6, pattern, 4, 1);
        gameState.animations.addEntry(selectionInput);
        pattern = new int[]{25, 24, 25, 22};
        selectionInput = new ProductSelectionInput();
        selectionInput.configure(7, pattern, 4, 1);
        gameState.animations.addEntry(selectionInput);
        pattern = new int[]{25, 24, 25, 23};
        selectionInput = new ProductSelectionInput();
        selectionInput.configure(8, pattern, 4, 1);
        gameState.animations.addEntry(selectionInput);
        pattern = new int[]{25, 24, 25, 24};
        selectionInput = new ProductSelectionInput();
        selectionInput.configure(9, pattern, 4, 1);
        gameState.animations.addEntry(selectionInput);
        pattern = new int[]{25, 24, 26, 19};
        selectionInput = new ProductSelectionInput();
        selectionInput.configure(10, pattern, 4, 0);
        gameState.animations.addEntry(selectionInput);
        pattern = new int[]{25, 25, 25, 26};
        PatternEntry patternEntry = new PatternEntry();
        patternEntry.configure(14, pattern, 4, 8);
        gameState.animations.addEntry(patternEntry);
        pattern = new int[]{25, 25, 26, 26};
        Ticker ticker = new Ticker();
        ticker.configure(15, pattern, 4, 0);
        gameState.animations.addEntry(ticker);
        pattern = new int[]{25, 26, 26, 25};
        ticker = new Ticker();
        ticker.configure(16, pattern, 4, 0);
        gameState.animations.addEntry(ticker);
        pattern = new int[]{24, 24, 24, 24};
        ticker = new Ticker();
        ticker.configure(17, pattern, 4, 0);
        gameState.animations.addEntry(ticker);
        pattern = new int[]{24, 24, 24, 25};
        ticker = new Ticker();
        ticker.configure(4, pattern, 4, 0);
        gameState.animations.addEntry(ticker);
        pattern = new int[]{25, 26, 26, 26};
        ticker = new Ticker();
        ticker.configure(13, pattern, 4, 0);
        gameState.animations.addEntry(ticker);

        gameState.sprites = new ca.lanredex.flight.ad();
        gameState.hints = new ProductSelection();
        KeyMapping.registerKeys(0);
        ca.lanredex.flight.m.r().a(this);
    }

    // Framework command callback
    public final boolean b(ca.lanredex.flight.f source, int cmd, int data) {
        boolean handled = false;
        if (cmd == -56) {
            restartGame();
            handled = true;
        }

        return handled;
    }

    // Framework tick callback: advances the start-up sequence one step at a time
    public final void a_(int cmdNum, int widgetId) {
        IntStack flow = state.flow;
        GameApp app = (GameApp) J2MEApp.a.a;
        int step;
        if ((step = flow.peek()) == 2) {
            StateHolder menu = app.state.menu;
            if (!flow.changed) {
                menu.current = ResourceLoader.open(0);
                flow.changed = true;
            }

            if (ResourceLoader.isLoaded(menu.current)) {
                menu.setCursorPosition(true);
                flow.pop();
            }
        } else if (step == 4) {
            SaveManager saveData = app.state.saveData;
            saveData.slots[0].a(0);
            saveData.slots[1].a(0);
            ca.lanredex.flight.an first = saveData.slots[0];
            ca.lanredex.flight.an second = saveData.slots[1];
            // Keep the more recent of the two save slots
            if (second.c() > first.c()) {
                second.c(first.a());
                saveData.slots[0] = second;
                saveData.slots[1] = null;
            } else {
                first.c(second.a());
                saveData.slots[1] = null;
            }

            saveData.readSlot(0);
            saveData.readSlot(1);
            saveData.readSlot(4);
            saveData.readSlot(5);
            saveData.readSlot(6);
            saveData.readSlot(7);
            step = flow.pop();
        }

        if (step == 6) {
            ProductSelection hints = app.state.hints;
            if (!flow.changed) {
                hints.source = ResourceLoader.open(65538);
                flow.changed = true;
            }

            if (ResourceLoader.isLoaded(hints.source)) {
                hints.parseResponse();
                step = flow.pop();
            }
        }

        if (step == 7) {
            app.state.scene.handleCommand(-89);
            step = flow.pop();
        }

        if (step == 8) {
            ca.lanredex.flight.m.r().b(this);
            state.flow = null;
        }

    }

    // Framework hide callback
    public final void p() {
        state.scene.handleCommand(-67);
    }

    // Framework show callback
    public final void o() {
        state.scene.handleCommand(-66);
        GameApp app = (GameApp) J2MEApp.a.a;
        app.state.saveData.hasData();
    }

    public final void restartGame() {
        a();
        o();
        ca.lanredex.flight.m.q();
    }

    public static GameApp getInstance() {
        return (GameApp) J2MEApp.a.a;
    }
}
