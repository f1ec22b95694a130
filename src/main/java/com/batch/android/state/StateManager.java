package com.batch.android.state;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.batch.android.Offer;
import com.batch.android.parameters.Logger;
import com.batch.android.parameters.NoAutomaticRedeemListenerException;
import com.batch.android.redeem.RedeemDispatcher;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Process-wide holder of the SDK state, guarded by a read/write lock so that many readers can
 * check the state together while a transition excludes them all.
 */
public class StateManager
{
    /**
     *  Singleton instance
     */
    private static StateManager instance;

    /**
     * Sdk State lock
     */
    private ReentrantReadWriteLock stateLock;
    private ReentrantReadWriteLock.ReadLock readLock;
    private ReentrantReadWriteLock.WriteLock writeLock;

    /**
     * Date of SDK Start
     */
    private Date startDate;

    /**
     *  Current SDK state
     */
    private SdkState state;

    /**
     * Lock count, see {@link #isLocked()}
     */
    private AtomicInteger lockCount;

    /**
     * Last known activity
     */
    private Activity activity;

    /**
     * Application context
     */
    private Context context;

    /**
     * Ui Thread handler
     */
    private Handler handler;

    /**
     * Listener that offers which could not be run are handed to
     */
    private AutomaticRedeemListener listener;

    /**
     * Date when we become Ready
     */
    private Date readyDate;

    /**
     * Private constructor for singleton
     */
    private StateManager(AutomaticRedeemListener listener)
    {
        this.stateLock = new ReentrantReadWriteLock();
        this.readLock = this.stateLock.readLock();
        this.writeLock = this.stateLock.writeLock();
        this.state = SdkState.OFF;
        // Bound to the main looper, so tasks posted here run on the UI thread whichever thread
        // built the manager.
        this.handler = new Handler(Looper.getMainLooper());
        this.lockCount = new AtomicInteger(0);

        // Checked after the other fields are set up, so a null listener still fails construction
        // with a NullPointerException.
        if (listener == null) {
            throw new NullPointerException("listener==null");
        }
        this.listener = listener;
    }

    /**
     * Lazy singleton getter
     *
     * @return the singleton instance
     */
    public static StateManager getInstance()
    {
        // Check and creation happen under the class lock, so concurrent first calls still build
        // only one instance.
        synchronized (StateManager.class) {
            if (instance == null) {
                instance = new StateManager(RedeemDispatcher.getInstance());
            }
            return instance;
        }
    }

    /**
     * Consume and clear the ready time.
     * This will return the time when we became ready if we're ready, or null otherwise.
     * It will set back the ready time to null after that. This ensures that you won't be able to get
     * the ready time multiple times.
     *
     * @return Ready time or null
     */
    public Long consumeReadyTime()
    {
        // The finally block clears the date after the return value is read, so a first call
        // returns the millisecond time and any later call returns null until the next
        // recordReadyTime.
        try {
            return readyDate != null ? readyDate.getTime() : null;
        }
        finally {
            readyDate = null;
        }
    }

    /**
     * Save given activity for future use.
     *
     * @param ac new activity
     */
    public void setActivity(Activity ac)
    {
        activity = ac;
    }

    /**
     * Save given application context for future use.
     *
     * @param ctx Application context
     */
    public void setContext(Context ctx)
    {
        // Only the application context is kept, so no activity is held through this field; null
        // clears it.
        if (ctx != null) {
            ctx = ctx.getApplicationContext();
        }

        context = ctx;
    }

    /**
     * Hand the given {@link Offer} to the listener
     */
    public void dispatchOffer(Offer offer)
    {
        listener.redeem(offer);
    }

