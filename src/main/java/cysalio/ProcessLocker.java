/*
 * Guards a section across processes with an exclusive lock on a named file in the app's
 * "process_lockers" directory, paired with an in-process ReentrantLock that release also unlocks.
 * Callers open the file channel with open, acquire the lock with lock, and undo both with release,
 * which closes the lock, channel and stream.
 */
package cysalio;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 文件锁
 */
public class ProcessLocker {
    /**
     * The Constant for log TAG
     */
    protected static final String TAG = "ProcessLocker";
    /**
     * Used as the file name inside process_lockers, so instances with the same name in different
     * processes contend for the same lock.
     */
    private final String lockName;
    private FileOutputStream lockStream;
    private FileChannel lockChannel;
    private FileLock fileLock;

    /**
     * In-process lock, released together with the file lock.
     */
    final ReentrantLock mutex = new ReentrantLock();

    /**
     * Instantiates a new process locker.
     *
     * @param lockName the lock name
     */
    public ProcessLocker(String lockName) {
        this.lockName = lockName;
    }

    /**
     * The file is only a lock target. Opening with append set to false truncates it, which does no
     * harm because its content is never read.
     */
    private static FileOutputStream openStream(Context context, String name) throws FileNotFoundException {
        String parentPath = "process_lockers";

        File dir = new File(context.getFilesDir(), parentPath);
        if (!dir.isDirectory()) {
            dir.mkdir();
            OcrHelper.setPermissions(dir.getPath(), 0771);
        }
        File file = new File(dir, name);
        // A createNewFile failure is ignored, since the FileOutputStream below either creates the
        // file or throws FileNotFoundException, which open turns into false.
        if (!file.isFile()) {
            try {
                file.createNewFile();
            } catch (Throwable t) {
                // continue
            }
        }
        FileOutputStream result = new FileOutputStream(file, false);
        OcrHelper.setPermissions(file.getPath(), 0660);
        return result;
    }

    /**
     * Release
     */
    public final void release() {
        // The steps run in reverse order of acquisition: lock, channel, stream. Each field is
        // nulled in finally, so release can be called again safely after a partial open or a
        // failure.
        if (fileLock != null) {
            try {
                fileLock.release();
            } catch (Throwable t) {
                // continue
            } finally {
                fileLock = null;
            }
        }
        if (lockChannel != null) {
            try {
                lockChannel.close();
            } catch (Throwable t) {
                // continue
            } finally {
                lockChannel = null;
            }
        }
        if (lockStream != null) {
            try {
                lockStream.close();
            } catch (Throwable t) {
                // continue
            } finally {
                lockStream = null;
            }
        }
        try {
            // Any failure from unlocking mutex is ignored, for example when the current thread
            // does not hold it.
            mutex.unlock();
        } catch (Throwable t) {
            // ignored
        }
    }

    /**
     * Open
     *
     * @param context context
     * @return true, if successful
     */
    final boolean open(Context context) {
        if (context == null) {
            return false;
        }
        try {
            lockStream = openStream(context, lockName);
            if (lockStream != null) {
                lockChannel = lockStream.getChannel();
            }
            return lockChannel != null;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Lock
     *
     * @return true, if successful
     */

    final boolean lock() {
        int lockTimeOut = 0;
        int maxLockWaitTime = Integer.MAX_VALUE;

        // Keeps polling every 100 ms until the lock is acquired.
        while (lockTimeOut <= maxLockWaitTime) {
            try {
                try {
                    // tryLock returns null while another process holds the lock, and an
                    // IOException is treated the same way. An OverlappingFileLockException, raised
                    // when this process already holds it, reaches the outer catch and makes lock
                    // return false.
                    fileLock = lockChannel.tryLock();
                } catch (IOException dummy) {
                    // ignored
                }
                if (fileLock != null) {
                    return true;
                }
                try {
                    Thread.sleep(100, 0);
                } catch (InterruptedException e) {
                    // continue
                }
            } catch (Throwable t) {
                // This also covers lock being called before a successful open, when lockChannel is
                // still null.
                return false;
            }
            // No int exceeds Integer.MAX_VALUE, and lockTimeOut wraps negative past it. The loop
            // therefore ends only by acquiring the lock or through the catch.
            lockTimeOut += 100;
        }
        return false;
    }
}
