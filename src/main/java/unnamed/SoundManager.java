package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// Manages Sound effects
public final class SoundManager implements MessageHandler, PlayerListener {
    // Subsystem singleton
    private static SoundManager instance = null;
    // Message event loop
    private EventQueue eventLoop = null;

    // Sound paused? (application-defined sleep and resume)
    private boolean paused = false;
    // Repeating event IDs run by the event loop
    private volatile int[] pendingIds = null;
    /**
     * Guards every change to pendingIds. flushPending reads the array without taking it.
     */
    private Object lock = new Object();

    private volatile int revision = 0;

    // Async messages?
    // - TRUE enqueues messages on the event loop
    // - FALSE dispatches them on the calling thread
    private static boolean async = true;

    // Stalled players
    private boolean[] stalled = null;
    /**
     * Last player state seen per slot, compared by trackState to spot a player whose state went
     * backwards.
     */
    private int[] lastStates = null;

    // Application-defined sound enable?
    private boolean enabled = true;

    // Restart looping sounds on resume?
    private boolean resumeEnabled = true;

    // Sound timeout expirations
    private long[] timeouts = null;

    // Retry counters
    private int retryCount = 0;

    // Sound resources
    private String[] fileNames = null;
    /**
     * Indexed by sound ID in the same order as fileNames. soundCount comes from fileNames, so this
     * table must be at least as long or getMimeType goes out of range.
     */
    private String[] mimeTypes = null;
    // MIDI durations
    private long[] durations = null;
    // Sound resources currently registered
    private int soundCount = 0;
    // Volumes (0-100)
    private static int[] volumes = null;

    // Sound IDs
    private static int[] soundIds = null;
    // Loops?
    private static boolean[] loops = null;

    // MIDP Players
    private static Object[] players = null;
    // Voice mode
    private static final int mode = Math.min(2, 2);

    /**
     * Building the manager reads every MIDI resource to learn its duration.
     */
    protected SoundManager() {
        super();
        // Allocate event queue
        eventLoop = new EventQueue();
        // Allocate audio slots
        if (SoundManager.mode > 0) {
            // mode is 2, so there are two slots. play, the toggle and the volume use slot 0, and
            // applyQueue uses the last slot, 1.
            SoundManager.allocateSlots(2);
        } else {
            SoundManager.allocateSlots(1);
        }

        // Install sound protocols
        this.mimeTypes = new String[] {
            // SFX header
            "audio/wav",
            "audio/wav",
            "audio/wav",
            // Casino header
            "audio/midi",
            "audio/midi",
            "audio/midi",
            // Egypt header
            "audio/midi",
            "audio/midi",
            "audio/midi",
            // Hollywood header
            "audio/midi",
            "audio/midi",
            "audio/midi",
            // Beach City header
            "audio/midi",
            "audio/midi",
            "audio/midi"
        };
        // fileNames is still null here, so this sets soundCount to 0. The call after fileNames is
        // set gives the real count.
        this.updateCount();

        // Install sound files
        this.fileNames = new String[]{
            // SFX header
            "place.wav",
            "flip.wav",
            "flip2.wav",
            // Casino header
            "casino.mid",
            "casino_win.mid",
            "casino_lose.mid",
            // Egypt header
            "egypt.mid",
            "egypt_win.mid",
            "egypt_lose.mid",
            // Hollywood header
            "hollywood.mid",
            "hollywood_win.mid",
            "hollywood_lose.mid",
            // Beach City header
            "beachcity.mid",
            "beachcity_win.mid",
            "beachcity_lose.mid"
        };
        // soundCount must be set before loadDurations, which sizes durations by it and
        // range-checks IDs against it. With 15 files the IDs are 0..14.
        this.updateCount();

        // Load MIDI durations
        this.loadDurations();
    }

    /**
     * Sent as message 4, so the change applies when the event loop reaches it.
     */
    public static void setEnabled(boolean on) {
        // Dispatch event: enable toggle
        dispatch(async,
            4,
            new Object[]{new Boolean(on)}
        );
    }

