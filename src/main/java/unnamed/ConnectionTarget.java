/*
 * Supplies the connection scheduler with one fixed event type, set at construction and returned by
 * every getAction call.
 */
package unnamed;

import com.philips.dreammapper.connectionscheduler.ConnectionScheduler;

public class ConnectionTarget implements ConnectionScheduler.ActionSource {
	private EventType target;

	public ConnectionTarget(EventType target, int length) {
		this.target = target;
	}

	@Override
	public EventType getAction() {
		return target;
	}
	
}
