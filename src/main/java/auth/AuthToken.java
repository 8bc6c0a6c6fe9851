/*
 * Wraps a token string as a value whose equality and hash code depend on that string alone.
 */
package auth;

import com.google.android.gms.common.internal.Objects;

public class AuthToken {
    private String token;
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AuthToken)) {
            return false;
        }
        AuthToken other = (AuthToken) obj;
        // The comparison is null-safe, so two tokens that both hold null are equal.
        return Objects.equal(this.token, other.token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(token);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("token", token).toString();
    }

    public AuthToken(String token) {
        this.token = token;
    }
}
