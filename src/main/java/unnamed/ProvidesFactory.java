/*
 * Single shared provider whose get() calls ProvidesModule.provide() each time. A null result is
 * passed to the Preconditions2 check instead of being returned unchecked.
 */
package unnamed;

public final class ProvidesFactory implements Provider<Provided> {
  private static final ProvidesFactory INSTANCE = new ProvidesFactory();

  public static ProvidesFactory getInstance() {
    return INSTANCE;
  }

  public static Provided provideValue() {
    Provided c = ProvidesModule.provide();
    Preconditions2.checkNotNull(c, 
        "Cannot return null from a non-@Nullable @Provides method");
    return c;
  }

  @Override
  public Provided get() {
    return provideValue();
  }
}
