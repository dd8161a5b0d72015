package app.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Immutable singly linked list used for hash buckets. Behaves like stack, but doesn't allow change in place.
 */
final class PersistentList<E> implements Iterable<E> {
  /**
   * Holds no element, so this one shared instance serves every element type.
   */
  private static final PersistentList<Object> EMPTY =
    new PersistentList<Object>();

  /** When depth == 0, head/tail are null */
  final E head;
  final PersistentList<E> tail;
  private final int depth;


  private PersistentList() {
    this.depth = 0;
    this.head = null;
    this.tail = null;
  }

  private PersistentList(E head, PersistentList<E> tail) {
    this.head = head;
    this.tail = tail;
    // depth counts elements: the empty terminal node is 0 and each prepend adds 1.
    this.depth = tail.depth + 1;
  }

  /**
   * The unchecked cast cannot misread an element because the empty list has none.
   */
  public static <E> PersistentList<E> empty() {
    //noinspection unchecked
    return (PersistentList<E>) EMPTY;
  }

  private Iterator<E> iteratorAt(int index) {
    return new ListIterator<E>(nodeAt(index));
  }

  /**
   * Remove the first occurrence of `value` and return a new list.
   */
  private PersistentList<E> removeValue(Object value) {
    // An unchanged suffix is shared rather than copied.
    if (depth == 0) {
      return this;
    }
    if (head.equals(value)) {
      return tail;
    }
    PersistentList<E> newTail = tail.removeValue(value);
    // Returning this when nothing was removed lets callers detect "no change" by reference.
    if (newTail == tail) {
      return this;
    }
    return new PersistentList<E>(head, newTail);
  }

  /**
   * Recurses down to the node in the given position.
   * Throws IndexOutOfBoundsException if index < 0 || index > depth.
   */
  private PersistentList<E> nodeAt(int index) {
    // index == depth is allowed and yields the empty terminal node.
    if (index < 0 || index > depth) {
      throw new IndexOutOfBoundsException();
    }
    if (index == 0) {
      return this;
    }
    return tail.nodeAt(index - 1);
  }

  /**
   * Removes by equality, not position: with equal elements, the first one is removed.
   */
  public PersistentList<E> removeAt(int index) {
    return removeValue(get(index));
  }

  public E get(int index) {
    if (index < 0 || index > depth) {
      throw new IndexOutOfBoundsException();
    }
    try {
      return iteratorAt(index).next();
    } catch (NoSuchElementException e) {
      throw new IndexOutOfBoundsException("Index: " + index);
    }
  }

  @Override
  public Iterator<E> iterator() {
    return iteratorAt(0);
  }

  /**
   * O(1); the new node shares this list as its tail.
   */
  public PersistentList<E> prepend(E element) {
    return new PersistentList<E>(element, this);
  }

  public int size() {
    return depth;
  }

  private final static class ListIterator<E> implements Iterator<E> {
    private PersistentList<E> node;

    public ListIterator(PersistentList<E> node) {
      this.node = node;
    }

    @Override
    public boolean hasNext() {
      // Stops at the empty terminal node, whose head and tail are null.
      return node.depth > 0;
    }

    @Override
    public E next() {
      E value = node.head;
      node = node.tail;
      return value;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
