/*
 * Checks that an ApiException is an Exception whose getMessage returns the text it was built with.
 */
package app.error;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApiExceptionTest {
    @Test
    public void carriesItsMessageAsAnException() {
        Exception error = new ApiException("quota exceeded");
        assertEquals("quota exceeded", error.getMessage());
    }
}
