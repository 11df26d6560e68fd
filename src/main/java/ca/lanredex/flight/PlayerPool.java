/*
 * Keeps a fixed table of 16 sound players, stamping each stored one with a rising counter so the
 * lowest stamp marks the oldest. findSlot hands out a free slot or picks the oldest entry to
 * reuse, releasing or closing that entry's player, and store then fills the slot. Every table
 * access runs under ThreadLock, and the mute flag itself lives on ScreenManager.
 */
package ca.lanredex.flight;

public final class PlayerPool {
    /**
     * Evaluates to 16.
     */
    private static short slotCount = (short)Math.max(Math.max(Math.max(16, 16), 16), 1);
    private SoundPlayer[] players = new SoundPlayer[slotCount];
    private int[] priorities = new int[slotCount];
    /**
     * Next stamp; each store takes it and then increases it.
     */
    private int counter;

    public final void store(SoundPlayer soundPlayer, int slot) {
        ThreadLock.lock();
        this.players[slot] = soundPlayer;
        this.priorities[slot] = this.counter++;
        ThreadLock.unlock();
    }

    public final void remove(SoundPlayer soundPlayer) {
        ThreadLock.lock();
        for(int slot = 0; slot < slotCount; ++slot) {
            if(this.players[slot] == soundPlayer) {
                this.players[slot] = null;
                break;
            }
        }

        ThreadLock.unlock();
    }

    // Returns a free slot, or else the oldest slot to reuse (of the same type once that type fills every slot).
    public final int findSlot(boolean allowEmpty, String mimeType) {
        int oldestPriority = Integer.MAX_VALUE;
        int oldestSlot = -1;
        boolean typeFull = false;
        SoundPlayer[] soundPlayers = this.players;
        int oldestSameTypePriority = Integer.MAX_VALUE;
        int oldestSameTypeSlot = -1;
        short sameTypeCount = 0;
        ThreadLock.lock();

        for(int slot = 0; slot < slotCount; ++slot) {
            if(soundPlayers[slot] == null) {
                // An empty slot is returned at once only when empty slots are allowed and this
                // type has not filled 16 slots at this point of the scan.
                if(allowEmpty && !typeFull) {
                    ThreadLock.unlock();
                    return slot;
                }
            } else if(soundPlayers[slot].mimeType == mimeType) {
                ++sameTypeCount;
            }

            if(mimeType.equals("audio/midi")) {
                // With 16 slots, a count of 16 means every slot holds this type, and the oldest of
                // them is chosen instead of the overall oldest.
                if(sameTypeCount == 16) {
                    typeFull = true;
                }
            } else if(mimeType.equals("audio/x-wav")) {
                if(sameTypeCount == 16) {
                    typeFull = true;
                }
            } else if(mimeType.equals("audio/amr")) {
                if(sameTypeCount == 16) {
                    typeFull = true;
                }
            }

            if(soundPlayers[slot] != null && soundPlayers[slot].mimeType == mimeType && this.priorities[slot] < oldestSameTypePriority) {
                oldestSameTypePriority = this.priorities[slot];
                oldestSameTypeSlot = slot;
            }

            if(this.priorities[slot] < oldestPriority && !typeFull && soundPlayers[slot] != null) {
                oldestPriority = this.priorities[slot];
                oldestSlot = slot;
            }
        }

        if(typeFull) {
            oldestSlot = oldestSameTypeSlot;
        }

        // With nothing found, as with an empty table and allowEmpty false, -1 is returned and
        // nothing is evicted.
        if(oldestSlot != -1) {
            SoundPlayer evicted = soundPlayers[oldestSlot];

            for(int i = 0; i <= 0; ++i) {
                // If the evicted player is the sound of the first controller's channel, it is
                // released instead of closed.
                if(ScreenManager.getInstance().controllers[i].channel.owner.sound == evicted) {
                    evicted.release();
                    ThreadLock.unlock();
                    return oldestSlot;
                }
            }

            evicted.closePlayer();
        }

        ThreadLock.unlock();
        return oldestSlot;
    }

    public static void setMuted(boolean muted) {
        ScreenManager.getInstance().muted = muted;
        // Muting also calls stopAll; unmuting only clears the flag.
        if(muted) {
            ScreenManager.getInstance().stopAll();
        }

    }

    public static boolean isMuted() {
        return ScreenManager.getInstance().muted;
    }
}
