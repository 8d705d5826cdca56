/*
 * Stand-in for the host platform's KDException: the unchecked base of its errors. Leaves out
 * error codes and arguments.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(String message, Throwable cause) {
        super(message, cause);
    }
}
