/*
 * Checked exception carrying only a message, handed to Exception.
 */
package app.error;

public class ApiException extends Exception {

    public ApiException(String errorMessage) {
        super(errorMessage);
    }

}
