/*
 * A boolean flag that threads can block on. await parks the caller until the flag is true, and set
 * wakes all waiters only when the flag changes from false to true.
 */
package com.torritix.savetheapple;

public class BlockingBoolean {
    private final Object lock = new Object();
    private volatile boolean state;

    public BlockingBoolean(boolean state) {
        this.state = state;
    }

    public void set(boolean newState) {
        synchronized (lock) {
            if (state != newState) {
                state = newState;
                if (newState) {
                    lock.notifyAll();
                }
            }
        }
    }

    boolean get() {
        synchronized (lock) {
            return state;
        }
    }

    /**
     * Returns false at once if the flag is already true, or true after having waited, so the
     * caller can tell whether it was blocked.
     */
    public boolean await() throws InterruptedException {
        synchronized (lock) {
            if (state) {
                return false;
            }
            while (!state) {
                lock.wait();
            }
        }
        return true;
    }
}
