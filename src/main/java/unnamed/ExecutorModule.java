package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Singleton;

/** Provides the default executor. */
abstract class ExecutorModule {
  /** The default executor instance */
  @Singleton
  static Executor provideExecutor() {
    // One thread, so tasks run one at a time in submission order.
    return Executors.newSingleThreadExecutor();
  }
}
