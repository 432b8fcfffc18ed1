/*
 * Creates EncodingTransport instances for a backend name and payload type. It accepts only the
 * encodings in the set given at construction. Every transport it creates shares the same
 * TransportContext and TransportDispatcher.
 */
package unnamed;

import java.util.Set;

final class MessageTransformerFactory implements TransportFactory {

  private final Set<PayloadEncoding> supportedEncodings;
  private final TransportContext serializer;
  private final TransportDispatcher transformerFactory;

  MessageTransformerFactory(Set<PayloadEncoding> supportedEncodings,
                            TransportContext serializer, TransportDispatcher transformerFactory) {
    this.supportedEncodings = supportedEncodings;
    this.serializer = serializer;
    this.transformerFactory = transformerFactory;
  }

  @Override
  public <T> Callback<T> getTransport(String backendName, Class<T> payloadType,
                                    PayloadEncoding encoding,
                                    PayloadTransformer<T, byte[]> payloadTransformer) {
    // The check comes before construction, so an unsupported encoding throws
    // IllegalArgumentException naming the encoding and the full supported set.
    if (!supportedEncodings.contains(encoding)) {
      throw new IllegalArgumentException(String.format(
          "%s is not supported byt this factory. Supported encodings are: %s.",
          encoding, supportedEncodings));
    }
    // Each call builds a new transport; the factory itself keeps no per-call state.
    return new EncodingTransport<T>(serializer, backendName, encoding,
                                       payloadTransformer, transformerFactory);
  }

}