    /**
     * paused is cleared before message 3 is queued, because loadSound only creates and starts
     * players while paused is false. clearStop comes first so the queue can process that message.
     */
    public static void resume() {
        // Get subsystem
        SoundManager manager;
        if ((manager = getInstance()).paused) {
            // Application defined
            manager.paused = false;

            // Resume monitor
            manager.eventLoop.clearStop();

            // Dispatch event: system resume
            // - Restarts playback
            dispatch(SoundManager.async,
                3,
                null
            );
        }
    }

    /**
     * The stop message runs inline before paused is set, because stopSound only stops players
     * while paused is false; setting paused first would leave them running. The finally sets
     * paused even if stopping throws, so a later resume still runs.
     */
    public static void pause() {
        // Get subsystem
        SoundManager manager;
        if ((manager = getInstance()).paused == false) {
            try {
                // Application defined
                // - Caller blocks while callback is executed
                dispatch(false,
                    2,
                    null
                );
                // Shut down monitor
                getInstance().eventLoop.requestStop();
            } finally {
                // Application defined
                manager.paused = true;
            }
        }
    }

    /**
     * Every play request loads into slot 0.
     */
    public static void play(int soundId, boolean looping) {
        // Dispatch event: load sound
        dispatch(async,
            0, new Object[]{
                new Integer(soundId),
                new Boolean(looping)}
        );
    }

    // Event enqueueing
    private static int dispatch(boolean async,
        int msgId, Object[] params) {
        // Get subsystem
        SoundManager manager = getInstance();

        // Async?
        if (async) {
            // Enqueue event
            return manager.eventLoop.enqueue(
                msgId, params);
        }

        // Dispatch event
        manager.eventLoop.dispatch(msgId, params);
        // -1 means no queue handle, because the message already ran on the calling thread.
        return -1;
    }

