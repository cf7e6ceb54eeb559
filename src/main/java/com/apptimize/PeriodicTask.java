package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a callback repeatedly on a scheduled executor, wrapped in a runnable and scheduled with a
 * fixed delay of period milliseconds. It starts paused: start or resume schedules it, reset marks
 * a restart, setPeriod reschedules when the period changes, and cancel stops it for good. Unless a
 * restart is pending, the first delay is the time left in the current period, measured from
 * startTime and clamped to 0..period. Every public method is synchronized, and the private helpers
 * are called only from them, so all fields change under one lock.
 */
public class PeriodicTask {
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    private final SdkClock clock;
    private long period;
    /**
     * Starts true, so nothing is scheduled until start or resume runs.
     */
    private boolean paused = true;
    /**
     * Once set, every state-changing method does nothing.
     */
    private boolean cancelled;
    long startTime;

    private final ApptimizeTask task;
    /**
     * Set by reset and consumed by the next schedule call, which then takes the restart branch.
     */
    private boolean restart;

    PeriodicTask(ScheduledExecutorService executorService, ApptimizeTask periodicCallback, Long delay, SdkClock clock) {
        this.clock = clock;
        this.task = new PeriodicRunnable(this, clock, periodicCallback);
        this.executor = executorService;
        // With a delay, the start point comes from clock.toTime; without one, counting starts now.
        this.startTime = delay != null ? clock.toTime(delay.longValue()) : clock.now();
    }

    public synchronized long elapsed() {
        return this.clock.now() - this.startTime;
    }

    /**
     * Without an explicit value, the delay is period minus elapsed, then clamped to 0..period. For
     * example, with period 1000: elapsed 300 gives 700, elapsed 1500 gives -500 and so 0, and an
     * explicit 5000 becomes 1000.
     */
    public synchronized long computeDelay(Long previousDelay) {
        if (previousDelay == null) {
            previousDelay = Long.valueOf(this.period - elapsed());
        }
        if (previousDelay.longValue() < 0) {
            previousDelay = 0L;
        }
        if (previousDelay.longValue() > this.period) {
            previousDelay = Long.valueOf(this.period);
        }
        return previousDelay.longValue();
    }

    public synchronized boolean isActive() {
        return !this.paused && !this.cancelled;
    }

    public synchronized void cancel() {
        if (!this.cancelled) {
            cancelFuture();
            this.cancelled = true;
        }
    }

    public synchronized void resume() {
        // The old future is cancelled first, so at most one schedule is live. The new delay is the
        // remainder of the current period, not a full period.
        if (!this.cancelled && this.paused) {
            cancelFuture();
            schedule(null);
            this.paused = false;
        }
    }

    public synchronized void start() {
        if (!this.cancelled && this.paused) {
            // paused is cleared before reset, because reset only reschedules when the task is not
            // paused.
            this.paused = false;
            reset();
        }
    }

    public synchronized void reset() {
        if (!this.cancelled) {
            // The flag is set even while paused, so a later resume schedules through the restart
            // branch.
            this.restart = true;
            if (!this.paused) {
                cancelFuture();
                schedule(null);
            }
        }
    }

    public synchronized void setPeriod(long newPeriod, boolean restartIfPeriodChanged) {
        if (!this.cancelled) {
            boolean isPeriodChanged = this.period != newPeriod;
            // The new period is stored even while paused and takes effect at the next schedule.
            this.period = newPeriod;
            if (!this.paused) {
                if (restartIfPeriodChanged) {
                    reset();
                    if (!GuardedCall.flag) {
                        return;
                    }
                }
                // Reschedules only when the period actually changed or nothing is scheduled yet;
                // an unchanged period leaves the running schedule alone.
                if (isPeriodChanged || this.future == null) {
                    cancelFuture();
                    schedule(null);
                }
            }
        }
    }

    private void cancelFuture() {
        if (this.future != null) {
            // cancel(false) lets a run already in progress finish instead of interrupting it.
            this.future.cancel(false);
            this.future = null;
        }
    }

    private void schedule(Long previousDelay) {
        long delay;
        if (this.restart) {
            // On restart the delay starts at 0, so the first run is immediate, and the flag is
            // cleared so later schedules compute a delay.
            delay = 0L;
            this.restart = false;
            if (GuardedCall.flag) {
                delay = computeDelay(previousDelay);
            }
        } else {
            delay = computeDelay(previousDelay);
        }
        // The period is measured from the end of one run to the start of the next. A period of 0
        // or less makes the executor throw IllegalArgumentException.
        this.future = this.executor.scheduleWithFixedDelay(this.task, delay, this.period, TimeUnit.MILLISECONDS);
    }
}
