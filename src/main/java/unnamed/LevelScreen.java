package unnamed;

public final class LevelScreen extends GameScreen {
    public MatchState2 levelData;
    public PanelManager tileGrid;
    public TrackManager pieceSet;
    public MessageDialog hud;
    private GameContext gameManager;
    private ca.lanredex.flight.q backgroundImage;
    private ca.lanredex.flight.q frameImage;
    private ca.lanredex.flight.q overlayImage;
    public ca.lanredex.flight.q buttonImage;
    public ca.lanredex.flight.q iconImage;
    public ca.lanredex.flight.q labelImage;
    private SpriteFrame resources;
    private EffectManager keyHandler;
    private boolean transitioning;
    private boolean firstRun = true;
    private ShuffleState levelInfo;
    public ReelController bonusScreen;
    private GameStateScreen menuScreen;
    private BattleScreen hintScreen;
    private ListScreen resultScreen;
    private BoardPanel timerScreen;
    public byte stepState = 0;

    public LevelScreen(int containerIndex, int targetContainerId) {
        super(29, 1441836);
        GameApp game = GameApp.getInstance();
        keyHandler = game.state.effects;
        flags = 4;
        FrameAligner menu = new FrameAligner();
        this.menu = menu;
    }

    public final void loadResources() {
        super.loadResources();
        GameApp app = GameApp.getInstance();
        levelInfo = (ShuffleState) (levelData = MatchState2.getInstance()).units;
        gameManager = app.state.session.getContext();
        resources = ResourceCache.acquire(196614);
        app.state.loader.setBundle(resources);
        tileGrid = new PanelManager();
        pieceSet = new TrackManager();
        hud = new MessageDialog();
        TrackManager matchScreen = pieceSet;
        SpriteFrame page = ResourceCache.acquire(1441836);
        ca.lanredex.flight.aw frame = page.image;
        byte levelSessionId = UnitGroup.getLocalIndex();
        int levelCount = (MatchState2.getInstance()).units.size;
        matchScreen.count = levelCount;
        matchScreen.tracks = new BaseScene[levelCount];
        boolean twoLevelFlow = (GameApp.getInstance()).state.mode.isPaired();
        for (int i = 0; i < matchScreen.count; i++) {
            if (i == levelSessionId) {
                matchScreen.tracks[i] = new ActionState(levelSessionId);
            } else if (twoLevelFlow) {
                matchScreen.tracks[i] = new GameMenuScreen((byte)2);
            } else {
                matchScreen.tracks[i] = new GameMenuScreen((byte)i);
            }
            matchScreen.tracks[i].init();
        }
        matchScreen.mainSprite = (ca.lanredex.flight.ao)frame.c(197);
        matchScreen.mainSpriteSlot = new ca.lanredex.flight.br(1);
        (GameApp.getInstance()).state.effects
            .bindRange((byte)21, matchScreen.mainSpriteSlot, 300);
        matchScreen.frameTracks = new ca.lanredex.flight.ao[matchScreen.count];
        if ((GameApp.getInstance()).state.mode.isPaired()) {
            matchScreen.frameTracks[0] = (ca.lanredex.flight.ao)frame.c(200);
            matchScreen.frameTracks[1] = (ca.lanredex.flight.ao)frame.c(202);
        } else {
            for (int i = 0; i < matchScreen.count; i++) {
                matchScreen.frameTracks[i] =
                    (ca.lanredex.flight.ao)frame.c(198 + i);
            }
        }
        int tracksMax = pieceSet.count - 1;
        matchScreen.stepRanges = new ca.lanredex.flight.br(tracksMax);
        (GameApp.getInstance()).state.effects
            .bindRange((byte)22, matchScreen.stepRanges, 250);
        matchScreen.stepTracks = new ca.lanredex.flight.ao[tracksMax];
        if ((GameApp.getInstance()).state.mode.isPaired()) {
            matchScreen.stepTracks[0] = (ca.lanredex.flight.ao)frame.c(215);
        } else {
            for (int i1 = 0; i1 < tracksMax; i1++) {
                matchScreen.stepTracks[i1] =
                    (ca.lanredex.flight.ao)frame.c(213 + i1);
            }
        }
        matchScreen.cursorLabel = (ca.lanredex.flight.ag)frame.c(32);
        matchScreen.restoreSprite =
            (ca.lanredex.flight.y)frame.c(219);
        matchScreen.defaultSprite =
            (ca.lanredex.flight.y)frame.c(218);
        ResourceCache.release(page);
        PanelManager container = tileGrid;
        SpriteFrame nodeA = ResourceCache.acquire(1441836);
        ca.lanredex.flight.aw nodeBuilder = nodeA.image;
        container.view = (ca.lanredex.flight.bv) nodeBuilder.c(124);
        if (container.panels[0] == null) {
            for (int slot = 0; slot < 5; slot++) {
                container.panels[slot] =
                    new MenuPanel(nodeBuilder, 64 + (slot << 2));
            }
        }
        ResourceCache.release(nodeA);
        MessageDialog timer = hud;
        SpriteFrame nodeB = ResourceCache.acquire(1441836);
        ca.lanredex.flight.aw timerBuilder = nodeB.image;
        ca.lanredex.flight.bo timerRoot =
            (ca.lanredex.flight.bo)timerBuilder.c(175);
        timer.messages = new PanelHandler(timerRoot);
        timer.node =
            (ca.lanredex.flight.ak)timerBuilder.c(176);
        GameMode timerContext = (GameApp.getInstance()).state.mode;
        int timerState = -1;
        if (timerContext.special) {
            timerState = 2;
        } else if (timerContext.isClassic() || timerContext.isPaired()) {
            timerState = 0;
        } else if (timerContext.isTimed() || timerContext.isEndless()) {
            timerState = 1;
        }
        timer.node.a(timerState);
        timer.listener = (ca.lanredex.flight.bv) timerBuilder.c(174);
        ResourceCache.release(nodeB);
        int unitCount = levelInfo.size - 1;
        for (int slot = 0; slot < unitCount; slot++) {
            Unit node = levelInfo.get((byte) slot);
            pieceSet.bindUnit(node, (byte) slot);
        }
        SpriteFrame balanceA = ResourceCache.acquire(1081377);
        keyHandler.addWidgetAt(balanceA.image,
                (byte)1, 0x18, 1);
        keyHandler.addWidgetAt(balanceA.image,
                (byte)2, 0x16, 1);
        ResourceCache.release(balanceA);
    }

