package es.galrobex.android.domain.exceptions;

/**
 * Thrown when the basic configuration holds no request URL for a key. The message names the
 * failure and the cause is the lookup error.
 */
public class NoSuchKeyException extends Exception {

    public NoSuchKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
