/*
 * Measures pausable elapsed wall-clock time. start and stop record epoch-millisecond timestamps,
 * and the elapsed value is their difference, or now minus the start while running.
 */
package com.belvevan.engine;

public final class Stopwatch {

    private boolean running = false;
    long startedTime = 0;
    long stoppedTime = 0;

    public boolean isRunning() { return running; }

    public void start()
    {
        if (!running) {
            // Moving the start back by the time already counted makes start resume rather than
            // restart. For example, 3000 ms counted and now at 10000 gives a start of 7000.
            long elapsed = stoppedTime - startedTime;
            startedTime = getEpochMillis() - elapsed;
            running = true;
        }
    }

    public void stop()
    {
        if (running) {
            stoppedTime = getEpochMillis();
            running = false;
        }
    }

    private long getEpochMillis() {
        return System.currentTimeMillis();
    }

    /// Stops the stopwatch and sets the elapsed time back to zero.
    public void reset()
    {
        stop();
        setElapsedTime(0);
    }

    public double getElapsedTime() {
        return (running ? getEpochMillis() - startedTime : stoppedTime - startedTime) / 1000.0;
    }

    public void setElapsedTime(double time)
    {
        long millis = (long)(time * 1000);
        long diff = millis <= 0 ? 0 : millis;
        startedTime = stoppedTime = getEpochMillis();
        startedTime -= diff;
    }
}
