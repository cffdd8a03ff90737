package cysalio;

/**
 * Thrown when a type asked of a messenger cannot be proxied.
 */
public class InterfaceIntegrityException extends RuntimeException {
    public InterfaceIntegrityException(String message) {
        super(message);
    }
}
