package unnamed;

import ca.lanredex.flight.J2MEApp;

public final class SaveManager {
    public ca.lanredex.flight.an[] slots = new ca.lanredex.flight.an[2];

    public SaveManager() {
        ca.lanredex.flight.ag barId = new ca.lanredex.flight.ag(new ca.lanredex.flight.ag().c(ca.lanredex.flight.bn.a("a")));
        slots[0] = new ca.lanredex.flight.an(barId.c(new ca.lanredex.flight.ag(1)), createChannels(), 8);
        slots[1] = new ca.lanredex.flight.an(barId.c(new ca.lanredex.flight.ag(2)), createChannels(), 8);
    }

    public final boolean hasData() {
        ca.lanredex.flight.an slot = this.slots[0];
        boolean hasData = slot.a(1);
        return hasData;
    }

    public final void writeSlot(int channel) {
        ca.lanredex.flight.an slot = this.slots[0];
        GameApp app = (GameApp) J2MEApp.a.a;
        switch (channel) {
            case 0: {
                GameState state = app.state;
                AudioSettings options = state.options;
                ca.lanredex.flight.av block = slot.a(0, 1);
                MusicController audio = app.state.audio;
                boolean enabled = audio.enabled;
                ca.lanredex.flight.au player = audio.player.a;
                ca.lanredex.flight.ay.a();
                short volume = player.c;
                ca.lanredex.flight.ay.b();
                boolean musicOn = MusicController.isMusicOn();
                block.b(enabled);
                block.a(volume);
                block.a((byte) 0);
                block.b(false);
                block.a((short) 0);
                block.a((short) 0);
                block.b(musicOn);
                block.a(1);
                block.a(1);
                block.a(0);
                block.b(options.enabled);
                block.a(true);
                break;
            }
            case 1: {
                GameState state = app.state;
                ca.lanredex.flight.av block = slot.a(1, 1);
                TurnState3 progress = state.progress;
                for (int i = 0; i < 16; ++i) {
                    block.b(progress.flags[i]);
                }
                for (int i = 0; i < 16; ++i) {
                    block.b(progress.done[i]);
                }
                for (int i = 0; i < 24; ++i) {
                    block.a(progress.counts[i]);
                }
                for (int i = 0; i < 9; ++i) {
                    block.a(progress.scores[i]);
                }
                block.a(progress.streak);
                block.a(true);
                break;
            }
            case 4: {
                GameState state = app.state;
                MatchState settings = state.settings;
                ca.lanredex.flight.av block = slot.a(4, 1);
                block.a((byte) settings.state);
                block.a((byte) settings.subState);
                block.a((byte) settings.level);
                block.a((byte) settings.baseValue);
                block.a((byte) settings.altValue);
                block.a((byte) settings.flagG);
                block.a((byte) settings.flagH);
                block.a((byte) settings.flagI);
                block.a(true);
                break;
            }
            case 5: {
                GameState state = app.state;
                PlayerStats stats = state.playerStats;
                ca.lanredex.flight.av block = slot.a(5, 1);
                block.a(stats.score);
                block.a(stats.bestScore);
                block.a(stats.previousScore);
                block.a(stats.lastGain);
                block.a(stats.pendingLevel);
                block.a((byte) stats.startLevel);
                block.a((byte) stats.currentLevel);
                block.a((byte) stats.state);
                block.a((byte) stats.lastTier);
                block.a(stats.bonusChance);
                block.b(stats.bonusActive);
                block.b(stats.levelUpPending);
                for (int i = 0; i < 5; ++i) {
                    block.b(stats.unlocked[i]);
                }
                block.a(true);
                break;
            }
            case 6: {
                GameState state = app.state;
                OneShotGate heartbeat = state.highScores;
                ca.lanredex.flight.av block = slot.a(6, 1);
                for (int i = 0; i < 5; ++i) {
                    block.b(heartbeat.flags[i]);
                }
                block.a(true);
                break;
            }
            case 7: {
                GameState state = app.state;
                TurnState subState = state.records;
                ca.lanredex.flight.av block = slot.a(7, 1);
                block.a(subState.turnIndex);
                block.a(subState.phaseIndex);
                block.a(true);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void writeAll() {
        writeSlot(0);
        writeSlot(1);
        writeSlot(5);
        writeSlot(6);
        writeSlot(7);
    }

    public final void readSlot(int channel) {
        ca.lanredex.flight.an slot = this.slots[0];
        GameApp app = (GameApp) J2MEApp.a.a;
        switch (channel) {
            case 0: {
                GameState state = app.state;
                AudioSettings options = state.options;
                ca.lanredex.flight.av block = slot.a(0, 0);
                if (block.a()) {
                    boolean musicDirty = block.d();
                    block.e();
                    block.c();
                    block.d();
                    block.e();
                    block.e();
                    boolean volumeDirty = block.d();
                    block.f();
                    block.f();
                    block.f();
                    options.enabled = block.d();
                    app.state.audio.setEnabled(musicDirty);
                    ca.lanredex.flight.bt.a().a(volumeDirty);
                }
                break;
            }
            case 1: {
                GameState state = app.state;
                TurnState3 progress = state.progress;
                ca.lanredex.flight.av block = slot.a(1, 0);
                if (block.a()) {
                    for (int i = 0; i < 16; ++i) {
                        progress.flags[i] = block.d();
                    }
                    for (int i = 0; i < 16; ++i) {
                        progress.done[i] = block.d();
                    }
                    for (int i = 0; i < 24; ++i) {
                        int value = block.f();
                        progress.counts[i] = value > 0 ? value : 0;
                    }
                    for (int i = 0; i < 9; ++i) {
                        int value = block.f();
                        progress.scores[i] = value > 0 ? value : 0;
                    }
                    int value = block.f();
                    progress.streak = value > 0 ? value : 0;
                }
                break;
            }
            case 4: {
                GameState state = app.state;
                MatchState settings = state.settings;
                ca.lanredex.flight.av block = slot.a(4, 0);
                if (block.a()) {
                    settings.state = block.c();
                    settings.subState = block.c();
                    settings.level = block.c();
                    settings.baseValue = block.c();
                    settings.altValue = block.c();
                    settings.flagG = block.c();
                    settings.flagH = block.c();
                    settings.flagI = block.c();
                }
                break;
            }
            case 5: {
                GameState state = app.state;
                PlayerStats stats = state.playerStats;
                ca.lanredex.flight.av block = slot.a(5, 0);
                if (block.a()) {
                    stats.score = block.f();
                    stats.bestScore = block.f();
                    stats.previousScore = block.f();
                    stats.lastGain = block.f();
                    stats.pendingLevel = block.f();
                    stats.startLevel = block.c();
                    stats.currentLevel = block.c();
                    stats.state = block.c();
                    stats.lastTier = block.c();
                    stats.bonusChance = block.f();
                    stats.bonusActive = block.d();
                    stats.levelUpPending = block.d();
                    for (int i = 0; i < 5; ++i) {
                        stats.unlocked[i] = block.d();
                    }
                }
                break;
            }
            case 6: {
                GameState state = app.state;
                OneShotGate heartbeat = state.highScores;
                ca.lanredex.flight.av block = slot.a(6, 0);
                if (block.a()) {
                    for (int i = 0; i < 5; ++i) {
                        heartbeat.flags[i] = block.d();
                    }
                }
                break;
            }
            case 7: {
                GameState state = app.state;
                TurnState subState = state.records;
                ca.lanredex.flight.av block = slot.a(7, 0);
                if (block.a()) {
                    subState.turnIndex = block.c();
                    subState.phaseIndex = block.c();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public final ca.lanredex.flight.av readChannel(int channel) {
        ca.lanredex.flight.an slot = this.slots[0];
        return slot.a(channel, 0);
    }

    public final ca.lanredex.flight.av writeChannel(int channel) {
        ca.lanredex.flight.an slot = this.slots[0];
        return slot.a(channel, 1);
    }

    // Record buffer sizes per channel
    private static ca.lanredex.flight.av[] createChannels() {
        ca.lanredex.flight.av[] channels = new ca.lanredex.flight.av[8];
        channels[2] = new ca.lanredex.flight.av(978);
        channels[3] = new ca.lanredex.flight.av(978);
        channels[0] = new ca.lanredex.flight.av(23);
        channels[4] = new ca.lanredex.flight.av(19);
        channels[1] = new ca.lanredex.flight.av(168);
        channels[5] = new ca.lanredex.flight.av(35);
        channels[6] = new ca.lanredex.flight.av(6);
        channels[7] = new ca.lanredex.flight.av(2);
        return channels;
    }
}