    public final boolean isReady() {
        return super.isReady()
                && ResourceCache.isLoaded(resources)
                && pieceSet.isBusy();
    }

    public final void restoreState() {
        super.restoreState();
        keyHandler.addWidgetAt(view, (byte)11, 0xb1, 9);
        MatchState2 data = levelData;
        SpriteFrame page = ResourceCache.acquire(1441836);
        ca.lanredex.flight.aw symbols = page.image;
        data.slotsFrames = new ca.lanredex.flight.ag[8];
        for (int id = 0; id < 8; id++) {
            data.slotsFrames[id] = (ca.lanredex.flight.ag)
                symbols.c(33 + id);
        }
        ResourceCache.release(page);
        backgroundImage =
            (ca.lanredex.flight.q) view.c(126);
        overlayImage =
            (ca.lanredex.flight.q) view.c(128);
        frameImage =
            (ca.lanredex.flight.q) view.c(127);
        buttonImage =
            (ca.lanredex.flight.q) view.c(129);
        labelImage =
            (ca.lanredex.flight.q) view.c(131);
        iconImage =
            (ca.lanredex.flight.q) view.c(130);
        buildBackground();
        if (!firstRun) {
            showNodeAfterRestore();
        }
    }

    public final void release() {
        super.release();
        gameManager.activated = false;
        keyHandler.clearSlot((byte)14);
        gameManager.layer0.attach();
        gameManager.layer1.attach();
        gameManager.layer2.attach();
        gameManager.layer3.attach();
        gameManager.layer4.attach();
        gameManager.layer5.attach();
        gameManager.layer6.attach();
        gameManager.layer7.attach();
        gameManager.layer8.attach();
        gameManager.layer9.attach();
        gameManager.layer10.attach();
        if (firstRun) {
            firstRun = false;
            GameContext context = gameManager;
            context.tracker = new Tracker();
            context.screen = this;
            context.layer0.screen = context.screen;
            context.layer1.screen = context.screen;
            context.layer2.screen = context.screen;
            context.layer3.screen = context.screen;
            context.layer4.screen = context.screen;
            context.layer5.screen = context.screen;
            context.layer6.screen = context.screen;
            context.layer7.screen = context.screen;
            context.layer8.screen = context.screen;
            context.layer9.screen = context.screen;
            context.layer10.screen = context.screen;
            context.overlay0.screen = context.screen;
            context.overlay1.screen = context.screen;
            context.overlay2.screen = context.screen;
            context.match = MatchState2.getInstance();
            context.roster = (ShuffleState) context.match.units;
            UnitList list = new UnitList();
            context.roster.collect(list);
            // the tracker only follows rounds with at least two units
            if (list.items.size() >= 2) {
                context.tracker.addAll(list);
                int index = context.match.findIndex(list);
                context.tracker.setTurn(context.roster.turn, index);
            }
            list.items.removeAllElements();
            ca.lanredex.flight.m.r().a(context.tracker);
            context.unitTime = context.match.settings.getSpeed();
            context.introDelay = context.unitTime * 25;
            context.moveDelay = context.unitTime * 25;
            context.turnDelay = context.unitTime * 25;
            context.pauseDelay = context.unitTime * 10;
            context.blinkDelay = context.unitTime << 1;
            if (context.startLayer == 0) {
                context.current = context.layer0;
                context.current.activate();
            } else {
                context.setLayer(context.startLayer);
                context.screen.showNodeAfterRestore();
            }
            context.current.restore(context.savedState);
            GameApp.getInstance().state.session.setActive(true);
        }
        ca.lanredex.flight.ag cstr1 = (ca.lanredex.flight.ag)view.c(3);
        gameManager.roster
                .get(UnitGroup.getLocalIndex())
                .nameLabel = cstr1;
        pieceSet.updateTracks(gameManager);
    }

