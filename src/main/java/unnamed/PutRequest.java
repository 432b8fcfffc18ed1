/*
 * An SPI call fixed to the PUT method; the other arguments pass unchanged to the base.
 */
package unnamed;

public class PutRequest extends BaseSpiCall
{

    public PutRequest(io.fabric.sdk.android.h fabric, String host, String url, io.fabric.sdk.android.services.network.d httpRequestFactory)
    {
        super(fabric, host, url, httpRequestFactory, io.fabric.sdk.android.services.network.c.PUT);
    }
}
