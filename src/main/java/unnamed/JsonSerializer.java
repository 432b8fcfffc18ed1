/*
 * Contract that turns a JsonRequest into a JSONObject.
 */
package unnamed;

import com.philips.dreammapper.communication.JsonRequest;

import org.json.JSONObject;

public interface JsonSerializer {

    JSONObject serialize(JsonRequest request);
}
