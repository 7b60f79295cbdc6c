/*
 * Keeps a recording state that is shared across threads and arms timeouts on a dedicated handler
 * thread according to each transition. setState ignores a repeated state, cancels or schedules the
 * error tasks, then posts the change to the handler of the constructing thread.
 */
package tv.ip.my.screenRecorder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;

public abstract class TimedStateMachine {
	public final Handler timeoutHandler;
	public final Handler mainHandler;

	/**
	 * Delay in milliseconds before unknownErrorTask fires after STOPPING is entered.
	 */
	public final long timeoutMillis = 3000;
	/**
	 * Both tasks hold this object as their owner, so subclasses used with them must be
	 * RecordingController instances.
	 */
	public final ErrorTimeoutTask recorderErrorTask = new ErrorTimeoutTask(this, 0);
    public final ErrorTimeoutTask unknownErrorTask = new ErrorTimeoutTask(this, 1);

	/**
	 * Volatile, so a state written on one thread is visible to the timeout thread and the main
	 * thread.
	 */
	public volatile RecordingState state;
	public final ArrayList listeners = new ArrayList<>(5);

	public TimedStateMachine() {
        super();
        HandlerThread timeoutThread = new HandlerThread("Timeouts thread");

        timeoutThread.start();
        timeoutHandler = new Handler(timeoutThread.getLooper());
        // Binds to the constructing thread's looper, so that thread must have a looper;
        // Looper.myLooper() returns null otherwise.
        mainHandler = new Handler(Looper.myLooper());
    }

    public final void setState(RecordingState state, ErrorHolder error) {
        String name = state.name();
        // Because repeats are no-ops, re-entering STOPPING does not restart its timeout.
        if(this.state == state)
            return;

        this.state = state;

        // Any state other than STARTING cancels a pending recorderErrorTask.
        if(this.state != RecordingState.STARTING) {
            timeoutHandler.removeCallbacks(recorderErrorTask);
        }

        // A stop that does not finish in time is reported as an error
        if(this.state == RecordingState.STOPPING) {
            // Reaching any other state within 3000 ms cancels it. Otherwise it runs on the timeout
            // thread, and the recorder gets code 303 and is stopped.
            timeoutHandler.postDelayed(unknownErrorTask, timeoutMillis);
        } else {
            timeoutHandler.removeCallbacks(unknownErrorTask);
        }

        // The change is handed on through mainHandler, so whatever the posted runnable does
        // happens after setState returns.
        mainHandler.post(new androidx.core.provider.ResultRunnable(15, this, state, error));
    }
}
