package app.error;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import x4.BaseError;

public class ApiExceptionTest {
    @Test
    public void carriesItsMessageAsBaseError() {
        BaseError error = new ApiException("quota exceeded");
        assertEquals("quota exceeded", error.getMessage());
    }
}