    public final void unload() {
        keyHandler.clearRange((byte)11, 9);
        boolean changed = false;
        if (keyHandler.isLoaded((byte)1)) {
            keyHandler.unload((byte)1);
            keyHandler.remove((byte)1);
            changed = true;
        }
        if (keyHandler.isLoaded((byte)2)) {
            keyHandler.unload((byte)2);
            keyHandler.remove((byte)2);
            changed = true;
        }
        if (changed) {
            invalidate();
        }
        LoadQueue queue = GameApp.getInstance().state.loader;
        ca.lanredex.flight.bt.a().b();
        queue.stop();
        queue.reset();
        queue.setBundle(null);
        if (resources != null) {
            ResourceCache.release(resources);
            resources = null;
        }
        if (gameManager != null) {
            gameManager.layer0.detach();
            gameManager.layer1.detach();
            gameManager.layer2.detach();
            gameManager.layer3.detach();
            gameManager.layer4.detach();
            gameManager.layer5.detach();
            gameManager.layer6.detach();
            gameManager.layer7.detach();
            gameManager.layer8.detach();
            gameManager.layer9.detach();
            gameManager.layer10.detach();
            gameManager = null;
        }
        if (view != null && (view.b() || view.c())) {
            if (viewport != null) {
                viewport.a((ca.lanredex.flight.bv) null);
            }
            if (tileGrid != null) {
                PanelManager panels = tileGrid;
                for (int slot = 0; slot < 5; slot++) {
                    if (panels.panels[slot] != null) {
                        panels.panels[slot] = null;
                    }
                }
                panels.panels = null;
                tileGrid = null;
            }
            if (hud != null) {
                MessageDialog timer = hud;
                if (timer.node != null) {
                    timer.node = null;
                }
                if (timer.listener != null) {
                    timer.listener = null;
                }
                if (timer.messages != null) {
                    timer.messages = null;
                }
                hud = null;
            }
            if (activeDialog != timerScreen && !isInStack(timerScreen)) {
                if (timerScreen != null) {
                    timerScreen.dispose();
                }
                timerScreen = null;
            }
            if (activeDialog != bonusScreen && !isInStack(bonusScreen)) {
                if (bonusScreen != null) {
                    bonusScreen.dispose();
                }
                bonusScreen = null;
            }
            if (activeDialog != menuScreen && !isInStack(menuScreen)) {
                if (menuScreen != null) {
                    menuScreen.dispose();
                }
                menuScreen = null;
            }
            if (activeDialog != hintScreen && !isInStack(hintScreen)) {
                if (hintScreen != null) {
                    hintScreen.dispose();
                }
                hintScreen = null;
            }
            if (activeDialog != resultScreen && !isInStack(resultScreen)) {
                if (resultScreen != null) {
                    resultScreen.dispose();
                }
                resultScreen = null;
            }
            timerScreen = null;
            menuScreen = null;
            hintScreen = null;
            bonusScreen = null;
            resultScreen = null;
            if (pieceSet != null) {
                TrackManager tracks = pieceSet;
                if (tracks.mainSprite != null) {
                    tracks.mainSprite.a((ca.lanredex.flight.bp) null);
                    tracks.mainSprite = null;
                }
                tracks.frameTracks = null;
                if (tracks.mainSpriteSlot != null) {
                    GameApp.getInstance().state.effects.remove((byte)21);
                    tracks.mainSpriteSlot = null;
                }
                tracks.stepTracks = null;
                if (tracks.stepRanges != null) {
                    GameApp.getInstance().state.effects.remove((byte)22);
                    tracks.stepRanges = null;
                }
                for (int i = 0; i < tracks.count; i++) {
                    if (tracks.tracks[i] != null) {
                        tracks.tracks[i].dispose();
                        tracks.tracks[i] = null;
                    }
                }
                tracks.tracks = null;
                pieceSet = null;
            }
            viewport = null;
            backgroundImage = null;
            frameImage = null;
            overlayImage = null;
            buttonImage = null;
            iconImage = null;
            labelImage = null;
            GameApp.getInstance().state.sounds.channels[16].stop();
        }
        if (levelData != null) {
            levelData.slotsFrames = null;
            levelData = null;
        }
        super.unload();
    }

