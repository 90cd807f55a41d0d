/*
 * Downloads media files one at a time from the Firebase Storage resource folder into the app's
 * private files directory, keeping each remote name as the local file name. Callers queue items
 * with addQueue and then call startDownload. Each success or failure callback pulls the next
 * queued item, so the queue drains one file at a time. The isProgressDownload flag keeps a second
 * startDownload from starting a parallel chain. A registered DownloadProgressListener gets the
 * same ResourceToDownload object back with its status and progress updated at each step.
 */
package com.garnevik.musicplayer.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadManager {
    /**
     * Lazily created singleton; getInstance is not synchronized, so it should be called from one
     * thread.
     */
    private static DownloadManager mFBdm;
    private StorageReference fdResource = FirebaseStorage.getInstance().getReference().child(Constants.RES_FOLDER);
    private StorageReference rsDownload;
    /**
     * FIFO of pending items; the item being downloaded has already been removed, so it is not in
     * here.
     */
    Queue<ResourceToDownload> mQueue;
    /**
     * True while a download chain is running; it is cleared when the queue runs empty or a
     * download ends.
     */
    private boolean isProgressDownload;
    private DownloadProgressListener mDownloadProgressListener;
    /**
     * Overwritten for each item, so it always points at the target of the latest download.
     */
    File mFile;

    private DownloadManager(){
        mQueue = new LinkedList<>();
    }

    public static DownloadManager getInstance(){
        if(mFBdm==null){
            mFBdm = new DownloadManager();
        }
        return mFBdm;
    }

    /**
     * Clears the static instance so the next getInstance builds a new manager. This instance also
     * stops downloading, because downloadRs does nothing once fdResource is null.
     */
    public void destroy(){
        mFBdm = null;
        fdResource = null;
        rsDownload = null;
    }




    public void initDownloadProgressListener(DownloadProgressListener downloadProgressListener){
        mDownloadProgressListener = downloadProgressListener;
    }


    public void addQueue(ResourceToDownload resourceToDownload){
        if(mQueue==null){
            mQueue = new LinkedList<>();
        }
        mQueue.add(resourceToDownload);
    }

    /**
     * Passes the application context, so the async callbacks never hold on to an Activity that may
     * be destroyed while the download runs.
     */
    public void startDownload(Context context){
        if(!isProgressDownload) {
            isProgressDownload = true;
            nextDownload(context.getApplicationContext());
        }
    }

    /**
     * Called again from each completion callback. When the queue is empty it clears the flag, so a
     * later startDownload can begin a new chain.
     */
    private void nextDownload(Context context){
        if(mQueue!=null && !mQueue.isEmpty()){
            ResourceToDownload resourceToDownload = mQueue.remove();
            downloadRs(context, resourceToDownload);
        }else{
            isProgressDownload = false;
        }
    }



    private void downloadRs(final Context context, final ResourceToDownload resourceToDownload){
        // If any check fails, no task is started and no callback will call nextDownload.
        if(context!=null && resourceToDownload!=null && resourceToDownload.getResName()!=null && fdResource!=null) {
            isProgressDownload = true;
            rsDownload = fdResource.child(resourceToDownload.getResName());
            mFile = new File(context.getFilesDir(), resourceToDownload.getResName());
            try {
                rsDownload.getFile(mFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        resourceToDownload.setStatus(ResourceToDownload.STATUS.COMPLETED);
                        if (mDownloadProgressListener != null) {
                            mDownloadProgressListener.onUpdateProgress(resourceToDownload);
                        }
                        isProgressDownload = false;
                        nextDownload(context);

                    }
                }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        // Whole percent from a long division, e.g. 512 of 2048 bytes gives 51200 /
                        // 2048 = 25.
                        double tmpProgress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        if (mDownloadProgressListener != null) {
                            // Status and progress are only written when a listener is registered.
                            resourceToDownload.setStatus(ResourceToDownload.STATUS.PROGRESS);
                            resourceToDownload.setProgress((int) tmpProgress);
                            mDownloadProgressListener.onUpdateProgress(resourceToDownload);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // The failed item is reported with progress 0 and the chain moves on, so
                        // one failure does not stop the remaining queue.
                        isProgressDownload = false;
                        exception.printStackTrace();
                        if (mDownloadProgressListener != null) {
                            resourceToDownload.setStatus(ResourceToDownload.STATUS.FAILURE);
                            resourceToDownload.setProgress(0);
                            mDownloadProgressListener.onUpdateProgress(resourceToDownload);
                        }
                        nextDownload(context);

                    }
                });
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The Tasks API runs these listeners on the main thread when no executor is given, so
     * implementations can update views directly.
     */
    public interface DownloadProgressListener{
        void onUpdateProgress(ResourceToDownload resourceToDownload);
    }

    /**
     * True if a still-pending item has the same option and category positions. The item being
     * downloaded is already out of the queue, so it does not count.
     */
    public boolean isQueued(int option, int category){
        boolean isInQueue = false;
        for (ResourceToDownload rs : mQueue) {
            if(rs.getOptionPos()==option && rs.getRowPos()==category){
                isInQueue = true;
                break;
            }
        }
        return isInQueue;
    }


}
