package com.mc.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mc.framework.db.AbstractDomain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A list adapter that keeps its items in an internal list and leaves the creation and filling
 * of the row views to subclasses.
 * <p>
 * Subclasses implement {@link #createView(ViewGroup, Object)} to create a new row view when no
 * view can be recycled and {@link #fillView(View, Object)} to fill in the data of an item.
 * <p>
 * This class also implements the {@link Iterable} interface so that you can for example substitute
 * for-loops like (1) with (2).
 * <pre>
 * (1) for(Foo foo: adapter.getList()) {
 *        System.out.println(foo.toString());
 *     }
 * (2) for(Foo foo: adapter) {
 *        System.out.println(foo.toString());
 *     }
 * </pre>
 */
public abstract class CustomViewListAdapter<T> extends BaseAdapter implements Iterable<T> {
	/**
	 * Holds the adapter's own items; the collection and varargs constructors copy their arguments
	 * in, so later changes to the caller's collection do not show here.
	 */
	private ArrayList<T> mValues;
	private LayoutInflater layoutInflater;
	/** Lock used at modification of adapter data. */
	private Object mLock;

	public CustomViewListAdapter() {
		mValues = new ArrayList<T>();
		mLock = new Object();
	}

	public CustomViewListAdapter(Collection<T> collection) {
		this();
		mValues.addAll(collection);
	}

	public CustomViewListAdapter(T... values) {
		this();
		mValues.addAll(Arrays.asList(values));
	}

	/**
	 * Implements {@link Iterable} so that you can substitutes
	 * for-loops like:
	 * <pre>
	 * for(Foo foo: adapter.getList()) {
	 *    System.out.println(foo.toString());
	 * }
	 * </pre>
	 * with
	 * <pre>
	 * for(Foo foo: adapter) {
	 *    System.out.println(foo.toString());
	 * }
	 * </pre>
	 * @return an iterator over the elements
	 */
	@Override
	public Iterator<T> iterator() {
		// The iterator runs on the live list without the lock, so modifying the adapter while
		// iterating throws a ConcurrentModificationException.
		return mValues.iterator();
	}

	/**
	 * This method sorts the data the adapter contains and does the {@link #notifyDataSetChanged()} automatically.
	 * @param comparator The Comparator used to sort entries.
	 * @see java.util.Collections#sort(List, Comparator)
	 */
	public void sort(Comparator<T> comparator) {
		// Sorting and notifying happen under one lock, so no other locked mutation can interleave
		// between them.
		synchronized (mLock) {
			Collections.sort(mValues, comparator);
			notifyDataSetChanged();
		}
	}

	/**
	 * Sorts the data by its natural order if the items are {@link Comparable}
	 * and does the {@link #notifyDataSetChanged()} automatically.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sort() {
		synchronized (mLock) {
			// Only the first item is checked for Comparable; a mixed list can still throw
			// ClassCastException during the sort. An empty list is left unsorted and no
			// notification is sent.
			if (mValues.size() > 0 && mValues.get(0) instanceof Comparable) {
				Collections.sort((List) mValues);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * return the set number of items in the internal data representation
	 * @return number of items
	 */
	@Override
	public int getCount() {
		return mValues.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 *
	 * @param position Position of the item whose data we want within the adapter's data set.
	 * @return The data at the specified position.
	 */
	@Override
	public T getItem(int position) {
		return mValues.get(position);
	}

	/**
	 * Returns the id of the item if it is an {@link AbstractDomain}, otherwise 0.
	 * @param position The position of the item within the adapter's data set whose row id we want.
	 * @return The id of the item at the specified position.
	 */
	@Override
	public long getItemId(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to size minus one, like
		// getItem.
		T item = getItem(position);
		if (item instanceof AbstractDomain) {
			AbstractDomain do_ = (AbstractDomain) item;
			return do_.getId();
		}
		// Items that are not domain objects all share id 0, so ids are unique only for domain
		// items.
		return 0;
	}

	/**
	 * {@inheritDoc}.
	 * Creates a new view with {@link #createView(ViewGroup, Object)} if no view is given for recycling
	 * and fills it with {@link #fillView(View, Object)}.
	 * It is not necessary to override this method in subclasses.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		// createView runs only for a new row; fillView must set every displayed field, because
		// recycled views still show an earlier item's data.
		if (convertView == null)
			convertView = createView(parent, item);
		fillView(convertView, item);
		return convertView;
	}

	/**
	 * The helper method for {@link #getView(int, View, ViewGroup)}, called when no view can be recycled.
	 * Use either a {@link LayoutInflater} to inflate a layout xml or create the view in code.
	 * <p>
	 * Obviously for performance critical applications you should cache children found with {@link View#findViewById(int)}.
	 * Also see <a href="https://developer.android.com/training/improving-layouts/smooth-scrolling.html#ViewHolder">improving-layouts/smooth-scrolling.html</a>
	 * @param parent the parent (or listView) of the newly created view
	 * @param item   the item the view is created for, can be used to select different layouts based on entity properties
	 * @return the newly created view for one row
	 */
	public abstract View createView(ViewGroup parent, T item);

	/**
	 * Fills the displayed information for a single item of data into the given view.
	 *
	 * @param convertView the View returned by createView(ViewGroup, Object) or a recycled one
	 * @param item        the corresponding Item
	 */
	public abstract void fillView(View convertView, T item);

	/**
	 * Adds the specified object at the end of the array.
	 *
	 * @param object The object to add at the end of the array.
	 */
	public void add(T object) {
		synchronized (mLock) {
			mValues.add(object);
			notifyDataSetChanged();
		}
	}

	/**
	 * Inserts the specified object at the specified position in the array.
	 *
	 * @param object The object to insert.
	 * @param index  index at which the specified element is to be inserted
	 */
	public void add(int index, T object) {
		synchronized (mLock) {
			// The index must be between 0 and size inclusive, otherwise ArrayList throws
			// IndexOutOfBoundsException.
			mValues.add(index, object);
			notifyDataSetChanged();
		}
	}

	/**
	 * Adds the specified Collection at the end of the array.
	 *
	 * @param collection The Collection to add at the end of the array.
	 */
	public void addAll(Collection<? extends T> collection) {
		synchronized (mLock) {
			mValues.addAll(collection);
			notifyDataSetChanged();
		}
	}

	/**
	 * Adds the specified collection at the specified position in the array.
	 *
	 * @param index      index at which to insert the first element from the specified collection
	 * @param collection The Collection to insert.
	 */
	public void addAll(int index, Collection<? extends T> collection) {
		synchronized (mLock) {
			mValues.addAll(index, collection);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns true if this list contains the specified element
	 *
	 * @param object element whose presence in this list is to be tested
	 * @return true if this list contains the specified element
	 */
	public boolean contains(Object object) {
		// Read-only queries like this one and containsAll skip the lock taken by the mutators.
		return mValues.contains(object);
	}

	/**
	 * Returns true if this list contains all of the elements in the specified collection.
	 *
	 * @return true if this list contains the specified elements.
	 */
	public boolean containsAll(Collection<?> elements) {
		return mValues.containsAll(elements);
	}

	/**
	 * Remove the item at the specified position.
	 *
	 * @param index the position in the list of the data item to remove.
	 * @return the removed item.
	 */
	public T remove(int index) {
		synchronized (mLock) {
			T elem = mValues.remove(index);
			notifyDataSetChanged();
			return elem;
		}
	}

	/**
	 * Remove a particular item from the list of data.
	 *
	 * @param object The data item to remove.
	 * @return True if the data item was removed from the set, false if it did
	 * not exist to be removed.
	 */
	public boolean remove(Object object) {
		synchronized (mLock) {
			// Only the first equal element is removed, and the notification is sent only when
			// something changed.
			if (mValues.remove(object)) {
				notifyDataSetChanged();
				return true;
			}
			return false;
		}
	}

	/**
	 * Removes every element equal to any member of c and notifies only if at least one was
	 * removed.
	 */
	public boolean removeAll(Collection<?> c) {
		synchronized (mLock) {
			if (mValues.removeAll(c)) {
				notifyDataSetChanged();
				return true;
			}
			return false;
		}
	}

	/**
	 * Remove all elements from the data set.
	 */
	public void clear() {
		synchronized (mLock) {
			mValues.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the number of items stored in the internal array.
	 * Same as getCount()
	 *
	 * @return number of items in the internal array.
	 */
	public int size() {
		return mValues.size();
	}

	/**
	 * providing direct access to the internal arraylist might lead to unintended side effects.
	 * <p>
	 * so rather do a clone()
	 *
	 * @return A copy of the currently stored Items
	 */
	@SuppressWarnings("unchecked")
	public List<T> getList() {
		// This is a shallow copy: the list itself is new, but the items are shared with the
		// adapter.
		return (List<T>) mValues.clone();
	}

	/**
	 * An easy way to get to the LayoutInflater Object in createView
	 */
	public LayoutInflater getLayoutInflater(View view) {
		// The inflater is cached from the first view's context and is reused for every later call,
		// whatever view is passed then.
		if (layoutInflater == null)
			layoutInflater = (LayoutInflater) view.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		return layoutInflater;
	}
}
