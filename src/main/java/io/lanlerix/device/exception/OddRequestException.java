package io.lanlerix.device.exception;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public class OddRequestException extends RuntimeException {

    public OddRequestException() {
        super();
    }

    public OddRequestException(String message) {
        super(message);
    }
}
