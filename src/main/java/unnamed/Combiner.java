/*
 * Merges a result into an input value; the returned input may be null.
 */
package unnamed;

import androidx.annotation.Nullable;

public interface Combiner<TInput, TResult> {

  @Nullable
  TInput combine(TInput input, TResult userData);

}