    public final void onShow() {
        super.onShow();
        GameApp app = GameApp.getInstance();
        app.state.softKeys.setLabels((short)0x69, (short)0x91);
        if (pendingMode != (byte)-1) {
            transitioning = true;
            openDialog((byte)pendingMode);
        } else if (isBusy()) {
            transitioning = true;
            openDialog((byte)12);
        }
    }

    public final void update() {
        if (screenState == 7) {
            handleCommand(-20);
        }
    }

    public final void createListener() {
        listener = new LevelKeyListener();
    }

    public final boolean handleEvent(ca.lanredex.flight.f source, int type, int value) {
        if (type == -125 && bonusScreen != null && pendingMode == 12) {
            ReelController dialog = bonusScreen;
            if (value == 1) {
                if (source == dialog.yesButton) {
                    dialog.selection = 3;
                    dialog.confirm();
                } else if (source == dialog.noButton) {
                    dialog.selection = 4;
                    dialog.confirm();
                }
            } else if (value == 0) {
                dialog.focus = 0;
                dialog.selection = 0;
            }
        }
        return super.handleEvent(source, type, value);
    }

    public final void step(int time, int delta) {
        if (stepState != 0 && !gameManager.activated) {
            super.step(time, delta);
            if (activeDialog != null) {
                activeDialog.instant = transitioning;
                transitioning = false;
            }
            if (isBusy()) {
                return;
            }
            if (gameManager.locked) {
                gameManager.current.refresh();
                return;
            }
            if (stepState == 1) {
                GameContext context = gameManager;
                if (context.pauseTime > 0) {
                    context.pauseTime -= delta;
                    return;
                }
                context.current.step(time, delta);
            }
        }
    }

