/**
 * Stand-in for Firebase Storage's StorageReference (stubs/): a '/'-joined path under the local
 * storage folder (see FirebaseStorage). Downloads copy the file on a worker thread.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StorageReference {
    private static final int CHUNK_SIZE = 8 * 1024;

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "storage-stub-download");
            t.setDaemon(true);
            return t;
        }
    });

    private final FirebaseStorage storage;
    private final String[] segments;

    StorageReference(FirebaseStorage storage, String[] segments) {
        this.storage = storage;
        this.segments = segments;
    }

    /** A reference below this one; path may hold several '/'-separated segments. */
    public StorageReference child(String path) {
        if (path == null) {
            throw new IllegalArgumentException("path must not be null");
        }
        List<String> all = new ArrayList<String>();
        for (String s : segments) {
            all.add(s);
        }
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                all.add(s);
            }
        }
        return new StorageReference(storage, all.toArray(new String[0]));
    }

    /** The last path segment; empty for the root. */
    public String getName() {
        return segments.length == 0 ? "" : segments[segments.length - 1];
    }

    /** The full path, e.g. "/resource/a.mp3"; "/" for the root. */
    public String getPath() {
        StringBuilder sb = new StringBuilder();
        for (String s : segments) {
            sb.append('/').append(s);
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    /** Copies the stored file to destination on a worker thread, reporting progress per chunk. */
    public FileDownloadTask getFile(final File destination) {
        final FileDownloadTask task = new FileDownloadTask();
        final File source = localFile();
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                if (!source.isFile()) {
                    task.setException(notFound(source));
                    return;
                }
                long total = source.length();
                long done = 0;
                try {
                    File parent = destination.getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.isDirectory()) {
                        parent.mkdirs();
                    }
                    InputStream in = new FileInputStream(source);
                    try {
                        OutputStream out = new FileOutputStream(destination);
                        try {
                            byte[] buf = new byte[CHUNK_SIZE];
                            int n;
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                                done += n;
                                task.postProgress(done, total);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    task.setException(e);
                    return;
                }
                task.setResult(task.snapshot(done, total));
            }
        });
        return task;
    }

    /** Name and size of the stored file; fails when it does not exist. */
    public Task<StorageMetadata> getMetadata() {
        // This completes before returning, using the local file's length as the size, whereas
        // Firebase fetches metadata over the network and completes the task later.
        Task<StorageMetadata> task = new Task<StorageMetadata>();
        File source = localFile();
        if (source.isFile()) {
            task.setResult(new StorageMetadata(getName(), source.length()));
        } else {
            task.setException(notFound(source));
        }
        return task;
    }

    @Override
    public String toString() {
        return "stub-storage:" + getPath();
    }

    private File localFile() {
        File f = storage.rootFolder();
        for (String s : segments) {
            f = new File(f, s);
        }
        return f;
    }

    private StorageException notFound(File source) {
        return new StorageException("Object does not exist at location: " + getPath()
                + " (no file " + source.getPath() + ")");
    }
}
