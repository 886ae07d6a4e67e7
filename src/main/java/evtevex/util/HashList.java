/*
 * Keeps an ArrayList together with a chained hash table of 16384 buckets, so contains and
 * containsAll look in one bucket instead of scanning the list. Each mutating override updates the
 * table alongside the list, while the collection constructor, retainAll and removeIf rebuild it
 * from the list. A value that occurs several times has a single entry whose count holds the number
 * of extra copies, so the entry is unlinked only when its last copy goes.
 */
package evtevex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Predicate;

public class HashList<E> extends ArrayList<E> {
	/**
	 * Serves as the bit mask and, plus one, as the table length; since it is 2^14 - 1, masking any
	 * hash, negative ones included, gives 0 to 16383.
	 */
	private static final int HASH_TABLE_SIZE = 16383;

	private Entry[] hashArray = new Entry[HASH_TABLE_SIZE + 1];

	public HashList() {
		super();
	}

	public HashList(int initialCapacity) {
		super(initialCapacity);
	}

	public HashList(Collection<? extends E> c) {
		super(c);
		// super(c) fills the list without going through add, so the table is built here from the
		// copied elements.
		rebuildHashTable();
	}

	@Override
	public boolean add(E element) {

		addToHashTable(element);

		return super.add(element);
	}

	@Override
	public void add(int index, E element) {

		addToHashTable(element);

		super.add(index, element);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {

		for (E element : c) {
			addToHashTable(element);
		}

		return super.addAll(c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {

		for (E element : c) {
			addToHashTable(element);
		}

		return super.addAll(index, c);
	}

	@Override
	public E remove(int index) {

		if (index > -1 && index < size()) {
			// The element is read before removal; an out-of-range index skips the table and lets
			// super.remove throw.
			removeFromHashTable(get(index));
		}

		return super.remove(index);
	}

	@Override
	public boolean remove(Object o) {

		removeFromHashTable(o);

		return super.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {

		for (Object o : c) {
			// Each call lowers the count or unlinks the entry, so looping until contains is false
			// clears every copy, as super.removeAll does in the list.
			while (contains(o)) {
				removeFromHashTable(o);
			}
		}

		return super.removeAll(c);
	}

	@Override
	public boolean contains(Object elem) {

		for (Entry entry = hashArray[indexFor(hash(elem))]; entry != null; entry = entry.next) {

			if (entry.equals(elem)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean containsAll(Collection<?> c) {

		Iterator<?> itr = c.iterator();

		while (itr.hasNext()) {

			if (!contains(itr.next())) {
				return false;
			}
		}

		return true;
	}

	@Override
	protected void removeRange(int fromIndex, int toIndex) {

		// Elements are read before super.removeRange shifts them away.
		for (int i = fromIndex; i < toIndex; i++) {
			removeFromHashTable(get(i));
		}

		super.removeRange(fromIndex, toIndex);
	}

	@Override
	public void clear() {

		super.clear();
		hashArray = new Entry[HASH_TABLE_SIZE + 1];
	}

	@Override
	public E set(int index, E element) {

		E old = super.set(index, element);
		removeFromHashTable(old);
		addToHashTable(element);
		return old;
	}

	@Override
	public boolean retainAll(Collection<?> c) {

		boolean changed = super.retainAll(c);
		// The superclass drops elements without calling the overridden remove methods, so the
		// table is rebuilt from what remains.
		rebuildHashTable();
		return changed;
	}

	@Override
	public boolean removeIf(Predicate<? super E> filter) {

		boolean changed = super.removeIf(filter);
		rebuildHashTable();
		return changed;
	}

	private void rebuildHashTable() {

		hashArray = new Entry[HASH_TABLE_SIZE + 1];
		for (E element : this) {
			addToHashTable(element);
		}
	}

	private void addToHashTable(Object element) {

		int h = hash(element);
		int index = indexFor(h);

		if (hashArray[index] == null) {

			hashArray[index] = new Entry(element, h);

		} else {

			Entry temp = hashArray[index];

			// Stops on the matching entry or on the chain's tail, where a new entry is appended
			// when nothing matched.
			while (temp.next != null && !temp.equals(element)) {
				temp = temp.next;
			}

			if (temp.equals(element)) {
				// count is 0 for the first copy, so two adds of one value leave count 1.
				temp.count++;
			} else {
				temp.next = new Entry(element, h);
			}

		}
	}

	private void removeFromHashTable(Object element) {

		int index = indexFor(hash(element));

		if (hashArray[index] != null) {

			Entry temp = hashArray[index];
			Entry oldEntry = temp;

			while (temp.next != null && !temp.equals(element)) {
				oldEntry = temp;
				temp = temp.next;
			}

			if (temp.equals(element)) {

				// For example, count 1 drops to 0 and the entry stays; a later removal at count 0
				// unlinks it.
				if (temp.count > 0) {

					temp.count--;

				} else {

					if (temp == hashArray[index]) {
						hashArray[index] = temp.next;

					} else {
						oldEntry.next = temp.next;
					}
				}
			}
		}
	}

	private static int hash(Object o) {

		return o == null ? 0 : o.hashCode();
	}

	private static int indexFor(int hash) {

		// For example, hash 20000 & 16383 gives bucket 3616.
		return hash & HASH_TABLE_SIZE;
	}

	private class Entry<E> implements Cloneable {

		E element;
		int count;

		final int hash;
		Entry next;

		public Entry(E element, int hash) {

			this.element = element;
			this.hash = hash;
		}

		@Override
		public boolean equals(Object o) {

			// Compares against the searched value itself rather than another Entry, so null
			// matches a null element.
			return (element == o) || (element != null && element.equals(o));
		}

		@Override
		public Object clone() {

			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError();
			}
		}
	}
}
