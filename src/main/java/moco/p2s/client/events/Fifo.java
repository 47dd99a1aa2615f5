/*
 * Unbounded first-in first-out queue backed by a linked list; put, pop and hasNext each lock on
 * that list.
 */
package moco.p2s.client.events;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Non-blocking FIFO queue; pop returns null when the queue is empty.
 */
public class Fifo<T> implements Iterator<T>, Iterable<T>, Serializable {

	private static final long serialVersionUID = 1959895903754705846L;
	private LinkedList<T> list;

	public Fifo() {
		list = new LinkedList<T>();
	}

	public void put(T m) {
		synchronized (list) {
			list.addLast(m);
		}
	}

	public T pop() {
		synchronized (list) {
			if (list.isEmpty()) {
				return null;
			}
			T first = list.getFirst();
			list.removeFirst();
			return first;
		}
	}

	public synchronized boolean hasNext() {
		synchronized (list) {
			return !list.isEmpty();
		}
	}

	/**
	 * Unlike pop, this takes no lock, and LinkedList.removeFirst throws NoSuchElementException on
	 * an empty list.
	 */
	public T next() {
		return list.removeFirst();
	}

	public void remove() {
		throw new UnsupportedOperationException("Remove not possible");

	}

	/**
	 * The queue is its own iterator, so a for-each loop removes every element it visits.
	 */
	public Iterator<T> iterator() {
		return this;
	}

}
