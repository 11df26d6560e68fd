/*
 * Stores game state in a RecordSet split into eight DataBlock channels. Each writeSlot and
 * readSlot case serialises one subsystem to or from its channel in a fixed field order, so the
 * read side must consume exactly the fields, widths and order the write side produces. getItem's
 * second argument is 1 on every write path and 0 on every read path. Two record sets are built,
 * but every method here works on slots[0], which after the merge in GameApp.notifyChange is the
 * only one left.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;
import ca.lanredex.flight.CString;
import ca.lanredex.flight.Channel;
import ca.lanredex.flight.DataBlock;
import ca.lanredex.flight.RecordSet;
import ca.lanredex.flight.TextEntry;
import ca.lanredex.flight.ThreadLock;
import ca.lanredex.flight.VibrationController;

public final class SaveManager {
    public RecordSet[] slots = new RecordSet[2];

    public SaveManager() {
        CString prefix = new CString(new CString().concat(TextEntry.stringToBuffer("a")));
        // Each call to createChannels returns new DataBlocks, so the two sets never share buffers;
        // 8 matches that array's length.
        slots[0] = new RecordSet(prefix.concat(new CString(1)), createChannels(), 8);
        slots[1] = new RecordSet(prefix.concat(new CString(2)), createChannels(), 8);
    }

    public final boolean hasData() {
        RecordSet slot = this.slots[0];
        // Reports the result of handleMode(1) on the primary set.
        boolean hasData = slot.handleMode(1);
        return hasData;
    }

    public final void writeSlot(int channel) {
        RecordSet slot = this.slots[0];
        GameApp app = GameApp.getInstance();
        switch (channel) {
            case 0: {
                GameState state = app.state;
                AudioSettings options = state.options;
                DataBlock block = slot.getItem(0, 1);
                MusicController audio = app.state.audio;
                boolean enabled = audio.enabled;
                Channel player = audio.player.channel;
                // The lock is held only while the volume field is read, and lock and unlock must
                // stay paired.
                ThreadLock.lock();
                short volume = player.volume;
                ThreadLock.unlock();
                boolean vibrationOn = MusicController.isVibrationOn();
                // Counting a bool or byte as 1, a short as 2 and an int as 4, these eleven fields
                // total 23, the size given to channel 0 in createChannels.
                block.writeBool(enabled);
                block.writeShort(volume);
                // readSlot reads these constants and the volume back but discards them; only
                // sound, vibration and options.enabled are restored.
                block.writeByte((byte) 0);
                block.writeBool(false);
                block.writeShort((short) 0);
                block.writeShort((short) 0);
                block.writeBool(vibrationOn);
                block.writeInt(1);
                block.writeInt(1);
                block.writeInt(0);
                block.writeBool(options.enabled);
                // readSlot restores a channel only when this flag reads back true.
                block.setFlag(true);
                break;
            }
            case 1: {
                GameState state = app.state;
                DataBlock block = slot.getItem(1, 1);
                TurnState3 progress = state.progress;
                // Layout is 16 flags, 16 done flags, 24 counts, 9 scores, then streak: 32 + 96 +
                // 36 + 4 = 168 bytes, channel 1's size; readSlot loops with the same counts.
                for (int i = 0; i < 16; ++i) {
                    block.writeBool(progress.flags[i]);
                }
                for (int i = 0; i < 16; ++i) {
                    block.writeBool(progress.done[i]);
                }
                for (int i = 0; i < 24; ++i) {
                    block.writeInt(progress.counts[i]);
                }
                for (int i = 0; i < 9; ++i) {
                    block.writeInt(progress.scores[i]);
                }
                block.writeInt(progress.streak);
                block.setFlag(true);
                break;
            }
            case 4: {
                GameState state = app.state;
                MatchState settings = state.settings;
                DataBlock block = slot.getItem(4, 1);
                // Each field is narrowed to one byte, so only values from -128 to 127 come back
                // unchanged; 200 would read back as -56.
                block.writeByte((byte) settings.state);
                block.writeByte((byte) settings.subState);
                block.writeByte((byte) settings.level);
                block.writeByte((byte) settings.baseValue);
                block.writeByte((byte) settings.altValue);
                block.writeByte((byte) settings.speed);
                block.writeByte((byte) settings.blindLevel);
                block.writeByte((byte) settings.tableNumber);
                block.setFlag(true);
                break;
            }
            case 5: {
                GameState state = app.state;
                PlayerStats stats = state.playerStats;
                DataBlock block = slot.getItem(5, 1);
                // Five ints, four bytes, one int and seven bools make 35 bytes, channel 5's size;
                // the byte fields share the -128 to 127 limit.
                block.writeInt(stats.score);
                block.writeInt(stats.bestScore);
                block.writeInt(stats.previousScore);
                block.writeInt(stats.lastGain);
                block.writeInt(stats.pendingLevel);
                block.writeByte((byte) stats.startLevel);
                block.writeByte((byte) stats.currentLevel);
                block.writeByte((byte) stats.state);
                block.writeByte((byte) stats.lastTier);
                block.writeInt(stats.bonusChance);
                block.writeBool(stats.bonusActive);
                block.writeBool(stats.levelUpPending);
                for (int i = 0; i < 5; ++i) {
                    block.writeBool(stats.unlocked[i]);
                }
                block.setFlag(true);
                break;
            }
            case 6: {
                GameState state = app.state;
                OneShotGate gates = state.gates;
                DataBlock block = slot.getItem(6, 1);
                for (int i = 0; i < 5; ++i) {
                    block.writeBool(gates.flags[i]);
                }
                block.setFlag(true);
                break;
            }
            case 7: {
                GameState state = app.state;
                TurnState turnState = state.turnState;
                DataBlock block = slot.getItem(7, 1);
                block.writeByte(turnState.phase);
                block.writeByte(turnState.subPhase);
                block.setFlag(true);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void writeAll() {
        // Channel 4 is not part of this batch; match settings are written only by a separate
        // writeSlot(4) or writeChannel(4) call.
        writeSlot(0);
        writeSlot(1);
        writeSlot(5);
        writeSlot(6);
        writeSlot(7);
    }

    public final void readSlot(int channel) {
        RecordSet slot = this.slots[0];
        GameApp app = GameApp.getInstance();
        switch (channel) {
            case 0: {
                GameState state = app.state;
                AudioSettings options = state.options;
                DataBlock block = slot.getItem(0, 0);
                // When the flag is false nothing is read and the current settings stay as they
                // are.
                if (block.getFlag()) {
                    boolean soundOn = block.readBool();
                    block.readShort();
                    block.readByte();
                    block.readBool();
                    block.readShort();
                    block.readShort();
                    boolean vibrationOn = block.readBool();
                    block.readInt();
                    block.readInt();
                    block.readInt();
                    options.enabled = block.readBool();
                    // Audio and vibration are applied only after the whole record has been read.
                    app.state.audio.setEnabled(soundOn);
                    VibrationController.getInstance().setEnabled(vibrationOn);
                }
                break;
            }
            case 1: {
                GameState state = app.state;
                TurnState3 progress = state.progress;
                DataBlock block = slot.getItem(1, 0);
                if (block.getFlag()) {
                    for (int i = 0; i < 16; ++i) {
                        progress.flags[i] = block.readBool();
                    }
                    for (int i = 0; i < 16; ++i) {
                        progress.done[i] = block.readBool();
                    }
                    for (int i = 0; i < 24; ++i) {
                        int value = block.readInt();
                        // Negative or zero stored values become 0; -3 is restored as 0 and 7 stays
                        // 7.
                        progress.counts[i] = value > 0 ? value : 0;
                    }
                    for (int i = 0; i < 9; ++i) {
                        int value = block.readInt();
                        progress.scores[i] = value > 0 ? value : 0;
                    }
                    int value = block.readInt();
                    progress.streak = value > 0 ? value : 0;
                }
                break;
            }
            case 4: {
                GameState state = app.state;
                MatchState settings = state.settings;
                DataBlock block = slot.getItem(4, 0);
                if (block.getFlag()) {
                    // Bytes are sign-extended on read, matching the narrowing in writeSlot case 4.
                    settings.state = block.readByte();
                    settings.subState = block.readByte();
                    settings.level = block.readByte();
                    settings.baseValue = block.readByte();
                    settings.altValue = block.readByte();
                    settings.speed = block.readByte();
                    settings.blindLevel = block.readByte();
                    settings.tableNumber = block.readByte();
                }
                break;
            }
            case 5: {
                GameState state = app.state;
                PlayerStats stats = state.playerStats;
                DataBlock block = slot.getItem(5, 0);
                if (block.getFlag()) {
                    stats.score = block.readInt();
                    stats.bestScore = block.readInt();
                    stats.previousScore = block.readInt();
                    stats.lastGain = block.readInt();
                    stats.pendingLevel = block.readInt();
                    stats.startLevel = block.readByte();
                    stats.currentLevel = block.readByte();
                    stats.state = block.readByte();
                    stats.lastTier = block.readByte();
                    stats.bonusChance = block.readInt();
                    stats.bonusActive = block.readBool();
                    stats.levelUpPending = block.readBool();
                    for (int i = 0; i < 5; ++i) {
                        stats.unlocked[i] = block.readBool();
                    }
                }
                break;
            }
            case 6: {
                GameState state = app.state;
                OneShotGate gates = state.gates;
                DataBlock block = slot.getItem(6, 0);
                if (block.getFlag()) {
                    for (int i = 0; i < 5; ++i) {
                        gates.flags[i] = block.readBool();
                    }
                }
                break;
            }
            case 7: {
                GameState state = app.state;
                TurnState turnState = state.turnState;
                DataBlock block = slot.getItem(7, 0);
                if (block.getFlag()) {
                    turnState.phase = block.readByte();
                    turnState.subPhase = block.readByte();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public final DataBlock readChannel(int channel) {
        RecordSet slot = this.slots[0];
        // Raw channel access for callers that serialise a channel themselves; within this class it
        // is the only route to channels 2 and 3.
        return slot.getItem(channel, 0);
    }

    public final DataBlock writeChannel(int channel) {
        RecordSet slot = this.slots[0];
        return slot.getItem(channel, 1);
    }

    // Record buffer sizes per channel
    private static DataBlock[] createChannels() {
        DataBlock[] channels = new DataBlock[8];
        // Channels 2 and 3 get the largest buffers, 978 each, and no writeSlot or readSlot case
        // uses them.
        channels[2] = new DataBlock(978);
        channels[3] = new DataBlock(978);
        channels[0] = new DataBlock(23);
        channels[4] = new DataBlock(19);
        channels[1] = new DataBlock(168);
        channels[5] = new DataBlock(35);
        channels[6] = new DataBlock(6);
        channels[7] = new DataBlock(2);
        return channels;
    }
}