    public final boolean onKeyPressed(int key) {
        GameContext context = gameManager;
        if (context.locked) {
            return false;
        }
        boolean handled = true;
        if (key == 5) {
            if (context.isTurnOver()) {
                if (context.screen.pieceSet.isAnimating()) {
                    context.advance();
                } else {
                    handled = context.current.handleKey(key);
                }
            } else {
                handled = context.current.handleKey(key);
            }
        } else if (key == 6 && context.isTurnOver()) {
            if (context.screen.pieceSet.isAnimating()) {
                context.screen.handleCommand(-20);
            } else {
                handled = false;
            }
        } else {
            Dialog dialog = context.screen.activeDialog;
            LevelScreen screen = context.screen;
            if (!(screen.bonusScreen != null && screen.bonusScreen.isShown()
                    && screen.levelData.currentUnit.isLocal())) {
                TrackManager tracks = context.screen.pieceSet;
                Dialog current = context.screen.activeDialog;
                boolean allowed;
                if (!tracks.isAnimating() || !context.isTurnOver()) {
                    allowed = current != null && (current.id == 17 || current.id == 7);
                } else {
                    allowed = true;
                }
                if (!allowed) {
                    return false;
                }
            }
            if (key == 16) {
                if (dialog != null) {
                    context.screen.closeDialog(0);
                    ((PlayLayer) context.current).showPrompt((byte)11, 500);
                } else {
                    context.advance();
                }
            } else if (key != 15 && key != 17) {
                handled = false;
            } else {
                // keys 15 and 17 toggle between dialogs 17 and 7
                int target = key == 17 ? 7 : 17;
                byte openId = -1;
                if (dialog != null) {
                    openId = dialog.id;
                    context.screen.closeDialog(0);
                } else if (context.screen.pieceSet.isAnimating()) {
                    context.advance();
                }
                if (openId != target) {
                    if (target == 17) {
                        ((PlayLayer) context.current).showPrompt((byte)10, -1);
                    } else {
                        ((PlayLayer) context.current).showPrompt((byte)9, -1);
                    }
                }
            }
        }
        return handled;
    }

    public final boolean onKeyReleased(int key) {
        return super.onKeyReleased(key);
    }

    public final boolean handleCommand(int command) {
        if (command == -20) {
            gameManager.activated = true;
            GameContext context = gameManager;
            boolean wasLocked = context.locked;
            context.locked = true;
            context.current.refresh();
            context.locked = wasLocked;
        }
        boolean handled = super.handleCommand(command);
        if (bonusScreen != null && bonusScreen.isShown()) {
            ReelController dialog = bonusScreen;
            boolean result = true;
            if (command == -93) {
                Move move = new Move();
                switch (dialog.list.o) {
                    case 0:
                        move.copyFrom(dialog.firstChoice);
                        break;
                    case 1:
                        dialog.secondChoice.value = dialog.customValue;
                        move.copyFrom(dialog.secondChoice);
                        break;
                    case 2:
                        move.copyFrom(dialog.thirdChoice);
                        break;
                    case 3:
                        move.copyFrom(dialog.fourthChoice);
                        break;
                    default:
                        break;
                }
                MatchState2.getInstance().currentUnit.setMove(move);
                dialog.screen.handleCommand(-68);
            } else {
                result = false;
            }
            handled = result;
        }
        return handled;
    }

    public final void showDialog(Dialog dialog, boolean instant) {
        stepState = 2;
        super.showDialog(dialog, instant);
    }

