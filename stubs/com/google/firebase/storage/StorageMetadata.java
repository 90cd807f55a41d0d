/** Stand-in for Firebase Storage's StorageMetadata (stubs/): name and size of a stored file. */
package com.google.firebase.storage;

public class StorageMetadata {
    private final String name;
    private final long sizeBytes;

    StorageMetadata(String name, long sizeBytes) {
        this.name = name;
        this.sizeBytes = sizeBytes;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getName() {
        return name;
    }
}
