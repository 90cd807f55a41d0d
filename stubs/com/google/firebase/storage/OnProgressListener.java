/** Stand-in for Firebase Storage's OnProgressListener (stubs/): told each progress snapshot of a transfer. */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
