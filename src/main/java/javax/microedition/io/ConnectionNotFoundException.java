package javax.microedition.io;

import java.io.IOException;

/** The target of a connection or platform request is not supported. */
public class ConnectionNotFoundException extends IOException {
    /**
     * s becomes the exception's message, as for any IOException.
     */
    public ConnectionNotFoundException(String s) {
        super(s);
    }
}