    public final void openDialog(byte id) {
        switch (id) {
            case 7:
                if (timerScreen == null) {
                    timerScreen = new BoardPanel(this, leftSoftKey, rightSoftKey, (byte)7);
                }
                showDialog(timerScreen, true);
                return;
            case 8:
            case 9:
            case 10:
            case 11:
                if (hintScreen == null) {
                    hintScreen = new BattleScreen(this, leftSoftKey, rightSoftKey, id);
                } else {
                    hintScreen.id = id;
                }
                showDialog(hintScreen, true);
                return;
            case 12:
                if (bonusScreen == null) {
                    bonusScreen = new ReelController(this, leftSoftKey, rightSoftKey, menu);
                }
                showDialog(bonusScreen, true);
                return;
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 20:
            case 21:
                if (menuScreen == null) {
                    menuScreen = new GameStateScreen(this, leftSoftKey, rightSoftKey, id);
                } else {
                    menuScreen.id = id;
                }
                showDialog(menuScreen, true);
                if (id == 14) {
                    menuScreen.duration = 3000;
                    return;
                }
                break;
            case 17:
                if (resultScreen == null) {
                    resultScreen = new ListScreen(this, leftSoftKey, rightSoftKey);
                }
                showDialog(resultScreen, true);
                break;
            default:
                break;
        }
    }

    public final void onDialogClosed() {
        byte closed = pendingMode;
        super.onDialogClosed();
        switch (closed) {
            case 7:
                bonusScreen.done = true;
                break;
            case 8:
            case 9: {
                PlayLayer layer = (PlayLayer) gameManager.current;
                TrackManager tracks = layer.screen.pieceSet;
                PlayerUnit unit = (PlayerUnit) layer.match.currentUnit;
                byte index = layer.context.roster.indexOf(unit);
                tracks.setTrackState(index, false, -1);
                break;
            }
            case 12: {
                PlayLayer layer = (PlayLayer) gameManager.current;
                if (layer.match.currentUnit.getMove().type != -1) {
                    layer.showPrompt((byte)5, -1);
                }
                break;
            }
            case 14:
                keyHandler.stopSlot((byte)14);
                break;
            case 21: {
                UnitGroup units = levelData.units;
                Unit selected = levelData.selected;
                Unit source = levelData.source;
                Unit target = levelData.target;
                pieceSet.highlight(units.indexOf(selected));
                pieceSet.highlight(units.indexOf(source));
                pieceSet.highlight(units.indexOf(target));
                break;
            }
            default:
                break;
        }
        if (!isDialogOpen() && !keyHandler.isBusy()) {
            stepState = 1;
        }
    }

    public final void onDialogClosing() {
        if (pendingMode == 8 || pendingMode == 9) {
            PlayerUnit unit = (PlayerUnit) levelData.currentUnit;
            byte index = gameManager.roster.indexOf(unit);
            GameMenuScreen track = (GameMenuScreen) pieceSet.tracks[index];
            ca.lanredex.flight.ag text = new ca.lanredex.flight.ag();
            track.caption.a(text);
        }
        super.onDialogClosing();
    }

    public final void pressLeft(int key) {
        super.pressLeft(key);
        resetSoftKeys();
        keyHandler.trigger((byte)1, (byte)1);
    }

    public final boolean canPressLeft() {
        return super.canPressLeft() && !keyHandler.isPlaying((byte)1);
    }

    public final void pressRight(int key) {
        super.pressRight(key);
        keyHandler.trigger((byte)2, (byte)1);
    }

    public final boolean canPressRight() {
        return super.canPressRight() && !keyHandler.isPlaying((byte)2);
    }

    public final void resume() {
        if (activeDialog == null || !activeDialog.isBlocking()) {
            super.resume();
            ca.lanredex.flight.m.r().a(listener);
            if (!isDialogOpen() && !keyHandler.isBusy()) {
                stepState = 1;
            }
        }
    }

    public final void updateSoftKeys() {
        updateLeftSoftKey();
        setSoftKeyLabel(gameManager.current.getRightLabel(), 14);
    }

