package javax.wireless.messaging;

/** A text message. */
public interface TextMessage {
}
