// Stand-in for Apache HttpClient's org.apache.http.client.ClientProtocolException: only what this app uses.
package org.apache.http.client;

import java.io.IOException;

/** Signals an HTTP protocol error. */
public class ClientProtocolException extends IOException {

    private static final long serialVersionUID = 1L;

    public ClientProtocolException() {
        super();
    }

    public ClientProtocolException(String message) {
        super(message);
    }
}
