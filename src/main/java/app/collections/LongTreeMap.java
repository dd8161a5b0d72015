/*
 * Immutable sorted map from long keys to values, where put returns a new tree that shares
 * unchanged subtrees with the old one. Each node stores its key as an offset from its parent's
 * absolute key, so get and put subtract the current key at every step down. Any rotation in
 * balance must rewrite the offsets of the nodes it moves. One size-zero sentinel stands for every
 * empty subtree.
 */
package app.collections;

/**
 * Persistent balanced binary tree keyed by long values. Each node stores its key relative to
 * the key of its parent.
 */
final class LongTreeMap<V> {
  /**
   * Shared empty tree with null children. Every leaf points at it, and loops stop on size 0 before
   * reading those children.
   */
  static final LongTreeMap<Object> EMPTY = new LongTreeMap<Object>();

  /**
   * The number of nodes in the subtree. The empty sentinel is 0.
   */
  private final int size;
  /**
   * Offset from the parent's absolute key. At the root it is the absolute key itself, because get
   * compares the caller's key with it unchanged.
   */
  private final long key;
  private final V value;

  private final LongTreeMap<V> left;
  private final LongTreeMap<V> right;

  private LongTreeMap() {
    this.size = 0;
    this.key = 0;
    this.value = null;
    this.left = null;
    this.right = null;
  }

  private LongTreeMap(long key, V value, LongTreeMap<V> left, LongTreeMap<V> right) {
    this.key = key;
    this.value = value;
    this.left = left;
    this.right = right;
    this.size = left.size + 1 + right.size;
  }

  /** Rotates when one subtree has at least five times as many nodes as the other. */
  private static <V> LongTreeMap<V> balance(long key, V value,
                                            LongTreeMap<V> left, LongTreeMap<V> right) {
    // Trees of zero or one node are never rotated. Otherwise the ratio test also fires when one
    // side is empty and the other has two or more nodes, since any size is at least 0 times 5.
    if (left.size + right.size > 1) {
      LongTreeMap<V> grandL;
      LongTreeMap<V> grandR;
      if (left.size >= right.size * 5) {  // Left tree is too large
        grandL = left.left;
        grandR = left.right;
        // Single rotation that lifts left to the root. Example with key 10, left.key -6 (absolute
        // 4) and grandR.key 3 (absolute 7): the new root gets offset 4, the old root gets 6
        // relative to it (absolute 10), and grandR gets 3 - 6 = -3 relative to the old root, which
        // is absolute 7 again.
        if (grandR.size < grandL.size * 2) {
          long leftKey = left.key;
          return new LongTreeMap<V>(leftKey + key, left.value,
                                    grandL,
                                    new LongTreeMap<V>(-leftKey, value,
                                                       grandR.withKey(grandR.key + leftKey),
                                                       right));
        } else {
          long grandRKey = grandR.key;
          return new LongTreeMap<V>(left.key + grandRKey + key, grandR.value,
                                    new LongTreeMap<V>(
                                        -grandRKey, left.value,
                                        grandL, grandR.left.withKey(grandR.left.key + grandRKey)),
                                    new LongTreeMap<V>(
                                        -left.key - grandR.key, value,
                                        grandR.right.withKey(grandR.right.key + grandR.key + left.key),
                                        right));
        }
      } else if (right.size >= left.size * 5) {  // Right tree is too large
        grandL = right.left;
        grandR = right.right;
        if (grandL.size < grandR.size * 2) {
          long rightKey = right.key;
          return new LongTreeMap<V>(rightKey + key, right.value,
                                    new LongTreeMap<V>(-rightKey, value, left,
                                                       grandL.withKey(grandL.key + rightKey)),
                                    grandR);
        } else {
          long grandLKey = grandL.key, rightKey = right.key;
          return new LongTreeMap<V>(
              grandLKey + rightKey + key, grandL.value,
              new LongTreeMap<V>(
                  -rightKey - grandLKey, value,
                  left, grandL.left.withKey(grandL.left.key + grandLKey + rightKey)),
              new LongTreeMap<V>(
                  -grandL.key, right.value,
                  grandL.right.withKey(grandL.right.key + grandL.key),
                  grandR));
        }
      }
    }

    return new LongTreeMap<V>(key, value, left, right);
  }

  /**
   * Returning this when neither child changed lets put hand back the very same tree, so a no-op
   * put can be detected by identity.
   */
  private LongTreeMap<V> rebuild(LongTreeMap<V> newLeft, LongTreeMap<V> newRight) {
    if (newLeft == left && newRight == right) {
      return this;
    } else {
      return balance(key, value, newLeft, newRight);
    }
  }

  private LongTreeMap<V> withKey(long newKey) {
    if (size == 0 || newKey == key) {
      return this;
    } else {
      return new LongTreeMap<V>(newKey, value, left, right);
    }
  }

  /**
   * The key argument is rebased onto each visited node. Example: root key 10 with a left child at
   * offset -4 (absolute 6). Looking up 6 goes left and becomes -4, which then matches.
   */
  V get(long key) {
    LongTreeMap<V> currentNode = this;
    while (currentNode.size != 0) {
      final long currentKey = currentNode.key;
      if (key < currentKey) {
        currentNode = currentNode.left;
      } else if (key > currentKey) {
        currentNode = currentNode.right;
      } else {
        return currentNode.value;
      }
      key -= currentKey;
    }
    return null;
  }

  /**
   * The key is relative to this node, as in get. An equal key with the same value reference
   * returns this. A different value replaces only this node and keeps its offset and children.
   */
  LongTreeMap<V> put(long key, V value) {
    if (size == 0) {
      return new LongTreeMap<V>(key, value, this, this);
    }
    long currentKey = this.key;
    LongTreeMap<V> result;
    if (key < currentKey) {
      result = rebuild(
          left.put(key - currentKey, value), right);
    } else if (key > currentKey) {
      result = rebuild(
          left, right.put(key - currentKey, value));
    } else if (value == this.value) {
      result = this;
    } else {
      result = new LongTreeMap<V>(key, value, left, right);
    }
    return result;
  }
}
