/*
 * Creates the shared GameState and its subsystems, seeds the random generator from the clock,
 * wires ScreenController to the transition controller and work queue, registers the animation
 * entries and subscribes to the command list. notifyChange then runs a start-up sequence keyed on
 * the top of state.flow: step 2 loads frame 0 for the holder, step 4 merges the two save record
 * sets and reads the saved channels, step 6 loads and parses the product selection, step 7 sends
 * command -89, and step 8 unsubscribes and drops flow. Pause, exit and command -56 are forwarded
 * to the screen controller or restart logic, and getInstance returns the running game from the
 * framework context.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.GameScreen;
import ca.lanredex.flight.MathUtil;
import ca.lanredex.flight.RecordSet;
import ca.lanredex.flight.SessionController;
import ca.lanredex.flight.UrlConfig;
import ca.lanredex.flight.Widget;

public final class GameApp extends GameScreen {
    public GameState state;

    public GameApp() {
        // Casting the millisecond clock to int keeps its low 32 bits, enough for a seed that
        // differs between runs.
        int seed = (int) System.currentTimeMillis();
        MathUtil.setSeed(seed);

        state = new GameState();
        GameState gameState = state;
        gameState.settings = new MatchState();
        gameState.audio = new MusicController();
        gameState.options = new AudioSettings();
        gameState.playerStats = new PlayerStats();
        gameState.progress = new TurnState3();
        gameState.session = new SessionController(gameState.settings);
        gameState.loader = new ResourceLoader();
        gameState.holder = new StateHolder();
        gameState.saveData = new SaveManager();
        gameState.flow = new IntStack();
        gameState.transitions = new TransitionController();
        gameState.screenStack = new WorkQueue();
        gameState.hud = new HudAssets();
        gameState.sceneStack = new SceneStack();
        gameState.screenController = new ScreenController();
        gameState.timerController = new TimerController();
        gameState.slotManager = new SlotManager();
        gameState.gates = new OneShotGate();
        gameState.turnState = new TurnState();
        // The controller must hold both queues before any command is sent to it, as in
        // notifyChange, onPause and onExit.
        ScreenController controller = gameState.screenController;
        controller.queue = gameState.transitions;
        controller.stack = gameState.screenStack;
        gameState.effects = new EffectManager();
        gameState.entryTable = new EntryTable();
        gameState.timing = new Timing();

        // Register the animation entries with their id, pattern and flags
        int[] pattern = {25, 24, 25, 21};
        ProductSelectionInput selectionInput = new ProductSelectionInput();
        selectionInput.configure(6, pattern, 4, 1);
        gameState.entryTable.addEntry(selectionInput);
        // A new array is built for each entry, so no two entries share one pattern array.
        pattern = new int[]{25, 24, 25, 22};
        selectionInput = new ProductSelectionInput();
        selectionInput.configure(7, pattern, 4, 1);
        gameState.entryTable.addEntry(selectionInput);
        pattern = new int[]{25, 24, 25, 23};
        selectionInput = new ProductSelectionInput();
        selectionInput.configure(8, pattern, 4, 1);
        gameState.entryTable.addEntry(selectionInput);
        pattern = new int[]{25, 24, 25, 24};
        selectionInput = new ProductSelectionInput();
        selectionInput.configure(9, pattern, 4, 1);
        gameState.entryTable.addEntry(selectionInput);
        pattern = new int[]{25, 24, 26, 19};
        selectionInput = new ProductSelectionInput();
        selectionInput.configure(10, pattern, 4, 0);
        gameState.entryTable.addEntry(selectionInput);
        pattern = new int[]{25, 25, 25, 26};
        PatternEntry patternEntry = new PatternEntry();
        patternEntry.configure(14, pattern, 4, 8);
        gameState.entryTable.addEntry(patternEntry);
        pattern = new int[]{25, 25, 26, 26};
        Ticker ticker = new Ticker();
        ticker.configure(15, pattern, 4, 0);
        gameState.entryTable.addEntry(ticker);
        pattern = new int[]{25, 26, 26, 25};
        ticker = new Ticker();
        ticker.configure(16, pattern, 4, 0);
        gameState.entryTable.addEntry(ticker);
        pattern = new int[]{24, 24, 24, 24};
        ticker = new Ticker();
        ticker.configure(17, pattern, 4, 0);
        gameState.entryTable.addEntry(ticker);
        pattern = new int[]{24, 24, 24, 25};
        ticker = new Ticker();
        ticker.configure(4, pattern, 4, 0);
        gameState.entryTable.addEntry(ticker);
        pattern = new int[]{25, 26, 26, 26};
        ticker = new Ticker();
        ticker.configure(13, pattern, 4, 0);
        gameState.entryTable.addEntry(ticker);

        gameState.urls = new UrlConfig();
        gameState.selection = new ProductSelection();
        KeyMapping.registerKeys(0);
        // The subscription lasts until step 8 of the start-up sequence removes it.
        GameScreen.getCommandList().addListener(this);
    }

    // Framework command callback
    public final boolean onEvent(Widget source, int cmd, int data) {
        boolean handled = false;
        // Only command -56 is handled; every other command returns false.
        if (cmd == -56) {
            restartGame();
            handled = true;
        }

        return handled;
    }

    // Framework tick callback: advances the start-up sequence one step at a time
    public final void notifyChange(int cmdNum, int widgetId) {
        IntStack flow = state.flow;
        GameApp app = GameApp.getInstance();
        int step;
        // Step 2 spans several ticks: changed makes getFrame(0) run once, the stack is popped only
        // when the frame is ready, and because step is not reassigned here the later checks cannot
        // match in that same call.
        if ((step = flow.peek()) == 2) {
            StateHolder menu = app.state.holder;
            if (!flow.changed) {
                menu.frame = ResourceLoader.getFrame(0);
                flow.changed = true;
            }

            if (ResourceLoader.isFrameReady(menu.frame)) {
                menu.updateSoftKey(true);
                flow.pop();
            }
        } else if (step == 4) {
            SaveManager saveData = app.state.saveData;
            saveData.slots[0].handleMode(0);
            saveData.slots[1].handleMode(0);
            RecordSet first = saveData.slots[0];
            RecordSet second = saveData.slots[1];
            // Keep the more recent of the two save slots
            if (second.getVersion() > first.getVersion()) {
                second.setName(first.getName());
                saveData.slots[0] = second;
                saveData.slots[1] = null;
            } else {
                first.setName(second.getName());
                saveData.slots[1] = null;
            }

            // Channels 0, 1 and 4 to 7 are loaded into live state; channels 2 and 3 are not read
            // here.
            saveData.readSlot(0);
            saveData.readSlot(1);
            saveData.readSlot(4);
            saveData.readSlot(5);
            saveData.readSlot(6);
            saveData.readSlot(7);
            // step takes the value pop returns, and the checks below test that value within the
            // same call.
            step = flow.pop();
        }

        if (step == 6) {
            ProductSelection hints = app.state.selection;
            if (!flow.changed) {
                hints.source = ResourceLoader.getFrame(65538);
                flow.changed = true;
            }

            if (ResourceLoader.isFrameReady(hints.source)) {
                hints.parseResponse();
                step = flow.pop();
            }
        }

        if (step == 7) {
            app.state.screenController.handleCommand(-89);
            step = flow.pop();
        }

        if (step == 8) {
            GameScreen.getCommandList().removeListener(this);
            // notifyChange dereferences state.flow on its first line, so this has to be the final
            // step.
            state.flow = null;
        }

    }

    // Framework pause callback
    public final void onPause() {
        state.screenController.handleCommand(-67);
    }

    // Framework exit callback
    public final void onExit() {
        // The exit command is sent before the save set is handled.
        state.screenController.handleCommand(-66);
        GameApp app = GameApp.getInstance();
        // Called for its handleMode(1) call on slots[0]; the returned boolean is not used.
        app.state.saveData.hasData();
    }

    public final void restartGame() {
        // Exit handling runs before GameScreen.shutdown.
        requestFocus();
        onExit();
        GameScreen.shutdown();
    }

    public static GameApp getInstance() {
        // Requires the framework context's game to be a GameApp, or the cast throws
        // ClassCastException.
        return (GameApp) J2MEApp.context.game;
    }
}
