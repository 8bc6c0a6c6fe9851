/*
 * Checks that AuthToken equality and hash code follow the token string alone, including two null
 * tokens being equal, that a bare String never equals a token, and that toString shows
 * token=value.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AuthTokenTest {
    @Test
    public void equalByTokenAndTextNamesIt() {
        AuthToken token = new AuthToken("abc");
        assertEquals(new AuthToken("abc"), token);
        assertEquals(new AuthToken("abc").hashCode(), token.hashCode());
        assertNotEquals(new AuthToken("xyz"), token);
        assertFalse(token.equals("abc"));
        assertEquals(new AuthToken(null), new AuthToken(null));
        assertTrue(token.toString().contains("token=abc"));
    }
}
