/*
 * Schedules a single delayed run of a runnable on a Handler and tracks whether it is armed. The
 * wrapper invalidates before calling the runnable, so isValid is false during the call and the
 * runnable can re-arm the timer.
 */
package com.belvevan.groupkit;

import android.os.Handler;

public class Timer {
    /**
     * Bound to the looper of the constructing thread.
     */
    public Handler handler = new Handler();
    private Runnable innerRunnable;
    private Runnable outerRunnable;
    /**
     * Seconds since the epoch at which the run is due, or -1.0 when not armed.
     */
    private double fireTime = -1.0;

    public Timer(Runnable runnable) {
        this.innerRunnable = runnable;
        this.outerRunnable = new Runnable() {
            @Override
            public void run() {
                Timer.this.invalidate();
                Timer.this.innerRunnable.run();
            }
        };
    }

    public double getFireTime() {
        return this.fireTime;
    }

    public void runDelayed(int delay) {
        // Any pending run is removed first, so rescheduling replaces the old run instead of adding
        // a second one.
        this.handler.removeCallbacks(this.outerRunnable);
        this.handler.postDelayed(this.outerRunnable, delay);
        this.fireTime = (System.currentTimeMillis() + delay) / 1000.0;
    }

    public void invalidate() {
        this.handler.removeCallbacks(this.outerRunnable);
        this.fireTime = -1.0;
    }

    public boolean isValid() {
        return this.fireTime > 0.0;
    }
}
