package unnamed;

/**
 * Implementations return a typed Callback that turns each request into bytes with the given
 * serializer.
 */
public interface TransportFactory {

	/**
	 * Returns a transport for the given target.
	 * 
	 * @param target the target name
	 * @param requestClass the class of the sent objects
	 * @param contentType the content encoding
	 * @param contentSerializer converts objects to bytes
	 * @return the transport
	 */
	<T> Callback<T> getTransport(String target, Class<T> requestClass, Encoding contentType,
			Transformer<T, byte[]> contentSerializer);
}
