/*
 * Unchecked exception for a failed request, carrying an HTTP status that only the two-argument
 * constructor sets.
 */
package io.lanlerix.device.exception;

/**
 * Extending RuntimeException means methods that throw it need not declare it.
 */
public class OddRequestException extends RuntimeException {

    /**
     * The HTTP status of the failed response; 0 when no response arrived.
     */
    private final int statusCode;

    public OddRequestException() {
        super();
        statusCode = 0;
    }

    public OddRequestException(String message) {
        super(message);
        statusCode = 0;
    }

    public OddRequestException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
