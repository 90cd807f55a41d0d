/** Stand-in for Firebase Storage's StorageException (stubs/): a storage operation failed, e.g. the object is missing. */
package com.google.firebase.storage;

public class StorageException extends Exception {
    private static final long serialVersionUID = 1L;

    public StorageException(String message) {
        super(message);
    }
}