    /**
     * Read current Sdk State<br>
     * <b>key point and warning</b> : calling method in <i>updateState</i>
     * leads to a deadlock !
     */
    public void readState(StateChangeListener listener)
    {
        // ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so a listener that
        // calls updateState here waits forever.
        readLock.lock();
        try {
            listener.onStateChanged(state);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Update current state
     *
     * @param handler a {@link StateTransitionHandler}
     *
     * @return {@code true} if state transition was successful, {@code false} otherwise
     */
    public boolean updateState(StateTransitionHandler handler)
    {
        writeLock.lock();
        try {
            // A null next state means no transition: the state is left as it was and false is
            // returned.
            SdkState newState = handler.nextState(state);
            if (newState != null) {
                state = newState;
                return true;
            }
            return false;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * CompareAndSet State<br>
     * Atomically check if the current state is the expected state before performing a transition
     *
     * @param expected expected state
     * @param handler a {@link StateTransitionHandler}
     *
     * @return {@code true} if state transition was successful, {@code false} otherwise
     */
    public boolean compareAndUpdateState(SdkState expected, StateTransitionHandler handler)
    {
        writeLock.lock();
        try {
            // The check and the transition happen under the same write lock, so no other writer
            // can change the state between them.
            if (state != expected) {
                return false;
            }
            SdkState newState = handler.nextState(state);
            if (newState != null) {
                state = newState;
                return true;
            }
            return false;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Read current Sdk State and invoke given {@link StateChangeListener} if the current state is the expected state
     *
     * @param expected expected state
     * @param listener a {@link StateChangeListener}
     */
    public boolean readStateIf(SdkState expected, StateChangeListener listener)
    {
        readLock.lock();
        try {
            if (state != expected) {
                return false;
            }
            listener.onStateChanged(state);
            return true;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Safely run given task if in given state
     */
    public boolean runIfState(SdkState expected, Runnable task)
    {
        // The task runs while the read lock is held, so no transition can happen until it returns.
        readLock.lock();
        try {
            if (state != expected) {
                return false;
            }
            task.run();
            return true;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * {@link #runIfState(SdkState, Runnable)} is a generic form of this method
     */
    public boolean runIfReady(Runnable task)
    {
        return runIfState(SdkState.READY, task);
    }

    /**
     * Record the ready time
     */
    public void recordReadyTime()
    {
        // Nothing is recorded unless the SDK is READY, so the previous ready date, if any, is
        // kept.
        if (state != SdkState.READY) {
            return;
        }
        readyDate = new Date();
    }

    /**
     * Run given task on UI Thread
     */
    public boolean runOnUIThread(final Runnable task)
    {
        if (handler == null) {
            return false;
        }

        // The outer read lock only covers scheduling; the task itself may run later on the UI
        // thread.
        boolean success = runIfReady(new Runnable() {
            @Override
            public void run() {
                Runnable runnableWrapper = new Runnable() {

                    @Override
                    public void run()
                    {
                        // The state is checked again here because it may have changed between
                        // posting and running.
                        readLock.lock();
                        try {
                            // Just to be safe, check again
                            if (state != SdkState.READY) {
                                // An offer is handed to the listener rather than dropped when the
                                // SDK is no longer ready; other tasks are skipped.
                                if (task instanceof OfferRunnable) {
                                    Offer offer = ((OfferRunnable) task).getOffer();
                                    Logger.warning("runOnUIThread failed with offer, saving for later");
                                    dispatchOffer(offer);
                                }
                                return;
                            }
                            try {
                                task.run();
                            }
                            catch (NoAutomaticRedeemListenerException e) {
                                if (task instanceof OfferRunnable) {
                                    Logger.warning("runOnUIThread failed : Try to dispatch Offer but no listener found, saving for later");
                                    Offer offer = ((OfferRunnable) task).getOffer();
                                    Logger.warning("runOnUIThread failed : NoAutomaticRedeemListener, saving for later");
                                    dispatchOffer(offer);
                                }
                                else {
                                    Logger.error("runOnUIThread : NoAutomaticRedeemListenerException without OfferRunnable, should never happend");
                                }
                            }
                        }
                        finally {
                            readLock.unlock();
                        }
                    }
                };

                // Already on the UI thread, the wrapper runs inline; the read lock is reentrant,
                // so taking it again while runIfReady holds it does not block.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnableWrapper.run();
                }
                else {
                    handler.post(runnableWrapper);
                }
            }
        });
        // When the SDK was not READY at call time, an offer task is handed to the listener
        // instead; the method then returns false.
        if (!success) {
            if (task instanceof OfferRunnable) {
                Offer offer = ((OfferRunnable) task).getOffer();
                Logger.warning("runOnUIThread failed with offer, saving for later");
                dispatchOffer(offer);
            }
        }
        return success;
    }

    /**
     * Getter for activity
     *
     * @return the last known activity
     */
    public Activity getActivity()
    {
        return activity;
    }

    /**
     * Increment the lock count
     */
    public void lock()
    {
        // Counts nest: after two lock calls, isLocked stays true until unlock has been called
        // twice.
        lockCount.incrementAndGet();
    }

    /**
     * Decrement the lock count
     */
    public void unlock()
    {
        lockCount.decrementAndGet();
    }

    /**
     * Is the SDK locked
     */
    public boolean isLocked()
    {
        int count = lockCount.get();
        // A negative count means unlock was called more often than lock; it is reset to 0 with
        // compareAndSet, and the SDK is then reported as unlocked.
        if (count < 0) {
            Logger.check(false, "Batch has been under-locked. "
                    + "You probably called Batch.onServiceDestroy() too many times. "
                    + "Recovering, but this may leave Batch in an undesired state.");

            // Recover
            do {
                int lastLock = lockCount.get();
                if (lastLock < 0) {
                    if (lockCount.compareAndSet(lastLock, 0)) {
                        return false;
                    } else {
                        // Try again
                        continue;
                    }
                } else {
                    return (lastLock != 0);
                }
            } while(true);
        } else {
            return (count != 0);
        }
    }

    /**
     * Set start date
     */
    public void setStartDate()
    {
        this.startDate = new Date();
    }

    public void recordStartDate() { setStartDate(); }

    public void addOffer(Offer offer) { dispatchOffer(offer); }

    public void execute(Runnable task) { task.run(); }

    /**
     * Get start date
     *
     * @return start date
     */
    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * See {@link com.batch.android.state.StateManager#context}
     */
    public Context getContext()
    {
        return this.context;
    }
}
