package com.belvevan.engine;

import android.os.Handler;

public class Timer {

    private double fireTime = -1;
    public Handler handler = new Handler();
    private Runnable innerRunnable;
    private Runnable outerRunnable;

    public Timer (Runnable r) {
        innerRunnable = r;
        final Timer other = this;
        // The wrapper invalidates the timer before the callback runs, so isValid() turns false once
        // it has fired and the callback may schedule it again.
        outerRunnable = new Runnable() {
            @Override
            public void run() {
                other.invalidate();
                innerRunnable.run();
            }
        };
    }

    public double getFireTime() { return fireTime; }

    public void runDelayed(double seconds)
    {
        long delay = (long)(seconds * 1000);
        handler.removeCallbacks(outerRunnable);
        handler.postDelayed(outerRunnable, delay);
        // fireTime is an absolute wall-clock time in seconds. For example, 1.5 s from now stores
        // (now + 1500 ms) / 1000.
        fireTime = (System.currentTimeMillis() + delay) / 1000.0;
    }

    public void invalidate()
    {
        handler.removeCallbacks(outerRunnable);
        fireTime = -1.0;
    }

    public boolean isValid()
    {
        return fireTime > 0;
    }
}
