/**
 * Stand-in for Firebase Storage's FirebaseStorage (stubs/): serves files from a local folder,
 * given by the system property "firebase.storage.root" (default "stubs/storage", relative to the
 * working directory). The property is read on each access.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static final String ROOT_PROPERTY = "firebase.storage.root";
    static final String DEFAULT_ROOT = "stubs/storage";

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root reference. */
    public StorageReference getReference() {
        return new StorageReference(this, new String[0]);
    }

    /** The local folder standing in for the bucket. */
    File rootFolder() {
        return new File(System.getProperty(ROOT_PROPERTY, DEFAULT_ROOT));
    }
}
