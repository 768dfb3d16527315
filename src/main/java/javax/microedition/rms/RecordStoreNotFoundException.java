package javax.microedition.rms;

/** The record store asked for does not exist. */
public class RecordStoreNotFoundException extends RecordStoreException {
    /**
     * A subclass, so callers catching RecordStoreException catch this too.
     */
    public RecordStoreNotFoundException(String message) {
        super(message);
    }
}
