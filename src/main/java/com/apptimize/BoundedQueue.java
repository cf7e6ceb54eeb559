/*
 * Thread-safe FIFO that holds at most capacity items by dropping the oldest on overflow; drain
 * returns the contents in order and empties the queue.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class BoundedQueue<E> {
    private final int capacity;
    private final LinkedList<E> items = new LinkedList<E>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(E item) {
        // Example: with capacity 3 holding a, b, c, adding d drops a and leaves b, c, d.
        if (items.size() == capacity) {
            items.removeFirst();
        }
        items.add(item);
    }

    synchronized List<E> drain() {
        List<E> drained = new ArrayList<E>(items);
        items.clear();
        return drained;
    }
}
