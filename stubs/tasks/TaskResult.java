// Stand-in for the result view of a Play services task.
package tasks;

public interface TaskResult<T> {
    boolean isSuccessful();

    T getResult();

    Exception getException();
}
