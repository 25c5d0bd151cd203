package lib.core.data.access.storage;

/**
 * Thrown when the app's own files can't be read or written.
 */
public class StorageException extends Exception {
    public StorageException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
