/*
 * Pairs the value encoder with a read timeout for backend calls.
 */
package backend;

import encoding.DataEncoder;

public class HttpBackend {
    public final DataEncoder encoder;
    // Read timeout in ms.
    public final int readTimeout;

    public HttpBackend(DataEncoder encoder, int readTimeout) {
        this.encoder = encoder; this.readTimeout = readTimeout;
    }
}
