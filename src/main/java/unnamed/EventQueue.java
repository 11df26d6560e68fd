/*
 * Runs one background thread that delivers integer-coded events, each with an Object[] argument,
 * to a list of MessageHandler listeners. enqueue writes into a 17-slot ring buffer and starts the
 * worker on first use. run drains the buffer in order; when the buffer is empty, it sleeps
 * sleepMillis and dispatches the repeat event if one is set. Listeners are held in a copy-on-write
 * array, so dispatch iterates a snapshot without taking the lock.
 */
package unnamed;

public final class EventQueue implements Runnable {
    private int[] eventIds;
    private Object[][] eventArgs;
    private volatile int writeIndex;
    private volatile int readIndex;
    private boolean stopRequested;
    private int repeatEventId;
    private Thread worker;
    private static int sleepMillis;
    private volatile MessageHandler[] listeners;
    private Object listenerLock;
    private static volatile boolean flag;

    public EventQueue() {
        this((byte) 0);
        sleepMillis = 50;
    }

    private EventQueue(byte unused) {
        this.writeIndex = 0;
        this.readIndex = 0;
        this.stopRequested = false;
        this.repeatEventId = -1;
        this.worker = null;
        this.listeners = null;
        this.listenerLock = new Object();
        this.stopRequested = false;
        // One slot always stays empty to tell full from empty, so at most 16 events wait at once.
        this.eventIds = new int[17];
        this.eventArgs = new Object[17][];
    }

    public final void addListener(MessageHandler handler) {
        synchronized (this.listenerLock) {
            if (null != handler) {
                if (null == listeners) {
                    listeners = new MessageHandler[1];
                    listeners[0] = handler;
                } else {
                    for (int n = 0; n < listeners.length; ++n) {
                        if (listeners[n] == handler) {
                            return;
                        }
                    }

                    // A new array is built rather than the old one changed, so a dispatch already
                    // holding the old array is unaffected; a handler already registered is
                    // ignored.
                    MessageHandler[] grown = new MessageHandler[listeners.length + 1];
                    System.arraycopy(this.listeners, 0, grown, 0, this.listeners.length);
                    grown[grown.length - 1] = handler;
                    listeners = grown;
                }
            }
        }
    }

    public final void dispatch(int eventId, Object[] args) {
        MessageHandler[] current;
        if (null != (current = listeners)) {
            for (int n = 0; n < current.length; ++n) {
                try {
                    // An exception from one listener is swallowed so the remaining listeners still
                    // receive the event.
                    current[n].dispatch(eventId, args);
                } catch (Throwable t) {
                }
            }

        }
    }

    public final int enqueue(int eventId, Object[] args) {
        int slot = this.writeIndex;
        // Example: with readIndex 0 and writeIndex 16, (16 + 1) % 17 is 0, so the queue counts as
        // full and -1 is returned.
        if ((slot + 1) % this.eventIds.length == this.readIndex) {
            slot = -1; // full: the event is dropped, the pending ones kept
        } else {
            this.eventIds[slot] = eventId;
            this.eventArgs[slot] = args;
            this.writeIndex = (slot + 1) % this.eventIds.length; // published after the event is stored
        }
        if (null == worker) {
            synchronized (this) {
                if (null == worker) {
                    worker = new Thread(this);
                    worker.start();
                }
            }
        }

        return slot;
    }

    /**
     * The id is dispatched with null arguments after every idle sleep, about each 50 ms; passing
     * -1 switches it off.
     */
    public final void startRepeating(int eventId) {
        repeatEventId = eventId;
        synchronized (this) {
            if (null == worker) {
                worker = new Thread(this);
                worker.start();
            }

        }
    }

    public final boolean hasPending() {
        return writeIndex != readIndex;
    }

    public final int peekEventId() {
        int slot;
        return -1 != (slot = this.nextIndex()) ? this.eventIds[slot] : -1;
    }

    /**
     * The worker checks this flag only after finishing its current step, then exits and clears
     * worker. A later enqueue starts a new thread, which runs one step and exits again unless
     * clearStop was called first.
     */
    public final void requestStop() {
        this.stopRequested = true;
    }

    public final void clearStop() {
        this.stopRequested = false;
    }

    public final void run() {
        do {
            int slot;
            if (-1 != (slot = this.nextIndex())) {
                int eventId = this.eventIds[slot];
                Object[] args = this.eventArgs[slot];
                // The read index advances before dispatch, so the slot already counts as free
                // while its listeners run.
                ++this.readIndex;
                this.readIndex %= this.eventIds.length;
                this.dispatch(eventId, args);
                this.eventIds[slot] = 0;
            } else {
                try {
                    Thread.sleep(sleepMillis);
                } catch (Throwable t) {
                }

                if (this.repeatEventId != -1) {
                    this.dispatch(this.repeatEventId, null);
                }
            }
        }
        while (!this.stopRequested);

        worker = null;
    }

    private int nextIndex() {
        return this.writeIndex == this.readIndex ? -1 : this.readIndex;
    }


    static
    {
        sleepMillis = 50;
        flag = false;
    }
}
