package net.syralia.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fixed size buffer that overwrites its oldest entries when full.
 */
public class
CircularBuffer implements Iterator {

    private ArrayList buffer = null;
	/**
	 * fwa is the index of the oldest item; lwap1 is one past the newest. One slot is always left
	 * free.
	 */
	private int size = 0, fwa = 0, lwap1 = 0;
	private int current = -1;
	private boolean add = true;

    public
    CircularBuffer(int size)
    {
        if (size <= 0)
            throw new IllegalArgumentException("Circular Buffer size must be > 0");
        // The extra slot lets a full buffer be told apart from an empty one (fwa == lwap1). A
        // capacity of 3 uses 4 slots.
        this.size = size + 1;
        fwa = lwap1 = 0;
		add = true;
        buffer = new ArrayList(this.size);
    }

	public
	CircularBuffer(CircularBuffer src)
	{
		// Shares the same list; this is safe only because iterator() then replaces the source's
		// list.
		buffer = src.buffer;
		size = src.size;
		fwa = src.fwa;
		lwap1 = src.lwap1;
		current = src.current;
		add = src.add;
	}

    public synchronized void
    add(Object obj) {
		// Appends while the list is still growing, and overwrites slots once it has wrapped.
		if (add)
			buffer.add(obj);
		else
			buffer.set(lwap1, obj);
		lwap1 = (lwap1 + 1) % size;
		if (lwap1 == 0)
			add = false;
		// Once the write index catches up with the oldest item, that item is dropped.
		if (lwap1 == fwa)
		{
			fwa = (lwap1 + 1) % size;
			add = false;
		}
    }

	public synchronized void
	clear()
	{
	    buffer = new ArrayList(size);
		fwa = lwap1 = 0;
		add = true;
		current = -1;
	}

	public synchronized void
	removeOldest()
	{
		if (fwa != lwap1)
			fwa = (fwa + 1) % size;
	}

	public boolean
	isEmpty()
	{
		return (fwa == lwap1);
	}

	public int
	size()
	{
		// Wraps around; with 4 slots, fwa=3 and lwap1=1 give 1-3+4 = 2 items.
		return lwap1 >= fwa ? lwap1 - fwa : lwap1 - fwa + size;
	}

	/**
	 * Synchronized, and clears this list and returns an iterator
	 * over the contents.  Consumers can then iterate over the
	 * items on the iterator at leisure, safe in the knowledge that
	 * the CircularBuffer won't change under them.
	 */
	public synchronized Iterator
	iterator() {
		// Set on the source before copying so the copy starts at the oldest item.
		current = fwa;
		CircularBuffer ret = new CircularBuffer(this);
		// Replaces this buffer's list, leaving the copy as the only holder of the old one.
		clear();
		return ret;
	}


	// Iterator

	public boolean
	hasNext() {
		// Only copies returned by iterator() have a current position.
		if (current == -1)
			throw new IllegalStateException();
		return current != lwap1;
	}

	public Object
	next() {
		// Gives no end check; hasNext must be called first.
		int ret = current;
		current = (current + 1) % size;
		return buffer.get(ret);
	}

	public void
	remove() {
		throw new UnsupportedOperationException();
	}
}
