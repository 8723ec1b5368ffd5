package net.syralia.util;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * BlockingQueue blocks on get() when the queue is empty.
 *
 * <p>A queue has, potentially, a maximum size.  If this is specified,
 * put() throws FullException when the queue is full.  The queue will
 * handle objects in a FIFO manner.
 */
public class
BlockingQueue {
    //-----------------------------------------------------------------
    // CONSTANTS

    /**
     * Value of waitMillis meaning wait forever.
     */
    public static final long FOREVER = Long.MAX_VALUE;


    //-----------------------------------------------------------------
    // PROTECTED

    protected int maxSize = 0;

    /**
     * Holds the items in FIFO order; every access is made while holding this object's monitor.
     */
    protected LinkedList list = new LinkedList();


    //-----------------------------------------------------------------
    // PUBLIC

    /**
     * Thrown by get() in case of timeout.
     */
    public class
    TimeoutException extends RuntimeException {
        private TimeoutException() {}
    }


    /**
     * Thrown by put() when the queue is full.
     */
    public class
    FullException extends RuntimeException {
        private FullException() {}
    }


    /**
     * Create an unlimited length BlockingQueue.
     */
    public
    BlockingQueue() {
        // A maxSize of zero means the queue has no size limit.
        maxSize = 0;
    }


    /**
     * Create a BlockingQueue with a maximum size.
     */
    public
    BlockingQueue(int maxSize) {
        this.maxSize = maxSize;
    }


    /**
     * Throws FullException if the queue has been limited in size and
     * is full.
     */
    public synchronized void
    put(Object object) {
        // Rejects the item instead of blocking when the queue is full.
        if (maxSize != 0 && list.size() >= maxSize)
            throw new FullException();
        list.addLast(object);
        // Wakes one waiting get(); a single notify is enough because each put adds exactly one
        // item.
        notify();
    }


    /**
     * Will block if and until an object is available.
     *
     * @exception InterruptedException If there is no object to return
     *     and the thread is interrupted while waiting for one.
     */
    public synchronized Object
    get() throws InterruptedException {
        try {
            // Long.MAX_VALUE is the FOREVER case, which never sets an expiry time.
            return get(Long.MAX_VALUE);
        }
        catch (TimeoutException e) {
            // Reached only if the wait expires, which FOREVER should prevent.
            throw new InterruptedException(e.getMessage());
        }
    }


    /**
     * Will block if there is no object available in the queue.  If
     * waitMillis is zero and no object is in the queue it will
     * return immediately.
     *
     * @return the first object in the queue.
     * @exception TimeoutException if there is no object to return and
     *   the timeout expired while waiting for one.  Also thrown if
     *   waitMillis is zero and no object to return.
     * @exception InterruptedException if interrupted.
     */
    public synchronized Object
    get(long waitMillis) throws TimeoutException, InterruptedException {
        // FOREVER skips the addition, which would otherwise overflow the long.
        long expiration =
            (waitMillis == Long.MAX_VALUE) ? Long.MAX_VALUE :
                (System.currentTimeMillis() + waitMillis);

        try {
            if (list.size() == 0) {
                if (waitMillis == 0L)
                    throw new TimeoutException();
                // INVARIANT: We've been asked to block for some time.
                while (list.size() == 0) {
                    // Waits the full timeout again after each wakeup, so the expiry check below is
                    // what bounds the total wait.
                    wait(waitMillis);
                    // A wakeup that leaves the list empty, once time has run out, ends in a
                    // timeout.
                    if (System.currentTimeMillis() >= expiration) {
                        throw new TimeoutException();
                    }
                }
            }
            return list.removeFirst();
        }
        catch (NoSuchElementException e) {
            // This should have been caught above.  Here for paranoia.
            throw e;
        }
    }


    //-----------------------------------------------------------------
    // MISCELLANEOUS

    /**
     * Returns true if there are no objects in the queue.
     */
    public synchronized boolean
    isEmpty() {
        return (list.size() == 0);
    }


    /**
     * Returns the number of queued objects.
     */
    public synchronized int
    size() {
        return list.size();
    }
}
