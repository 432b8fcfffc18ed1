/*
 * Passes the given Clock to a static factory and returns whatever it builds.
 */
package unnamed;

public abstract class JobInfoFactory {
  static com.google.android.datatransport.runtime.scheduling.jobscheduling.g getSchedulerJob(Clock clock){
    return com.google.android.datatransport.runtime.scheduling.jobscheduling.g.a(clock);
  }
}
