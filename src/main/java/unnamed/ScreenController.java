/*
 * Turns numeric command ids into screen-stack changes, calls on the top screen, save and settings
 * updates, or transitions. handleCommand tries five switches in turn, each only when the earlier
 * ones left the command unhandled, and returns whether any of them took it. Screens are linked
 * into the stack's queue and handed to the transition queue to be shown, and many commands work by
 * calling handleCommand again with other ids.
 */
package unnamed;

import ca.lanredex.flight.CString;
import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.BrowserLauncher;
import ca.lanredex.flight.LauncherHolder;
import ca.lanredex.flight.SessionController;
import ca.lanredex.flight.TextEntry;

public final class ScreenController {
    public WorkQueue stack;
    public TransitionController queue;
    public GameScreen current;
    
    public final boolean handleCommand(int commandId) {
        boolean handled = true;
        final WorkQueue stack = this.stack;
        // Going back counts as handled even when the stack is empty.
        if (commandId == -67) {
            final GameScreen top = stack.peekFirst();
            if (top != null) {
                top.goBack();
            }
        } else {
            handled = false;
        }
        // The switch below needs a top screen; with an empty stack, the command falls through to
        // the later switches.
        if (!handled) {
            final GameScreen top = this.stack.peekFirst();
            if (top == null) {
                handled = false;
            } else {
                handled = true;
                final GameApp app = GameApp.getInstance();
                final EffectManager stateMachine = app.state.effects;
                switch (commandId) {
                    case -73:
                    case 2:
                    case 3: {
                        final GameContext model = app.state.session.getGameModel();
                        if (commandId == -73) {
                            model.currentLayer.onResume(); // the showdown's marks ended (PageLoader's effect 14)
                        }
                        else if (commandId == 2) {
                            final Countdown countdown = model.countdown;
                            // The countdown advances only while its context is not activated: the
                            // count rises, the seat's track resumes and the countdown ticks.
                            if (!countdown.context.activated) {
                                ++countdown.count;
                                countdown.panel.seatPanels.resumeTrack((byte) countdown.seat);
                                countdown.tick();
                            }
                        }
                        else {
                            model.currentLayer.onPause(); // a fold's track ended (TurnState2's effect 21)
                        }
                        break;
                    }
                    case -72: {
                        // Before the top screen continues, the timer drops its listeners, its
                        // interval is set to -1, and effect slot 24 is evicted when the timer has
                        // effects and that slot is filled.
                        final TimerController timer = TimerController.getInstance();
                        timer.dispatcher.clearListeners();
                        timer.interval = -1;
                        if (timer.effects != null && timer.effects.slots[24] != null) 
                        {
                            timer.effects.evict((byte) 24);
                        }
                        top.onCardEnter(); // the chip counter has run (the lobby's TableBettingScreen goes on)
                        break;
                    }
                    case -70: {
                        top.closeCard();
                        break;
                    }
                    case -69: {
                        top.refreshCard();
                        break;
                    }
                    case 1: {
                        // Widget 12 is added with argument 1 before the top screen's card finishes
                        // with mode 0.
                        stateMachine.addWidgetAt((byte) 12, (byte) 1);
                        top.finishCard(0);
                        break;
                    }
                    case 4: {
                        // the table's bubbles (effect 22) may end while the in-game menu is on top
                        LevelScreen table = app.state.session.getGameModel().screen;
                        table.seatPanels.stopActiveTracks();
                        break;
                    }
                    // Command 10 is handled with no action here, so it never reaches the later
                    // switches or screen creation.
                    case 10: {
                        break;
                    }
                    case 13: {
                        // The result of hasKey is ignored; the command counts as handled either
                        // way.
                        top.hasKey(commandId);
                        break;
                    }
                    default: {
                        handled = false;
                        break;
                    }
                }
                if (handled) {
                    // After any command handled here, a top screen in slot 29, the slot
                    // createScreen gives the LevelScreen for -18, moves to step state 1 once no
                    // effect is visible and it holds no cards.
                    if (top.slotIndex == 29 && !stateMachine.isVisible() && !top.hasCards()) {
                        final LevelScreen level = (LevelScreen) top;
                        level.stepState = 1;
                    }
                }
            }
        }
        if (!handled) {
            handled = true;
            switch (commandId) {
                // Both -90 and -65 drop the first screen and queue the new top for display.
                case -90: {
                    this.popScreen();
                    break;
                }
                case -89: {
                    // Four screens are built from the zero-terminated list -16, -15, -3 and -14
                    // and linked without being shown; only the stack's top is then queued.
                    final int[] codes = { -16, -15, -3, -14, 0 };
                    for (int i = 0; codes[i] != 0; ++i) {
                        final GameScreen sc = this.createScreen(codes[i]);
                        if (sc != null) {
                            this.addToList(sc);
                        }
                    }
                    this.queueScreen(this.stack.peekFirst());
                    break;
                }
                case -88: {
                    // Both -88 and -86 clear inactive screens, then push a fresh
                    // TableBettingScreen or StageScreen.
                    stack.removeInactive();
                    this.pushScreen(this.createScreen(-17));
                    break;
                }
                case -87: {
                    // Pushes the LevelScreen that -76 stored in current and then clears the field,
                    // so -76 must have run first.
                    stack.removeInactive();
                    this.pushScreen(current);
                    this.current = null;
                    break;
                }
                case -86: {
                    stack.removeInactive();
                    this.pushScreen(this.createScreen(-16));
                    break;
                }
                case -85: {
                    final GameScreen top = this.stack.peekFirst();
                    if (top != null) {
                        // The top is queued again without changing the stack.
                        this.queue.enqueue(top);
                    }
                    break;
                }
                case -76: {
                    this.current = this.createScreen(-18);
                    break;
                }
                case -65: {
                    this.popScreen();
                    break;
                }
                case -53: {
                    stack.removeInactive();
                    break;
                }
                case -37: 
                case -36: {
                    // The buy link is built first and is replaced by the category link for -37.
                    // The transformed link counts as failed when it reads NULL or is empty. A
                    // failed link, or launchBrowser returning false, falls back to command -86,
                    // which pushes a fresh StageScreen.
                    final GameApp app = GameApp.getInstance();
                    final ProductSelection selection = app.state.selection;
                    LauncherHolder.getInstance();
                    final CString url = new CString(ProductSelection.buyUrl(selection.buffer));
                    if (commandId == -37) {
                        url.assign(ProductSelection.catUrl(selection.buffer));
                    }
                    final LauncherHolder holder = LauncherHolder.getInstance();
                    final CString link = ca.lanredex.flight.GameScreen.transformBuffer(url);
                    boolean launched;
                    if (link.contentEquals(TextEntry.stringToBuffer("NULL"))) {
                        launched = false;
                    }
                    else if (link.isEmpty()) {
                        launched = false;
                    }
                    else {
                        final BrowserLauncher launcher = holder.launcher;
                        launched = BrowserLauncher.launchBrowser(link, false);
                    }
                    if (!launched) {
                        handleCommand(-86);
                    }
                    break;
                }
                default: {
                    // Any other id is tried as a screen code. For example, -75 creates an
                    // IntroScreen and pushes it, while an id that createScreen does not know
                    // leaves the command unhandled.
                    final GameScreen screen = this.createScreen(commandId);
                    if (screen != null) {
                        this.pushScreen(screen);
                        break;
                    }
                    handled = false;
                    break;
                }
            }
        }
        if (!handled) {
            handled = true;
            final GameApp app = GameApp.getInstance();
            final SaveManager saveData = app.state.saveData;
            final SessionController in = app.state.session;
            final AudioSettings options = app.state.options;
            final MatchState settings = app.state.settings;
            switch (commandId) {
                case -97: {
                    // Goes to the -25 transition when the save channel for the current tier has
                    // its flag set. Otherwise it pushes a TableBettingScreen through -17, or a
                    // TimeSettingScreen through -26 in fast mode.
                    int i = -17;
                    if (settings.fast) {
                        i = -26;
                    }
                    if (saveData.readChannel(settings.getTier()).getFlag()) {
                        handleCommand(-25);
                    } else {
                        handleCommand(i);
                    }
                    break;
                }
                case -84: {
                    // The reset clears slot 0's items, the settings and the session save, and
                    // swaps in fresh stats, progress and turn state. It then writes slot 4 and all
                    // saves and cancels the top screen's active card before -68 finishes it; the
                    // top must be a CasinoGame for the cast.
                    final GameState gameState = app.state;
                    gameState.saveData.slots[0].resetItems();
                    gameState.settings.reset();
                    gameState.session.clearSave();
                    gameState.playerStats = null;
                    gameState.playerStats = new PlayerStats();
                    gameState.progress = null;
                    gameState.progress = new TurnState3();
                    gameState.turnState = null;
                    gameState.turnState = new TurnState();
                    final GameApp game = GameApp.getInstance();
                    game.state.saveData.writeSlot(4);
                    app.state.saveData.writeAll();
                    app.state.saveData.hasData();
                    CasinoGame gm = (CasinoGame) this.stack.peekFirst();
                    if (gm.activeCard != null) {
                        gm.activeCard.cancel();
                    }
                    handleCommand(-68);
                    break;
                }
                case -83: {
                    // Clears the scores and the session save, then finishes the top card with mode
                    // -26.
                    app.state.progress.resetScores();
                    in.clearSave();
                    setMode(-26);
                    break;
                }
                case -82: {
                    final PlayerStats stats = app.state.playerStats;
                    final GameApp game = GameApp.getInstance();
                    final MatchState match = game.state.settings;
                    // A paused match adds a bonus unless startLevel is 6, the value this case and
                    // -78 write when there is nothing to carry. An idle match adds any
                    // pendingLevel of 0 or more.
                    if (match.isPaused()) {
                        if (stats.startLevel != 6) {
                            stats.addScore(MatchState.calcBonus(match.getValue(), stats.startLevel));
                        }
                    }
                    else if (match.isIdle() && stats.pendingLevel >= 0) {
                        stats.addScore(stats.pendingLevel);
                    }
                    stats.state = 4;
                    stats.rollLevel();
                    // The bonus flag follows alternate progress entry 0: a value of 6 sets it, and
                    // 5 clears it.
                    if (game.state.progress.getAltPercent((byte)0) > 5) {
                        stats.bonusActive = true;
                    }
                    else {
                        stats.bonusActive = false;
                    }
                    // Both carried levels are reset, so the next -82 adds neither a bonus nor a
                    // pending level.
                    stats.pendingLevel = -1;
                    stats.startLevel = 6;
                    app.state.progress.resetScores();
                    in.clearSave();
                    setMode(-17);
                    break;
                }
                case -81: {
                    in.restoreSession();
                    setMode(-75);
                    break;
                }
                case -80: {
                    // Command -80 saves through -78 and then restarts; -79 saves and then pushes a
                    // StageScreen through -86.
                    handleCommand(-78);
                    handleCommand(-63);
                    break;
                }
                case -79: {
                    handleCommand(-78);
                    handleCommand(-86);
                    break;
                }
                case -78: {
                    // The session is saved only when it is paused, has a game model, and the
                    // current tier's save channel has its flag set.
                    if (in.isPaused() && in.getGameModel() != null && saveData.readChannel(settings.getTier()).getFlag()) {
                        // Outside fast mode, startLevel is reset to 6, except that a paused match
                        // at table 3 stores the number of alive tracks; pendingLevel is cleared
                        // only for a paused match.
                        if (!settings.fast) {
                            final PlayerStats stats = app.state.playerStats;
                            final GameApp game = GameApp.getInstance();
                            if (game.state.settings.isPaused()) {
                                stats.startLevel = 6;
                                if (game.state.settings.tableNumber == 3) {
                                    stats.startLevel = game.state.session.getGameModel().trackSet.countAlive();
                                }
                                stats.pendingLevel = -1;
                            }
                            else {
                                stats.startLevel = 6;
                            }
                        }
                        in.saveSession();
                    }
                    break;
                }
                case -74: {
                    // After the level starts, -75 reaches the screen-creation default, which
                    // pushes an IntroScreen.
                    in.startLevel();
                    handleCommand(-75);
                    break;
                }
                case -66: {
                    handleCommand(-78);
                    final GameApp game = GameApp.getInstance();
                    game.state.saveData.writeAll();
                    game.state.saveData.hasData();
                    // After saving, the transition queue's result screen, if there is one, is
                    // passed 1.
                    final GameScreen result = this.queue.result;
                    if (result != null) {
                        result.onResult(1);
                    }
                    break;
                }
                case -63: {
                    app.restartGame();
                    break;
                }
                case -62: {
                    // Commands -62 and -61 turn vibration off and on, and -55 and -54 do the same
                    // for audio.
                    AudioSettings.setVibrationEnabled(false);
                    break;
                }
                case -61: {
                    AudioSettings.setVibrationEnabled(true);
                    break;
                }
                case -55: {
                    AudioSettings.setAudioEnabled(false);
                    break;
                }
                case -54: {
                    AudioSettings.setAudioEnabled(true);
                    break;
                }
                case 11: {
                    options.enabled = true;
                    break;
                }
                case 12: {
                    options.enabled = false;
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }
        }
        if (!handled) {
            handled = true;
            // These commands use the top screen without a null check, so the stack must not be
            // empty.
            final GameScreen top = this.stack.peekFirst();
            final GameApp app = GameApp.getInstance();
            final MatchState settings = app.state.settings;
            switch (commandId) {
                case -68: {
                    top.finishCard(0);
                    break;
                }
                case -39: {
                    top.transitionTo(-84, -68, 11, true);
                    break;
                }
                case -25: {
                    // The style is -83 in fast mode; otherwise it is 8 when the match is done,
                    // active or paused, and -82 when none of these holds.
                    int style = -82;
                    if (settings.fast) {
                        style = -83;
                    }
                    else if (settings.isDone() || settings.isActive() || settings.isPaused()) {
                        style = 8;
                    }
                    top.transitionTo(-81, style, 10, true);
                    break;
                }
                case -24: {
                    handleCommand(-79);
                    break;
                }
                case -23: {
                    top.transitionTo(-80, -68, 9, true);
                    break;
                }
                // Ids 8, 14, 16, 18 and 20 each finish the top card with the next number as its
                // mode.
                case 8: {
                    setMode(9);
                    break;
                }
                case 9: {
                    // Style 16 for a done match wins over 15 for a paused one; the style is 14
                    // otherwise.
                    int style = 14;
                    if (settings.isDone()) {
                        style = 16;
                    }
                    else if (settings.isPaused()) {
                        style = 15;
                    }
                    top.transitionTo(-82, -81, style, true);
                    break;
                }
                case 14: {
                    setMode(15);
                    break;
                }
                case 16: {
                    setMode(17);
                    break;
                }
                case 18: {
                    setMode(19);
                    break;
                }
                case 20: {
                    setMode(21);
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }
        }
        return handled;
    }
    
    /**
     * Maps known codes to new screens, each with a fixed slot and resource pair. Any other code
     * goes to createSpecialScreen, and null comes back when neither method knows it.
     */
    private GameScreen createScreen(int code) {
        GameScreen sc = null;
        switch (code) {
            case -75: {
                sc = new IntroScreen();
                break;
            }
            case -28: {
                sc = new MenuScreen2(13, 1540143);
                break;
            }
            case -27: {
                sc = new BoardScene(10, 1474605);
                break;
            }
            case -26: {
                sc = new TimeSettingScreen(17, 1376298);
                break;
            }
            case -22: {
                sc = new BootDescriptorScreen(12, 1179684);
                break;
            }
            case -21: {
                sc = new CasinoGame(14, 1212453);
                break;
            }
            case -20: {
                sc = new CasinoMenu(16, 1245222);
                break;
            }
            case -18: {
                sc = new LevelScreen(29, 1441836);
                break;
            }
            case -17: {
                sc = new TableBettingScreen(11, 1146915);
                break;
            }
            case -16: {
                sc = new StageScreen(9, 1114146);
                break;
            }
            case -15: {
	            sc = new BonusScreen(4, 1015839, 4200);
	            break;
            }
            case -14: {
                sc = new OptionsScreen(6, 1277991);
                break;
            }
            case -3: {
                sc = new TutorialScreen(2, 1048608, 3000);
                break;
            }
        }
        if (sc == null) {
            sc = this.createSpecialScreen(code);
        }
        return sc;
    }
    
    // links the screen on top of the stack's list without showing it
    private void addToList(GameScreen sc) {
        final LinkQueue list = this.stack.queue;
        if (list.first == null) {
            list.first = sc;
            list.last = sc;
        } else {
            // The new screen links back through parent to the former last entry.
            sc.parent = list.last;
            list.last = sc;
        }
        list.count++;
    }
    
    /**
     * Removes the first screen of the list and queues whatever is then at the top; if the stack is
     * empty afterwards, nothing is queued.
     */
    private void popScreen() {
        final WorkQueue stack = this.stack;
        stack.queue.removeFirst();
        final GameScreen top = stack.peekFirst();
        if (top != null) {
            this.queueScreen(top);
        }
    }
    
    /**
     * Finishes the top screen's card with the given mode; the stack must not be empty.
     */
    private void setMode(int mode) {
        this.stack.peekFirst().finishCard(mode);
    }
    
    private void queueScreen(GameScreen sc) {
        this.queue.enqueue(sc);
    }
    
    /**
     * The screen is linked into the list before it is queued for display.
     */
    private void pushScreen(GameScreen sc) {
        this.addToList(sc);
        this.queueScreen(sc);
    }
    
    private GameScreen createSpecialScreen(int commandId) {
        GameScreen sc = null;
        // Id -29 resolves through -31, so both give a ShopScreen; any other id gives null.
        if (commandId == -31) {
            sc = new ShopScreen(19, 2687058);
        } else if (commandId == -29) {
            sc = this.createSpecialScreen(-31);
        }
        return sc;
    }
}