    public final void updateLeftSoftKey() {
        int label = gameManager.current.getLeftLabel();
        if (label == 0) {
            leftSoftKey.a(0);
        } else {
            leftSoftKey.a(25);
        }
        setSoftKeyLabel(label, 13);
    }

    private boolean isBusy() {
        return gameManager.current.isBusy();
    }

    public final void setSoftKeyLabel(int label, int key) {
        SpriteFrame page = ResourceCache.acquire(2818134);
        ca.lanredex.flight.ag text = (ca.lanredex.flight.ag) page.image.c(label + 51);
        ResourceCache.release(page);
        if (key == 13) {
            leftSoftKey.a(text);
            return;
        }
        rightSoftKey.a(text);
    }

    public final void showNodeAfterRestore() {
        PanelManager panels = tileGrid;
        panels.setCursor((byte)0);
        byte type = GameApp.getInstance().state.session.getContext().current.getType();
        if (type == 0) {
            panels.setEnabled(false);
        }
        ShuffleState order = ShuffleState.getInstance();
        byte[] ranks = order.ranks;
        int players = order.playerCount;
        for (int i = 0; i < players; i++) {
            panels.setRank((byte)i, ranks[i]);
            panels.panels[i].setVisible(true);
        }
        TrackManager tracks = pieceSet;
        byte layerType = GameApp.getInstance().state.session.getContext().current.getType();
        MatchState2 match = MatchState2.getInstance();
        UnitGroup units = match.units;
        if (layerType != 2 && layerType != 1 && layerType != 0 && layerType != 10) {
            BaseScene local = tracks.getLocalTrack();
            local.setAppearance(units.get(UnitGroup.getLocalIndex()).appearance);
            byte matchPhase = match.phase;
            if (matchPhase < 10) {
                if (!match.isIdle()) {
                    tracks.select(units.indexOf(match.selected));
                }
                if (matchPhase >= 0 && matchPhase < 4) {
                    Unit source = match.source;
                    Unit target = match.target;
                    tracks.tracks[units.indexOf(source)].setHighlighted(false);
                    tracks.tracks[units.indexOf(target)].setHighlighted(true);
                }
                Unit end = units.next(match.getLastUnit());
                Unit unit = match.currentUnit;
                do {
                    byte index = units.indexOf(unit);
                    Move move = unit.getMove();
                    if (move.type != -1) {
                        tracks.showMove(index, unit.status, move);
                    }
                } while ((unit = units.next(unit)) != end);
            }
            for (int i = 0; i < tracks.count; i++) {
                byte index = (byte)i;
                Unit unit = units.get(index);
                BaseScene track = tracks.tracks[index];
                if (unit.isActive()) {
                    byte[] coords = unit.coords;
                    track.setPosition(coords[0], coords[1]);
                    if (unit.eliminated) {
                        track.setState((byte)0, true);
                    } else {
                        if (!unit.isLocal() && unit.status == 3) {
                            tracks.markFinished(index);
                            continue;
                        }
                        track.setState((byte)1, true);
                    }
                } else {
                    track.setState((byte)4, true);
                }
            }
        } else {
            for (int i = 0; i < tracks.count; i++) {
                byte index = (byte)i;
                units.get(index);
                tracks.tracks[index].setState((byte)4, true);
            }
            if (layerType == 0) {
                tracks.getLocalTrack().setVisible(false);
            }
            if (layerType == 1 || layerType == 2) {
                tracks.select(units.indexOf(match.selected));
            }
        }
        hud.refresh();
    }

    public final void buildBackground() {
        PanelManager panels = tileGrid;
        for (int i = 0; i < 5; i++) {
            panels.applyImages(backgroundImage, overlayImage, frameImage, i);
        }
        TrackManager tracks = pieceSet;
        for (int i = 0; i < tracks.count; i++) {
            BaseScene track = tracks.tracks[i];
            track.setImages(backgroundImage, overlayImage, frameImage);
            track.setIcons(backgroundImage, overlayImage, frameImage);
        }
    }
}
