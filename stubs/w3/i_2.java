// Stand-in for the concrete Play services task: complete when made (see Task).
package w3;

import com.google.android.gms.tasks.Task;

public class i_2<T> extends Task<T> {
    public i_2(T result, Exception exception) {
        super(result, exception);
    }

    public interface Continuation<T, R> {
        R then(i_2<T> task) throws Exception;
    }
}
