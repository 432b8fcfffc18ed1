/*
 * Lowers the current thread to background priority before onRun; run is final, so subclasses
 * cannot skip that step.
 */
package unnamed;

public abstract class PriorityRunnable implements Runnable {

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        onRun();
    }

    protected abstract void onRun();
}
