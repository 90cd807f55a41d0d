/**
 * Stand-in for Firebase Storage's FileDownloadTask (stubs/): a Task for a file download that
 * also reports progress snapshots. Progress events are posted to the main thread and read the
 * progress listener list when they run.
 */
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {

    private final List<OnProgressListener<TaskSnapshot>> progressListeners =
            new ArrayList<OnProgressListener<TaskSnapshot>>();

    /** Bytes copied so far and the size of the whole file. */
    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        /**
         * Firebase's TaskSnapshot also gives the task, the storage reference and any error, but
         * this stub's snapshot carries only the two byte counts.
         */
        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    FileDownloadTask() {
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<TaskSnapshot> l) {
        synchronized (progressListeners) {
            progressListeners.add(l);
        }
        return this;
    }

    @Override
    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) {
        super.addOnSuccessListener(l);
        return this;
    }

    @Override
    public FileDownloadTask addOnFailureListener(OnFailureListener l) {
        super.addOnFailureListener(l);
        return this;
    }

    @Override
    public FileDownloadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> l) {
        super.addOnCompleteListener(l);
        return this;
    }

    @Override
    public FileDownloadTask addOnCompleteListener(Activity activity, OnCompleteListener<TaskSnapshot> l) {
        super.addOnCompleteListener(activity, l);
        return this;
    }

    TaskSnapshot snapshot(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }

    /** Posts one progress event to the main thread. */
    void postProgress(long bytesTransferred, long totalByteCount) {
        final TaskSnapshot snap = snapshot(bytesTransferred, totalByteCount);
        postToMain(new Runnable() {
            @Override
            public void run() {
                List<OnProgressListener<TaskSnapshot>> copy;
                synchronized (progressListeners) {
                    copy = new ArrayList<OnProgressListener<TaskSnapshot>>(progressListeners);
                }
                for (OnProgressListener<TaskSnapshot> l : copy) {
                    l.onProgress(snap);
                }
            }
        });
    }
}
