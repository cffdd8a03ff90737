package cysalio;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * An insertion-ordered map over a doubly linked list, with linear-scan lookups. The iterators it
 * hands out are tracked so that remove() can move them past a removed entry.
 */
public class IterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
  public Entry<K, V> head;
  public Entry<K, V> tail;
  /**
   * Weak keys let an iterator drop out of tracking once nothing references it, with no explicit
   * unregister.
   */
  public WeakHashMap<SupportRemove<K, V>, Boolean> iterators = new WeakHashMap<>();

  public int size = 0;

  /**
   * Returns stored entry corresponding {@code k} or {@code null}.
   *
   * @param k k
   * @return entry
   */
  protected Entry<K, V> find(K k) {
    Entry<K, V> entry = head;
    // A null stored key makes this throw. A null argument simply matches nothing.
    while (entry != null && !entry.key.equals(k)) {
      entry = entry.next;
    }
    return entry;
  }

  public final SafeIterator safeIterator() {
    SafeIterator iterator = new SafeIterator();
    iterators.put(iterator, Boolean.FALSE);
    return iterator;
  }

  /**
   * If the specified key is not already associated with a value, associate it
   * with the given value. This is equivalent to
   * <pre>
   * if (!map.containsKey(key))
   *   return map.put(key, value);
   * else
   *   return map.get(key);
   * </pre>
   *
   * @param key   key with which the specified value is to be associated
   * @param value value to be associated with the specified key
   * @return the value already associated with the specified key, or
   * {@code null} if there was none
   */
  public V putIfAbsent(K key, V value) {
    // An existing value is never replaced. The found value is returned even if it is null, so a
    // null return does not prove the key was absent.
    Entry<K, V> current = find(key);

    if (current != null) {
      return current.value;
    }

    addEntry(key, value);

    return null;
  }

  protected final Entry<K, V> addEntry(K key, V v) {
    Entry<K, V> newEntry = new Entry<>(key, v);
    ++size;

    // An empty list is recognized by tail being null. Head and tail then both point at the single
    // entry.
    if (tail == null) {
      head = newEntry;
      tail = head;
      return newEntry;
    }

    tail.next = newEntry;
    newEntry.previous = tail;
    tail = newEntry;

    return newEntry;
  }

  /**
   * Removes the mapping for a key from this map if it is present.
   *
   * @param k key whose mapping is to be removed from the map
   * @return previous value associated with specified key, or {@code null}
   * if there was no mapping for key.  A {@code null} return can
   * also indicate that the map previously associated
   * {@code null} with the key, if the implementation supports
   * null values.
   */
  public V remove(K k) {
    Entry<K, V> toRemove = find(k);

    if (toRemove == null) {
      return null;
    }

    --size;

    // Iterators are told before unlinking, while the entry still has its neighbours, so they can
    // step past it.
    if (!iterators.isEmpty()) {
      for (SupportRemove<K, V> supportRemove : iterators.keySet()) {
        supportRemove.remove(toRemove);
      }
    }

    if (toRemove.previous != null) {
      toRemove.previous.next = toRemove.next;
    } else {
      head = toRemove.next;
    }

    if (toRemove.next != null) {
      toRemove.next.previous = toRemove.previous;
    } else {
      tail = toRemove.previous;
    }

    toRemove.next = null;
    toRemove.previous = null;

    return toRemove.value;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }

    if (!(other instanceof IterableMap)) {
      return false;
    }
    IterableMap map = (IterableMap) other;

    // Entries are compared in order, so the same pairs inserted in a different order are not
    // equal.
    if (size != map.size) {
      return false;
    }

    Iterator<Map.Entry<K, V>> thisIterator = this.iterator();
    Iterator<Map.Entry<K, V>> thatIterator = map.iterator();

    while (thisIterator.hasNext() && thatIterator.hasNext()) {
      Map.Entry<K, V> thisNext = thisIterator.next();
      Map.Entry<K, V> thatNext = thatIterator.next();
      if ((thisNext == null && thatNext != null)
          || (thisNext != null && !thisNext.equals(thatNext))) {
        return false;
      }

    }

    return !thisIterator.hasNext() && !thatIterator.hasNext();
  }

  @Override
  public Iterator<Map.Entry<K, V>> iterator() {
    // The iterator is bounded by the current tail, so entries added after this call are not
    // visited.
    ForwardIterator<K, V> iterator = new ForwardIterator<>(head, tail);
    iterators.put(iterator, Boolean.FALSE);
    return iterator;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    Iterator<Map.Entry<K, V>> iterator = iterator();
    while (iterator.hasNext()) {
      sb.append(iterator.next().toString());
      if (iterator.hasNext()) {
        sb.append(", ");
      }
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Entry.
   *
   * @param <K> key
   * @param <V> value
   */
  public static final class Entry<K, V> implements Map.Entry<K, V> {
    final K key;
    final V value;

    Entry<K, V> next;
    public Entry<K, V> previous;

    Entry(K key, V value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
      if (o == this) {
        return true;
      }

      if (!(o instanceof Entry)) {
        return false;
      }

      Entry entry = (Entry) o;
      // This entry's key and value must be non-null, or equals throws.
      return key.equals(entry.key) && value.equals(entry.value);
    }

    @Override
    public final K getKey() {
      return key;
    }

    @Override
    public final V getValue() {
      return value;
    }

    @Override
    public final V setValue(V o) {
      // Entries are immutable. A key's value only changes by remove followed by a new add.
      throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
      return key + "=" + value;
    }
  }

  /**
   * Iterator that stays valid while entries are removed.
   */
  public final class SafeIterator implements SupportRemove<K, V>, Iterator {
    private Entry<K, V> current;
    private boolean atStart = true;

    @Override
    public final void remove(Entry<K, V> entry) {
      // Stepping back to the predecessor makes the next call land on the removed entry's
      // successor. With no predecessor, it restarts from head.
      if (entry == current) {
        current = current.previous;
        atStart = current == null;
      }
    }

    @Override
    public final boolean hasNext() {
      if (atStart) {
        return head != null;
      }
      return current != null && current.next != null;
    }

    @Override
    public final Object next() {
      if (atStart) {
        atStart = false;
        current = head;
      } else {
        current = current != null ? current.next : null;
      }

      return current;
    }
  }

  /**
   * Iterator
   *
   * @param <K> key
   * @param <V> value
   */
  static final class ForwardIterator<K, V> extends BaseIterator<K, V> {

    ForwardIterator(Entry<K, V> start, Entry<K, V> expectedEnd) {
      super(start, expectedEnd);
    }

    @Override
    final Entry<K, V> step(Entry<K, V> current) {
      return current.next;
    }

    @Override
    final Entry<K, V> stepBack(Entry<K, V> current) {
      return current.previous;
    }
  }

  /**
   * Iterator
   *
   * @param <K> key
   * @param <V> value
   */
  public static final class ReverseIterator<K, V> extends BaseIterator<K, V> {

    public ReverseIterator(Entry<K, V> start, Entry<K, V> expectedEnd) {
      super(start, expectedEnd);
    }

    @Override
    final Entry<K, V> step(Entry<K, V> current) {
      return current.previous;
    }

    @Override
    final Entry<K, V> stepBack(Entry<K, V> current) {
      return current.next;
    }
  }

  /**
   * Base iterator.
   *
   * @param <K> key
   * @param <V> value
   */
  abstract static class BaseIterator<K, V> implements SupportRemove<K, V>, Iterator {
    Entry<K, V> end;
    Entry<K, V> current;

    BaseIterator(Entry<K, V> start, Entry<K, V> expectedEnd) {
      this.end = expectedEnd;
      this.current = start;
    }

    @Override
    public boolean hasNext() {
      return current != null;
    }

    @Override
    public Object next() {
      Entry<K, V> result = current;
      current = nextEntry();
      return result;
    }

    @Override
    public final void remove(Entry<K, V> entry) {
      // Removing the last entry left in the range ends the iteration.
      if (end == entry && entry == current) {
        current = null;
        end = null;
      }

      // end is pulled back one entry so the range still ends on a live entry.
      if (end == entry) {
        end = stepBack(end);
      }

      // This runs after end is adjusted, so nextEntry checks against the new end.
      if (current == entry) {
        current = nextEntry();
      }
    }

    private Entry<K, V> nextEntry() {
      // A null end means the range is exhausted.
      if (current == end || end == null) {
        return null;
      }
      return step(current);
    }

    abstract Entry<K, V> step(Entry<K, V> current);

    abstract Entry<K, V> stepBack(Entry<K, V> current);
  }

  /**
   * Support remove.
   *
   * @param <K> key
   * @param <V> value
   */
  interface SupportRemove<K, V> {
    void remove(Entry<K, V> entry);
  }
}
