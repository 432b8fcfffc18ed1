/*
 * Wraps a mutable map of string-keyed parameter values; getParams hands out that same map, so
 * callers change it in place.
 */
package unnamed;

import java.util.HashMap;

public class AnalyticsParams
{

    private HashMap<String, Object> map;

    public AnalyticsParams()
    {
        map = new HashMap<>();
    }

    public HashMap<String, Object> getParams()
    {
        return map;
    }
}
