/*
 * An unchecked exception that carries a numeric code beside its message, so callers need not
 * declare it.
 */
package cern.accsoft.cals.extr.domain.exceptions;

public class DataAccessException extends RuntimeException {
    private final int code;

    public DataAccessException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
