/*
 * begin opens the ".lock" file next to the given file, creating it if needed, and blocks until it
 * holds an exclusive lock on its channel. end releases the lock and closes the file.
 */
package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

// Holds a lock on a file beside the given one while the preferences are read or written, so that processes take turns.
class FileProcessLock extends ProcessLock {
    private final File file;
    private RandomAccessFile access;
    private FileLock lock;

    FileProcessLock(File file) {
        this.file = file;
    }

    @Override
    public void begin() throws IOException {
        // The lock file's path is the given path plus ".lock"; for example, prefs.xml gives
        // prefs.xml.lock.
        access = new RandomAccessFile(file.getPath() + ".lock", "rw");
        // FileChannel.lock blocks until it holds an exclusive lock on the whole file.
        lock = access.getChannel().lock();
    }

    @Override
    public void end() throws IOException {
        try {
            if (lock != null) {
                lock.release();
            }
        } finally {
            lock = null;
            if (access != null) {
                access.close();
            }
            access = null;
        }
    }
}
