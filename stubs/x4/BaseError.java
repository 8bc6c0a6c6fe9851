// Stand-in for the base error class in x4: an Exception carrying its message.
package x4;

public class BaseError extends Exception {
    public BaseError(String message) {
        super(message);
    }
}
