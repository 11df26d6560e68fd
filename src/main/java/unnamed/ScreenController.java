package unnamed;

import ca.lanredex.flight.AppCore;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.Launcher;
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
        if (commandId == -67) {
            final GameScreen top = stack.peekFirst();
            if (top != null) {
                top.goBack();
            }
        } else {
            handled = false;
        }
        if (!handled) {
            final GameScreen top = this.stack.peekFirst();
            if (top == null) {
                handled = false;
            } else {
                handled = true;
                final GameApp app = (GameApp) J2MEApp.context.game;
                final EffectManager stateMachine = app.gameState.stateMachine;
                switch (commandId) {
                    case -73:
                    case 2:
                    case 3: {
                        final GameContext g2 = app.gameState.input.getContext();
                        if (commandId == -73) {
                            g2.controller.stepBack();
                        }
                        else if (commandId == 2) {
                            final MoveTracker o1 = g2.tracker;
                            if (!o1.context.finished) {
                                ++o1.count;
                                o1.screen.pieceSet.select((byte) o1.type);
                                o1.update();
                            }
                        }
                        else {
                            g2.controller.stepForward();
                        }
                        break;
                    }
                    case -72: {
                        final TimerController al2 = TimerController.getInstance();
                        al2.handler.reset();
                        al2.interval = -1;
                        if (al2.host != null && al2.host.slots[24] != null) 
                        {
                            al2.host.slots[24].evict(1);
                        }
                        top.onTimerReset();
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
                        stateMachine.setState((byte)12);
                        top.finishCard(0);
                        break;
                    }
                    case 4: {
                        LevelScreen top2 = (LevelScreen) top;
                        top2.pieceSet.group.clear();
                        break;
                    }
                    case 10: {
                        break;
                    }
                    case 13: {
                        top.hasKey(commandId);
                        break;
                    }
                    default: {
                        handled = false;
                        break;
                    }
                }
                if (handled) {
                    if (top.screenId == 29 && !stateMachine.isBusy() && !top.hasCards()) {
                        final LevelScreen top2 = (LevelScreen) top;
                        top2.stepState = 1;
                    }
                }
            }
        }
        if (!handled) {
            handled = true;
            switch (commandId) {
                case -90: {
                    this.popScreen();
                    break;
                }
                case -89: {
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
                    stack.removeInactive();
                    this.pushScreen(this.createScreen(-17));
                    break;
                }
                case -87: {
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
                    final GameScreen top2 = this.stack.peekFirst();
                    if (top2 != null) {
                        this.queue.enqueue(top2);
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
                    final GameApp app = (GameApp) J2MEApp.context.game;
                    final ProductSelection w1 = app.gameState.hints;
                    LauncherHolder.getInstance();
                    final CString buff1 = new CString(ProductSelection.getPrimaryLink(w1.buffer));
                    if (commandId == -37) {
                        buff1.assign(ProductSelection.getSecondaryLink(w1.buffer));
                    }
                    final LauncherHolder holder = LauncherHolder.getInstance();
                    final CString link = AppCore.resolve(buff1);
                    boolean launched;
                    if (link.contentEquals(TextEntry.stringToBuffer("NULL"))) {
                        launched = false;
                    }
                    else if (link.isEmpty()) {
                        launched = false;
                    }
                    else {
                        final Launcher launcher = holder.launcher;
                        launched = Launcher.launch(link, false);
                    }
                    if (!launched) {
                        handleCommand(-86);
                    }
                    break;
                }
                default: {
                    final GameScreen sc2 = this.createScreen(commandId);
                    if (sc2 != null) {
                        this.pushScreen(sc2);
                        break;
                    }
                    handled = false;
                    break;
                }
            }
        }
        if (!handled) {
            handled = true;
            final GameApp app = (GameApp) J2MEApp.context.game;
            final SaveManager saveData = app.gameState.saveData;
            final SessionController in = app.gameState.input;
            final AudioSettings options = app.gameState.options;
            final MatchState settings = app.gameState.settings;
            switch (commandId) {
                case -97: {
                    int i = -17;
                    if (settings.timed) {
                        i = -26;
                    }
                    if (saveData.getRecord(settings.getTier()).isUnlocked()) {
                        handleCommand(-25);
                    } else {
                        handleCommand(i);
                    }
                    break;
                }
                case -84: {
                    final GameState gameState = app.gameState;
                    gameState.saveData.records[0].clear();
                    gameState.settings.reset();
                    gameState.sound.reset();
                    gameState.playerStats = null;
                    gameState.playerStats = new PlayerStats();
                    gameState.progress = null;
                    gameState.progress = new TurnState3();
                    gameState.scene = null;
                    gameState.scene = new SceneData();
                    final GameApp app2 = (GameApp) J2MEApp.context.game;
                    app2.gameState.saveData.prepare(4);
                    app.gameState.saveData.commit();
                    CasinoGame gm = (CasinoGame) this.stack.peekFirst();
                    if (gm.activeRound != null) {
                        gm.activeRound.end();
                    }
                    handleCommand(-68);
                    break;
                }
                case -83: {
                    app.gameState.progress.reset();
                    in.reset();
                    setMode(-26);
                    break;
                }
                case -82: {
                    final PlayerStats stats = app.gameState.playerStats;
                    final GameApp app2 = (GameApp) J2MEApp.context.game;
                    final MatchState g1 = app2.gameState.settings;
                    if (g1.usesPendingType()) {
                        if (stats.pendingType != 6) {
                            stats.apply(MatchState.resolveType(g1.getTypeBase(), stats.pendingType));
                        }
                    }
                    else if (g1.usesPendingValue() && stats.pendingValue >= 0) {
                        stats.apply(stats.pendingValue);
                    }
                    stats.phase = 4;
                    stats.update();
                    if (app2.gameState.progress.getAltPercent((byte)0) > 5) {
                        stats.enableBonus();
                    }
                    else {
                        stats.bonusEnabled = false;
                    }
                    stats.pendingValue = -1;
                    stats.pendingType = 6;
                    app.gameState.progress.reset();
                    in.reset();
                    setMode(-17);
                    break;
                }
                case -81: {
                    in.cancel();
                    setMode(-75);
                    break;
                }
                case -80: {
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
                    if (in.isActive() && in.getContext() != null && saveData.getRecord(settings.getTier()).isUnlocked()) {
                        if (!settings.timed) {
                            final PlayerStats stats = app.gameState.playerStats;
                            final GameApp app2 = (GameApp) J2MEApp.context.game;
                            if (app2.gameState.settings.usesPendingType()) {
                                stats.pendingType = 6;
                                if (app2.gameState.settings.variant == 3) {
                                    stats.pendingType = MatchState2.getInstance().rules.getDefaultType();
                                }
                                stats.pendingValue = -1;
                            }
                            else {
                                stats.pendingType = 6;
                            }
                        }
                        in.close();
                    }
                    break;
                }
                case -74: {
                    in.open();
                    handleCommand(-75);
                    break;
                }
                case -66: {
                    handleCommand(-78);
                    final GameApp app2 = (GameApp) J2MEApp.context.game;
                    app2.gameState.saveData.commit();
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
                    AudioSettings.applyAudioState(false);
                    break;
                }
                case -61: {
                    AudioSettings.applyAudioState(true);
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
            final GameScreen top = this.stack.peekFirst();
            final GameApp app = (GameApp) J2MEApp.context.game;
            final MatchState settings = app.gameState.settings;
            switch (commandId) {
                case -68: {
                    top.finishCard(0);
                    break;
                }
                case -39: {
                    top.showDialog(-84, -68, 11, true);
                    break;
                }
                case -25: {
                    int style = -82;
                    if (settings.timed) {
                        style = -83;
                    }
                    else if (settings.isChallenge() || settings.isQuickPlay() || settings.isPractice()) {
                        style = 8;
                    }
                    top.showDialog(-81, style, 10, true);
                    break;
                }
                case -24: {
                    handleCommand(-79);
                    break;
                }
                case -23: {
                    top.showDialog(-80, -68, 9, true);
                    break;
                }
                case 8: {
                    setMode(9);
                    break;
                }
                case 9: {
                    int style2 = 14;
                    if (settings.isChallenge()) {
                        style2 = 16;
                    }
                    else if (settings.isPractice()) {
                        style2 = 15;
                    }
                    top.showDialog(-82, -81, style2, true);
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
        final ScreenList list = this.stack.list;
        if (list.head == null) {
            list.head = sc;
            list.tail = sc;
        } else {
            sc.previous = list.tail;
            list.tail = sc;
        }
        list.count++;
    }
    
    private void popScreen() {
        final WorkQueue stack = this.stack;
        stack.list.removeFirst();
        final GameScreen top = stack.peekFirst();
        if (top != null) {
            this.queueScreen(top);
        }
    }
    
    private void setMode(int mode) {
        this.stack.peekFirst().finishCard(mode);
    }
    
    private void queueScreen(GameScreen sc) {
        this.queue.enqueue(sc);
    }
    
    private void pushScreen(GameScreen sc) {
        this.addToList(sc);
        this.queueScreen(sc);
    }
    
    private GameScreen createSpecialScreen(int commandId) {
        GameScreen sc = null;
        if (commandId == -31) {
            sc = new ShopScreen(19, 2687058);
        } else if (commandId == -29) {
            sc = this.createSpecialScreen(-31);
        }
        return sc;
    }
}