    /**
     * The first call builds the manager and only then registers it as the queue's handler.
     */
    private static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
            // Listen
            instance.eventLoop.addListener(instance);
        }

        return instance;
    }

    // Event dispatcher
    public final void dispatch(int msgId, Object[] params) {
        // Route
        switch (msgId) {
            // Sound stalled or timed out
            case 10:
                // Get slot
                int stalledId =
                    ((Integer)params[0]).intValue();

                // Looping sound?
                if (loops[stalledId]) {
                    // Recover immediately
                    this.restartSound(stalledId);
                } else {
                    // Stop playback: Sound is dead
                    this.stopSound(stalledId, true);
                }
                // Message 10 comes from checkTimeouts. A looping slot restarts, and any other slot
                // is stopped and emptied.
                break;

            // Stall check
            case 1001:
                // The slot argument is ignored when checking; every slot is scanned.
                this.trackState(false, -1);
                break;

            // Recovery
            case 1002:
                // Get slot
                int reStalledId =
                    ((Integer)params[0]).intValue();

                // Recover sound
                this.restartSound(reStalledId);
                break;
        }
        switch (msgId) {
            // User input: Load sound
            case 0:
                loadSound(0,
                    ((Integer)params[0]).intValue(),
                    ((Boolean)params[1]).booleanValue());
                break;
            // Stop the first slot
            case 1:
                this.stopSound(0, true);
                break;
            // Sound system defined: Stop
            case 2:
                // For each sound slot
                for (int slot = 0; slot < getSlotCount(); slot++) {
                    // If active
                    if (players[slot] != null) {
                        // Stop playback
                        this.stopSound(slot, false);
                    }
                }
                // clear is false, so soundIds and loops survive the stop and resume can reload
                // looping sounds.
                break;
            // Sound system defined: Resume
            case 3:
                // If resume enabled
                if (this.resumeEnabled) {
                    // For each sound slot
                    for (int slot = 0; slot < getSlotCount(); slot++) {
                        // Looping sound?
                        if (isLoopingSound(slot)) {
                            // Reload sound
                            this.loadSound(slot, soundIds[slot], loops[slot]);
                        } else {
                            // Stop sound (removing it from the slot)
                            this.stopSound(slot, true);
                        }
                    }
                }
                // On resume, looping sounds are reloaded and one-shot sounds are dropped from
                // their slots.
                break;
            // Application defined: Sound toggle
            case 4:
                // Get setting
                boolean toggle = ((Boolean)params[0]).booleanValue();

                // Media state is changing?
                if ( toggle != this.enabled) {
                    // Shutting down?
                    if (this.enabled) {
                        // Stop first slot
                        this.stopSound(0, false);
                    }

                    // Set state
                    this.enabled = toggle;

                    // Starting up?
                    if (this.enabled) {
                        // Only in async mode does this run on the event loop, which is then
                        // blocked for 500 ms. The synchronous path from message 5 skips the wait.
                        if (SoundManager.async) {
                            try {
                                // Let things settle
                                Thread.sleep(500);
                            } catch (InterruptedException ie) {
                                // Ignored; not fatal
                            }
                        }

                        // Another toggle queued next?
                        if (!this.eventLoop.hasPending() ||
                            this.eventLoop.peekEventId() != msgId) {
                            // Replay a looping sound
                            if (isLoopingSound(0)) {
                                // A looping sound is replayed only if the next queued message is
                                // not another toggle. Rapid on/off/on then starts the loop once,
                                // not once per toggle.
                                this.loadSound(
                                    0,
                                    soundIds[0],
                                    loops[0]
                                );
                            }
                        }
                    }
                }
                break;
            // Local defined: Volume input
            case 5:
                // Get setting
                int volume = (Integer)params[0];

                // Local bounds
                if (volume < 0) volume = 0;
                // The level is clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
                if (volume > 100) volume = 100;

                // Update needed?
                int current;
                // Crossing to or from 0 sends message 4 inline before the level is applied. Going
                // 0 to 40 enables sound before setting 40; going 40 to 0 disables first.
                // volumes[0] is stored only when setVolume reports success, and an empty slot 0
                // counts as success, so startPlayer applies the stored level later.
                if ((current = volumes[0]) != volume) {
                    // Leaving mute?
                    if (current == 0 && volume != 0) {
                        // Enable
                        dispatch(false,
                            4,
                            new Object[]{new Boolean(true)}
                        );
                    }

                    // Entering mute?
                    if (current != 0 && volume == 0) {
                        // Mute
                        dispatch(false,
                            4,
                            new Object[]{new Boolean(false)}
                        );
                    }

                    // Apply
                    if (setVolume(0, volume)) {
                        // Store
                        volumes[0] = volume;
                    }
                }
                break;
            // Apply a sound queue
            case 6:
                applyQueue(params);
                break;
            // Synchronization point
            case 7:
                if (SoundManager.mode == 2) {
                    // Entering and leaving this object's monitor makes the event loop wait until
                    // any other thread holding it lets go. touchLock does the same through a
                    // synchronized method.
                    synchronized (this) {}
                } else if (SoundManager.mode == 1) {
                    touchLock();
                }
                break;

            // Monitor cycle: timeouts
            case 8:
                this.checkTimeouts();
                break;

            // Monitor cycle: repeating events
            case 11:
                flushPending();
                break;
        }
    }

    // Register a repeating event ID
    private void addPending(int eventId) {
        // Sync
        synchronized (lock) {
            // First?
            if (pendingIds == null) {
                // The first registration starts repeating message 11, which runs each pending ID
                // in turn.
                pendingIds = new int[1];
                pendingIds[0] = eventId;

                // Begin execution
                eventLoop.startRepeating(11);
                return;
            }

            // Scan for already queued
            for (int slot = 0; slot < pendingIds.length; slot++) {
                // A duplicate ID is not added again, but repeating is still restarted.
                if (pendingIds[slot] == eventId) {
                    // Already installed
                    // - Commence handling
                    eventLoop.startRepeating(11);
                    return;
                }
            }

            // Allocate extra + 1

            int[] grown = new int[pendingIds.length + 1];
            // Copy contents
            System.arraycopy(pendingIds, 0, grown, 0,
                pendingIds.length);

            // Add to end
            grown[grown.length - 1] = eventId;

            // Install
            pendingIds = grown;

            // Commence handling
            eventLoop.startRepeating(11);
        }
    }

    // Remove queued event ID
    private void removePending(int eventId) {
        // Sync
        synchronized (lock) {
            // Empty?
            if (pendingIds == null) {
                // Nothing to remove
                return;
            }

            // Is 0 post decrement?
            if (pendingIds.length - 1 == 0) {
                // Clear
                pendingIds = null;

                // End execution
                eventLoop.startRepeating(-1);
                // When one ID remains, the list is emptied and repeating stops.
                return;
            }

            // Scan for queue index
            int targetSlot = 0;
            while (targetSlot < pendingIds.length) {
                // Item?
                if (pendingIds[targetSlot] == eventId) {
                    // Break
                    break;
                }
                // Next slot
                targetSlot++;
            }

            // Allocate extra - 1
            if (targetSlot < pendingIds.length) {
                // Removing 1001 from {8, 1001, 11} copies one entry before and one after, giving
                // {8, 11}. An ID not in the list leaves it unchanged.
                int[] shrunk = new int[pendingIds.length - 1];

                // Copy before
                System.arraycopy(pendingIds, 0, shrunk, 0,
                    targetSlot);

                // Copy after
                System.arraycopy(pendingIds, targetSlot + 1, shrunk, targetSlot,
                    (pendingIds.length - 1) - targetSlot);

                // Install
                pendingIds = shrunk;
            }
        }
    }

    // Run repeating events
    private void flushPending() {
        // This takes one snapshot of the volatile reference. addPending and removePending install
        // new arrays rather than editing this one, so a handler that registers or removes IDs
        // (clearTimeout removing 8) leaves this pass unchanged.
        int[] handlers = pendingIds;
        if (handlers == null) {
            // None left
            return;
        }

        // For each handler
        int index = 0;
        while (index < handlers.length) {
            // Handle record
            dispatch(false, handlers[index], null);
            index++;
        }
    }

    // Prepare player
    private void createPlayer(int slot) {
        // Get sound ID
        int soundId = soundIds[slot];
        // Any failure, including missing bytes, leaves the slot empty. The player is returned
        // unrealized.
        try {
            // Load bytes
            byte[] bytes;
            if ( (bytes = loadBytes(soundId)) == null) {
                // No input data
                players[slot] = null;
                return;
            }

            // Create player
            Player player = Manager.createPlayer(
                new ByteArrayInputStream(bytes), getMimeType(soundId));

            // Store
            players[slot] = player;
            return;
        } catch (Throwable error) {
            // Nullify
            players[slot] = null;
        }
    }

    private boolean startPlayer(int slot) {
        // Get loop setting
        boolean looping = loops[slot];
        // Get player
        Player player;
        if ((player = (Player)players[slot]) == null) {
            // No input data
            return false;
        }

        try {
            // Restart?
            if (player.getState() >= Player.REALIZED) {
                // Rewind
                player.setMediaTime(0l);
            }
            // Apply play mode
            player.setLoopCount(
                looping ? -1 : 1);
            // Start playback
            updateListener(true, slot);
            // The listener or timeout is registered before start, so a timeout counts from the
            // start request.
            player.start();

            // Apply volume
            setVolume(slot, volumes[slot]);
            return true;
        } catch (Throwable error) {
            // Nullify
            players[slot] = null;
        }

        return false;
    }

    private void closePlayer(int slot) {
        // Get player
        Player player;
        if ((player = (Player)players[slot]) == null) {
            // None
            return;
        }

        // The listener comes off before the media is freed. Errors are ignored, and releasePlayer
        // empties the slot afterwards.
        try {
            // Stop listening
            updateListener(false, slot);

            // Free media
            player.deallocate();

            // Dispose player
            player.close();
        } catch (Throwable error) {
            // Player isn't there
        }
    }

    // Apply volume setting
    // - Returns FALSE when the player has no volume control
    private static boolean setVolume(int slot, int volume) {
        // Get player
        Controllable player;
        // No player counts as success, so the caller still stores the level.
        if ((player = (Player)players[slot]) == null) {
            // No input data
            return true;
        }

        // Get volume control
        VolumeControl control;
        if ( (control = (VolumeControl)
            player.getControl("VolumeControl")) != null) {
            // Set
            control.setLevel(volume);
            return true;
        } else {
            // Does not have control
        }

        // False when the player has no VolumeControl, and then the stored level stays unchanged.
        return false;
    }

    // Setup audio callbacks
    private void updateListener(boolean start, int slot) {
        try {
            // Get sound ID
            int soundId = soundIds[slot];
            // Get loop setting
            boolean looping = loops[slot];
            // Get player
            Player player = (Player)players[slot];

            // On start?
            if (start) {
                // A looping sound gets a listener for END_OF_MEDIA and no timeout. Other sounds
                // fall through to the duration timeout below.
                if (looping) {
                    // Listen for end of media
                    player.addPlayerListener(this);
                    return;
                }

                // Looping sound?
                if (looping) {
                    if (stalled == null) {
                        // Prepare sound stall trackers
                        stalled = new boolean[getSlotCount()];
                        // Log trackers
                        lastStates = new int[getSlotCount()];
                    }

                    // Stalled
                    // - Set before changing state
                    stalled[slot] = true;
                    // Save state
                    trackState(true, slot);

                    // Commence handlers
                    addPending(1001);
                    return;
                }

                // Establish duration
                long duration = 0l;

                // Has duration information?
                if (durations != null &&
                    isValidIndex(soundId)) {
                    // Get duration
                    duration = durations[soundId];
                }

                // No duration known (WAV effects): the sound plays to its end
                if (duration == 0l) {
                    // A duration of 0 covers WAV effects and MIDI whose length could not be read.
                    // Such sounds get no timeout.
                    return;
                }

                // Has timeout registry?
                if (timeouts == null) {
                    // Allocate timeout container
                    timeouts = new long[getSlotCount()];

                    // Set null values
                    for (int i = 0; i < timeouts.length; i++) {
                        // -1 marks a slot with no timeout.
                        timeouts[i] = -1l;
                    }
                }

                // Log timeout
                timeouts[slot] =
                    System.currentTimeMillis() + duration;

                // Commence handlers
                addPending(8);
            } else {
                // On stop, a looping sound only drops its listener. Other sounds have their
                // timeout cleared below.
                if (looping) {
                    // Stop listening
                    player.removePlayerListener(this);
                    return;
                }

                // Looping sound?
                if (looping) {
                    if (stalled == null) {
                        // Prepare sound stall trackers
                        stalled = new boolean[getSlotCount()];
                        // Log trackers
                        lastStates = new int[getSlotCount()];
                    }

                    // Save state
                    trackState(true, slot);

                    // Not stalled
                    // - Set after changing state
                    stalled[slot] = false;

                    boolean cleared = true;

                    // Stalled sound is
                    // finished clearing?
                    for (int i = 0; i < stalled.length; i++) {
                        // Nope?
                        if (stalled[i] == true) {
                            cleared = false;
                            break;
                        }
                    }

                    // Finished acknowledging stalls?
                    if (cleared) {
                        // Stop checking for stalls
                        removePending(1001);
                    }
                    return;
                }

                // Deactivate timeout
                clearTimeout(slot);
            }
        } catch (Throwable error) {
            // Player isn't there
        }
    }

    private void trackState(boolean save, int slot) {
        // Saving states?
        if (save) {
            // Get player
            Player player;
            if ((player = (Player)players[slot]) != null) {
                // Save state
                lastStates[slot] = player.getState();
            }
        } else {
            // For each slot
            for (slot = 0; slot < getSlotCount(); slot++) {
                // A stalled slot with no player keeps state 0 and is always restarted.
                int state = 0;

                // Stalled?
                if (stalled[slot]) {
                    boolean restart = true;

                    // Get player
                    Player player;
                    // Active?
                    if ( (player = (Player)players[slot]) != null) {
                        // Read state
                        state = player.getState();

                        // State kept or advanced, or no longer looping?
                        if (state >= this.lastStates[slot] ||
                            !isLoopActive(slot)) {
                            // No restart if the state held or advanced since the last check, or if
                            // the slot no longer loops. Going from STARTED (400) to PREFETCHED
                            // (300) forces a restart.
                            restart = false;
                        }
                    }

                    // Save state
                    this.lastStates[slot] = state;

                    // Force restart?
                    if (restart) {
                        restartSound(slot);
                    }
                }
            }
        }
    }

    // Media callback
    public final void playerUpdate(Player player,
        String event, Object data) {
        // Get associated slot
        int slot = -1;

        // For each slot
        for (int i = 0; i < this.getSlotCount(); i++) {
            // Match?
            if (players[i] == player) {
                // Log
                slot = i;
                // Players are matched by identity. Events from a player already closed or replaced
                // match no slot and are dropped.
                break;
            }
        }

        // Found?
        if (slot == -1) {
            // Event is invalid; no slot
            return;
        }

        // On device set
        if (event ==
            PlayerListener.DEVICE_AVAILABLE) {

        } else if (event ==
            PlayerListener.DEVICE_UNAVAILABLE) {

        } else if (event ==
            PlayerListener.END_OF_MEDIA) {
            // Looping?
            if (isLoopActive(slot)) {
                // Queue restart
                dispatch(async,
                    1002, new Object[]{
                        new Integer(slot)}
                );
            } else {
                // Stop the first slot
                dispatch(async,
                    1,
                    null
                );
            }
        }
    }

    private static boolean isLoopActive(int slot) {
        if (isLoopingSound(slot)) {
            return true;
        }

        return false;
    }

    /**
     * stopSound with clear false keeps soundIds and loops. loadSound then finds no player and
     * reloads the same sound.
     */
    private void restartSound(int slot) {
        // Get sound ID
        int soundId = soundIds[slot];
        // Get loop setting
        boolean looping = loops[slot];

        // Stop
        this.stopSound(slot, false);

        // Restart
        this.loadSound(slot, soundId, looping);
    }

    // Load and start a sound in a slot
    private void loadSound(int slot, int soundId, boolean looping) {
        // No ID?
        if (soundId == -1) {
            // -1 marks an empty slot, and nothing is loaded for it.
            return;
        }

        boolean update = false;

        // Has content?
        if (players[slot] != null) {
            // Get sound ID
            int activeId = soundIds[slot];
            // Get loop setting
            boolean activeLoop = loops[slot];

            // Changing content?
            update = (soundId != activeId ||
                looping != activeLoop);
            // Same one-shot sound gets replayed; same loop keeps playing
            if (!update && !looping) {
                // An identical request replays a one-shot sound but leaves an identical looping
                // sound playing. Two play(1, false) calls replay it; two play(3, true) calls keep
                // one loop running.
                update = true;
            }
        } else {
            // No content
            update = true;
        }

        // Update needed?
        if (!update) {
            // No
            return;
        }

        // Has sound resources?
        if (!hasResource(soundId)) {
            // None
            return;
        }

        if (!hasResource(soundId)) {
            // None
            return;
        }

        // Was used?
        if (soundIds[slot] != -1) {
            // Stop usage
            this.stopSound(slot, true);
        }

        // Set to slot
        setSlot(slot, soundId, looping);

        // Enabled?
        if (this.enabled &&
            this.paused == false) {
            // Has handle?
            if (players[slot] != null) {
                // Release
                this.releasePlayer(slot);
            }

            // Reload
            this.reloadPlayer(slot);

            // Has handle?
            if (players[slot] == null ||
                startPlayer(slot) == false) {
                // Failure
                players[slot] = null;

                // Increment retries
                this.retryCount++;

                // Within limit?
                if (retryCount <= 0) {
                    // Retry
                    dispatch(
                        async,
                        0,
                        new Object[]{
                            // Set
                            new Integer(soundId),
                            // Set
                            new Boolean(looping)}
                    );
                } else {
                    // Stop requesting content
                    setSlot(slot, -1, false);
                }

                return;
            }

            // The retry counter resets only after a player has started.
            retryCount = 0;
        }
    }

    /**
     * Players are only stopped while enabled and not paused. In either other state they were
     * already released, but clear still empties the slot.
     */
    private void stopSound(int slot, boolean clear) {
        // Stop?
        if (this.enabled &&
            this.paused == false) {
            // Has handle?
            if (players[slot] == null) {
                // No
                // - No playback
            } else {
                // Get player
                Player player;
                // Active?
                if ( (player = (Player)players[slot]) != null) {
                    try {
                        // The listener or timeout is removed before stop, so stopping does not
                        // leave a stale timeout for this slot.
                        updateListener(false, slot);
                        // Stop
                        player.stop();
                    } catch (Throwable ex) {
                        // Error
                        // - Set to null
                        players[slot] = null;
                    }
                }

                // Release handle
                this.releasePlayer(slot);
            }
        }

        // Clear?
        if (clear) {
            // Remove from slot
            setSlot(slot, -1, false);
        }
    }

    // Apply a queue of sound IDs
    private void applyQueue(Object[] data) {
        // No data?
        if (data == null) {
            return;
        }

        if (SoundManager.mode == 2) {
            int i = 0;

            // Every queued ID is set into the last slot in turn. With data {3, 4}, slot 1 ends up
            // holding sound 4.
            int slot = getSlotCount() - 1;
            // For each requested sound
            for (i = 0; i < data.length; i++) {
                // Set the sound into the last slot
                setSlot(slot,
                    ((Integer)data[i]).intValue(), false);

                // Reload player
                this.reloadPlayer(slot);
            }
        } else if (SoundManager.mode == 1) {
            // Bytes are read and dropped, and nothing is kept in a slot.
            for (int i = 0; i < data.length; i++) {
                // Get sound ID
                int soundId = (Integer)data[i];

                // Load bytes
                loadBytes(soundId);
            }
        }
    }

    // Synchronization point
    private synchronized void touchLock( ) { }

    // Prepare slots
    private static void allocateSlots(int size) {
        // Prepare trackers
        volumes = new int[size];
        // Set default value
        for (int slot = 0; slot < volumes.length; slot++) {
            // New slots start at full volume. soundIds start at 0, not -1, so a fresh slot reads
            // as holding sound 0, not looping.
            volumes[slot] = 100;
        }
        soundIds = new int[size];
        loops = new boolean[size];
        players = new Object[size];
    }

    /**
     * 0 before allocation. The length of volumes defines the slot count, and all four slot arrays
     * share it.
     */
    private static int getSlotCount() {
        if (volumes == null) {
            return 0;
        }

        return volumes.length;
    }

    private static void setSlot(int slot, int soundId, boolean looping) {
        // Store
        soundIds[slot] = soundId;
        loops[slot] = looping;
    }

    private static boolean isLoopingSound(int slot) {
        // Has data?
        if (soundIds[slot] == -1) {
            // Nope
            return false;
        }

        // Looping?
        if (loops[slot]) {
            // Yes
            return true;
        }

        return false;
    }

    /**
     * Both modes create the player the same way.
     */
    private void reloadPlayer(int slot) {
        if (SoundManager.mode == 2) {
            // Reallocate player
            this.createPlayer(slot);
        } else {
            this.createPlayer(slot);
        }
    }

    /**
     * Both modes close the player and then empty the slot.
     */
    private void releasePlayer(int slot) {
        if (SoundManager.mode == 2) {
            // Close player
            this.closePlayer(slot);
            // Remove player
            players[slot] = null;
        } else {
            // Close player
            this.closePlayer(slot);

            // Clear slot
            players[slot] = null;
        }
    }

    // Clear timeout
    private void clearTimeout(int slot) {
        // First?
        if (timeouts == null) {
            // Allocate timeout container
            timeouts = new long[getSlotCount()];

            // Set null values
            for (int i = 0; i < timeouts.length; i++) {
                // Allocated here too, so clearing works before any timeout was ever set.
                timeouts[i] = -1l;
            }
        }

        // Clear entry
        timeouts[slot] = -1l;

        // Detect clear
        boolean cleared = true;

        // For each timeout
        for (int i = 0; i < timeouts.length; i++) {
            // The scan stops checking once a live entry is found. If all are -1, the table is
            // dropped and message 8 stops repeating.
            if (cleared) {
                // Valid timeout?
                if (timeouts[i] != -1l) {
                    // Not clear
                    cleared = false;
                }
            }
        }

        // Cleared, effectively?
        if (cleared) {
            // Clear all
            timeouts = null;

            // Stop checking for timeouts
            removePending(8);
        }
    }

    // Check timeouts
    private void checkTimeouts() {
        // Has queue?
        if (timeouts == null) {
            // None
            return;
        }

        // Get current time
        long time = System.currentTimeMillis();

        // For each timeout
        for (int slot = 0; slot < timeouts.length; slot++) {
            // Valid timeout entry?
            if (timeouts[slot] != -1l) {
                // Timed out?
                if ( (timeouts[slot] - time) <= 0) {
                    // Clear timeout
                    clearTimeout(slot);

                    // Dispatch event: handle the expired slot
                    dispatch(false,
                        10,
                        new Object[]{
                            new Integer(slot)}
                    );

                    // Disposed self?
                    if (timeouts == null) {
                        // Stop checking timeouts
                        return;
                    }
                }
            }
        }
    }

    // Mime type look up
    private String getMimeType(int soundId) {
        // Resource bound?
        if (mimeTypes == null) {
            // Falls back to MIDI when no table is set.
            return "audio/midi";
        }
        // Range?
        if (!isValidIndex(soundId)) {
            // An ID outside 0..soundCount-1 also falls back to MIDI.
            return "audio/midi";
        }

        // Return Mime type
        return mimeTypes[soundId];
    }

    // Load content
    private byte[] loadBytes(int soundId) {
        // Has sound resources?
        if (isValidIndex(soundId)) {
            // Both modes read the resource the same way.
            if (mode != 1) {
                return this.readResource(soundId);
            }
            return this.readResource(soundId);
        }

        // Input out of range
        return null;
    }

    // Has content?
    private boolean hasResource(int soundId) {
        // Range?
        if (isValidIndex(soundId) &&
            fileNames != null &&
            // Has content?
            fileNames[soundId] != null) {
            // Could have content
            return true;
        }

        return false;
    }

    // Read resource
    private byte[] readResource(int soundId) {
        // Blanked name?
        if (this.fileNames[soundId] == null) {
            // No resource
            return null;
        }

        // Reference
        InputStream stream = null;
        // Bytes
        byte[] bytes = null;

        try {
            // The leading slash makes the name absolute from the classpath root. A missing file
            // gives null.
            if ((stream = this.getClass().getResourceAsStream("/" +
                this.fileNames[soundId])) == null) {
                // File does not exist
                return null;
            }

            // Read bytes to the end of the stream
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = stream.read(chunk, 0, chunk.length)) > 0) {
                out.write(chunk, 0, count);
            }
            // An IOException mid-read leaves bytes null.
            bytes = out.toByteArray();
        } catch (IOException error) {
            // Error
        }

        // If closing fails, the bytes read are discarded.
        if (stream != null) {
            try {
                // Dispose stream
                stream.close();
            } catch (IOException error) {
                // Error
                return null;
            }
        }

        return bytes;
    }

    // Range check
    private boolean isValidIndex(int soundId) {
        // Input out of range
        if (soundId < 0 || soundId >= soundCount) {
            return false;
        }

        return true;
    }

    // Match sounds whether IDs
    // or media repository set
    private void updateCount() {
        // Count floor
        int count = 0;

        // Has info?
        if (this.fileNames != null) {
            count = Math.max(0, this.fileNames.length);
        }
        // Has info?
        if (this.durations != null) {
            // The count is the longer of fileNames and durations. In the constructor durations is
            // still null, so it equals the number of files.
            count = Math.max(count, this.durations.length);
        }

        // Record count
        this.soundCount = count;
    }

    // Load midi durations
    private void loadDurations() {
        // Has array?
        if (durations == null) {
            // Allocate
            durations = new long[soundCount];
        }

        // For each
        for (int soundId = 0; soundId < durations.length; soundId++) {
            // MIDI sound with unknown duration?
            if (this.getMimeType(soundId).equals("audio/midi") &&
                this.durations[soundId] == 0l) {
                // Only MIDI entries still at 0 are measured. An IOException leaves the entry at 0,
                // so that sound gets no timeout.
                try {
                    // Get bytes
                    byte[] bytes = loadBytes(soundId);

                    if (bytes != null) {
                        // Create reader
                        MidiLengthReader reader =
                            new MidiLengthReader(new ByteArrayInputStream(bytes));
                        // Read duration
                        durations[soundId] =
                            reader.readDuration();
                    }
                } catch (IOException ioe) {
                    // Read failure
                }
            }
        }
    }
}
