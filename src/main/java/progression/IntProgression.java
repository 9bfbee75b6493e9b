/*
 * Describes an arithmetic run of ints from start by step and iterates it through
 * IntProgressionIterator. The constructor rejects a step of 0 or Integer.MIN_VALUE and moves
 * endInclusive to the last value the run actually reaches, so iteration can stop on equality.
 */
package progression;

import androidx.annotation.NonNull;

import java.util.Iterator;

public abstract class IntProgression implements Iterable<Integer> {

  public final int start, endInclusive;
  public final int step;

  public IntProgression(int start, int endInclusive, int step) {
    if (step == 0)
      throw new IllegalArgumentException("Step must be non-zero.");
    if (step == Integer.MIN_VALUE)
      throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");

    this.start = start;
    if (step > 0) {
      // For a positive step with end at or above start, the end is lowered by the difference of
      // the two values modulo step, each kept non-negative. For example, start 0, end 10, step 3
      // gives 10 - 1 = 9, so the run is 0, 3, 6, 9. An end below start is kept as it is, and the
      // run is empty.
      this.endInclusive = (endInclusive < start ? endInclusive : (
        (endInclusive % step < 0 ? endInclusive % step + step : endInclusive % step) -
          (start % step < 0 ? start % step + step : start % step)
      ) % step < 0 ? endInclusive - ((endInclusive % step < 0 ? endInclusive % step + step : endInclusive % step)
        - (start % step < 0 ? start % step + step : start % step)) % step - step : endInclusive - ((endInclusive %
        step < 0 ? endInclusive % step + step : endInclusive % step) - (start % step < 0 ? start % step + step : start %
        step)) % step);
    } else {
      if (step >= 0)
        throw new IllegalArgumentException("Step is zero.");
      // This mirrors the positive case for a negative step. Start 10, end 0, step -3 gives
      // mod(10,3)=1 and mod(0,3)=0, so the end rises by 1 to 1 and the run is 10, 7, 4, 1.
      this.endInclusive = (endInclusive > start ? endInclusive : (
        (start % -step < 0 ? start % -step -step : start % -step) -
          (endInclusive % -step < 0 ? endInclusive % -step -step : endInclusive % -step)
      ) % -step < 0 ? endInclusive + ((start % -step < 0 ? start % -step -step : start % -step)
        - (endInclusive % -step < 0 ? endInclusive % -step -step : endInclusive % -step)) % -step -step : endInclusive +
        ((start % -step < 0 ? start % -step -step : start % -step)
          - (endInclusive % -step < 0 ? endInclusive % -step -step : endInclusive % -step)) % -step);
    }
    this.step = step;
  }

  @NonNull
  @Override
  public final Iterator<Integer> iterator() {
    return new IntProgressionIterator(start, endInclusive, step);
  }
}
