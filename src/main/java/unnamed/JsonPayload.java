/*
 * Contract for an object holding a JSON payload that is updated together with a version number.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonPayload {

  void update(long version, JSONObject payload);

  JSONObject getPayload();
}
