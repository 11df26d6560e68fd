package ca.lanredex.flight;

// Reentrant lock shared by the application thread and one other thread.
// Volatile, so that each thread sees the other's count and the owner written
// before it spins on them.
public final class ThreadLock {
    private static volatile int owner = 1;
    private static volatile int[] counts = new int[2];

    /**
     * Turn-based handoff between two threads: mark own count, hand the turn to the other thread,
     * then wait while the other holds a count and the turn is not ours. The application thread is
     * index 1. Every other thread shares index 0.
     */
    public static void lock() {
        Thread thread = Thread.currentThread();
        int index = indexOf(thread);
        // A nested call only raises the count. Each lock needs exactly one matching unlock.
        if(counts[index] <= 0) {
            int other;
            if(thread == J2MEApp.instance.thread) {
                other = 0;
            } else {
                other = 1;
            }

            counts[index] = 1;
            owner = other;

            while(counts[other] > 0 && owner != index) {
                try {
                    // Polls every 10 ms instead of blocking.
                    Thread.sleep(10L);
                } catch (InterruptedException interruptedException) {
                }
            }
        } else {
            ++counts[index];
        }

    }

    public static void unlock() {
        // Does not check the owner. An unlock without a prior lock drives the count negative, and
        // lock treats a count of 0 or below as free.
        --counts[indexOf(Thread.currentThread())];
    }

    private static int indexOf(Thread thread) {
        if(thread == J2MEApp.instance.thread) {
            return 1;
        }

        return 0;
    }
}
