/** Stand-in for Play services Tasks' OnFailureListener (stubs/): told the exception of a task that failed. */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
