package zalravik.crosswords_mania.sudoku;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Repeating timer that posts its ticks to this Handler's looper. Only time spent running counts,
 * measured on the uptime clock, so pauses between stop() and start() are left out.
 */
abstract class TickTimer extends Handler
{
	
	private final Runnable tickRunnable = new Runnable() {
		public final void run() {
			// stop() only clears the flag and leaves an already posted tick in the queue; this
			// check makes that tick do nothing.
			if (TickTimer.this.running) {
				long now = SystemClock.uptimeMillis();
				// Counting from lastTickTime means each span is added exactly once, because stop()
				// and saveState() move lastTickTime forward whenever they add time.
				TickTimer.this.mAccumTime = TickTimer.this.mAccumTime
						+ (now - TickTimer.this.lastTickTime);
				TickTimer.this.lastTickTime = now;
				if (!TickTimer.this.onTick(
						TickTimer.this.tickCount++,
						TickTimer.this.mAccumTime)) {
					// The next tick is scheduled from the previous one, not from now, so ticks do
					// not drift. If this tick ran late, one interval is skipped: with interval
					// 1000, the next tick at 5000 and now 6200, 6000 is already past, so the next
					// tick is posted for 7000.
					TickTimer.this.nextTickTime = TickTimer.this.nextTickTime
							+ TickTimer.this.tickInterval;
					if (TickTimer.this.nextTickTime <= now) {
						TickTimer.this.nextTickTime = TickTimer.this.nextTickTime
								+ TickTimer.this.tickInterval;
					}
					TickTimer.this.postAtTime(tickRunnable,
							TickTimer.this.nextTickTime);
				} else {
					// The flag is cleared before onFinished(), so a start() called there begins a
					// new run.
					TickTimer.this.running = false;
					TickTimer.this.onFinished();
				}
			}
		}
	};
	// Controlling the timer
	/** Interval (in milliseconds) at which {@link #onTick(int, long)} is called */
	private long tickInterval = 0;

	/** Uptime based time that {@link #onTick(int, long)} will be called next */
	private long nextTickTime;

	/**
	 * Clock based time that the current timer was last ticked/started. This
	 * should only be used to track the differences between interim times, never
	 * used as an absolute time.
	 */
	private long lastTickTime;

	// State
	/** {@code true} if currently running, {@code false} otherwise. */
	private boolean running = false;

	/** Accumulated active running time. */
	private long mAccumTime;

	/**
	 * Number of times the currently running timer has ticked. This is passed
	 * to onTick as part of the callback.
	 */
	private int tickCount;

	/**
	 * Constructs a timer that will repeat every {@code interval} milliseconds
	 * until {@link #onTick(int, long)} returns {@code true}. This timer will not
	 * start running until you explicitly call {@link #start()}.
	 * 
	 * @param interval
	 *            The number of milliseconds between each timer tick.
	 */
	public TickTimer(long interval) {
		this.tickInterval = interval;
		this.running = false;
		this.mAccumTime = 0;
	}

	/**
	 * Starts the timer, the first {@link #onTick(int, long)} call is posted
	 * for the current uptime.
	 * 
	 * If the Timer is stopped (via the call <code>stop()</code>), the time
	 * accumulated until now is preserved when it is re-started.
	 */
	public void start()
	{
		if (!this.running) {
			this.running = true;
			lastTickTime = SystemClock.uptimeMillis();
			// The first tick fires at once. tickCount and the accumulated time carry over from the
			// previous run.
			this.nextTickTime = lastTickTime;
			removeCallbacks(tickRunnable);
			postAtTime(tickRunnable, this.nextTickTime);
		}
	}

	/**
	 * Stops the timer. The event handle is paused. Calling <code>start()</code>
	 * will continue the timer from where it was paused
	 */
	public void stop()
	{
	if(!this.running){
			
		return;
	}else{
			this.running = false;
			long nowTickTime = SystemClock.uptimeMillis();
			// Adds the span since the last tick, so time spent paused is not counted after a
			// restart.
			mAccumTime = mAccumTime + (nowTickTime - lastTickTime);
			lastTickTime = nowTickTime;
		}
	}
	
	/**
	 * Resets the timer.
	 */
	public final void reset()
	{
		// Stops the timer without restarting it. Both counters go back to zero.
		stop();
		tickCount = 0;
		mAccumTime = 0;
	}

	/**
	 * Called every {@code interval} milliseconds until stopped or until this
	 * method returns {@code true}.
	 * 
	 * @param tickCount
	 *            The number of ticks we've received while the TickTimer was
	 *            running.
	 * @param activeMillis
	 *            The number of active, running milliseconds since the TickTimer
	 *            was started.
	 * @return {@code true} if the timer should terminate as a result of this
	 *         call, {@code false} if the timer should continue firing.
	 */
	protected abstract boolean onTick(int tickCount, long activeMillis);

	/** Called when the timer is finished. */
	protected void onFinished()
	{
	}
	
	public final boolean isRunning()
	{
        return this.running;
    }

	
	public final long getAccumulatedTime()
	{
		return mAccumTime;
	}

	/**
	 * Saves the current values of the fields into the given Bundle so that a
	 * new timer instance can be restored in the current state at a new time by
	 * {@link #restoreState}.
	 * 
	 * @param toState
	 *            The Bundle to save into
	 */
	void saveState(Bundle toState)
	{
		long nowTickTime;

		// The running span is added first, so the saved total is current. The timer keeps running.
		if (running) {
			nowTickTime = SystemClock.uptimeMillis();
			mAccumTime = mAccumTime + (nowTickTime - lastTickTime);
			lastTickTime = nowTickTime;
		}

		toState.putLong("tickInterval", tickInterval);
		toState.putBoolean("isRunning", running);
		toState.putInt("tickCount", tickCount);
		toState.putLong("accumTime", mAccumTime);
	}

	/**
	 * Restores the values of the fields from the given Bundle which are
	 * originally saved by {@link #saveState}.
	 * 
	 * @param fromState
	 *            the Bundle to restore from
	 * @param resume
	 *            Whether to resume timing running (call <code>start()</code>).
	 * @return Whether the timer was restored successfully
	 * @see TickTimer#restoreState(Bundle)
	 */
	boolean restoreState(Bundle fromState, boolean resume)
	{
		this.tickInterval = fromState.getLong("tickInterval");
		this.running = fromState.getBoolean("isRunning");
		this.tickCount = fromState.getInt("tickCount");
		this.mAccumTime = fromState.getLong("accumTime");

		// Uptime values from before the save are not comparable with now, so time between saving
		// and restoring is not counted.
		this.lastTickTime = SystemClock.uptimeMillis();
		if (running)
			if (resume) {
				// Cleared first, so that start() posts the first tick of the resumed run.
				running = false;
				start();
			} else
				running = false;
		// Always reports success.
		return true;
	}

	/**
	 * Convenience method, equivalent to
	 * <code>restoreState(bdl, true)</code>.
	 * 
	 * @see #restoreState(Bundle, boolean)
	 */
	boolean restoreState(Bundle fromState)
	{
		return restoreState(fromState, true);
	}
}
