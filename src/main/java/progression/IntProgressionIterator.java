/*
 * Walks a progression whose last value already lies on the step grid, and returns values until it
 * has returned that last one.
 */
package progression;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator<Integer> {

  public final int finalElement;
  public boolean hasNext;
  public int nextValue;
  public final int step;

  public IntProgressionIterator(int first, int last, int step) {
    this.step = step;
    this.finalElement = last;
    this.hasNext = this.step > 0 ? first <= last : first >= last;
    // An empty range starts at finalElement with hasNext false, so the first call to next() throws
    // NoSuchElementException.
    this.nextValue = hasNext ? first : finalElement;
  }

  @Override
  public boolean hasNext() {
    return hasNext;
  }

  @Override
  public Integer next() {
    return nextValue();
  }

  public int nextValue() {
    int value = nextValue;
    // Reaching finalElement by equality ends the walk. This relies on last being reachable from
    // first in whole steps, and step is never added past it, so a last value of Integer.MAX_VALUE
    // does not overflow.
    if (value == finalElement) {
      if (!hasNext) throw new NoSuchElementException();
      hasNext = false;
    } else
      nextValue = value + step;
    return value;
  }

  @Override
  public void remove() {
    throwReadOnly();
  }

  public void throwReadOnly() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }
}
