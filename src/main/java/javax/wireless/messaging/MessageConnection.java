package javax.wireless.messaging;

/** A connection for sending messages. */
public interface MessageConnection {
}
