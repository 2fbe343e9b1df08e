package com.apptimize;

import java.util.ArrayList;

/**
 * A fixed sized ring buffer which overwrites the oldest entries once it is full.
 *
 * @param <T>
 */
public class RingBuffer<T> {

    private Object items[];
    private boolean full = false;
    private int index = 0;

    /**
     * @param capacity
     */
    public RingBuffer(int capacity) {
        items = new Object[capacity];
    }

    /**
     * @param object
     */
    public synchronized void add(final T object) {
        items[index] = object;
        index++;
        if (index == items.length ) {
            this.full = true;
            index = 0;
        }
    }

    /**
     * Returns the buffered entries from oldest to newest.
     *
     * @return
     */
    public synchronized ArrayList<T> toList() {
        ArrayList<T> ordered = new ArrayList<T>();

        //Anything gets added at write index, but unless we are full - read index is 0.
        if ( !full ||  index == 0 ) {
            final int count = (full) ?  items.length : index;
            for ( int i=0;i!=count;i++ ) {
                ordered.add((T)items[i]);
            }
            return ordered;
        }

        //Add till full
        int read = index;
        while (true) {

            if ( read == index-1) {
                break;
            }
            else if ( read == items.length ) {
                read = 0;
                if ( read == index-1)
                    break;
            }

            ordered.add((T)items[read]);
            read++;
        }

        //Finish cycle
        ordered.add((T)items[index-1]);
        return ordered;
    }

    /**
     * Resets the write position; the stored references are kept until overwritten.
     */
    private synchronized void reset() {
        index = 0;
        full = false;
    }


    /**
     * Returns the buffered entries from oldest to newest and empties the buffer.
     */
    public synchronized ArrayList<T> getAll() {
        return drain();
    }

    public synchronized ArrayList<T> drain() {
        ArrayList<T> ordered = toList();
        reset();
        return ordered;
    }

}
