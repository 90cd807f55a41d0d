/**
 * Stand-in for Play services Tasks' Task (stubs/): a result that completes once, through
 * setResult or setException. Listeners are called on the Android main thread: completing the
 * task posts a delivery there, and so does adding a listener to a task that is already complete.
 * A delivery reads the listener list when it runs and calls each listener at most once.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private final Object lock = new Object();
    private final List<Entry> entries = new ArrayList<Entry>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /** One registered listener; kind-specific calls come from the subclasses below. */
    private abstract class Entry {
        boolean delivered;
        abstract void deliver();
    }

    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /** The result; throws when the task is not complete yet or has failed. */
    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new IllegalStateException("Task failed: " + exception, exception);
            }
            return result;
        }
    }

    /** The failure, or null while running or after success. */
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public void setResult(TResult r) {
        synchronized (lock) {
            checkNotComplete();
            result = r;
            complete = true;
        }
        postDelivery();
    }

    public void setException(Exception e) {
        if (e == null) {
            throw new NullPointerException("exception must not be null");
        }
        synchronized (lock) {
            checkNotComplete();
            exception = e;
            complete = true;
        }
        postDelivery();
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> l) {
        addEntry(new Entry() {
            @Override
            void deliver() {
                l.onComplete(Task.this);
            }
        });
        return this;
    }

    /** Like addOnCompleteListener, but skipped when the activity is finishing or destroyed by the time it would run. */
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> l) {
        addEntry(new Entry() {
            @Override
            void deliver() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                l.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> l) {
        addEntry(new Entry() {
            @Override
            void deliver() {
                if (isSuccessful()) {
                    l.onSuccess(getResult());
                }
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener l) {
        addEntry(new Entry() {
            @Override
            void deliver() {
                Exception e = getException();
                if (e != null) {
                    l.onFailure(e);
                }
            }
        });
        return this;
    }

    /** Runs r on the Android main thread (for subclasses that deliver their own events). */
    protected static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void checkNotComplete() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    private void addEntry(Entry entry) {
        boolean alreadyComplete;
        synchronized (lock) {
            entries.add(entry);
            alreadyComplete = complete;
        }
        if (alreadyComplete) {
            postDelivery();
        }
    }

    private void postDelivery() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                deliverPending();
            }
        });
    }

    /** Calls every listener not yet called; runs on the main thread. */
    private void deliverPending() {
        List<Entry> pending = new ArrayList<Entry>();
        synchronized (lock) {
            if (!complete) {
                return;
            }
            for (Entry e : entries) {
                if (!e.delivered) {
                    e.delivered = true;
                    pending.add(e);
                }
            }
        }
        for (Entry e : pending) {
            e.deliver();
        }
    }
}
